/*
 * Sends SNMP requests and matches each reply to its request by request id. It runs as a
 * low-priority daemon thread next to a sender thread and a receiver thread, both created and
 * started by the constructor. The constructor first installs one DatagramSocket in
 * ThreadSnmpService, and both helper threads and cleanup reach it there. A caller's request()
 * queues the request, hands it to the sender and waits on the request's monitor. Meanwhile
 * performTask pulls decoded replies from the receiver, and dispatchResponse stores each one in the
 * queued request with the same id and wakes its waiter. cleanup stops the sender, closes the
 * socket, then stops the receiver.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;

import java.net.DatagramSocket;
import java.net.SocketException;

class SnmpRequestDispatcher extends ThreadContinuous {
  SnmpRequestThread sender;
  SnmpResponseReceiver receiver;
  /**
   * Holds requests that are waiting for a reply: request() adds and removes entries, and
   * dispatchResponse scans them, so a reply whose id matches no entry here is dropped.
   */
  BlockingQueue requestQueue;
  /**
   * Trace tags, messages and thread names, each built at class initialization by passing a literal
   * through toCharArrayXor and xorDecode; code uses them by index out of order, so entries must
   * not shift position.
   */
  private static final String strings[]
    = {
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) ),
      xorDecode( toCharArrayXor( "" ) )
    };

  /**
   *  Constructor for the SnmpRequestDispatcher object
   *
   *@exception SocketException  if the datagram socket could not be created.
   */
  private SnmpRequestDispatcher()
       throws SocketException {
    super( 0L );

    // The socket is created before any thread starts because the sender and receiver reach it
    // through ThreadSnmpService; a SocketException here ends construction before any thread is
    // started.
    ThreadSnmpService.setSocket( new DatagramSocket() );
    requestQueue = new BlockingQueue();

    sender = new SnmpRequestThread();
    /*
     *  Set minimum priority and daemon status
     */
    sender.setPriority( Thread.MIN_PRIORITY );
    // setDaemon must come before start, since Thread.setDaemon throws IllegalThreadStateException
    // on a running thread; daemon threads do not keep the JVM alive.
    sender.setDaemon( true );
    /*
     *  Now set thread name and start it
     */
    sender.setName( strings[22] );
    sender.start();

    receiver = new SnmpResponseReceiver();
    /*
     *  Set minimum priority and daemon status
     */
    receiver.setPriority( Thread.MIN_PRIORITY );
    receiver.setDaemon( true );
    /*
     *  Now set thread name and start it
     */
    receiver.setName( strings[23] );
    receiver.start();

    // The dispatcher thread starts last, so performTask cannot run before receiver and
    // requestQueue are assigned.
    setPriority( Thread.MIN_PRIORITY );
    setDaemon( true );
    setName( strings[25] );
    start();

    Trace.logInfo( strings[21], strings[24] );
  }

  /**
   *  Package access to the private constructor; the sentinel is not used.
   */
  SnmpRequestDispatcher( SnmpSentinel sentinel )
       throws SocketException {
    this();
  }

  /**
   *  Takes the next received response and hands it to the waiting request.
   */
  protected void performTask() {
    try {
      Assert.isNotEventDispatchThread();

      // remove can end in ExceptionNoValue, which is caught below, and then this pass dispatches
      // nothing.
      GetResponse response = receiver.remove();
      Trace.logInfo( strings[37], strings[34] + response.getRequestId()
          + strings[38] );
      /*
       *  Dispatch response here
       */
      dispatchResponse( response );
    } catch( ExceptionNoValue e ) {
      // no response available
    } catch( InterruptedException e ) {
      Trace.logError( strings[36],
          strings[35] );
    }
  }

  /**
   *  Hands a response to the queued request with the same request id.
   *
   *@param  getResponse  the received response
   */
  private void dispatchResponse( final GetResponse getResponse ) {
    // Only the first queued request with a matching id gets the reply, then the scan stops; a
    // reply arriving after its request timed out and left the queue finds no match and is
    // discarded.
    synchronized( requestQueue ) {
      SnmpRequest dispatcherRequest;

      for( int ii = 0; ii < requestQueue.size(); ii++ ) {
        dispatcherRequest = (SnmpRequest) requestQueue.elementAt( ii );

        if( dispatcherRequest.getRequestId() == getResponse.getRequestId() ) {
          // notify requires holding this request's monitor, the same one request() waits on while
          // it is released inside wait.
          synchronized( dispatcherRequest ) {
            dispatcherRequest.setResponse( getResponse );
            dispatcherRequest.notify();
          }

          return;
        }
      }
    }
  }

  /**
   *  Sends a request and waits for its response, retrying after each timeout.
   *
   *@param  request  the request to send
   *@return          true if a response was received
   */
  public boolean request( final SnmpRequest request ) {
    Assert.isNotEventDispatchThread();

    // The request is added once before the first send and removed on every exit path below, so
    // dispatchResponse can match it during all retries.
    requestQueue.add( request );

    int retryCount = 0;

    // Sends once plus once per retry: with getRetries() of 2, sends happen at retryCount 0, 1 and
    // 2, and the test 2 < 2 ends the loop with retryCount at 3.
    do {
      if( retryCount > 0 ) {
        Trace.logInfo( strings[10],
            strings[9] + request.getRequestId() + strings[5] + retryCount );
      }

      try {
        synchronized( request ) {
          sender.addRequest( request );
          Trace.logInfo( strings[1], strings[19] + request.getRequestId() );
          // Skipping the wait when a reply is already stored avoids sleeping a full timeout for a
          // reply that arrived during addRequest; wait(0) waits until notified, and a negative
          // timeout throws IllegalArgumentException, caught below.
          if( !request.isResponseAvailable() )
            request.wait( request.getTimeout() );

          // Reached after notify, after the timeout or after a spurious wakeup; only a stored
          // reply counts as success, and anything else falls through to the next retry.
          if( request.isResponseAvailable() ) {
            requestQueue.removeElement( request );

            Trace.logInfo( strings[11], strings[14] + request.getRequestId()
                + strings[18] + request.getErrorStatus() + strings[8]
                + request.getErrorIndex() );

            return true;
          }

          Trace.logInfo( strings[3], strings[15] + request.getRequestId()
              + strings[6] );
        }
      } catch( InterruptedException e1 ) {
        // An interrupt, a bad timeout or a monitor error is only logged and counts as a failed
        // attempt, so the loop continues rather than returning.
        Trace.logError( strings[12], strings[13] );
      } catch( IllegalArgumentException e ) {
        Trace.logError( strings[17], strings[7] );
      } catch( IllegalMonitorStateException e ) {
        Trace.logError( strings[2], strings[4] );
      }
    } while( retryCount++ < request.getRetries() );

    requestQueue.removeElement( request );

    Trace.logError( strings[0], strings[20] + request.getRequestId()
        + strings[16] );

    // After the last attempt fails, the request is marked TIMEOUT as well as getting the false
    // result, so callers can read the cause from its error status.
    request.setErrorStatus( SnmpErrorStatus.TIMEOUT );

    return false;
  }

  /**
   *  Stops the sender and receiver threads and closes the socket.
   */
  protected void cleanup() {
    try {
      Assert.isNotEventDispatchThread();
      Trace.logInfo( strings[26], strings[30] );
      Trace.logInfo( strings[33], strings[28] );
      // The sender stops first, with up to 8000 ms. Closing the socket next makes a receive()
      // blocked in the receiver throw, so the 1000 ms wait on the receiver is not spent stuck
      // there. The first exception skips every later step.
      sender.stopThreadAndWait( 8000 );
      Trace.logInfo( strings[29], strings[31] );
      ThreadSnmpService.getSocket().close();
      Trace.logInfo( strings[32], strings[27] );
      receiver.stopThreadAndWait( 1000 );
    }
    catch( Exception ee ){}
  }

  /**
   * A one-character input has that character XORed with a fixed value; empty or longer inputs pass
   * through unchanged.
   */
  private static char[] toCharArrayXor( final String arg ) {
    final char[] arg2 = arg.toCharArray();

    if( arg2.length == 1 ){
      arg2[0] = (char)(arg2[0] ^ 0x4f);
    }

    return( arg2 );
  }

  /**
   * XORs each character in place with one of five values chosen by its position modulo 5, then
   * returns the interned result; the passed array is overwritten.
   */
  private static String xorDecode( final char[] arg ) {
    for( int ii = 0, len = arg.length; len > ii; ++ii ){  
      int code = 0;
      switch( ii % 5 ){
        case 0:
          code = 0x61;
          break;
        case 1:
          code = 0x21;
          break;
        case 2:
          code = 0x37;
          break;
        case 3:
          code = 0x50;
          break;
        default:
          code = 0x4f;
      }
      arg[ii] = (char)(arg[ii] ^ code);
    }

    return( new String( arg ).intern() );
  }
}
