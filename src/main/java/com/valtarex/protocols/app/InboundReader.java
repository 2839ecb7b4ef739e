package com.valtarex.protocols.app;

import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;

/**
 * This is a continuuosly running thread used for reading the inbound data
 * stream from the client socket. Since this input stream may be blocking on the
 * <code>read()</code> call, this needs to be a separate thread used in tandem
 * with the OutboundWriter thread. Both threads check the client's
 * <code>stopped</code> state; see also {@link OutboundWriter}.
 */
class InboundReader extends ThreadContinuous
{
    final IPv6ProxyClient client;

    /**
     * @param client <code>IPv6ProxyClient</code> reference to the parent class that
     * this thread belongs and will take input data for.
     */
    InboundReader(IPv6ProxyClient client)
    {
        super(0L);
        this.client = client;
    }

    /**
     * Reads available data from the client socket and forwards it to the
     * server output. Closes the client sockets on errors or when the client
     * socket is no longer connected.
     */
    @Override public void performTask()
    {
        byte[] toWrite;
        byte[] buf;
        int read = 0;
        InputStream inputStream;
        ByteArrayOutputStream input = new ByteArrayOutputStream();

        try
        {
            // Stop immediately if requested.
            if (client.stopped)
            {
                stopThread();
                return;
            }

            inputStream = client.clientSocket.getInputStream();
            int available = inputStream.available();
            buf = new byte[(available != 0 ? available : 1)];
            read = inputStream.read(buf);
            if (read == -1)
            {
                // the client closed its side: end the server's stream too
                IPv6ProxyClient.closeSockets(client);
                stopThread();
                return;
            }

            if (read > 0)
            {
                for (int i = 0; i < read; i++)
                {
                    input.write(buf[i]);
                }

                toWrite = input.toByteArray();
                if (client.clientSocket.isConnected())
                {
                    client.serverOutput.write(toWrite);
                    input.reset();
                }
                else
                {
                    IPv6ProxyClient.closeSockets(client);
                    return;
                }
            }
            else
            {
                // No input data flowing in. 
                return;
            }
        }
        catch (SocketException se)
        {
            se.printStackTrace();
            stopThread();
            IPv6ProxyClient.closeSockets(client);
            return;

        }
        catch (InterruptedIOException iie)
        {
            return;

        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            stopThread();
            IPv6ProxyClient.closeSockets(client);
            return;
        }
        catch (Exception e)
        {
            // Failsafe other exceptions.
            e.printStackTrace();
            stopThread();
            IPv6ProxyClient.closeSockets(client);
            return;
        }
    }
}
