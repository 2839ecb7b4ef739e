package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.socket.SSLHelper;

import java.net.InetAddress;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Class used by other applications to communicate over the ADSAP2 protocol. This
 * class defers some of its methods to a {@link Adsap2Session} object.
 */
public class Adsap2Client implements InterfaceAdsap2
{
    /** Encoded string table. */
    private static final String[] lookupStrings = {
            xorDecode(toCharArrayXor("")), "30000", xorDecode(toCharArrayXor("")), "com.valtarex.adsap2.timeout",
            xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
            xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
            xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
            xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
            xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
            xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
            xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
            xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
            xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
            xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
            xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
            xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
            xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
            xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
            xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor(""))
    };

    /** Number of times to attempt a reconnect on request failure. */
    private static final int sessionRetries=Integer.getInteger("com.valtarex.adsap2.retries",1);

    /** Whether or not a session is active. */
    private boolean sessionActive = false;

    /** Wrapped SSL socket with persistence-oriented Adsap2Session wrapper. */
    private Adsap2Session session = null;

    /** The IP address of the server. */
    private InetAddress serverAddress = null;

    /** The port of the server. */
    private int serverPort = ADSAP2_PORT;

    /** Ciphers accepted by the client. */
    private String[] ciphers = ADSAP2_CIPHERS;

    /** Client private key. */
    private PrivateKey clientKey = null;

    /** Client certificate chain. */
    private X509Certificate[] clientCertificates = null;

    /** Trusted certificate chain. */
    private X509Certificate[] trustedCertificates = null;

    /** Socket timeout length. */
    private int timeout=Integer.parseInt(System.getProperty(lookupStrings[3], lookupStrings[1]));

    /** Actual socket object to server */
    private SSLSocket socket = null;

    /**
     * Creates a new Adsap2Client.
     * 
     * @param serverAddress the address of the server to which to connect
     * @param clientKey the client private key that this client connects with
     * @param clientCertificates the client certificates that this client connects
     * with
     * @param trustedCertificates the trusted certificates that this client
     * connects with
     */
    public Adsap2Client(java.net.InetAddress serverAddress, PrivateKey clientKey, X509Certificate[] clientCertificates, X509Certificate[] trustedCertificates)
    {
        this.clientKey = clientKey;
        this.clientCertificates = clientCertificates;

        try
        {
            setServerAddress(serverAddress);
            setTrustedCertificates(trustedCertificates);
        }
        catch (com.valtarex.lib.exceptions.ExceptionRequestFailed ex)
        {
            // Couldn't set these inputs.
            Trace.logError(lookupStrings[2], lookupStrings[0], ex);
        }
    }

    /**
     * Checks to see whether or not the a session is active.
     * 
     * @return true if an active session is currently running.
     */
    public synchronized boolean isSessionActive()
    {
        return sessionActive;
    }

    /**
     * Tries to set the session state to active or inactive. Activating fails
     * if the state is already active.
     * 
     * @return false if activation was requested while the state was already
     * active, true otherwise.
     */
    private synchronized boolean trySetSessionActive(boolean value)
    {
        if (value == true)
        {
            if (isSessionActive() == true)
            {
                Trace.logError(lookupStrings[38], lookupStrings[39]);
                return false;
            }
            sessionActive = true;
            if (Adsap2Message.singleEntryMode==false)
            {
                return true;
            }
        }
        sessionActive = false;
        return true;
    }

    /**
     * Sets the IP address of the server to connect to. This cannot be called
     * while the session is active.
     * 
     * @param address a new server IP address.
     * @throws com.valtarex.lib.exceptions.ExceptionRequestFailed if the address
     * was not set.
     */
    public synchronized void setServerAddress(InetAddress address) throws com.valtarex.lib.exceptions.ExceptionRequestFailed
    {
        if (isSessionActive() == true)
        {
            Trace.logError(lookupStrings[42], lookupStrings[43]);
            throw new com.valtarex.lib.exceptions.ExceptionRequestFailed();
        }
        serverAddress = address;
    }

    /**
     * Sets the trusted certificates associated with this object. This cannot be
     * called while the session is active.
     * 
     * @param trustedCertificates the trusted certificate chain
     * @throws com.valtarex.lib.exceptions.ExceptionRequestFailed if the session
     * is active.
     */
    public synchronized void setTrustedCertificates(X509Certificate[] trustedCertificates) throws com.valtarex.lib.exceptions.ExceptionRequestFailed
    {
        if (isSessionActive() == true)
        {
            Trace.logError(lookupStrings[61], lookupStrings[60]);
            throw new com.valtarex.lib.exceptions.ExceptionRequestFailed();
        }
        this.trustedCertificates = trustedCertificates;
    }

    /**
     * Sets the port of the server to connect to. This cannot be called while
     * the session is active.
     * 
     * @param port a valid server port.
     * @throws com.valtarex.lib.exceptions.ExceptionRequestFailed if the port was
     * not set.
     */
    public synchronized void setServerPort(int port) throws com.valtarex.lib.exceptions.ExceptionRequestFailed
    {
        if (isSessionActive() == true)
        {
            Trace.logError(lookupStrings[62], lookupStrings[63]);
            throw new com.valtarex.lib.exceptions.ExceptionRequestFailed();
        }
        serverPort = port;
    }

    /**
     * Sets the timeout length to use when connecting to the server.
     * 
     * @param timeout the length to use, 0 means infinite, 1+ means
     * use that number as a timeout
     * @throws com.valtarex.lib.exceptions.ExceptionRequestFailed if the timeout
     * was not set.
     */
    public synchronized void setTimeout(int timeout) throws com.valtarex.lib.exceptions.ExceptionRequestFailed
    {
        if (isSessionActive() == true)
        {
            Trace.logError(lookupStrings[25], lookupStrings[24]);
            throw new com.valtarex.lib.exceptions.ExceptionRequestFailed();
        }
        this.timeout = timeout;
    }

    /**
     * Sets the ciphers used when connecting. This cannot be called while the
     * session is active.
     * 
     * @param ciphers the list of ciphers to use.
     * @throws com.valtarex.lib.exceptions.ExceptionRequestFailed if the
     * session is active.
     */
    public synchronized void setCiphers(String[] ciphers) throws com.valtarex.lib.exceptions.ExceptionRequestFailed
    {
        if (isSessionActive() == true)
        {
            Trace.logError(lookupStrings[19], lookupStrings[18]);
            throw new com.valtarex.lib.exceptions.ExceptionRequestFailed();
        }
        this.ciphers = ciphers;
    }

    /**
     * Tries to establish a session with the server.
     */
    public void establishSession() throws com.valtarex.lib.exceptions.ExceptionRequestFailed, java.io.IOException
    {
        if (trySetSessionActive(true) == false)
        {
            Trace.logError(lookupStrings[47], lookupStrings[50]);
            throw new com.valtarex.lib.exceptions.ExceptionRequestFailed();
        }

        // verify that the server address and the client credentials have been set
        if (serverAddress == null || clientKey == null || clientCertificates == null)
        {
            Trace.logError(lookupStrings[51], lookupStrings[52]);
            trySetSessionActive(false);
            throw new com.valtarex.lib.exceptions.ExceptionRequestFailed();
        }

        // create the SSL socket
        try
        {
        	Trace.logInfo(lookupStrings[45], lookupStrings[53]);
        	
        	SSLSocketFactory factory=SSLHelper.getSSLSocketFactory(clientKey, clientCertificates, trustedCertificates);
        	    
        	// connect through the SSL socket factory
            socket = SSLHelper.createSSLSocket(
        				null, 
        				serverAddress.getHostAddress(), 
        				serverPort, 
        				timeout, 
        				ciphers, 
        				factory);
        	
        }
        catch (java.io.IOException e)
        {
            Trace.logError(lookupStrings[48], lookupStrings[54], e);
            trySetSessionActive(false);
            throw e;
        }
        catch (com.valtarex.lib.exceptions.ExceptionRequestFailed e)
        {
            Trace.logError(lookupStrings[44], lookupStrings[49], e);
            trySetSessionActive(false);
            throw e;
        }

        // apply the timeout to the socket
        Trace.logInfo(lookupStrings[46], lookupStrings[55]);
        try
        {
            socket.setSoTimeout(timeout);

            // start the session

            session = new Adsap2Session(socket);
            session.startSession();
        }
        catch (java.io.IOException e)
        {
            // close the socket and mark the session inactive again
            stopSession();
            throw e;
        }
    }

    /**
     * Kills the session with the server and closes the socket.
     */
    public synchronized void stopSession()
            throws com.valtarex.lib.exceptions.ExceptionRequestFailed, java.io.IOException
    {
        Trace.logInfo(lookupStrings[41], lookupStrings[40]);
        trySetSessionActive(false);

        if (socket != null)
        {
            socket.close();
        }

        socket = null;
        session = null;
    }

    /**
     * @see Adsap2SetCertificatesRequest#createSetCertificatesRequest(X509Certificate,
     * X509Certificate, PrivateKey)
     */
    public Adsap2StatusReply setCertificates(X509Certificate leaf, X509Certificate intermidiateCA, PrivateKey privateKeyModified)
            throws com.valtarex.lib.exceptions.ExceptionRequestFailed
    {
        Trace.logInfo(lookupStrings[59], lookupStrings[57]);
        Adsap2SetCertificatesRequest request = Adsap2SetCertificatesRequest.createSetCertificatesRequest(
        		leaf, 
        		intermidiateCA,
        		privateKeyModified);
        Trace.logInfo(lookupStrings[58], lookupStrings[56]);
        return (Adsap2StatusReply) sendRequest(request);
    }

    /**
     * @see Adsap2ClearCertificatesRequest#createClearCertificatesRequest()
     */
    public Adsap2StatusReply clearCertificates()
            throws com.valtarex.lib.exceptions.ExceptionRequestFailed
    {
        Trace.logInfo(lookupStrings[30], lookupStrings[32]);
        Adsap2ClearCertificatesRequest request = Adsap2ClearCertificatesRequest.createClearCertificatesRequest();
        Trace.logInfo(lookupStrings[31], lookupStrings[33]);
        return (Adsap2StatusReply) sendRequest(request);
    }

    /**
     * @see Adsap2PreauthorizeRequest#createPreauthorizeRequest(X509Certificate)
     */
    public Adsap2PreauthorizeReply preAuthorize(X509Certificate userCertificate)
            throws com.valtarex.lib.exceptions.ExceptionRequestFailed
    {
        Trace.logInfo(lookupStrings[37], lookupStrings[34]);
        Adsap2PreauthorizeRequest request = Adsap2PreauthorizeRequest.createPreauthorizeRequest(userCertificate);
        Trace.logInfo(lookupStrings[36], lookupStrings[35]);
        return (Adsap2PreauthorizeReply) sendRequest(request);
    }

    /**
     * @see Adsap2AuthorizeRequest#createAuthorizeRequest(X509Certificate)
     */
    public Adsap2AuthorizeReply authorize(X509Certificate userCertificate)
            throws com.valtarex.lib.exceptions.ExceptionRequestFailed
    {
        Trace.logInfo(lookupStrings[20], lookupStrings[21]);
        Adsap2AuthorizeRequest request = Adsap2AuthorizeRequest.createAuthorizeRequest(userCertificate);
        Trace.logInfo(lookupStrings[23], lookupStrings[22]);
        return (Adsap2AuthorizeReply) sendRequest(request);
    }

    /**
     * @see Adsap2AuthorizeRequest#createAuthorizeRequest(String, PublicKey, String, String[])
     */
    public Adsap2AuthorizeReply authorize(String username, PublicKey pubKey, String signedData,
            String[] userCertificateExtensionOIDs) throws com.valtarex.lib.exceptions.ExceptionRequestFailed
    {
        Trace.logInfo(lookupStrings[27], lookupStrings[29]);
        Adsap2AuthorizeRequest request = Adsap2AuthorizeRequest.createAuthorizeRequest(username, 
        		pubKey,
        		signedData,
        		userCertificateExtensionOIDs);
        Trace.logInfo(lookupStrings[26], lookupStrings[28]);

        return (Adsap2AuthorizeReply) sendRequest(request);
    }

    /**
     * @see Adsap2AuthorizeRequest#createAuthorizeRequest(String, String, String, String[])
     */
    public Adsap2AuthorizeReply authorize(String username, String password, String sessionKey,
            String[] userCertificateExtensionOIDs) throws com.valtarex.lib.exceptions.ExceptionRequestFailed
    {
        Trace.logInfo(lookupStrings[16], lookupStrings[14]);
        Adsap2AuthorizeRequest request = Adsap2AuthorizeRequest.createAuthorizeRequest(username, 
        		password,
        		sessionKey,
        		userCertificateExtensionOIDs);
        Trace.logInfo(lookupStrings[17], lookupStrings[15]);

        return (Adsap2AuthorizeReply) sendRequest(request);
    }

    /**
     * Sends the specified message to the server, then returns the Message sent
     * back by the server. On an I/O failure the session is restarted up to the
     * configured number of retries.
     * 
     * @param request a valid request message
     * @throws com.valtarex.lib.exceptions.ExceptionRequestFailed if anything
     * went wrong
     */
    private Adsap2Message sendRequest(Adsap2Message request) throws com.valtarex.lib.exceptions.ExceptionRequestFailed
    {

        // make sure a session exists
        Trace.logInfo(lookupStrings[10], lookupStrings[5]);
        if (session == null)
        {
            Trace.logError(lookupStrings[8], lookupStrings[6]);
            throw new com.valtarex.lib.exceptions.ExceptionRequestFailed();
        }
              
        int attempts=0;
        
        while(true)
        {
        	
        	try
            {
               return session.performRequest(request);
            }
            catch (java.io.IOException e)
            {
                Trace.logError(lookupStrings[7], lookupStrings[12], e);
                
                try
                {
                	stopSession();
                }
                catch (Exception ignored)
                {
                	Trace.logError(lookupStrings[11], lookupStrings[4], ignored);
                }
                
                if (attempts<this.sessionRetries)
                {
                    try
                    {
                    	establishSession();
                    }
                    catch (Exception ex)
                    {
                    	Trace.logError(lookupStrings[13], lookupStrings[9], ex);
                        throw new com.valtarex.lib.exceptions.ExceptionRequestFailed();
                    }
                    
                    attempts++;
                }
                else
                {
                	throw new com.valtarex.lib.exceptions.ExceptionRequestFailed();
                }
                
            }
        }
    }



	static private char[] toCharArrayXor(String data)
	{
		char[] charData = data.toCharArray();

		if (charData.length == 1)
		{
			charData[0] = (char) (charData[0] ^ 82);
		}

		return charData;
	}

	static private String xorDecode(char[] inputData)
	{
		char[] tempData = inputData;

		for (int i = 0, l = tempData.length; i < l; i++)
		{
			char nextChar = tempData[i];

			switch (i % 5)
			{
			case 0:
				nextChar = (char) (nextChar ^ 57);
				break;
			case 1:
				nextChar = (char) (nextChar ^ 44);
				break;
			case 2:
				nextChar = (char) (nextChar ^ 30);
				break;
			case 3:
				nextChar = (char) (nextChar ^ 61);
				break;
			default:
				nextChar = (char) (nextChar ^ 82);
				break;
			}

			tempData[i] = nextChar;
		}

		return new String(tempData).intern();
	}


}
