/*
 * Runs as a continuous worker that takes queued SNMP requests one at a time and sends each as a
 * single UDP datagram. Callers hand requests in through addRequest. Each performTask cycle waits
 * up to the service timeout for one request, then builds the message as nested ASN.1 sequences:
 * version, community, then a PDU holding the request id, zeroed error fields and the variable
 * bindings. It encodes that message and sends it through the socket and port that
 * ThreadSnmpService provides. A failure in one cycle is logged and dropped, so the next cycle
 * still runs.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;

class SnmpRequestThread extends ThreadContinuous
{
	/**
	 * Shared hand-off point: addRequest fills it from caller threads and performTask drains it on
	 * this thread.
	 */
	BlockingQueue requestQueue = new BlockingQueue();

	SnmpRequestThread()
	{
		super(0L);
		Trace.logInfo(strings[0], strings[1]);
	}

	public synchronized void addRequest(SnmpRequest request)
	{
		Trace.logInfo(strings[23], strings[24] + request.getRequestId() + strings[22]);
		requestQueue.add(request);
	}

	protected void performTask()
	{
		// The flag is read once per cycle, so a change made while the varbinds are being built is
		// not seen until the next request.
		boolean interrupted = AbstractMibAccess.interrupted;

		try
		{
			Assert.isNotEventDispatchThread();

			// Blocks for at most the service timeout; if nothing arrives, ExceptionNoValue ends
			// this cycle quietly so the loop can run again.
			SnmpRequest request = (SnmpRequest)requestQueue.remove(ThreadSnmpService.getTimeoutMillis());

			Trace.logInfo(strings[21], strings[9] + request.getRequestId() + strings[8]);

			AsnSequence packet = new AsnSequence();

			packet.add(new AsnInteger32(0)); // version 1
			packet.add(new AsnOctetString(request.getCommunity()));


			// The PDU sequence takes the request type as its tag, so this same code builds
			// whichever request kind the caller asked for.
			AsnSequence pdu = new AsnSequence(request.getRequestType());
			pdu.add(new AsnInteger32(request.getRequestId()));
			pdu.add(new AsnInteger32(0)); // error status
			pdu.add(new AsnInteger32(0)); // error index

			packet.add(pdu);

			// The varbind list is attached before it is filled; encoding waits until after the
			// loop, so the finished tree is what gets written.
			AsnSequence varBindList = new AsnSequence();
			pdu.add(varBindList);

			VarBindList pduVarBindList = request.getVarBindList();

			for (int i = 0; i < pduVarBindList.size(); i++)
			{
				AsnSequence varBind = new AsnSequence();
				varBindList.add(varBind);

				VarBind pduVarBind = pduVarBindList.varbindAt(i);

				varBind.add(pduVarBind.getOidName());
				Trace.logInfo(strings[7], strings[16] + request.getRequestId() + strings[15] + pduVarBind.getOidName().getStringValue());
				varBind.add(pduVarBind.getAsnObject());

				// When the flag is set, the loop stops after the first varbind, and the message is
				// still encoded and sent with just that one binding.
				if (interrupted)
				{
					break;
				}
			}

			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(bytesOut);

			// The outer sequence is written as its tag, then the length of its value field, then
			// the value itself. That length must come from the fully built packet, which is why
			// encoding is the last step.
			packet.encodeTag(dataOut);
			AsnSequence.encodeLength(dataOut, packet.getSizeOfValueField());
			packet.encodeValue(dataOut);

			byte[] udpPacket = bytesOut.toByteArray();

			DatagramPacket requestPacket = new DatagramPacket(udpPacket, udpPacket.length, request.getAddress(), ThreadSnmpService.SNMP_REQUEST_PORT);

			Trace.logInfo(strings[5], strings[12] + request.getRequestId());
			// Sends to the request's address on the fixed SNMP request port, through the socket
			// shared by the SNMP service.
			ThreadSnmpService.getSocket().send(requestPacket);
		}
		catch (ExceptionNoValue e)
		{
			// no request was queued before the timeout; nothing to send
		}
		catch (IOException e)
		{
			// Each failure is only logged. The request is dropped and not re-queued, and
			// performTask returns normally so the thread goes on to its next cycle.
			Trace.logError(strings[6], strings[13] + e.getMessage());
		}
		catch (ExceptionSnmpInvalidMessage e)
		{
			Trace.logError(strings[14], strings[19] + e.getMessage());
		}
		catch (ExceptionInvalidIndex e)
		{
			Trace.logError(strings[17], strings[20] + e.getMessage());
		}
		catch (ExceptionInvalidArgument e)
		{
			Trace.logError(strings[4], strings[10] + e.getMessage());
		}
		catch (Exception e)
		{
			Trace.logError(strings[11], strings[18] + e.getMessage());
		}
	}

	protected void cleanup()
	{
		try
		{
			// A failure while logging shutdown is swallowed so it does not escape cleanup.
			Trace.logInfo(strings[3], strings[2]);
		}
		catch (Exception e)
		{
		}
	}

    /**
     * Log texts used by the trace calls above, picked by index; the array is built once when the
     * class is initialized.
     */
    private static final String[] strings =
    {
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
	};

    /**
     * Returns a new char array rather than the string itself, so decodeString can rewrite it in
     * place.
     */
    private static char[] toCharBuffer(String s)
    {
    	char[] buffer = s.toCharArray();
    	// single-character strings get an extra XOR
    	if (buffer.length == 1)
    	{
    		buffer[0] ^= 50;
    	}
    	return buffer;
    }

    private static String decodeString(char[] buffer)
    {
    	for (int i = 0, length = buffer.length; i < length; i++)
    	{
    		// XOR each character with a five-byte repeating key
    		buffer[i] ^= (i % 5) == 0 ? 107 : (i % 5) == 1 ? 14 : (i % 5) == 2 ? 105 : (i % 5) == 3 ? 9 : 50;
    	}
    	// Interning makes equal results share one pooled String instance.
    	return new String(buffer).intern();
    }
}
