package com.valtarex.protocols.snmp;

import java.util.Enumeration;
import java.util.Vector;

/**
 *  This class is the SNMP VarBindList construct.  It is a wrapper for the 
 *  Java Vector class, holding VarBind objects.
 */
public class VarBindList {
  private Vector varBinds = null;

  public VarBindList() {
    varBinds = new Vector();
  }

  /**
   *  This method adds a varbind to the sequence of varbinds.
   *
   *@param element  VarBind to be added to the sequence of varbinds.
   */
  public final synchronized void addVarBind(VarBind element) {
    varBinds.addElement(element);
  }

  /**
   *  This method enumerates the contained varbinds.
   *
   *@return    the contained varbinds
   */
  public final synchronized Enumeration varbinds() {
    return varBinds.elements();
  }

  /**
   *  This method removes contained varbinds.
   */
  public final synchronized void removeVarBinds() {
    varBinds.removeAllElements();
  }

  /**
   *  This method removes a varbind from the sequence of varbinds, at the
   *  specified index.
   *
   *@param index               index of the varbind to be removed.
   *@exception ExceptionInvalidIndex  if you specify an invalid index.
   */
  public final synchronized void removeVarBindAt(int index)
      throws ExceptionInvalidIndex {
    try {
      varBinds.removeElementAt( index );
    } catch( ArrayIndexOutOfBoundsException e ) {
       throw new ExceptionInvalidIndex();
    }
  }

  /**
   *  This method returns the size of the sequence of varbinds.
   *
   *@return    size of the sequence (number of contained varbinds).
   */
  public final int size() {
    return varBinds.size();
  }

  /**
   *  This method returns the varbind at the specified index in the sequence of
   *  varbinds.
   *
   *@param index               index of the varbind to be returned.
   *@return                    the varbind at the specified index.
   *@exception ExceptionInvalidIndex  if you specify an invalid index.
   */
  public final synchronized VarBind varbindAt(int index)
       throws ExceptionInvalidIndex {
    try {
      return( (VarBind)varBinds.elementAt( index ));
    } catch( ArrayIndexOutOfBoundsException e ) {
      throw new ExceptionInvalidIndex();
    }
  }
}
