package com.valtarex.protocols.snmp;

public class MibReference
{
  MibDefInterface definition = null;
  MibNode[] tree = null;
  String name = "";
  String oid = "";
  
  public MibReference()
  {
  }

  /**
   * MibReference
   * @param def MibDefInterface
   * @param tree MibNode[]
   * @param name String
   * @param oid String
   */
  public MibReference(MibDefInterface def, MibNode[] tree, String name, String oid)
  {
    this.definition = def;
    this.tree = tree;
    this.name = name;
    this.oid = oid;
    if (!this.oid.endsWith(".")) this.oid += ".";
  }
  
  /**
   * compareName
   * @param name String
   * @return boolean
   */
  public boolean compareName(String name) {
    if (name.indexOf(this.name) >= 0)
      return true;
    return false;
  }
  
  /**
   * compareOid
   * predicate
   * @param oid String
   * @return boolean
   */
  public boolean compareOid(String oid) {
    if (!oid.endsWith(".")) oid += ".";
    if (oid.startsWith(this.oid))
      return true;
    return false;
  }

  /**
   * compareOid
   * predicate
   * @param oid AsnObjectIdentifier
   * @return boolean
   */
  public boolean compareOid(AsnObjectIdentifier oid) {
    String s = oid.getStringValue();
    if (!s.endsWith(".")) s += ".";
    if (s.startsWith(this.oid))
    return true;
    return false;
  }
  
  /**
   * getTree
   * @return MibNode[]
   */
  public MibNode[] getTree() {
    return this.tree; 
  }
  

}
