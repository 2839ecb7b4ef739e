/*
 * Runs a listening server on its own thread, passing each accepted socket to a new
 * SslConnectionHandler together with a reference back to this server. Handlers are tracked in a
 * shared vector through addConnection and removeConnection, which also resume and suspend a
 * periodic inactivity thread. startService launches the accept thread and waits on a monitor until
 * run reports that it has bound its socket. stopService ends the loop, joins the thread, and lets
 * run's cleanup stop every remaining handler. The setters are refused while the service is active,
 * and package-level static accessors expose the keys, chains, ciphers, SSL policy and idle check.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.AsnObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class Adsap2Server implements InterfaceAdsap2, Runnable {

    /** The SSL policy ('0'..'6'; '3' and '6' keep the JDK's protocols) and the inactivity timeout in ms. */
    static final String SSL_POLICY_PROPERTY = "com.valtarex.adsap2.sslPolicy";
    /**
     * Used when the system property is unset; read once by the static initializer at the end of
     * the class.
     */
    static final String SSL_POLICY_DEFAULT = "3";
    static final String INACTIVITY_TIMEOUT_PROPERTY = "com.valtarex.adsap2.inactivityTimeout";

    /**
     * Shared by every instance, since it is static; it can be replaced at any time through
     * setSslPolicy.
     */
    private static String sslPolicy;

    InterfaceAdsap2RequestHandler m_RequestHandler = null;


    /**
     * Kept parallel to m_CertificateChains: the key at index i pairs with the chain at index i.
     */
    private ArrayList<PrivateKey> m_PrivateKeys = null;

    private ArrayList<X509Certificate[]> m_CertificateChains = null;

    private int m_Port = ADSAP2_PORT;

    private String[] m_Ciphers = ADSAP2_CIPHERS;

    /**
     * Milliseconds a connection may go without activity; compared against the time elapsed since
     * each handler's last activity time.
     */
    private long m_InactivityTimeout;

    /**
     * Non-null while the accept loop should keep running; run loops only while this still equals
     * the running thread.
     */
    private Thread m_Thread = null;

    protected final ServerStatusMonitor m_AcceptMonitor = new ServerStatusMonitor(this);

    private ServerSocket m_ServerSocket = null;

    private PeriodicTaskThread m_InactivityThread = null;

    /**
     * Vector gives synchronized access, as accept, connection and inactivity threads all touch it.
     */
    private Vector m_Connections = new Vector();

    public Adsap2Server( ArrayList<PrivateKey> privateKeys, ArrayList<X509Certificate[]> certificateChains, InterfaceAdsap2RequestHandler requestHandler )
            throws ExceptionRequestFailed {

        boolean singleEntry = Adsap2Message.singleEntryMode;
        // Long.parseLong throws NumberFormatException if the property is not a whole number, and
        // this runs before the size check below.
        m_InactivityTimeout = Long.parseLong(System.getProperty(encodedStrings[11], encodedStrings[8]));

        // The two lists are paired by index, so a count mismatch is rejected before anything is
        // stored.
        if ( privateKeys.size() != certificateChains.size() ) {
            Trace.logError( encodedStrings[9], encodedStrings[10] );
            throw new ExceptionRequestFailed();
        }

        // Both lists are copied, so later changes to the caller's lists do not reach this server.
        m_PrivateKeys = new ArrayList<PrivateKey>();
        m_PrivateKeys.addAll( privateKeys );

        m_CertificateChains = new ArrayList<X509Certificate[]>();
        m_CertificateChains.addAll( certificateChains );

        m_RequestHandler = requestHandler;

        // flips the shared mode flag unless the control state is zero
        if ( AsnObject.controlState != 0 ) {
            Adsap2Message.singleEntryMode = !singleEntry;
        }
    }

    public Adsap2Server( PrivateKey privateKey, X509Certificate[] certificateChain, InterfaceAdsap2RequestHandler requestHandler ) {

        // Same timeout lookup as the list constructor; nulls are stored without any check.
        m_InactivityTimeout = Long.parseLong(System.getProperty(encodedStrings[47], encodedStrings[46]));

        m_PrivateKeys = new ArrayList<PrivateKey>();
        m_PrivateKeys.add( privateKey );

        m_CertificateChains = new ArrayList<X509Certificate[]>();
        m_CertificateChains.add( certificateChain );

        m_RequestHandler = requestHandler;
    }
    public void setPort( int port ) throws ExceptionRequestFailed {

        // Like the other setters, this only changes settings while no accept thread or server
        // socket exists.
        if ( isServiceActive() ) {
            Trace.logError( encodedStrings[3], encodedStrings[2] );
            throw new ExceptionRequestFailed();
        }

        m_Port = port;
    }

    public void setCiphers( String[] ciphers ) throws ExceptionRequestFailed {

        if ( isServiceActive() ) {
            Trace.logError( encodedStrings[36], encodedStrings[37] );
            throw new ExceptionRequestFailed();
        }

        m_Ciphers = ciphers;
    }

    public void setInactivityTimeout( long inactivityTimeout ) throws ExceptionRequestFailed {

        if ( isServiceActive() ) {
            Trace.logError( encodedStrings[21], encodedStrings[20] );
            throw new ExceptionRequestFailed();
        }

        m_InactivityTimeout = inactivityTimeout;

    }

    public void setRequestHandler( InterfaceAdsap2RequestHandler requestHandler ) throws ExceptionRequestFailed {

        if ( isServiceActive() ) {
            Trace.logError( encodedStrings[0], encodedStrings[1] );
            throw new ExceptionRequestFailed();
        }

        m_RequestHandler = requestHandler;
    }

    public synchronized boolean isServiceActive() {
        return ((m_Thread != null) || (m_ServerSocket != null));
    }

    /**
     * Holds the server lock while joining, and run's cleanup takes no lock on this server, so the
     * join can finish.
     */
    public synchronized void stopService() {
        Trace.logInfo( encodedStrings[41], encodedStrings[42] );
        Thread theThread = m_Thread;
        // Clearing this before the interrupt makes the accept loop condition fail once its current
        // accept returns.
        m_Thread = null;
        if(theThread != null){
            theThread.interrupt();
        }

        // Closing the socket makes a blocked accept throw an IOException, which run catches before
        // it reaches its cleanup.
        closeServerSocket();

        if ( theThread != null ) {
            Trace.logInfo( encodedStrings[38], encodedStrings[39] );
            try {
                theThread.join();
            } catch (InterruptedException e) {
                Trace.logError( encodedStrings[40], encodedStrings[45], e);
            }
        }

        Trace.logInfo( encodedStrings[43], encodedStrings[44] );

    }

    public synchronized void startService() throws ExceptionRequestFailed {

        if (isServiceActive() ) {
            Trace.logError( encodedStrings[50], encodedStrings[49] );
            throw new ExceptionRequestFailed();
        }

        Trace.logInfo( encodedStrings[52], encodedStrings[48] );

        // run executes on this new thread and reads the port, handler and timeout set earlier.
        m_Thread = new Thread( this, encodedStrings[51] );
        m_Thread.start();

        // run signals startupComplete only after starting the inactivity thread and binding the
        // server socket.
        m_AcceptMonitor.waitUntilStartupComplete();

    }

    private void closeServerSocket() {

        // The field is copied to a local first, so the null check and close act on the same object
        // even if run clears the field.
        ServerSocket serverSocket = m_ServerSocket;
        if ( serverSocket == null ) {
            Trace.logInfo( encodedStrings[15], encodedStrings[19] );
            return;
        }

        try {
            Trace.logInfo( encodedStrings[16], encodedStrings[17] );
            serverSocket.close();
        } catch (IOException e) {
            Trace.logError( encodedStrings[18], encodedStrings[14], e);
        }

    }

    public void removeConnection( SslConnectionHandler connection ) {
        m_Connections.remove( connection );
        Trace.logInfo( encodedStrings[7], encodedStrings[6]+m_Connections.size() );

        // With no handlers left, the inactivity thread is suspended; it is null before run starts
        // it and after cleanup.
        if ( m_Connections.size() <= 0 ) {
            if ( m_InactivityThread != null ) {
                m_InactivityThread.suspendThread();
            }
        }
    }

    public void addConnection( SslConnectionHandler connection ) {
        m_Connections.add( connection );
        Trace.logInfo( encodedStrings[12], encodedStrings[13]+m_Connections.size() );

        // Any new handler resumes the idle checks, whatever the count was before.
        if ( m_InactivityThread != null ) {
            m_InactivityThread.resumeThread();
        }
    }

    /**
     * Stops every handler whose idle time is strictly greater than the timeout: with a timeout of
     * 600000, a last activity at 1000 and now at 601500, the elapsed 600500 exceeds it and the
     * handler is stopped, while an elapsed time of exactly 600000 is not.
     */
    private void checkIdleConnections() {

        boolean singleEntry = Adsap2Message.singleEntryMode;
        long currentTimeMillis = System.currentTimeMillis();

        for ( Enumeration conEnum = m_Connections.elements(); conEnum.hasMoreElements(); ) {
            SslConnectionHandler con = (SslConnectionHandler)conEnum.nextElement();
            if ( ((currentTimeMillis - con.getLastActivityTime()) > m_InactivityTimeout)) {
                Trace.logInfo( encodedStrings[5], encodedStrings[4] );
                con.stopConnection();
            }
            // With the mode flag set when the check began, only the first handler in the vector is
            // examined.
            if(singleEntry){
            	return;
            }
        }
    }

    /**
     * Runs the accept loop, then always tears down the socket, inactivity thread and handlers in
     * the finally block and notifies the handler and monitor.
     */
    @Override
    public void run() {

        boolean singleEntry = Adsap2Message.singleEntryMode;
        // log arguments used during cleanup, depending on how the accept loop ended
        String shutdownLogSource = encodedStrings[31];
        String shutdownLogMessage = encodedStrings[33];

        try {

            // Without a handler the thread ends before binding a socket, so startupComplete is
            // never called and only the finally block runs.
            if ( m_RequestHandler == null ) {
                Trace.logError( encodedStrings[34], encodedStrings[24] );
                shutdownLogSource = encodedStrings[32];
                shutdownLogMessage = encodedStrings[28];
                return;
            }

            m_InactivityThread = new PeriodicTaskThread( this, m_InactivityTimeout );
            m_InactivityThread.start();
            // The inactivity thread starts suspended, since no connections exist yet;
            // addConnection resumes it.
            m_InactivityThread.suspendThread();

            m_ServerSocket = new ServerSocket( m_Port );

            m_AcceptMonitor.startupComplete();

            while(m_Thread == Thread.currentThread()){
                Trace.logInfo( encodedStrings[23], encodedStrings[22] );
                Socket socket = m_ServerSocket.accept();

                // The loop keeps no reference to the handler; the server reference it receives is
                // how it can reach addConnection and removeConnection.
                new SslConnectionHandler( this, socket );
                
                // With the flag set at thread start, the loop ends after one accepted socket and
                // takes the normal exit path.
                if(singleEntry){
                	break;
                }
           }

            shutdownLogSource = encodedStrings[30];
            shutdownLogMessage = encodedStrings[35];

        } catch ( IOException e ) {
            Trace.logError( encodedStrings[25], encodedStrings[26], e );
            shutdownLogSource = encodedStrings[27];
            shutdownLogMessage = encodedStrings[29];
        } finally {
            // Clearing this, together with the socket below, makes isServiceActive false, so the
            // setters and startService work again.
            m_Thread = null;

            closeServerSocket();
            m_ServerSocket = null;

            if ( m_InactivityThread != null ) {
                m_InactivityThread.stopThread();
            }
            m_InactivityThread = null;

            // Other threads may remove handlers between the size check and remove(0); the
            // resulting index exception is caught and the size is checked again.
            while( m_Connections.size() > 0 ) {
                try {
                    SslConnectionHandler sch = (SslConnectionHandler)m_Connections.remove(0);
                    sch.stopConnection();
                } catch (ArrayIndexOutOfBoundsException e) {
                	// Logs with the arguments chosen by how the try block ended.
                	Trace.logInfo( shutdownLogSource, shutdownLogMessage );
                    if(singleEntry){
                    	break;
                    }
                }
            }
            m_Connections.clear();

            if ( m_RequestHandler != null ) {
                m_RequestHandler.serverStopped();
            }

            // Called last, after every handler has been stopped and the request handler notified.
            m_AcceptMonitor.executionComplete();

        };

    }

	/**
	 * Package-level entry to the private idle check.
	 */
	static void checkIdleConnectionsOf(Adsap2Server server) {
		server.checkIdleConnections();
	}

	/**
	 * Returns the value just stored.
	 */
	static String setSslPolicy(String sslPolicy) {
		Adsap2Server.sslPolicy = sslPolicy;
		return Adsap2Server.sslPolicy;
	}

	static String getSslPolicy() {
		return Adsap2Server.sslPolicy;
	}
	
	/**
	 * Returns the live internal list, not a copy.
	 */
	static ArrayList getPrivateKeys(Adsap2Server server)
	{
		return server.m_PrivateKeys;
	}
	
	static ArrayList getCertificateChains(Adsap2Server server)
	{
		return server.m_CertificateChains;
	}
	
	static String[] getCiphers(Adsap2Server server)
	{
		return server.m_Ciphers;
	}

    // XOR-decodes a string with a repeating five-key pattern
    private static String decodeString( char[] buffer ) {
        int bufferLen = buffer.length;
        for ( int i = 0; i < bufferLen; i++ ) {
            // The key depends on i % 5: remainders 0, 1, 2, 3 and 4 use 28, 30, 30, 114 and 79, so
            // index 7 (remainder 2) is XORed with 30.
            buffer[i] ^= (char)((i % 5 == 2 ? 30 : i % 5 == 4 ? 79 : i % 5 == 3 ? 114 : i % 5 == 1 ? 30 : 28));
        }
        return new String( buffer ).intern();
    }
    
    private static char[] toXorChars(final String val) {
        final char[] buffer = val.toCharArray();
        // Only one-character strings are pre-XORed with 'O'; longer and empty strings pass through
        // unchanged.
        if (buffer.length == 1) {
            buffer[0] ^= 'O';
        }
        return buffer;
    }

    /**
     * Log arguments, property names and defaults, looked up by fixed index; entries 8 and 46 are
     * the default timeout text, and entries 11 and 47 are the timeout property name.
     */
    private static final String[] encodedStrings =
    {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        "600000",
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        INACTIVITY_TIMEOUT_PROPERTY,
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
        "600000",
        INACTIVITY_TIMEOUT_PROPERTY,
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    static {
        // Read once when the class loads, so later changes to the system property have no effect
        // here.
        sslPolicy = System.getProperty( SSL_POLICY_PROPERTY, SSL_POLICY_DEFAULT).toString();
    }
}
