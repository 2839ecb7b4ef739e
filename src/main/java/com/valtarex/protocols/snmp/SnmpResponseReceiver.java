/*
 * Receives SNMP reply datagrams on the socket shared through ThreadSnmpService, decodes each one
 * from BER into a GetResponse and queues it. The dispatcher takes the queued replies through
 * remove(), which waits at most the service timeout. Each performTask pass blocks for one
 * datagram, checks the outer SEQUENCE and reads the message and PDU fields by position. It then
 * builds a VarBindList from the variable bindings. A decode or I/O failure is logged and ends the
 * pass with nothing queued.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.util.NoSuchElementException;

class SnmpResponseReceiver
    extends ThreadContinuous {

  /**
   * Filled only by performTask on this thread and drained through remove() by the dispatcher
   * thread.
   */
  BlockingQueue responseQueue = new BlockingQueue();
  /**
   * Trace tags and messages built at class initialization through toCharArrayXor and xorDecode;
   * code uses them by index out of order, so entries must not shift position.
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
      xorDecode( toCharArrayXor( "" ) )
    };

  SnmpResponseReceiver() {
    super(0);

    Trace.logInfo( strings[4],
        strings[5] );
  }


  /**
   * Waits on responseQueue for at most ThreadSnmpService.getTimeoutMillis(). An
   * ExceptionInvalidArgument from the queue is logged and turned into ExceptionNoValue, which the
   * dispatcher treats as no reply.
   */
  public GetResponse remove()
      throws InterruptedException, ExceptionNoValue {
    try {
      return( (GetResponse) responseQueue.remove( ThreadSnmpService.getTimeoutMillis() ) );
    }
    catch( ExceptionInvalidArgument eia ) {
      Trace.logError( strings[3], strings[2]
          + eia.getMessage() );
      throw new ExceptionNoValue();
    }
  }

  /**
   *  Receives one datagram, decodes it and queues the resulting GetResponse.
   */
  protected void performTask() {
    try {
      Assert.isNotEventDispatchThread();

      // A new buffer each pass keeps a queued reply from sharing storage with the next datagram;
      // DatagramSocket drops any bytes beyond MAX_DATAGRAM.
      byte[] header = new byte[ThreadSnmpService.MAX_DATAGRAM];
      // create a datagram packet
      DatagramPacket response = new DatagramPacket( header, header.length );

      // Blocks until a datagram arrives; once the dispatcher's cleanup closes the socket, this
      // throws a SocketException, which the IOException handler logs.
      ThreadSnmpService.getSocket().receive( response );

      Trace.logInfo( strings[9], strings[10] );

      // getData returns the whole buffer, not just the received bytes, so the BER length decoded
      // below decides how much is read.
      byte[] datain = response.getData();

      ByteArrayInputStream baistream = new ByteArrayInputStream( datain );
      DataInputStream responseStream = new DataInputStream( baistream );
      byte thistag;

      thistag = AsnObject.decodeTag( responseStream );

      // the message must be a SEQUENCE
      if( thistag != 48 ) {
        Trace.logError( strings[20], strings[16] );

        return;
      }

      int thislength = AsnObject.decodeLength( responseStream );
      AsnSequence messageSequence = new AsnSequence();
      AsnInteger32 snmpVersion;

      messageSequence.decodeValue( responseStream, thislength );
      // Each field's expected tag is the BER value for its type: 2 is INTEGER for the version, 4
      // is OCTET STRING for the community, and 162 (0xA2) is the SNMP GetResponse PDU.
      snmpVersion = (AsnInteger32) messageSequence.asnobjectAt( 0, 2 );

      AsnOctetString community;
      community = (AsnOctetString) messageSequence.asnobjectAt( 1, 4 );

      AsnSequence getResponseSequence;

      getResponseSequence = (AsnSequence) messageSequence.asnobjectAt( 2, 162 );

      AsnInteger32 perRequestId;

      // Inside the PDU, the request id, error status and error index are three INTEGERs (tag 2),
      // followed by the varbind list as a SEQUENCE (48).
      perRequestId = (AsnInteger32) getResponseSequence.asnobjectAt( 0, 2 );

      AsnInteger32 perErrorStatus;

      perErrorStatus = (AsnInteger32) getResponseSequence.asnobjectAt( 1, 2 );

      AsnInteger32 perErrorIndex;

      perErrorIndex = (AsnInteger32) getResponseSequence.asnobjectAt( 2, 2 );

      AsnSequence varbindlist;

      varbindlist = (AsnSequence) getResponseSequence.asnobjectAt( 3, 48 );

      AsnSequence varbind;
      AsnObjectIdentifier logoid;
      AsnObject getvalue;
      VarBindList localBindList = new VarBindList();

      // Each varbind is a SEQUENCE holding an OBJECT IDENTIFIER (tag 6) and then a value; an empty
      // list yields an empty VarBindList.
      for( int idx = 0; idx < varbindlist.size(); idx++ ) {
        varbind = (AsnSequence) varbindlist.asnobjectAt( idx, 48 );
        logoid = (AsnObjectIdentifier) varbind.asnobjectAt( 0, 6 );
        getvalue = varbind.asnobjectAt( 1, 0 );
        localBindList.addVarBind( new VarBind( logoid, getvalue ) );
      }

      // dispatchResponse compares the request id carried here with each queued SnmpRequest's id.
      GetResponse localGetResponse = new GetResponse( localBindList, perRequestId.getIntegerValue(), perErrorStatus.getIntegerValue(), perErrorIndex.getIntegerValue() );
      Trace.logInfo( strings[18], strings[11] + localGetResponse.getRequestId() + strings[14] );
      responseQueue.add( localGetResponse );
    }
    catch( ExceptionSnmpInvalidMessage e ) {
      Trace.logError( strings[7], strings[6] + e.getMessage() );
    }
    catch( NoSuchElementException e ) {
      Trace.logError( strings[13], strings[19] + e.getMessage() );
    }
    catch( IOException e ) {
      Trace.logError( strings[15], strings[17] + e.getMessage() );
    }
    catch( Exception e ) {
      Trace.logError( strings[12], strings[8] + e.getMessage() );
    }
  }

  /**
   * Only logs; the shared socket is closed by the dispatcher's cleanup, not here.
   */
  protected void cleanup() {
    try {
      Trace.logInfo( strings[0],
          strings[1] );
    }
    catch( Exception ee ) {}
  }

  /**
   * A one-character input has that character XORed with a fixed value; empty or longer inputs pass
   * through unchanged.
   */
  private static char[] toCharArrayXor( final String arg ) {
    final char[] arg2 = arg.toCharArray();

    if( arg2.length == 1 ){
      arg2[0] = (char)(arg2[0] ^ 0x22);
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
          code = 0x0d;
          break;
        case 1:
          code = 0x2f;
          break;
        case 2:
          code = 0x6e;
          break;
        case 3:
          code = 0x7d;
          break;
        default:
          code = 0x22;
      }
      arg[ii] = (char)(arg[ii] ^ code);
    }

    return( new String( arg ).intern() );
  }
}
