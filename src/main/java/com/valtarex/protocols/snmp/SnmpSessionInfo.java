/*
 * Bundles the connection settings for one session of type NONE, SNMP, ASMP or AIDP. These are the
 * address, username, community or password, timeout, retries, SSL flag and three
 * certificate-related strings. Every constructor and setSessionInfoNone delegate to
 * setSessionInfo, so all fields are always assigned together, with no validation.
 */
package com.valtarex.protocols.snmp;

import java.net.InetAddress;

public class SnmpSessionInfo
{
  public static final int SESSION_TYPE_NONE = 0;
  public static final int SESSION_TYPE_SNMP = 1;
  public static final int SESSION_TYPE_ASMP = 2;
  public static final int SESSION_TYPE_AIDP = 3;

  /**
   * Package-private, so other classes in this package can read or change these fields directly
   * without the setter.
   */
  int sessionType = SESSION_TYPE_NONE;
  InetAddress address = null;
  String username = "";
  String communityPassword = "";
  /**
   * Defaults of 30 and 3, the same values the no-argument constructor and setSessionInfoNone pass
   * again.
   */
  int timeout = 30;
  int retries = 3;
  boolean ssl = false;

  /**
   * Public, so callers may change the certificate settings directly without going through
   * setSessionInfo.
   */
  public String m_szClientCertFile = "";
  public String m_szClientFilePassphrase = "";
  public String m_szCertAuthCertFile = "";

  /**
   * Produces the same state as setSessionInfoNone: type NONE, no SSL, null address, empty strings,
   * timeout 30 and retries 3.
   */
  public SnmpSessionInfo()
  {
    setSessionInfo(SESSION_TYPE_NONE, false, null, "", "", "", "", "", 30, 3);
  }

  public SnmpSessionInfo(
      int type,
      boolean isSSL,
      InetAddress addr,
      String usernameStr,
      String communityPasswordStr,
      int timeoutInt,
      int retriesInt)
  {
    // The certificate settings become empty strings.
    setSessionInfo(type, isSSL, addr, usernameStr, communityPasswordStr, "", "", "", timeoutInt, retriesInt);
  }

  public SnmpSessionInfo(
      int type,
      boolean isSSL,
      InetAddress addr,
      String usernameStr,
      String communityPasswordStr,
      String szClientCert,
      String szPassWord,
      String szCertAuthCert,
      int timeoutInt,
      int retriesInt)
  {
    setSessionInfo(type, isSSL, addr, usernameStr, communityPasswordStr, szClientCert, szPassWord, szCertAuthCert, timeoutInt, retriesInt);
  }

  /**
   * Overwrites every field from the arguments, so any earlier value is lost. Null strings and
   * out-of-range numbers are stored unchanged.
   */
  public void setSessionInfo(
      int type,
      boolean isSSL,
      InetAddress addr,
      String usernameStr,
      String communityPasswordStr,
      String szClientCert,
      String szPassWord,
      String szCertAuthCert,
      int timeoutInt,
      int retriesInt)
  {
    sessionType = type;
    ssl = isSSL;
    address = addr;
    username = usernameStr;
    communityPassword = communityPasswordStr;
    m_szClientCertFile = szClientCert;
    m_szClientFilePassphrase = szPassWord;
    m_szCertAuthCertFile = szCertAuthCert;
    timeout = timeoutInt;
    retries = retriesInt;
  }

  public void setSessionInfoNone()
  {
    // Resets to the no-argument constructor's state, and clears any certificate settings.
    setSessionInfo(SESSION_TYPE_NONE, false, null, "", "", "", "", "", 30, 3);
  }

  public int getSessionType()
  {
    return sessionType;
  }

  public boolean isSSL()
  {
    return ssl;
  }

  public InetAddress getAddress()
  {
    return address;
  }

  public String getUsername()
  {
    return username;
  }

  public String getCommunityPassword()
  {
    return communityPassword;
  }

  public int getTimeout()
  {
    return timeout;
  }

  public int getRetries()
  {
    return retries;
  }

  public String getClientCertFile()
  {
    return m_szClientCertFile;
  }

  public String getCertAuthCertFile()
  {
    return m_szCertAuthCertFile;
  }

  public String getClientCertFilePassphrase()
  {
    return m_szClientFilePassphrase;
  }

}
