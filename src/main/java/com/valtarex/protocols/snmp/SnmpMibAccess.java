/*
 * Performs get, getNext and set against one fixed peer by passing the varbinds and the stored peer
 * to SnmpHelper. Loading the class starts the shared ThreadSnmpService first, so requests have a
 * dispatcher to go through.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.net.SocketException;

/**
 * A way of doing a snmp get/set
 */
public class SnmpMibAccess extends AbstractMibAccess
{
  private SnmpPeer peer;

  /**
   * Runs once, at class load. startup() only builds a dispatcher when none exists, so repeating it
   * elsewhere is harmless. A SocketException is logged rather than rethrown, so the class still
   * loads, but the service may have no dispatcher.
   */
  static
  {
    try
    {
      ThreadSnmpService.startup();
    }
    catch (SocketException e)
    {
      Trace.logError(decodeString(stringToChars("")), decodeString(stringToChars("")), e);
    }
  }

  /**
   * The peer is not checked for null. Every later get, getNext and set passes it on.
   */
  public SnmpMibAccess(SnmpPeer _peer)
  {
    peer = _peer;
  }

  protected SnmpResponse get(VarBindList varBindList)
  {
    return SnmpHelper.get(varBindList, peer);
  }

  protected SnmpResponse getNext(VarBindList varBindList)
  {
    return SnmpHelper.getNext(varBindList, peer);
  }

  protected SnmpResponse set(VarBindList varBindList)
  {
    return SnmpHelper.set(varBindList, peer);
  }

  private static char[] stringToChars(final String s)
  {
    char a[] = s.toCharArray();
    if (a.length == 1)
    {
      a[0] = (char)(a[0] ^ 25);
    }
    return a;
  }

  /**
   * XORs each character in place by position mod 5, changing the passed array, and returns the
   * interned string.
   */
  private static String decodeString(final char p[])
  {
    int r = (p).length;
    char q[] = p;

    for (int w = 0; w < r; w++)
    {
      (q)[w] = (char)((q)[w] ^
          (int)((w % 5 == 0) ? 108 : (w % 5 == 4) ? 25 : (w % 5 == 3) ? 14 :
              (w % 5 == 2) ? 3 : 96));
    }

    return new String(q).intern();
  }

}
