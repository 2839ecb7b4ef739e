/*
 * Builds MibNode entries from a MIB XML document by streaming it through a SAX parser, with a
 * fresh handler for each parse. A mib element sets the module, the MIB name and the base OID. Each
 * nested node element appends its id to the current OID, fetches that node through MibNode.getNode
 * and pushes it; its end tag pops it and drops the last arc, so element nesting spells out the OID
 * tree. Child elements such as description, range, size, index and enum apply to the node on top
 * of the stack.
 */
package com.valtarex.protocols.snmp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MibXmlLoader extends DefaultHandler {

  /** The MIB XML dialect, shared with MibXmlExporter. */
  static final String FILE_SUFFIX = ".xml";
  static final String ELEMENT_MIB = "mib";
  static final String ELEMENT_NODE = "node";
  static final String ELEMENT_DESCRIPTION = "description";
  static final String ELEMENT_VALUE = "value";
  static final String ELEMENT_RANGE = "range";
  static final String ELEMENT_SIZE = "size";
  static final String ELEMENT_INDEX = "index";
  static final String ELEMENT_ENUM = "enum";
  static final String ATTR_MODULE = "module";
  static final String ATTR_OID = "oid";
  static final String ATTR_MIB = "mib";
  static final String ATTR_ID = "id";
  static final String ATTR_NAME = "name";
  static final String ATTR_TYPE = "type";
  static final String ATTR_ACCESS = "access";
  static final String ATTR_UNITS = "units";
  static final String ATTR_STATUS = "status";
  static final String ATTR_VALUE = "value";
  static final String ATTR_MIN = "min";
  static final String ATTR_MAX = "max";
  /** Type names by MibNode type code (0 none ... 9 MAC address; 255 other). */
  static final String[] TYPES = {"none", "integer", "real", "octets", "sequence", "sequenceof",
                                 "utf8string", "displaystring", "ipaddress", "macaddress"};
  static final String TYPE_OTHER = "other";
  static final String ACCESS_READ_ONLY = "read-only";
  static final String ACCESS_WRITE_ONLY = "write-only";
  static final String ACCESS_READ_WRITE = "read-write";
  /** Status names by MibNode status code (1 optional ... 5 obsolete). */
  static final String[] STATUSES = {"", "optional", "mandatory", "current", "deprecated", "obsolete"};
  /**
   * Names from the latest mib element, stamped on every node opened after it.
   */
  private String moduleName = null;
  private String mibName = null;
  /**
   * OID of the innermost open node, or the mib base OID when none is open; it grows by one arc at
   * each node start and shrinks by one at each node end.
   */
  private AsnObjectIdentifier currentOid = null;
  /**
   * Open nodes, innermost last; value, range, size, index and enum, and the end of description,
   * read its last entry, so they must sit inside a node or the get fails on an empty list.
   */
  private ArrayList nodeStack = new ArrayList();
  /**
   * Non-null only between the start and end of a description element, which is how characters
   * knows to collect text.
   */
  private String textContent = null;

  /**
   * loadMib
   * @param source File
   * @throws IOException
   */
  public static void loadMib(File source) throws IOException {
    boolean interrupted = AbstractMibAccess.interrupted;
    // A directory is scanned one level deep and only names ending in ".xml" are loaded, while a
    // plain file is loaded whatever its name; the InputStream overload closes each stream.
    if (source.isDirectory()) {
      File[] list = source.listFiles();
      for (int i = 0; i < list.length; ++i) {
        if (list[i].getName().endsWith(strings[47])) {
          loadMib(new FileInputStream(list[i]));
        }
        if (interrupted) break;
      }
    }
    else {
      loadMib(new FileInputStream(source));
    }
  }
  
  /**
   * loadMib
   * @param source InputStream
   * @throws IOException
   */
  public static void loadMib(InputStream source) throws IOException {
    try {
      // setFeature throws ParserConfigurationException or a SAXException when the parser does not
      // support a feature, so such a parser reaches the caller as an IOException.
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // external entities and DTDs are not resolved
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser parser = factory.newSAXParser();
      // A new handler per call keeps one document's stack, OID and text state out of the next.
      parser.parse(source, new MibXmlLoader());
    }
    catch (ParserConfigurationException e) {
      e.printStackTrace();
      // Only the exception's toString text is kept; a NumberFormatException from a bad id or bound
      // is not caught here.
      throw new IOException(e.toString());
    }
    catch (SAXException e) {
      e.printStackTrace();
      throw new IOException(e.toString());
    }
    finally {
      // Runs whether parsing succeeds or throws, so the stream is always released.
      source.close();
    }
  }

  private MibXmlLoader() {
  }

  /**
   * startElement
   * @param namespaceURI String
   * @param localName String
   * @param qName String
   * @param attr Attributes
   */
  public void startElement(String namespaceURI, String localName,
                           String qName, Attributes attr) {
    boolean interrupted = AbstractMibAccess.interrupted;
    // Each branch handles one element name and returns; a missing attribute comes back as null,
    // because getIndex gives -1 and getValue returns null for that index.
    if (qName.equals(strings[26])) {
      moduleName = attr.getValue(attr.getIndex(strings[36]));
      String oid = attr.getValue(attr.getIndex(strings[2]));
      mibName = attr.getValue(attr.getIndex(strings[3]));
      String[] s = oid.split(strings[10]);
      int[] o = new int[s.length];
      for (int i = 0; i < s.length; ++i) {
        o[i] = Integer.parseInt(s[i]);
        if (interrupted) break;
      }
      currentOid = new AsnObjectIdentifier(o);
      if (!interrupted) return;
    }

    if (qName.equals(strings[40])) {
      int last = Integer.parseInt(attr.getValue(attr.getIndex(strings[23])));
      int[] oldOid = currentOid.getOidValue();
      int[] newOid = new int[oldOid.length + 1];
      System.arraycopy(oldOid, 0, newOid, 0, oldOid.length);
      newOid[newOid.length - 1] = last;
      currentOid = new AsnObjectIdentifier(newOid);
      nodeStack.add(MibNode.getNode(currentOid));
      MibNode currentNode = (MibNode) nodeStack.get(nodeStack.size() - 1);
      currentNode.setModuleInfo(this.moduleName, mibName);
      String name = attr.getValue(attr.getIndex(strings[43]));
      if (name != null) {
        currentNode.setName(name);
      }
      
      name = attr.getValue(attr.getIndex(strings[22]));
      // Each type name maps to the code of its position in TYPES, for example "displaystring" to
      // 7; an unknown name gives 255, and a missing type attribute leaves the type unchanged.
      typeBlock:
      if (name != null) {
        if (name.equals(strings[38]))
        {  currentNode.setType(0);
          if (!interrupted) break typeBlock;
        }
        if (name.equals(strings[12]))
        {  currentNode.setType(1);
          if (!interrupted) break typeBlock;
        }
        if (name.equals(strings[7]))
        {  currentNode.setType(2);
          if (!interrupted) break typeBlock;
        }
        if (name.equals(strings[41]))
        {  currentNode.setType(3);
          if (!interrupted) break typeBlock;
        }
        if (name.equals(strings[39]))
        {  currentNode.setType(8);
          if (!interrupted) break typeBlock;
        }
        if (name.equals(strings[24]))
        {  currentNode.setType(9);
          if (!interrupted) break typeBlock;
        }
        if (name.equals(strings[16]))
        {  currentNode.setType(6);
          if (!interrupted) break typeBlock;
        }
        if (name.equals(strings[9]))
        {  currentNode.setType(7);
          if (!interrupted) break typeBlock;
        }
        if (name.equals(strings[8]))
        {  currentNode.setType(4);
          if (!interrupted) break typeBlock;
        }
        if (name.equals(strings[17]))
        {  currentNode.setType(5);
          if (interrupted) currentNode.setType(255);
        }
        else currentNode.setType(255);
      }
      
      String attributes = attr.getValue(attr.getIndex(strings[30]));
      // Only the three access names have an effect, and they only set flags to true, so any other
      // value leaves readable and writable as they were.
      accessBlock:
      if (attributes != null) {
        if (attributes.equals(strings[34]))
        {  currentNode.setReadable(true);
          if (!interrupted) break accessBlock;
        }
        if (attributes.equals(strings[13]))
        {  currentNode.setWritable(true);
          if (!interrupted) break accessBlock;
        }
        if (attributes.equals(strings[25])) {
          currentNode.setReadable(true);
          currentNode.setWritable(true);
        }
      }
      
      name = attr.getValue(attr.getIndex(strings[14]));
      if (name != null) {
        currentNode.setUnits(name);
      }
      
      name = attr.getValue(attr.getIndex(strings[33]));
      // Each status name maps to its position in STATUSES, for example "deprecated" to 4; unknown
      // or missing names leave the status unchanged.
      statusBlock:
      if (name != null) {
        if (name.equals(strings[6]))
        {  currentNode.setStatus(2);
          if (!interrupted) break statusBlock;
        }
        if (name.equals(strings[32]))
        {  currentNode.setStatus(1);
          if (!interrupted) break statusBlock;
        }
        if (name.equals(strings[27]))
        {  currentNode.setStatus(5);
          if (!interrupted) break statusBlock;
        }
        if (name.equals(strings[0]))
        {  currentNode.setStatus(4);
          if (!interrupted) break statusBlock;
        }
        if (name.equals(strings[18]))
        {  currentNode.setStatus(3);
        }
      }

      if (!interrupted) return;
    }

    if (qName.equals(strings[1])) {
      // An empty string switches characters into collecting mode until the matching end tag.
      textContent = "";
      if (!interrupted) return;
    }

    if (qName.equals(strings[31])) {
      MibNode currentNode = (MibNode) nodeStack.get(nodeStack.size() - 1);
      // A value element with no value attribute still sets a constraint, built from
      // Integer.MIN_VALUE.
      int min = Integer.MIN_VALUE;
      String str = attr.getValue(attr.getIndex(strings[4]));
      if (str != null) {
        min = Integer.parseInt(str);
      }
      currentNode.setConstraint(new IntMibConstraint(min));
      if (!interrupted) return;
    }

    if (qName.equals(strings[19])) {
      MibNode currentNode = (MibNode) nodeStack.get(nodeStack.size() - 1);
      // Missing bounds default to the int extremes, so a range with only max is open below.
      int min = Integer.MIN_VALUE;
      int max = Integer.MAX_VALUE;
      String str = attr.getValue(attr.getIndex(strings[37]));
      if (str != null) {
        min = Integer.parseInt(str);
      }
      str = attr.getValue(attr.getIndex(strings[44]));
      if (str != null) {
        max = Integer.parseInt(str);
      }
      currentNode.setConstraint(new IntRangeMibConstraint(min, max));
      if (!interrupted) return;
    }
    
    if (qName.equals(strings[20])) {
      MibNode currentNode = (MibNode) nodeStack.get(nodeStack.size() - 1);
      int min = Integer.MIN_VALUE;
      int max = Integer.MAX_VALUE;
      String str = attr.getValue(attr.getIndex(strings[28]));
      if (str != null) {
        min = Integer.parseInt(str);
      }
      str = attr.getValue(attr.getIndex(strings[11]));
      if (str != null) {
        max = Integer.parseInt(str);
      }
      // Codes 6 and 7, utf8string and displaystring, get a string-length constraint and all other
      // types a byte-array length; this relies on the type read when the enclosing node opened.
      if (currentNode.getType() == 6 ||
          currentNode.getType() == 7) {
        currentNode.setConstraint(new StringLengthMibConstraint(min, max));
        if (interrupted) currentNode.setConstraint(new ByteArrayLengthMibConstraint(min, max));
      }
      else {
        currentNode.setConstraint(new ByteArrayLengthMibConstraint(min, max));
      }
      if (!interrupted) return;
    }

    if (qName.equals(strings[42])) {
      MibNode currentNode = (MibNode) nodeStack.get(nodeStack.size() - 1);
      String sub = attr.getValue(attr.getIndex(strings[21]));
      // index holds the dotted OID of another node, which is fetched by OID and added as a
      // reference of the current node.
      String[] s = sub.split(strings[29]);
      int[] o = new int[s.length];
      for (int i = 0; i < s.length; ++i) {
        o[i] = Integer.parseInt(s[i]);
        if (interrupted) break;
      }
      currentNode.addReference(MibNode.getNode(new AsnObjectIdentifier(o)));
      if (!interrupted) return;
    }
    
    if (qName.equals(strings[15])) {
      MibNode currentNode = (MibNode) nodeStack.get(nodeStack.size() - 1);
      // An enum pairs the name and value attributes, passed as strings that may be null.
      currentNode.addValue(attr.getValue(attr.getIndex(strings[35])),
                 attr.getValue(attr.getIndex(strings[5])));
    }
  }

  /**
   * endElement
   * @param namespaceURI String
   * @param localName String
   * @param qName String
   */
  public void endElement(String namespaceURI, String localName, String qName) {
    boolean interrupted = AbstractMibAccess.interrupted;
    // Closing a node pops it and removes the last arc, restoring the parent's OID for the next
    // sibling; the end of mib changes nothing.
    if (qName.equals(strings[45])) {
      nodeStack.remove(nodeStack.size() - 1);
      int[] oldOid = currentOid.getOidValue();
      int[] newOid = new int[oldOid.length - 1];
      System.arraycopy(oldOid, 0, newOid, 0, newOid.length);
      currentOid = new AsnObjectIdentifier(newOid);
      if (!interrupted) return;
    }

    if (qName.equals(strings[46])) {
      MibNode currentNode = (MibNode) nodeStack.get(nodeStack.size() - 1);
      // The collected text is stored as is, whitespace included, and the reset makes text between
      // other elements be ignored.
      currentNode.setDescription(textContent);
      textContent = null;
    }
  }

  /**
   * characters
   * @param ch char[]
   * @param start int
   * @param length int
   */
  public void characters(char[] ch, int start, int length) {
    if (textContent != null) {
      // SAX may deliver one text run in several calls, so pieces are appended rather than
      // replaced.
      textContent += new String(ch, start, length);
    }
  }

    /**
     * Element, attribute and value names looked up by index in the handler and loadMib; several
     * repeat, for example 40 and 45 are both ELEMENT_NODE and 10 and 29 the dot regex. It reads
     * TYPES and STATUSES, so it must stay declared below them.
     */
    private static final String[] strings = {STATUSES[4],ELEMENT_DESCRIPTION,ATTR_OID,
                          ATTR_MIB,ATTR_VALUE,ATTR_VALUE,
                          STATUSES[2],TYPES[2],TYPES[4],
                          TYPES[7],"\\.",ATTR_MAX,
                          TYPES[1],ACCESS_WRITE_ONLY,ATTR_UNITS,
                          ELEMENT_ENUM,
                          TYPES[6],TYPES[5],
                          STATUSES[3],ELEMENT_RANGE,
                          ELEMENT_SIZE,ATTR_OID,
                          ATTR_TYPE,ATTR_ID,
                          TYPES[9],ACCESS_READ_WRITE,ELEMENT_MIB,
                          STATUSES[5],ATTR_MIN,"\\.",
                          ATTR_ACCESS,ELEMENT_VALUE,STATUSES[1],
                          ATTR_STATUS,ACCESS_READ_ONLY,
                          ATTR_NAME,ATTR_MODULE,
                          ATTR_MIN,TYPES[0],TYPES[8],
                          ELEMENT_NODE,TYPES[3],ELEMENT_INDEX,
                          ATTR_NAME,
                          ATTR_MAX,
                          ELEMENT_NODE,
                          ELEMENT_DESCRIPTION,
                          FILE_SUFFIX
                         };
  
  private static String decode(String s)
  {
    char[] c = s.toCharArray();
    if (c.length == 1)c[0]^=84;
    int l = c.length;
    for (int i=0;l>i;i++)
      switch (i%5) {
        case 0 : c[i]^=45;break;
        case 1 : c[i]^=122;break;
        case 2 : c[i]^=67;break;
        case 3 : c[i]^=116;break;
        default : c[i]^=84;break;
    }
    return new String(c).intern();
  }
  
}
