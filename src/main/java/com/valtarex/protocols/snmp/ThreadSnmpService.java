package com.valtarex.protocols.snmp;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * This singleton class is the workhorse of SNMP comms. To use, simply obtain an instance of
 * ThreadSnmpService and call request.
 *
 * This class creates a single DatagramSocket to be used by all
 * of the SnmpRequestDispatchers.
 *
 * There is only one SNMP Receiver thread.
 */
public class ThreadSnmpService
{
  public static final int MAX_DATAGRAM = 8192;
  public static final int SNMP_REQUEST_PORT = 161;
  public static final int SNMP_TRAP_PORT = 162;

  /** Timeout slice in milliseconds used by the SnmpRequestDispatcher, read from a system
   * property and defaulting to 1000.
   */
  private static final String timeoutProperty = System.getProperty("snmp.timeslice");
  private static final long timeoutMillis = (timeoutProperty != null) ? Long.parseLong(timeoutProperty) : 1000;
  // the instance of this object
  private static ThreadSnmpService instance = new ThreadSnmpService();
  // the SnmpRequestDispatcher is used so that there can be only one receiver turned
  // for UDP, rather than one per thread
  private static SnmpRequestDispatcher worker = null;
  private static DatagramSocket socket = null;

  /**
   * Private constructor. startup() must be called to do actual initialization.
   */
  private ThreadSnmpService()
  {
  }

  /**
   * A singleton.
   * @return the singleton ThreadSnmpService
   */
  public static ThreadSnmpService getInstance()
  {
    return instance;
  }

  /**
   * Opens The SnmpRequestDispatcher thread to send packets.
   */
  public static synchronized void startup() throws SocketException
  {
    if (ThreadSnmpService.getInstance().worker == null)
    {
      ThreadSnmpService.getInstance().worker = new SnmpRequestDispatcher((SnmpSentinel) null);
    }
  }

  /**
   * Stops the SnmpRequestDispatcher thread to send packets.
   */
  public static synchronized void shutdown()
  {
    if (ThreadSnmpService.getInstance().worker != null)
    {
      // hold the dispatcher locally and null the variable that indicates initialization
      // for the service in order to avoid having the dispatcher access itself in another thread
      // using getInstance.
      SnmpRequestDispatcher dispatcher = ThreadSnmpService.getInstance().worker;
      ThreadSnmpService.getInstance().worker = null;
      // this thread will join with the dispatcher thread to allow that thread to finish
      try
      {
        dispatcher.stopThreadAndWait(8000L);
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Gives the supplied SnmpRequest to the SnmpRequestDispatcher.
   * @param request -- SnmpRequest to be sent; the result will be written to the SnmpRequest or its vector of VarBinds.
   * @return true if SnmpRequest was dispatched.
   */
  public boolean request(SnmpRequest request)
  {
    // declared as local object in case another thread shuts down this service and sets
    // the instance variable worker to null.
    SnmpRequestDispatcher dispatcher = ThreadSnmpService.getInstance().worker;
    if (dispatcher == null)
    {
      request.setErrorStatus(SnmpErrorStatus.NORESOURCE);
      return false;
    }
    return dispatcher.request(request);
  }

  // to support the SnmpRequestDispatcher
  static DatagramSocket setSocket(DatagramSocket socket)
  {
    return (ThreadSnmpService.getInstance().socket = socket);
  }

  static DatagramSocket getSocket()
  {
    return ThreadSnmpService.getInstance().socket;
  }

  static long getTimeoutMillis()
  {
    return ThreadSnmpService.getInstance().timeoutMillis;
  }

  private static char[] decodeChars(final String s)
  {
    char a[] = s.toCharArray();
    if (a.length == 1)
    {
      a[0] = (char)(a[0] ^ 50);
    }
    return a;
  }

  private static String decodeString(final char p[])
  {
    int r = (p).length;
    char q[] = p;

    for (int w = 0; w < r; w++)
    {
      (q)[w] = (char)((q)[w] ^
          (int)((w % 5 == 0) ? 111 : (w % 5 == 4) ? 50 : (w % 5 == 3) ? 19 :
              (w % 5 == 2) ? 12 : 7));
    }

    return new String(q).intern();
  }

}
