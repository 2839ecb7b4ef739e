/*
 * Holds per-target SNMP settings: address, timeout, retry count, read and write communities,
 * protocol version, and v3 user and security parameters. Timeout, retries and community start from
 * defaults taken from system properties when the class loads. All other settings are plain fields
 * changed through setters.
 */
package com.valtarex.protocols.snmp;

import java.net.InetAddress;

public class SnmpPeer
{
  /**
   * Read once, at class initialisation. Without the property the value is 8000. A non-numeric
   * value throws NumberFormatException while the class initialises.
   */
  private static final int defaultTimeout = Integer.parseInt(System.getProperty(
      "snmp.timeout", Integer.toString(8000)));
  public static final int DEFAULT_RETRIES = Integer.parseInt(System.getProperty("snmp.retries",
      Integer.toString(2)));
  /**
   * Defaults to "public" when snmp.community is unset.
   */
  public static final String DEFAULT_COMMUNITY = System.getProperty("snmp.community",
      "public");
  /**
   * Each new peer copies the class defaults. The setters change only this instance.
   */
  private int timeout = defaultTimeout;
  private int retryCount = DEFAULT_RETRIES;
  private String community = DEFAULT_COMMUNITY;
  /**
   * Null means writes use the read community; see getWriteCommunity.
   */
  private String writeCommunity = null;
  private InetAddress address;

  // V3 data
  private enumSNMPversion snmpVersion = enumSNMPversion.v1;
  /**
   * The v3 settings below have no defaults and stay null until set. The version itself starts at
   * v1.
   */
  private enumSNMPv3SecurityLevel v3SecurityLevel;
  private String v3UserName, v3SecurityName, v3AuthPassword, v3PrivPassword;
  private enumSNMPv3AuthType v3AuthType;
  private enumSNMPv3PrivType v3PrivType;

  public SnmpPeer(InetAddress _peer)
  {
    address = _peer;
  }

  public int getTimeout()
  {
    return timeout;
  }

  public void setTimeout(int _newtimeout)
  {
    timeout = _newtimeout;
  }

  public int getRetryCount()
  {
    return retryCount;
  }

  public void setRetryCount(int _newRetryCount)
  {
    retryCount = _newRetryCount;
  }

  public String getCommunity()
  {
    return community;
  }

  public void setCommunity(String _newCommunity)
  {
    community = _newCommunity;
  }

  /**
   * For example, with no write community set and a community of "public", this returns "public".
   * After setWriteCommunity("w") it returns "w".
   */
  public String getWriteCommunity()
  {
    if (writeCommunity != null)
      return writeCommunity;

    return community;
  }

  public void setWriteCommunity(String _newCommunity)
  {
    writeCommunity = _newCommunity;
  }

  public InetAddress getAddress()
  {
    return address;
  }

  public void setAddress(InetAddress _newAddress)
  {
    address = _newAddress;
  }

  public enumSNMPversion getSnmpVersion()
  {
    return snmpVersion;
  }

  public enumSNMPv3SecurityLevel getV3SecurityLevel()
  {
    return v3SecurityLevel;
  }

  public void setV3SecurityLevel(enumSNMPv3SecurityLevel _level)
  {
    v3SecurityLevel = _level;
  }

  public String getV3UserName()
  {
    return v3UserName;
  }

  public void setV3UserName(String _username)
  {
    v3UserName = _username;
  }

  public String getV3SecurityName()
  {
    return v3SecurityName;
  }

  public void setV3SecurityName(String _securityname)
  {
    v3SecurityName = _securityname;
  }

  public String getV3AuthPassword()
  {
    return v3AuthPassword;
  }

  public void setV3AuthPassword(String _password)
  {
    v3AuthPassword = _password;
  }

  public String getV3PrivPassword()
  {
    return v3PrivPassword;
  }

  public void setV3PrivPassword(String _password)
  {
    v3PrivPassword = _password;
  }

  public enumSNMPv3AuthType getV3AuthType()
  {
    return v3AuthType;
  }

  public void setV3AuthType(enumSNMPv3AuthType _type)
  {
    v3AuthType = _type;
  }

  public void setSnmpVersion(enumSNMPversion _version)
  {
    snmpVersion = _version;
  }

  public enumSNMPv3PrivType getV3PrivType()
  {
    return v3PrivType;
  }

  public void setV3PrivType(enumSNMPv3PrivType _type)
  {
    v3PrivType = _type;
  }

  public enum enumSNMPversion { v1, v2c, v3 }

  public enum enumSNMPv3SecurityLevel { noAuthNoPriv, authNoPriv, authPriv }

  public enum enumSNMPv3AuthType { MD5, SHA }

  /** Privacy protocols; the value is the name SNMPv3SecureTargetAddress takes. */
  public enum enumSNMPv3PrivType
  {
    /**
     * Each constant carries its own name string. For example, AES_128.getValue() returns "AES128".
     */
    DES("DES"), AES_128("AES128"), AES_192("AES192"), AES_256("AES256");

    private final String value;

    enumSNMPv3PrivType(String value)
    {
      this.value = value;
    }

    public String getValue()
    {
      return value;
    }
  }

  private static char[] decodeChars(final String s)
  {
    char a[] = s.toCharArray();
    if (a.length == 1)
    {
      a[0] = (char)(a[0] ^ 12);
    }
    return a;
  }

  /**
   * XORs each character in place using a key picked by position mod 5. The input array is
   * modified, and the result is interned.
   */
  private static String decodeString(final char p[])
  {
    int r = (p).length;
    char q[] = p;

    for (int w = 0; w < r; w++)
    {
      (q)[w] = (char)((q)[w] ^
          (int)((w % 5 == 0) ? 31 : (w % 5 == 4) ? 12 : (w % 5 == 3) ? 62 :
              (w % 5 == 2) ? 41 : 5));
    }

    return new String(q).intern();
  }
}
