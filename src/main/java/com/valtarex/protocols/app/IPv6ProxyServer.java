/*
 * Listens on a local port for a single incoming connection and hands it to an IPv6ProxyClient,
 * which forwards it to the configured host and port. The constructor starts a worker thread at
 * once. run() picks the first free port at or above the requested one, binds it, wakes any
 * getPort() waiter, then accepts once within the timeout. actualPort carries the result to
 * callers: the bound port, or -1 after a bind or accept failure. stop() closes the listener, stops
 * the client and interrupts the worker.
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class IPv6ProxyServer implements Runnable
{
    String host = "";

    int port = 0;

    /**
     * Starts at 0 and becomes -1 after a failure; getPort() uses -1 to stop waiting.
     */
    int actualPort = 0;

    /**
     * Passed to setSoTimeout, so it is in milliseconds, and 0 lets accept() wait indefinitely.
     */
    int timeout = 0;

    ServerSocket serverSocket = null;

    IPv6ProxyClient client = null;

    private Thread thread = null;

    private static final String[] encodedStrings;
    static {
    	encodedStrings = new String[] {
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars(""))
    	};
    }
    
    public IPv6ProxyServer(String host, int port, int timeout)
    {
        Trace.logInfo(encodedStrings[17], encodedStrings[13] + host + encodedStrings[14] +port + encodedStrings[15] + timeout);

        this.host = host;
        this.port = port;
        this.timeout = timeout;
        // run() starts before the constructor returns, so callers learn the bound port through
        // getPort(), which waits for it.
        this.thread = new Thread(this, encodedStrings[16] + this.port);
        this.thread.start();
    }

    public void run()
    {
        Socket client = null;
        try
        {
            this.actualPort = findFreePort(this.port);

            Trace.logInfo(encodedStrings[4], encodedStrings[7] + this.actualPort);

            this.serverSocket = new ServerSocket(this.actualPort);
            // If no connection arrives within the timeout, accept() throws a
            // SocketTimeoutException, which is an IOException, so the inner catch sets actualPort
            // to -1.
            this.serverSocket.setSoTimeout(this.timeout);

            synchronized (this)
            {
              notifyAll();
            }
            try
            {
              // Only one connection is accepted; run() ends after handing it off.
              client = this.serverSocket.accept();

              Trace.logInfo(encodedStrings[5], encodedStrings[8] + client.getInetAddress().getHostAddress() + encodedStrings[3] + this.port);

              // The client connects to the configured host and requested port, not actualPort,
              // which is only the local listening port.
              this.client = new IPv6ProxyClient(this.host, client, this.port);
              this.client.start();
            }
            catch (IOException e)
            {
                Trace.logError(encodedStrings[9], encodedStrings[10], e);

                this.actualPort = -1;

                if (client != null)
                {
                    client.close();
                }
            }
        }
        catch (IOException e)
        {
            Trace.logError(encodedStrings[2], encodedStrings[6], e);

            this.actualPort = -1;

            e.printStackTrace();
        }
    }

    public boolean isRunning()
    {
    	return this.thread != null;
    }

    /**
     * Polls with wait(100) rather than relying only on the notifyAll() in run(). It returns
     * actualPort: the bound port, or -1 once binding has failed.
     */
    public int getPort()
    {
        synchronized (this)
        {
            try
            {
                // the server may have bound (or failed) before this call
                while (this.serverSocket == null && this.actualPort != -1)
                    wait(100);
			}
            catch (InterruptedException e)
            {
            	e.printStackTrace();
			}
        }

        Trace.logInfo(encodedStrings[11], encodedStrings[12] + this.actualPort);

        return this.actualPort;
    }

    public void stop()
    {
        try
        {
            if (this.serverSocket != null)
                this.serverSocket.close();
        }
        catch (IOException e)
        {
            Trace.logError(encodedStrings[0], encodedStrings[1], e);
        	e.printStackTrace();
        }
        // Closing the listener above makes a blocked accept() throw, so run() records -1 and
        // exits. The client, if one was accepted, is stopped separately here.
        if (this.client != null)
        {
            this.client.stopClient();
        }
        Thread tempThread = this.thread;
        this.thread = null;
        if (tempThread != null)
        {
            tempThread.interrupt();
        }
    }

    /**
     * Probes ports upward by binding and immediately closing a ServerSocket. For example, with
     * 1078 taken and 1079 free it returns 1079. The port is released again before run() binds it.
     */
    private int findFreePort(int preferredPort)
    {
        boolean isFree = false;

        int tempPort = preferredPort;
        while (!isFree) {
            try
            {
              new ServerSocket(tempPort).close();

              isFree = true;
            }
            catch (IOException e)
            {
               tempPort++;
            }
        }
        return tempPort;
    }
    
    private static char[] toXorChars(String s) {
    	char xorKey = 0x7C;
    	char[] c = s.toCharArray();
    	if(c.length == 1 ) {
    		c[0] = (char) (c[0] ^ xorKey);
    	}
    	return c;
    }
    
    // XOR-decodes an obfuscated string with a five-byte rolling key
    private static String decodeString(char[] c) {
    	for (int i = 0, len = c.length; i < len; i++) {
    		switch (i % 5) {
				case 0: {
					c[i] = (char) (c[i] ^ 0x6D);
					break;
				}
				case 1: {
					c[i] = (char) (c[i] ^ 0x0F);
					break;
				}
				case 2: {
					c[i] = (char) (c[i] ^ 0x04);
					break;
				}
				case 3: {
					c[i] = (char) (c[i] ^ 0x2D);
					break;
				}
				default: {
					c[i] = (char) (c[i] ^ 0x7C);
				}
    		}
    	}	

    	return (new String(c)).intern();
    }
}
