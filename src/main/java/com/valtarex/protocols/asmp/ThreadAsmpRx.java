/*
 * Reads ASMP frames from the session's input stream on its own thread and queues each complete one
 * as an AsmpRequest for takeRequest. Each run reads one frame in the order ThreadAsmpTx writes it:
 * a start byte, a signature checked against Asmp.SIGNATURE, a two-byte sequence, a one-byte
 * command id, a four-byte size, the payload and a terminator. A wrong start byte, signature, size
 * or terminator drops the frame quietly, and the next run starts reading at the following byte.
 * Any exception reports a lost connection to the session. Unless it happens during an unfinished
 * backward-compatible SSL setup, it also stops the thread and clears isConnected.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.protocols.snmp.AsnOctetString;

import java.io.DataInputStream;
import java.util.ResourceBundle;

/**
 * RX thread for ASMP protocol.
 */
public class ThreadAsmpRx
extends ThreadContinuous
{
    //+++++++++++++++++++++++ constants +++++++++++++++++++++++
    // message loop sleep time in ms
    public final static long MSGLOOP_SLEEP_TIME = 5;
    
    //+++++++++++++++++++++ data members +++++++++++++++++++++
    private int state = 0; //define initial state
    // queue with received data
    private BlockingQueue queue       = new BlockingQueue();
    /**
     * Supplied by the constructor's caller; set to null once a read failure stops the thread.
     */
    private DataInputStream     input = null;
    // true after connection to server
    private boolean        connected = false;

    //session
    private ThreadAsmpSession session = null;

    /**
     * Supplies the lost-connection text under the key connection.lost.read.
     */
    static ResourceBundle messages = ResourceBundle.getBundle("com.valtarex.protocols.asmp.AsmpMessages");
    //constructor
    ThreadAsmpRx(ThreadAsmpSession session, DataInputStream theinput)
    {
        super(MSGLOOP_SLEEP_TIME);
        Trace.logFine(strings[0],strings[1]);
        // The thread name ends with the session's target address, telling Rx threads apart in
        // traces.
        setName(strings[2]+session.getTargetAddress().toString()+"");
        input = theinput;
        this.session = session;
        // Set last, so isConnected stays true from construction until a read failure.
        connected = true;
    }

    /**
     * Returns the next received ASMP request from the queue.
     *
     */
    AsmpRequest takeRequest()
    throws ExceptionNoValue
    {
        AsmpRequest request = null;
        try
        {
            // Waits on the queue with the argument 1000; ExceptionNoValue from the queue passes to
            // the caller, and ExceptionInvalidArgument is logged and turned into ExceptionNoValue
            // so callers handle one exception type.
            request = (AsmpRequest)queue.remove(1000);
        }
        catch(ExceptionInvalidArgument ex)
        {
            Trace.logError(strings[3],ex.getMessage(),ex);
            throw new ExceptionNoValue();
        }
        return(request);
    }

    //---------------------------- thread function --------------------------
    @Override
	protected void performTask()
    {
        try
        {   
            Trace.logFine(strings[6],strings[24]);
            // Any byte other than SOH is dropped and the run ends, so a misaligned stream is
            // rescanned one byte per run until a start byte appears.
            byte readStartOfRequest =  input.readByte();
            if (readStartOfRequest != Asmp.SOH)
                return;
            Trace.logFine(strings[8],strings[14]);    
            Trace.logFine(strings[13],strings[35]);
            byte temp[] = new byte[Asmp.SIGNATURE_FIELD_LENGTH];
            input.readFully(temp, 0, Asmp.SIGNATURE_FIELD_LENGTH);
            // Built with the platform default charset and compared ignoring case.
            String signature = new String(temp);
            Trace.logFine(strings[38],strings[36]+signature);
            if (!signature.equalsIgnoreCase(strings[7])) {
            	Trace.logError(strings[17],strings[15]);
            	return;
            }
            Trace.logFine(strings[20],strings[21]);
            // Read as big-endian unsigned values: the sequence spans 0 to 65535 and the command id
            // 0 to 255.
            int seq = input.readUnsignedShort();
            Trace.logFine(strings[39],strings[18]+seq);
            Trace.logFine(strings[41],strings[11]);
            int commandID = input.readUnsignedByte();
            Trace.logFine(strings[32],strings[31]+commandID);
            Trace.logFine(strings[26],strings[9]);
            // A signed four-byte size; a negative value passes the MAX_SIZE check, then new
            // byte[size] throws and the handler below reports a lost connection.
            int size = input.readInt();
            Trace.logFine(strings[12],strings[22]+size);
            // An oversized frame is abandoned with its payload still unread, so later runs scan
            // those payload bytes for a start byte.
            if(size > Asmp.MAX_SIZE) 
            {
            	Trace.logError(strings[25],strings[43]);
            	return;
            }
            Trace.logFine(strings[27],strings[44]);
            byte[] data = new byte[size];
            // Blocks until all size bytes arrive or the stream ends with EOFException; for a
            // 10-byte payload the whole frame is 19 bytes plus the signature length.
            input.readFully(data, 0, size);
            Trace.logFine(strings[45],strings[37]);
            Trace.logFine(strings[34],strings[33]);
            byte term = input.readByte();
            // A wrong terminator discards the frame already read.
            if (term != Asmp.TERMINATOR)
            {
            	Trace.logError(strings[19],strings[30]+term);
            	return;
            }
            Trace.logFine(strings[10],strings[23]);
    
            // got a complete request
            AsmpRequest request = new AsmpRequest(data, commandID, seq);
            // Wraps the payload only to log its string form.
            AsnOctetString s = new AsnOctetString(data);
            Trace.logFine(strings[40],strings[16]+s.getStringValue());
            queue.add(request);
        }
        catch(Exception exc)
        {
            Trace.logFine(strings[29],strings[42]+exc.getMessage());
            // The observer is told of the loss in every case, before the SSL check decides whether
            // the thread stops.
            session.notifyObserverConnectionLost(messages.getString(strings[28]));
            // On an SSL, backward-compatible session whose setup is not complete, the thread keeps
            // running with the same input, and the next run reads again.
            if (session.isSslConnection()) {
                if (session.isBackwardCompatible()) {
                    if (!session.isSessionSetupComplete()){
                        return;
                    }
                }
            }
            // Otherwise reading ends for good: the stream is released, isConnected turns false and
            // the thread stops.
            input = null;
            connected = false;
            stopThread();
        }
    }


    //---------------------------- thread function --------------------------
    @Override
	protected void cleanup()
    {
        // Only logs; any exception from tracing is swallowed.
        try
        {
            Trace.logFine(strings[4],strings[5]);
        }
        catch(Exception exc) {;}
    }
    public boolean isConnected()
    {
        return connected;
    }
    /**
     * Trace texts, plus the protocol signature at entry 7 and the bundle key at entry 28.
     */
    private final static String[] strings = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), Asmp.SIGNATURE,
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            "connection.lost.read", decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare(""))
    };  
    /**
     * Flips a one-character input with a fixed value before decode; other lengths pass through
     * unchanged.
     */
    private static char[] prepare(String input)
    {
            char[] t = input.toCharArray();
            if (t.length == 1)
      t[0] ^= 0x2e;
            return t;
    }
    /**
     * XORs each character with one of five values picked by index modulo 5 and interns the result.
     */
    private static String decode(char[] x)
    {
            final int q = x.length;
            for(int i = 0;q > i;++i)
            {
                    int s;
                    switch(i % 5)
                    {
                                    case 0:
                                            s = 115;
                                            break;
                                    case 1:
                                            s = 55;
                                            break;
                                    case 2:
                                            s = 72;
                                            break;
                                    case 3:
                                            s = 69;
                                            break;
                                    default:
                                            s = 46;
                                            break;
                    }
                    x[i] =(char)(x[i]^s);
            }
            return new String(x).intern();
    }

}
