/*
 * Holds one SNMP request: destination, community, timeout, retries, varbinds and request type. It
 * also holds the error status, error index and response flag, which are filled in when a reply
 * arrives. Request IDs come from a class-wide counter behind a synchronized method, so
 * concurrently built requests get distinct IDs. setNewVarBindList lets one object be reissued, and
 * setResponse overwrites the varbinds with the reply's.
 */
package com.valtarex.protocols.snmp;

import java.net.InetAddress;

/**
 * The SnmpRequest class provides a complete SNMP PDU for
 * GetRequest and SetRequest operations.
 * This class is used by the ThreadSnmpService to send/receive request packets.
 * @see ThreadSnmpService#request
 */
public class SnmpRequest
{
  /** For creating the next unique SNMP requestID */
  private static int requestIdCounter = 0;
  protected InetAddress m_addr;
  protected String m_szCommunity;
  protected int m_nTimeout;
  protected int m_nRetries;
  protected VarBindList m_vblist;
  protected int m_nRequestType;
  /**
   * Assigned from nextRequestId, both in the constructor and whenever the varbind list is
   * replaced.
   */
  protected int m_nRequestId;
  protected int m_nErrorStatus;
  protected int m_nErrorIndex;
  protected boolean m_bResponse;
  /**
   * Stays null unless setUsername is called; the constructor does not set it.
   */
  protected String m_szUsername = null;

  /**
   * Class constructor called by applications to generate the PDU.
   * @param vblist varbind list
   * @param addr   ip address of host to send to.
   * @param szCommunity -- the user community
   * @param request_type - the request type
   * @param timeout - the timeout
   * @param retries - the number of times to retry
   */
  public SnmpRequest(VarBindList vblist, InetAddress addr, String szCommunity,
                     int request_type, int timeout, int retries)
  {
    m_addr = addr;
    m_vblist = vblist;

    m_szCommunity = szCommunity;
    m_nTimeout = timeout;
    m_nRetries = retries;
    m_nRequestType = request_type;

    // Error state and the response flag start cleared, so isResponseAvailable is false until
    // setResponse runs.
    m_nRequestId = nextRequestId();
    m_nErrorStatus = 0;
    m_nErrorIndex = 0;
    m_bResponse = false;
  }

  public int getErrorStatus()
  {
    return m_nErrorStatus;
  }

  /**
   * Statuses tied to a varbind append the error index. For example, NOSUCHNAME with index 3 gives
   * "No such name at index 3". NOERROR, TIMEOUT, TOOBIG and NORESOURCE return a bare message.
   * NOACCESS has no case, so it falls to "Unknown error at index ".
   */
  public String getErrorStatusMessage()
  {
    switch (m_nErrorStatus)
    {
      case SnmpErrorStatus.NOERROR:
        return messages[8];
      case SnmpErrorStatus.TIMEOUT:
        return messages[2];
      case SnmpErrorStatus.TOOBIG:
        return messages[0];
      case SnmpErrorStatus.NOSUCHNAME:
        return messages[7] + m_nErrorIndex;
      case SnmpErrorStatus.BADVALUE:
        return messages[3] + m_nErrorIndex;
      case SnmpErrorStatus.READONLY:
        return messages[1] + m_nErrorIndex;
      case SnmpErrorStatus.GENERR:
        return messages[5] + m_nErrorIndex;
      case SnmpErrorStatus.NORESOURCE:
        return messages[4];
      default:
        return messages[6] + m_nErrorIndex;
    }
  }

  public void setErrorStatus(int s)
  {
    m_nErrorStatus = s;
  }

  public int getErrorIndex()
  {
    return m_nErrorIndex;
  }

  public void setErrorIndex(int nErrIndex)
  {
    m_nErrorIndex = nErrIndex;
  }

  public VarBindList getVarBindList()
  {
    return m_vblist;
  }

  public String getCommunity()
  {
    return m_szCommunity;
  }

  public InetAddress getAddress()
  {
    return m_addr;
  }

  public int getRequestId()
  {
    return m_nRequestId;
  }

  public int getRequestType()
  {
    return m_nRequestType;
  }

  public void setRequestType(int r)
  {
    m_nRequestType = r;
  }

  public int getTimeout()
  {
    return m_nTimeout;
  }

  public int getRetries()
  {
    return m_nRetries;
  }

  /**
   * Gets a fresh request ID and clears the error status, error index and response flag, so the
   * same object can be sent again with new varbinds.
   */
  public void setNewVarBindList(VarBindList vblist)
  {
    m_nRequestId = nextRequestId();
    m_nErrorStatus = 0;
    m_nErrorIndex = 0;
    m_bResponse = false;
    m_vblist = vblist;
  }

  /**
   * Replaces the held varbind list with the response's list, so the list passed to the constructor
   * is no longer referenced here.
   */
  public void setResponse(GetResponse response)
  {
    m_nErrorStatus = response.getErrorStatus();
    m_nErrorIndex = response.getErrorIndex();
    m_vblist = response.getVarBindList();
    m_bResponse = true;
  }

  public boolean isResponseAvailable()
  {
    return m_bResponse;
  }

  public String getUsername()
  {
    return m_szUsername;
  }

  public void setUsername(String szUsername)
  {
    m_szUsername = szUsername;
  }

  /**
   * Static and synchronized, so two threads building requests cannot read the same value. IDs
   * start at 0 and increase by one per call.
   */
  private static synchronized int nextRequestId()
  {
    return requestIdCounter++;
  }

  /**
   * Ordered independently of the status codes. getErrorStatusMessage picks entries by hard-coded
   * index.
   */
  private static final String messages[] = new String[] {"The response is too big",
      "Read-only variable at index ",
      "The request timed out",
      "Bad value at index ",

      "No resources for the request",
      "General error at index ",
      "Unknown error at index ",
      "No such name at index ",
      "No error"
  };

  private static char[] decodeChars(final String s)
  {
    char a[] = s.toCharArray();
    if (a.length == 1)
    {
      a[0] = (char)(a[0] ^ 109);
    }
    return a;
  }

  /**
   * XORs the array in place with a key chosen by position mod 5 and returns the interned result.
   */
  private static String decodeString(final char p[])
  {
    int r = (p).length;
    char q[] = p;

    for (int w = 0; w < r; w++)
    {
      (q)[w] = (char)((q)[w] ^
          (int)((w % 5 == 0) ? 122 : (w % 5 == 4) ? 109 : (w % 5 == 3) ? 35 :
              (w % 5 == 2) ? 93 : 4));
    }

    return new String(q).intern();
  }

}
