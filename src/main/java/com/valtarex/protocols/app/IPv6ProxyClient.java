/*
 * Relays one accepted connection to a remote endpoint. IPv6ProxyServer hands it the accepted
 * client socket plus the target host and port, and run() opens the outbound socket and its data
 * streams. run() then starts an OutboundWriter and an InboundReader and returns. Both receive this
 * object, so they can reach its package-visible socket and stream fields. stopClient() or a
 * connection failure in run() closes both sockets.
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class IPv6ProxyClient extends Thread
{
    /**
     * The already-accepted local side; closeSockets() calls close() on it without a null check.
     */
    Socket clientSocket = null;

    Socket serverSocket = null;

    DataInputStream serverInput = null;

    DataOutputStream serverOutput = null;

    int port = 4122;

    /**
     * Set only by stopClient(), after the sockets are closed.
     */
    boolean stopped = false;

    String host = "";

    private static final String[] encodedStrings;
    static {
    	encodedStrings = new String[] {
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars(""))
    	};
    }
    
    public IPv6ProxyClient(String host, Socket client, int port)
    {
      Trace.logInfo(encodedStrings[2], encodedStrings[3] + host + encodedStrings[0] + client + encodedStrings[1] + port);

      this.host = host;
      this.clientSocket = client;
      this.port = port;
    }

    private void closeSockets()
    {
      // The client socket is closed first. The server socket may still be null if run() has not
      // connected yet or could not resolve the host.
      try
      {
    	  this.clientSocket.close();
          if (this.serverSocket != null)
              this.serverSocket.close();
        }
        catch (IOException localIOException)
        {
        	localIOException.printStackTrace();
        }
    }

    public void stopClient()
    {
        closeSockets();
        this.stopped = true;
    }

    public void run()
    {
        try
        {
            Trace.logInfo(encodedStrings[4], encodedStrings[6] + this.host + encodedStrings[5] + this.port);

            // Blocks until the outbound connection is made or fails. An unknown host or a failed
            // connection lands in the catch blocks below, which also close the accepted client
            // socket.
            this.serverSocket = new Socket(this.host, this.port);

            this.serverInput = new DataInputStream(this.serverSocket.getInputStream());
            this.serverOutput = new DataOutputStream(this.serverSocket.getOutputStream());

            OutboundWriter writer = new OutboundWriter(this);
            writer.start();
            InboundReader reader = new InboundReader(this);
            reader.start();
        }
        catch (UnknownHostException e)
        {
            System.err.println(e);
            closeSockets();
        }
        catch (IOException e)
        {
            System.err.println(e);
            closeSockets();
        }
    }

    /**
     * Package-level hook that lets other classes in this package close this client's sockets
     * without setting stopped.
     */
    static void closeSockets(IPv6ProxyClient client)
    {
        client.closeSockets();
    }
    
    private static char[] toXorChars(String s) {
    	char xorKey = 0x7B;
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
					c[i] = (char) (c[i] ^ 0x15);
					break;
				}
				case 1: {
					c[i] = (char) (c[i] ^ 0x06);
					break;
				}
				case 2: {
					c[i] = (char) (c[i] ^ 0x1F);
					break;
				}
				case 3: {
					c[i] = (char) (c[i] ^ 0x03);
					break;
				}
				default: {
					c[i] = (char) (c[i] ^ 0x7B);
				}
    		}
    	}	

    	return (new String(c)).intern();
    }
}
