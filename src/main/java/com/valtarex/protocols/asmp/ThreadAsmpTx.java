/*
 * Writes queued AsmpRequests to the session's output stream on its own thread, one frame per run.
 * enqueue adds requests while the thread is running. Each run waits on the queue with the argument
 * 1000 and builds a frame: start byte 0x1, the signature, a two-byte sequence, a one-byte command
 * id, a four-byte payload size, the payload and 0x0d. The frame is then written out. An empty wait
 * simply ends the run, while a write failure stops the thread and makes later enqueue calls throw
 * IOException.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.protocols.snmp.AsnOctetString;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * TX thread for ASMP protocol.
 */
public class ThreadAsmpTx
extends ThreadContinuous
{
    //+++++++++++++++++++++ data members +++++++++++++++++++++
	// queue with data to send
	private BlockingQueue queue = new BlockingQueue();
	// false as soon as writing to the stream failed
	private volatile boolean running = true;
    /**
     * Set to null after a write failure.
     */
    private OutputStream   output = null;

    //constructor
    ThreadAsmpTx(String remoteAddress, OutputStream theoutput)
    {
        // The same loop value of 5 that ThreadAsmpRx passes as its sleep time in ms.
        super(5);
        Trace.logFine(strings[0],strings[1]);
        // The thread name ends with the remote address for traces.
        setName(strings[2]+remoteAddress+"");
        output = theoutput;
    }
    /**
     * Enqueues the given ASMP request for sending.
     * 
     */
    void enqueue(AsmpRequest request)
    throws IOException
    {
        // running is volatile because the Tx thread clears it while other threads call enqueue;
        // once it is cleared, requests are refused with IOException.
        if(running)
            queue.add(request);
        else
            throw new IOException();
    }
    //---------------------------- thread function --------------------------
    @Override
	protected void performTask()
    {
        try
        {
            AsmpRequest request    = (AsmpRequest)queue.remove(1000);
            // The frame is built in memory first so it reaches the stream in a single write and
            // flush.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out  = new DataOutputStream(bos);
            out.writeByte(0X1);
            out.writeBytes(strings[4]);
            // writeShort and writeByte keep only the low 16 and 8 bits, e.g. a sequence of 65536
            // goes out as 0.
            out.writeShort(request.getSequence());
            out.writeByte((request.getCommandID()));
            byte[] data = request.getData();
            int size = data.length;
            // Big-endian size; a 3-byte payload gives a frame of 12 bytes plus the signature
            // length.
            out.writeInt(size);
            out.write(data);
            out.writeByte(0x0d)  ;
            byte[] sb = bos.toByteArray();
            AsnOctetString s = new AsnOctetString(data);
            Trace.logFine(strings[6],strings[5]+s.getStringValue());
            output.write(sb);
            output.flush();
        }
        catch(ExceptionInvalidArgument exc)
        {
            // Only logged; the next run carries on.
            Trace.logError(strings[7],exc.getMessage());
        }
        catch(ExceptionNoValue exc)
        {
            // no requst to send in this period
        }
        catch(IOException exc)
        {
            // A failed write ends the thread: output is released, running is cleared so enqueue
            // throws, and the loop is stopped.
            Trace.logError(strings[3],strings[8]+exc.getMessage());
            output = null;
            running = false;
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
            Trace.logFine(strings[9],strings[10]);
        }
        catch(Exception exc) {;}
    }
    /**
     * Trace texts, with the signature that goes into each frame at entry 4.
     */
    private final static String[] strings = {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")), Asmp.SIGNATURE,
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare(""))
    };  
    /**
     * Flips a one-character input with a fixed value before decode; other lengths pass through
     * unchanged.
     */
    private static char[] prepare(String input)
    {
            char[] t = input.toCharArray();
            if (t.length == 1)
      t[0] ^= 104;
            return t;
    }
    /**
     * XORs each character with one of five values chosen by index modulo 5 and returns the
     * interned string.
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
                                            s = 75;
                                            break;
                                    case 1:
                                            s = 107;
                                            break;
                                    case 2:
                                            s = 112;
                                            break;
                                    case 3:
                                            s = 5;
                                            break;
                                    default:
                                            s= 96^8;
                                            break;
                    }
                    x[i] =(char)(x[i]^s);
            }
            return new String(x).intern();
    }

}
