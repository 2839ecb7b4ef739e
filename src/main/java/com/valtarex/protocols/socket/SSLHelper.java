package com.valtarex.protocols.socket;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS socket factories for a private key with its certificate chain and the
 * certificates trusted for the peer, and TLS sockets whose handshake completes
 * within a timeout.
 */
public class SSLHelper
{
    /** The most factories kept, from a system property (default 16). */
    private static final int maxCacheSize = Integer.getInteger("com.valtarex.ssl.cacheSize", 16).intValue();

    private static final LruCache factories = new LruCache(16, .75f, true);

    private SSLHelper()
    {
    }

    public static int getMaxCacheSize()
    {
        return maxCacheSize;
    }

    /**
     * A factory that presents the key and chain, and trusts the given certificates
     * (the JDK's trusted certificates when there are none); factories are cached.
     */
    public static SSLSocketFactory getSSLSocketFactory(PrivateKey privateKey, X509Certificate[] chain,
                                                       X509Certificate[] trusted) throws IOException
    {
        KeyCertificateKey key = new KeyCertificateKey(privateKey, chain, trusted);
        synchronized (factories)
        {
            SSLSocketFactory factory = (SSLSocketFactory) factories.get(key);
            if (factory != null)
            {
                return factory;
            }
            try
            {
                KeyStore trustStore = null;
                if (trusted != null && trusted.length > 0)
                {
                    trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    trustStore.load(null, null);
                    for (int i = 0; i < trusted.length; i++)
                    {
                        trustStore.setCertificateEntry("trusted" + i, trusted[i]);
                    }
                }
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagers.init(trustStore);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(new KeyManager[] {new StaticKeyManager(privateKey, chain, factories)},
                             trustManagers.getTrustManagers(), null);
                factory = context.getSocketFactory();
            }
            catch (GeneralSecurityException e)
            {
                throw new IOException(e);
            }
            factories.put(key, factory);
            return factory;
        }
    }

    /**
     * Connects to host:port (through IPv6Socket, unless a connected socket is given),
     * layers TLS over it and waits for the handshake to complete.
     *
     * @throws ExceptionRequestFailed when no connection or no completed handshake comes within the timeout
     */
    public static SSLSocket createSSLSocket(Socket plainSocket, String host, int port, int timeoutMillis,
                                            String[] ciphers, SSLSocketFactory factory)
            throws IOException, ExceptionRequestFailed
    {
        Socket socket = plainSocket;
        if (socket == null)
        {
            socket = new IPv6Socket(InetAddress.getByName(host), port, timeoutMillis);
        }
        if (!socket.isConnected())
        {
            socket.close();
            throw new ExceptionRequestFailed();
        }
        SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, true);
        if (ciphers != null)
        {
            sslSocket.setEnabledCipherSuites(ciphers);
        }
        SSLHandshakeCompletedListener listener = new SSLHandshakeCompletedListener();
        sslSocket.addHandshakeCompletedListener(listener);
        sslSocket.setSoTimeout(timeoutMillis);
        DelayThread delay = new DelayThread(timeoutMillis > 0 ? timeoutMillis : 30000);
        try
        {
            sslSocket.startHandshake();
            // the listener hears of the completed handshake on a thread of its own
            while (!listener.isHandshakeCompleted() && delay.isAlive())
            {
                Thread.sleep(5);
            }
        }
        catch (IOException e)
        {
            sslSocket.close();
            throw e;
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        if (!listener.isHandshakeCompleted())
        {
            sslSocket.close();
            throw new ExceptionRequestFailed();
        }
        return sslSocket;
    }
}
