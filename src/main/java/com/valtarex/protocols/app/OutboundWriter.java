package com.valtarex.protocols.app;

import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This is a continuuosly running thread used for writing the outbound data
 * stream to the client socket. Since the server input may be blocking on the
 * <code>read()</code> call, this needs to be a separate thread used in
 * tandem with the {@link InboundReader} thread. Both threads check the
 * client's <code>stopped</code> state.
 */
class OutboundWriter extends ThreadContinuous
{
    final IPv6ProxyClient client;

    /**
     * @param client <code>IPv6ProxyClient</code> reference to the parent class that
     * this thread belongs and will take input data for.
     */
    OutboundWriter(IPv6ProxyClient client)
    {
        super(0L);
        this.client = client;
    }

    /**
     * Reads from the server input and writes the data to the client socket.
     */
    @Override public void performTask()
    {
        ByteArrayOutputStream input = new ByteArrayOutputStream();

        try
        {
            // Try blocking read.
            int b = client.serverInput.read();
            if (b == -1)
            {
                // the server closed its side: end the client's stream too
                IPv6ProxyClient.closeSockets(client);
                stopThread();
            }
            else
            {
                input.write(b);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            IPv6ProxyClient.closeSockets(client);
            stopThread();
        }

        // Try to stop immediately.
        if (client.stopped)
        {
            stopThread();
        }

        // Do this regardless if stopped.
        if (input.size() != 0)
        {
            try
            {
                synchronized (client)
                {
                    OutputStream outputStream;
                    outputStream = client.clientSocket.getOutputStream();
                    if (client.clientSocket.isConnected())
                    {
                        if (outputStream != null && input != null)
                        {
                            outputStream.write(input.toByteArray());
                        }
                    }
                    else
                    {
                        IPv6ProxyClient.closeSockets(client);
                        stopThread();
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                stopThread();
                IPv6ProxyClient.closeSockets(client);
            }
        }
    }
}
