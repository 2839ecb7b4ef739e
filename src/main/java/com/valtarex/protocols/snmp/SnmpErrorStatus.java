/*
 * Defines integer codes for SNMP error statuses and maps a code to a short name. Codes 0 to 6
 * follow the values an agent returns, while TIMEOUT and NORESOURCE use 100 and 101. The lookup
 * goes through a switch, and each case picks a fixed index in a name table that is not ordered by
 * code.
 */
package com.valtarex.protocols.snmp;

//SNMP error status class.
public class SnmpErrorStatus
{
  public static final int NOERROR = 0x0;        // no error
  public static final int TOOBIG = 0x1;       // agent can't bundle its
  // response into a GetResponse PDU
  public static final int NOSUCHNAME = 0x2; // request references a nonexistent MIB variable
  public static final int BADVALUE = 0x3;       // SetRequest not understood by agent
  public static final int READONLY = 0x4;       // MIB variable is read only
  public static final int GENERR = 0x5;   // general error
  public static final int NOACCESS = 0x6;   // Access violation
  /**
   * These two are above the agent range 0 to 6. ThreadSnmpService.request sets NORESOURCE itself
   * when it has no dispatcher.
   */
  public static final int TIMEOUT = 100;
  public static final int NORESOURCE = 101;

  /**
   * The order here does not follow the code values. Each case in getErrorStatusMessage hard-codes
   * an index, so moving an entry means updating every matching case.
   */
  private static final String errorStatusStrings[] = new String[] {"NOACCESS",
      "TIMEOUT",
      "NOSUCHNAME",
      "NORESOURCE",
      "UNKNOWN",
      "BADVALUE",
      "GENERR",
      "NOERROR",
      "TOOBIG",
      "READONLY"
  };

  /**
   * For example, READONLY (4) goes to index 9 and returns "READONLY". Any code without a case,
   * such as 7, falls to index 4 and returns "UNKNOWN".
   */
  public static String getErrorStatusMessage(int _err)
  {
    switch (_err)
    {
      case TOOBIG:
        return errorStatusStrings[8];
      case NOSUCHNAME:
        return errorStatusStrings[2];
      case BADVALUE:
        return errorStatusStrings[5];
      case NORESOURCE:
        return errorStatusStrings[3];
      case READONLY:
        return errorStatusStrings[9];
      case GENERR:
        return errorStatusStrings[6];
      case NOACCESS:
        return errorStatusStrings[0];
      case TIMEOUT:
        return errorStatusStrings[1];
      case NOERROR:
        return errorStatusStrings[7];
      default:
        return errorStatusStrings[4];
    }
  }

  /**
   * Changes the character only for a one-character string. Longer strings come back as plain
   * character arrays.
   */
  private static char[] decodeChars(final String s)
  {
    char a[] = s.toCharArray();
    if (a.length == 1)
    {
      a[0] = (char)(a[0] ^ 97);
    }
    return a;
  }

  /**
   * XORs each character in place with a key chosen by its position mod 5, so the caller's array is
   * altered. The result is interned.
   */
  private static String decodeString(final char p[])
  {
    int r = (p).length;
    char q[] = p;

    for (int w = 0; w < r; w++)
    {
      (q)[w] = (char)((q)[w] ^
          (int)((w % 5 == 0) ? 78 : (w % 5 == 4) ? 97 : (w % 5 == 3) ? 45 :
              (w % 5 == 2) ? 49 : 17));
    }

    return new String(q).intern();
  }

}
