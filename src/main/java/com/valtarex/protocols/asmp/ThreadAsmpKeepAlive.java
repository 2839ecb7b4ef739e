/*
 * Runs periodically to send an ASMP keep-alive request through the owning ThreadAsmpSession and
 * check the server's reply. Each run builds a field list with interval and timeout values, wraps
 * it in an AsmpRequest with the session's next sequence number, and sends it with a wait limit
 * read from a session property. The reply fields are then read back from the same request object,
 * and a status of no error or invalid request ends the run quietly. Every other outcome is logged
 * and reported to the session as a lost connection, with text from the session's message bundle:
 * no reply, no data, a bad or missing status, or an I/O or request failure.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * thread for ASMP protocol which sends ASMP keep-alive requests
 */
class ThreadAsmpKeepAlive
extends ThreadContinuous
{
    //+++++++++++++++++++++ data members +++++++++++++++++++++
    final ThreadAsmpSession  session;

    //constructor
    ThreadAsmpKeepAlive(ThreadAsmpSession session)
    {
        // The period handed to ThreadContinuous, in the same place ThreadAsmpRx passes its loop
        // sleep time in ms; here 60000 separates keep-alive runs.
        super(60000);
        this.session = session;
    }

    //---------------------------- thread function --------------------------
    @Override
	protected void performTask()
    {
    try
    {
            // Each field is a one-byte id, a two-byte length and the value: interval 60 and
            // timeout 120, each with length 2, then the terminator, 11 bytes in all.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out  = new DataOutputStream(bos);
            out.writeByte(Asmp.KEEP_ALIVE_REQUEST_FIELD_INTERVAL);
            out.writeShort(2);

            out.writeShort(60);
            out.writeByte(Asmp.KEEP_ALIVE_REQUEST_FIELD_TIMEOUT);            
            out.writeShort(2);

            out.writeShort(120);
            out.writeByte(Asmp.FIELD_TERM);
            byte[] dsc = bos.toByteArray();
            AsmpRequest request = new AsmpRequest(dsc, Asmp.KEEP_ALIVE_REQUEST, ThreadAsmpSession.nextSequence(session)); 
            Trace.logFine(strings[14],strings[0]);
            // The wait limit is the int value of the property named in entry 22, with the text
            // 30000 as default; any nonzero result counts as no reply.
            int iResult = ThreadAsmpSession.sendRequest(session, request, session.getIntProperty(strings[22],strings[15]));
            if(iResult != 0)
                {
                // keep alive response from server not received
                Trace.logError(strings[18],strings[17]);
                session.notifyObserverConnectionLost(ThreadAsmpSession.messages.getString(strings[9]));
                return;
                }
  
            // After a successful send the reply payload is read from the request object itself;
            // null means nothing came back to parse.
            byte[] buff = request.getData();
            if(buff == null)
            {  
                Trace.logError(strings[20],strings[4]);
                session.notifyObserverConnectionLost(ThreadAsmpSession.messages.getString(strings[7]));
                return;
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(buff);
            DataInputStream in = new DataInputStream(bis);
            int parameter;
            // Starts as BAD_REPLY so a reply without a status field is treated as a failure below.
            int returncode = AsmpErrorStatus.BAD_REPLY;
            // Walks id-length-value fields up to FIELD_TERM; if the data ends first,
            // readUnsignedByte throws EOFException and the IOException handler reports a lost
            // connection.
            while(true){
                parameter = in.readUnsignedByte();
                if ((parameter == Asmp.FIELD_TERM))
                    break;  //breaks out of while loop
                if (parameter == Asmp.KEEP_ALIVE_REPLY_FIELD_STATUS){
                    // The status field's length is read and discarded; the value is taken as the
                    // next two bytes.
                    in.readUnsignedShort();
                    returncode = in.readUnsignedShort();
                }
                else{
                    // Other fields are skipped by their declared length, e.g. an id with length 3
                    // consumes three more bytes.
                    int sizeOfResponce = in.readUnsignedShort();
                    byte temp[] = new byte[sizeOfResponce];
                    in.readFully(temp);
                }
            }
            Trace.logFine(strings[19],strings[1]+returncode);
            // Only codes other than these two fall through to the lost-connection report.
            if (returncode == AsmpErrorStatus.NOERROR)
            {
                Trace.logFine(strings[6],strings[12]);
                return;
            }
            else if (returncode == AsmpErrorStatus.INVALID_REQUEST)
            {
                Trace.logFine(strings[13],strings[8]);
                return;
            }
            Trace.logError(strings[10],strings[23]);
            session.notifyObserverConnectionLost(ThreadAsmpSession.messages.getString(strings[24]));
            return;
    }
    catch(IOException exc)
    {
        // Covers stream errors while building the request or parsing the reply, including a
        // truncated reply.
        Trace.logError(strings[3],strings[16]);
        session.notifyObserverConnectionLost(ThreadAsmpSession.messages.getString(strings[2]));
        return;
    }
    catch(ExceptionRequestFailed exc)
    {
        Trace.logError(strings[11],strings[5]+exc.getMessage());
        session.notifyObserverConnectionLost(ThreadAsmpSession.messages.getString(strings[21]));
        return;
    }
    }
    /**
     * Entries 2, 7, 9, 21 and 24 are keys for ThreadAsmpSession.messages; entries 22 and 15 are
     * the timeout property name and its default.
     */
    private final static String[] strings = {
            decode(prepare("")),
            decode(prepare("")),
            "keepalive.io",
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            "keepalive.empty",
            decode(prepare("")),
            "keepalive.noreply",
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), "30000",
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            "keepalive.failed", "com.valtarex.asmp.keepAliveTimeout",
            decode(prepare("")), "keepalive.status"
    };  
    /**
     * Flips a one-character input with a fixed value before decode; other lengths are returned as
     * their characters unchanged.
     */
    private static char[] prepare(String input)
    {
            char[] t = input.toCharArray();
            if (t.length == 1)
      t[0] ^= 18;
            return t;
    }
    /**
     * XORs each character with one of five values chosen by its index modulo 5 and returns the
     * interned result.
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
                                            s = 30;
                                            break;
                                    case 1:
                                            s = 125;
                                            break;
                                    case 2:
                                            s = 76;
                                            break;
                                    case 3:
                                            s = 11;
                                            break;
                                    default:
                                            s = 18;
                                            break;
                    }
                    x[i] =(char)(x[i]^s);
            }
            return new String(x).intern();
    }
}
