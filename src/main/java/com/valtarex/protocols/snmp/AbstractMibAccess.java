/*
 * Gives name-based MIB reads and writes on top of three abstract request methods (set, get,
 * getNext) that a subclass implements. Writes flatten a possibly nested map of object paths into
 * one varbind list and send it, splitting any block that draws a too-big error. Reads split the
 * requested paths into exact ones, fetched with get, and wildcards, walked with repeated getNext
 * until each answer falls outside its wildcard. All results go into one MibMap keyed by path text,
 * and the public static interrupted flag, checked inside the loops, makes the work stop early.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractMibAccess {

	/**
	 * Message texts for the SnmpOperationException cases below, picked by index; entry 0 is a
	 * regex matching a literal "[]", which collectResults strips from wildcard text.
	 */
	private static final String[] messages = new String[] {	"\\[\\]",
																												decodeString(stringToChars("")),
																												decodeString(stringToChars("")),
																												decodeString(stringToChars("")),
																												decodeString(stringToChars("")),
																												decodeString(stringToChars("")),
																												decodeString(stringToChars("")),
																												decodeString(stringToChars("")),
																												decodeString(stringToChars("")),
																												decodeString(stringToChars("")),
																												decodeString(stringToChars("")),
																												decodeString(stringToChars(""))};
  /**
   * Sends one request for the given bindings; the methods below read its error status, error index
   * and returned varbind list.
   */
  protected abstract SnmpResponse set(VarBindList varbinds);

  protected abstract SnmpResponse get(VarBindList varbinds);

  protected abstract SnmpResponse getNext(VarBindList varbinds);

  /**
   * Wraps the single path and value in a one-entry map so it takes the same binding and
   * block-splitting path as a bulk set.
   */
  public void set(String objectPath, Object value)
    throws SnmpOperationException {
    Map mibMap = new HashMap();
    mibMap.put(objectPath, value);
    set(mibMap);
  }

  /**
   * Keys are paths relative to the MIB root; a value that is itself a Map holds paths relative to
   * that key, so nested maps flatten into a single varbind list in map iteration order.
   */
  public void set(Map mibMap) throws SnmpOperationException {

    // build set bindings
    VarBindList varbinds = new VarBindList();
    try {
      // A null OID with the root node makes every top-level key resolve by name under the root.
      addSetBindings(null, MibNode.getRoot(), mibMap, varbinds);
    } catch (ExceptionUnknownMibName e) {
      throw new SnmpOperationException(messages[10], e);
    }

    // set varbinds in blocks
    LinkedList blockList = new LinkedList();
    // Queue of blocks still to send; a too-big answer puts both halves back at its head.
    blockList.add(varbinds);
    while (blockList.size() > 0) {
      varbinds = (VarBindList) blockList.removeFirst();

      SnmpResponse response = set(varbinds);
      if (response.hasError()) {
        // error status 1: response too big
        if (response.getErrorStatus() == SnmpErrorStatus.TOOBIG && (varbinds.size() > 1)) {
          // split request into two blocks and continue
          try {
            VarBindList varbinds2 = new VarBindList();
            // Moves the upper half into a new list; i stays put because each removal shifts the
            // next binding down to that index. With 5 bindings, indices 2, 3 and 4 move, leaving 2
            // in the first block and 3 in the second.
            for (int i=varbinds.size() / 2; i < varbinds.size(); ) {
              varbinds2.addVarBind(varbinds.varbindAt(i));
              varbinds.removeVarBindAt(i);
            }
            // Adding the second half first and the first half after it leaves the first half at
            // the head, so bindings still go out in their original order.
            blockList.addFirst(varbinds2);
            blockList.addFirst(varbinds);
          } catch (ExceptionInvalidIndex e) {
            throw new SnmpOperationException(messages[9], response, e);
          }

          // proceed after re-queueing bindings
          continue;
        }
        // Any other error, or a too-big error on a lone binding that can't be split, ends the
        // whole set; blocks already sent are not undone here.
        throw new SnmpOperationException(messages[11], response);
      }
      // Stops between blocks, leaving queued bindings unsent.
      if (interrupted) {
        break;
      }
    }
  }

  /**
   * Appends one varbind per non-map entry to varbinds, recursing into nested maps with the OID and
   * node each key resolved to as the new base.
   */
  private void addSetBindings(AsnObjectIdentifier oid, MibNode node, Map map,
                              VarBindList varbinds)
    throws ExceptionUnknownMibName {
    
    // check parameters
    boolean nodeGiven = (node != null);
    int[] oidValue = (oid == null) ? (new int[0]) : oid.getOidValue();
    
    // add varbinds
    for (Iterator it=map.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry mapEntry = (Map.Entry) it.next();
      String oidText = (String) mapEntry.getKey();
      // With a node, the key is resolved under that node; without one, it is resolved against the
      // base OID.
      MibOidBinding oidBinding =
        (nodeGiven) ? new MibOidBinding(node, oidText, null) :
                      new MibOidBinding(oid, oidText, null);
      Object val = mapEntry.getValue();
      // A nested map descends one level, so its keys are read relative to this entry's OID and
      // node.
      if (val instanceof Map) {
        addSetBindings(MibOidBinding.getOid(oidBinding),
                       MibOidBinding.getNode(oidBinding),
                       (Map) val,
                       varbinds);
      }
      else {
        // The target node steers how the Java value is turned into an ASN object.
        AsnObject asnobject =
          AsnMibConversionHelper.convertFromJavaToAsn(val,
                                                      MibOidBinding.getNode(oidBinding));
        varbinds.addVarBind(new VarBind(MibOidBinding.getOid(oidBinding), asnobject));
      }

      // handle interrupted flag
      if (interrupted) {
        break;
      }
    }
  }

  /**
   * Runs the set-based lookup for one path and returns the entry stored under that same text.
   */
  public Object get(String objectPath) throws SnmpOperationException {
    Set getSet = new HashSet();
    getSet.add(objectPath);
    return get(getSet).get(objectPath);
  }

  /**
   * Returns a map from path text to Java value; exact paths keep their binding text as key,
   * wildcards yield one entry per object found beneath them.
   */
  public MibMap get(Set objectSet) throws SnmpOperationException {

    // parse and split set
    MibNode rootNode = MibNode.getRoot();
    List oidBindings = new ArrayList();
    List wildcards = new ArrayList();
    try {
      for (Iterator it=objectSet.iterator(); it.hasNext(); ) {
        String oidText = (String) it.next();
        MibOidBinding oidBinding = new MibOidBinding(rootNode, oidText, null);
        // Wildcard paths need a getNext walk, so they are kept apart from paths that a single get
        // can answer.
        if (MibOidBinding.isWildcard(oidBinding)) {
          wildcards.add(oidBinding);
        }
        else {
          oidBindings.add(oidBinding);
        }

        // handle interrupted flag
        if (interrupted) {
          break;
        }
      }
    } catch (ExceptionUnknownMibName e) {
      throw new SnmpOperationException(messages[7], e);
    }
    MibMap result = new MibMap();

    // fetch normal values
    fetchValues(result, oidBindings, 0, oidBindings.size());

    // fetch wildcard values
    Collections.sort(wildcards);
    // Each varbind here sits at the same index as its wildcard, the positional pairing that
    // fetchNextValues and collectResults rely on.
    VarBindList varbinds = buildVarBindList(wildcards, 0, wildcards.size());
    try {
      // add name to varbinds
      for (Enumeration e=varbinds.varbinds(); e.hasMoreElements(); ) {
        VarBind varbind = (VarBind) e.nextElement();
        // Sets each varbind's name to the string form of its own OID.
        varbind.setName(varbind.getOidName().getStringValue());

        // handle interrupted flag
        if (interrupted) {
          break;
        }
      }
    } catch (ExceptionUnknownMibName e) {
      throw new SnmpOperationException(messages[8], e);
    } catch (ExceptionInvalidArgument e) {
      throw new SnmpOperationException(messages[5], e);
    } catch (ExceptionNoValue e) {
      throw new SnmpOperationException(messages[6], e);
    }
    
    // The walk starts from the wildcard OIDs themselves, each carrying a null value.
    fetchNextValues(result, varbinds, wildcards, wildcards.size());

    // toggle interrupted flag when the ASN layer requests it
    if (AsnObject.interruptLevel != 0) {
      interrupted = !interrupted;
    }

    // return map of results
    return result;
  }

  /**
   * Builds a list of NULL-valued varbinds for bindings offset through offset+length-1; all entries
   * share one AsnNull.
   */
  private VarBindList buildVarBindList(List oidBindings, int offset, int length) {
    // add varbinds
    VarBindList varbinds = new VarBindList();
    AsnNull asnnull = new AsnNull();
    for (int i=0; i < length; i++) {
      MibOidBinding oidBinding = (MibOidBinding) oidBindings.get(offset + i);
      varbinds.addVarBind(new VarBind(MibOidBinding.getOid(oidBinding), asnnull));

      // handle interrupted flag
      if (interrupted) {
        break;
      }
    }
    return varbinds;
  }

  /**
   * Fetches bindings offset through offset+length-1 with one get, recursing on halves when the
   * answer is too big, and stores each converted value under its binding text.
   */
  private void fetchValues(Map result, List oidBindings, int offset, int length)
    throws SnmpOperationException {
    // check block length
    if (length == 0) {
      // An empty set of exact paths sends no request.
      return;
    }

    // build varbind list
    VarBindList varbinds = buildVarBindList(oidBindings, offset, length);

    // fetch values
    SnmpResponse response = get(varbinds);

    // check response
    if (response.hasError()) {
      // error status 1: response too big
      if (response.getErrorStatus() == SnmpErrorStatus.TOOBIG && (varbinds.size() > 1)) {
        // split request into two blocks and continue
        int firstLength = length / 2;
        // Splits by count, not by list: length 5 at offset 0 becomes offset 0 length 2, then
        // offset 2 length 3.
        fetchValues(result, oidBindings, offset, firstLength);
        fetchValues(result, oidBindings, offset + firstLength,
                    length - firstLength);
        return;
      }

      // unknown error, throw exception
      throw new SnmpOperationException(messages[1], response);
    }

    // parse varbind list
    VarBindList returnedVarbinds = response.getVarBindList();
    for (Enumeration e=returnedVarbinds.varbinds(); e.hasMoreElements(); ) {
      VarBind varbind = (VarBind) e.nextElement();
      // Returned varbinds are paired with bindings by position, so the answer must keep the
      // request's order.
      MibOidBinding oidBinding = (MibOidBinding) oidBindings.get(offset++);
      AsnObject asnobject = varbind.getAsnObject();
      Object javaobject =
        AsnMibConversionHelper.convertFromAsnToJava(asnobject,
                                                    MibOidBinding.getNode(oidBinding));
      result.put(MibOidBinding.getText(oidBinding), javaobject);

      // handle interrupted flag
      if (interrupted) {
        break;
      }
    }
  }

  /**
   * Walks the wildcards with getNext, using each answer's OIDs as the next request, until every
   * wildcard has left its subtree or been dropped; varbinds and wildcards must stay aligned index
   * by index with remaining entries.
   */
  private void fetchNextValues(Map result, VarBindList varbinds,
                               List wildcards, int remaining)
    throws SnmpOperationException {

    // fetch next values
    SnmpResponse response = null;
    try {
      // Each pass advances every remaining wildcard by one object.
      while (remaining > 0) {
        // fetch values
        response = getNext(varbinds);
  
        // check response
        if (response.hasError()) {
          // error status 1: response too big
          if (response.getErrorStatus() == SnmpErrorStatus.TOOBIG && varbinds.size() > 1) {
            // split request into two blocks and continue
            int firstLength = remaining / 2;
            VarBindList firstVarbinds = new VarBindList();
            VarBindList secondVarbinds = new VarBindList();
            for (int i=0; i < remaining; i++) {
              (i < firstLength ? firstVarbinds : secondVarbinds).addVarBind(varbinds.varbindAt(i));
            }
            // The sublists are copied so removals while walking one half can't shift entries in
            // the other.
            fetchNextValues(result, firstVarbinds, new ArrayList(wildcards.subList(0, firstLength)), firstLength);
            fetchNextValues(result, secondVarbinds, new ArrayList(wildcards.subList(firstLength, remaining)),
                            remaining - firstLength);
            return;
          }
  
          // error status 2: no such name
          if (response.getErrorStatus() == SnmpErrorStatus.NOSUCHNAME) {
            // remove failing varbind and all following ones, then continue
            int failingVarbindIndex = response.getErrorIndex() - 1;
            // The error index counts from 1, and the failing binding and all after it are dropped:
            // index 3 with 5 remaining removes positions 2, 3 and 4, leaving 2.
            for (int i=failingVarbindIndex; i < remaining; ) {
              wildcards.remove(failingVarbindIndex);
              varbinds.removeVarBindAt(failingVarbindIndex);
              remaining--;

              // handler interrupted flag
              if (interrupted) {
                break;
              }
            }
            
            // OK, continue loop
            if (!interrupted) {
              // Retries the same request with the shortened list; those left are still walked.
              continue;
            }
          }

          // unknown error, throw exception
          throw new SnmpOperationException(messages[3], response);
        }
        // collect results and continue
        remaining = collectResults(result, response.getVarBindList(),
                                   wildcards, remaining);
        
        // build new varbind list
        varbinds = new VarBindList();
        // Reads the response list again after collectResults removed the non-matching entries from
        // the list it was given, so position i still pairs with wildcard i.
        VarBindList returnedVarbinds = response.getVarBindList();
        for (int i=0; i < remaining; i++) {
          // The returned OID becomes the next starting point, with a null value as in the first
          // request.
          varbinds.addVarBind(new VarBind(returnedVarbinds.varbindAt(i).getOidName(), new AsnNull()));

          // handle interrupted flag
          if (interrupted) {
            break;
          }
        }
        
        // handler interrupted flag
        if (interrupted) {
          break;
        }
      }
    } catch (ExceptionInvalidIndex e) {
      throw new SnmpOperationException(messages[4], response, e);
    } catch (ExceptionNoValue e) {
      throw new SnmpOperationException(messages[2], response, e);
    }
  }

  /**
   * Collects the results of the given varbind list.
   * Adds all results to the result map having the full OID name as key.
   *
   * @param result    result of this method
   * @param varbinds  varbind list of the response which needs to be parsed
   * @param remainingWildcards  list of all remaining wildcards
   * @param remaining remaining values to process
   * @return  new remaining values
   */
  private int collectResults(Map result, VarBindList varbinds,
                             List remainingWildcards, int remaining)
    throws ExceptionInvalidIndex, ExceptionNoValue {
    // check for empty request
    if (remaining == 0) {
      // Nothing to pair when no wildcards remain.
      return 0;
    }
    
    // keep a list of representing indexes to remove from queues
    LinkedList deleteIndexes = new LinkedList();
    
    // add all results to result map
    int remainingIndex = 0;
    // Stops at remaining even if the response holds more varbinds.
    for (Enumeration e=varbinds.varbinds(); e.hasMoreElements() && remainingIndex < remaining; ) {
      VarBind varbind = (VarBind) e.nextElement();
      MibOidBinding oidBinding = (MibOidBinding) remainingWildcards.get(remainingIndex++);
      // A null relative text means the returned OID is no longer under this wildcard, so its walk
      // is over.
      String relativeOidText = MibOidBinding.formatRelative(oidBinding, varbind.getOidName());
      if (relativeOidText == null) {
        // OID does not match wildcard, so remove it later
        deleteIndexes.addFirst(new Integer(remainingIndex - 1));
        continue;
      }
      // Joins wildcard text without "[]" to the relative part: "a.b[]" with "[3]" gives "a.b[3]",
      // while "a.b" with "c" gives "a.b.c".
      String qualifiedOidText = MibOidBinding.getText(oidBinding).replaceAll(messages[0], "");
      if (relativeOidText.charAt(0) != '[') {
        qualifiedOidText += ".";
      }
      qualifiedOidText += relativeOidText;
      MibNode rootNode = MibOidBinding.getNode(oidBinding);
      // The value is converted with the node named by the relative text, not the wildcard's own
      // node.
      MibNode node = findNode(rootNode, relativeOidText);
      Object javaobject = AsnMibConversionHelper.convertFromAsnToJava(varbind.getAsnObject(), node);
      result.put(qualifiedOidText, javaobject);

      // handler interrupted flag
      if (interrupted) {
        break;
      }
    }
    
    // remove non-matching bindings from queues
    while (deleteIndexes.size() > 0) {
      // Drops the same position from the response list and the wildcard list so they stay aligned.
      Integer index = (Integer) deleteIndexes.removeFirst();
      varbinds.removeVarBindAt(index);
      remainingWildcards.remove(index.intValue());
      remaining--;

      // handler interrupted flag
      if (interrupted) {
        break;
      }
    }
    
    // return new remaining
    return remaining;
  }

  /**
   * Resolves the node for a relative path by dropping everything from the first '[' onward.
   */
  private MibNode findNode(MibNode rootNode, String relativeOidText) {
    String indexlessString = relativeOidText;
    int indexOffset = indexlessString.indexOf('[');
    if (indexOffset != -1) {
      indexlessString = indexlessString.substring(0, indexOffset);
    }
    // An empty name, as for "[2]", means the wildcard's own node; "x.y[2]" looks up child "x.y".
    return (indexlessString == null) ||
           (indexlessString.length() == 0) ?
           rootNode :
           rootNode.findChild(indexlessString);
  }
  
  //
  // general variables
  //

  public static boolean interrupted = false;

	//
	// de-/encoding
	//

	private static char[] stringToChars(String src) {
		char[] encodedstring = src.toCharArray();
		if(encodedstring.length == 1) {
			encodedstring[0] ^= 40;
		}
		return encodedstring;
	}

	private static String decodeString(char[] encodedstring) {
		for(int i=0, n=encodedstring.length; i<n; i++) {
			encodedstring[i] ^= (char)(i%5 == 0 ? 125 : i%5 == 1 ? 77 : i%5 == 2 ? 95 : i%5 == 3 ? 109 : 40);
		}
		return new String(encodedstring).intern();
	}

}
