/*
 * Stores values under OID strings in one canonical form, so dotted and bracketed spellings of the
 * same name share an entry. A plain key passes through formatOid before it reaches the
 * LinkedHashMap. A key ending in "[]" acts on a whole subtree instead: matching entries are found
 * with matchPrefix and returned as a new MibMap keyed by the part after the prefix, in insertion
 * order.
 */
package com.valtarex.protocols.snmp;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

  public class MibMap extends LinkedHashMap
  {
    /**
     * Indexes 1, 2, 5 and 6 split keys on '.', '[' and ']'; 3 finds all-digit index parts, 4 is
     * appended literally to keys without an index, and 7 is the subtree suffix.
     */
    private static final String[] strings = {"[.\\[\\]]","[.\\[\\]]","[.\\[\\]]","\\d+","[0]","[.\\[\\]]","[.\\[\\]]","[]"};
    /**
     * Plain keys are formatted first, so "sysDescr", "sysDescr.0" and "sysDescr[0]" all reach the
     * same entry; keys must be non-null Strings or the cast or endsWith fails.
     */
    public Object get(Object key)
    {
      boolean interrupted = AbstractMibAccess.interrupted;
      if (!hasWildcardSuffix((String)key)) {
        return super.get(formatOid((String)key, 0));
      }
      String[] oidFilter = ((String)key).split(strings[1]);
      MibMap newMap = new MibMap();
      Iterator iterator = this.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry entry = (Map.Entry)iterator.next();
        String oid = matchPrefix((String)entry.getKey(), oidFilter);
        if (null != oid) {
          newMap.put(oid, entry.getValue());
        }
        if (interrupted)
        {
          break;
        } 
      } 
      return newMap;
    }
    /**
     * Subtree removal deletes through the iterator, so entries can leave the map while it is
     * walked; the returned map holds the removed values under their shortened keys.
     */
    public Object remove(Object key)
    {
      boolean interrupted = AbstractMibAccess.interrupted;
      if (!hasWildcardSuffix((String)key)) {
        return super.remove(formatOid((String)key,0));
      }
      String[] oidFilter = ((String)key).split(strings[6]);
      MibMap newMap = new MibMap();
      Iterator iterator = this.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry entry = (Map.Entry)iterator.next();
        String oid = matchPrefix((String)entry.getKey(), oidFilter);
        if (null != oid) {
          newMap.put(oid, entry.getValue());
          iterator.remove();
        } 
        if (interrupted)
        {
          break;
        } 
      } 
      return newMap;
    }
    /**
     * A subtree put needs a Map value whose keys are appended to the prefix: "ifTable[]" plus
     * "ifDescr[3]" formats to "ifTable.ifDescr[3]", which get("ifTable[]") shortens back to
     * "ifDescr[3]". The returned map holds each key's previous value, null where the key was new.
     */
    public Object put(Object key, Object value)
    {
      boolean interrupted = AbstractMibAccess.interrupted;
      if (!hasWildcardSuffix((String)key)) {
        return super.put(formatOid((String)key, 0), value);
      }
      Map map = (Map)value;
      MibMap newMap = new MibMap();
      Iterator iterator = map.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry entry = (Map.Entry)iterator.next();
        String oid = formatOid((String)key + (String)entry.getKey(), 0);
        newMap.put(oid, put(oid, entry.getValue()));
        if (interrupted)
        {
          break;
        } 
      } 
      return newMap;
    }
    /** Returns the formatted rest of oid after the filter's parts, or null if oid does not start with them. */
    private String matchPrefix(String oid, String[] oidFilter)
    {
      boolean interrupted = AbstractMibAccess.interrupted;
      String[] tmpOid = oid.split(strings[5]);
      int i = 0, j = 0;
      while (i < tmpOid.length && j < oidFilter.length) {
        if (tmpOid[i].length() == 0) {
          i++; if (!interrupted) continue; 
        }
        if (oidFilter[j].length() == 0) {
          j++; if (!interrupted) continue; 
        }
        if (!tmpOid[i].equals(oidFilter[j])) {
          return null;
        }
        i++; j++;
        if (interrupted)
        {
          return null;
        } 
      } 
      // The key must be longer than the filter, so the prefix itself never matches; i then marks
      // where formatOid starts the remainder.
      if (i != tmpOid.length && j == oidFilter.length) {
        return formatOid(oid, i);
      }
      return null;
    }
    private boolean hasWildcardSuffix(String oid)
    {
      if (oid.endsWith(strings[7])) {
        return true;
      }
      return false;
    }
    /** Rejoins the parts of oid from offset on; trailing index parts are put in brackets. */
    private String formatOid(String oid, int offset)
    {
      boolean interrupted = AbstractMibAccess.interrupted;
      String[] tmpOid = oid.split(strings[2]);
      StringBuffer buffer = new StringBuffer();
      int indexOffset = tmpOid.length;
      while (indexOffset > offset && 
          tmpOid[indexOffset - 1].matches(strings[3])) {
        indexOffset--;
        if (interrupted)
        {
          break;
        } 
      } 
      for (int i = offset; i < tmpOid.length; i++) {
        if (tmpOid[i].length() == 0)
        {
          if (!interrupted)
          {
            continue; 
          }
        }
        if (indexOffset == i) {
          buffer.append('[');
        }
        if (indexOffset != i || interrupted) {
          // The first written part and the part right after '[' get no dot, so "a[1.2]" keeps its
          // inner dot only.
          if (i > offset && buffer.length() > 0) {
            buffer.append('.');
          }
        }
        
        buffer.append(tmpOid[i]);
        if (interrupted)
        {
          break;
        } 
      } 
      if (indexOffset < tmpOid.length) {
        buffer.append(']');
        if (!interrupted)
        {
          return buffer.toString();
        }
      } 
      // A key with no index part gets "[0]", so "sysDescr" and "sysDescr.0" both become
      // "sysDescr[0]".
      if (indexOffset == tmpOid.length) {
        buffer.append(strings[4]);
      }
      return buffer.toString();
    }
    private static String decode(String s)
    {
      char[] c = s.toCharArray();
      if (c.length == 1)c[0]^=14;
      int l = c.length;
      for (int i=0;l>i;i++)
        switch (i%5) {
          case 0 : c[i]^=34;break;
          case 1 : c[i]^=90;break;
          case 2 : c[i]^=88;break;
          case 3 : c[i]^=29;break;
          default : c[i]^=14;break;
      }
      return new String(c).intern();
    }
  }
