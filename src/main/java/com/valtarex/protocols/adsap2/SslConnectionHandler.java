package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.IOException;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** This class runs in a separate thread and receives messages from one device instance. The messages
 * are then dispatched to the requestHandler for processing. */
class SslConnectionHandler implements Runnable {

  /** The socket manages the connection for this session. */
  private Socket socket;

  /** The SSL socket created on top of the plain socket. */
  private SSLSocket sslSocket;

  /** This is set while the session remains active. It is the Thread created when startThread() is
   * called and is cleared when the session is terminated. */
  private Thread thread;

  /** The last socket activity. This is also set to the connection creation time, when the
   * connection is established. */
  private long lastActivity;

  /** Reference to server, that is providing this ssl session. */
  final Adsap2Server server;
  private static final String[] strings =
    {deobfuscate(toChars("")),
     deobfuscate(toChars("")),
     deobfuscate(toChars("")),
     deobfuscate(toChars("")), deobfuscate(toChars("")), deobfuscate(toChars("")),
     deobfuscate(toChars("")), deobfuscate(toChars("")),
     deobfuscate(toChars("")), deobfuscate(toChars("")),
     deobfuscate(toChars("")),
     deobfuscate(toChars("")),
     "TLSv1.2", deobfuscate(toChars("")), "TLSv1.1",
     deobfuscate(toChars("")), deobfuscate(toChars("")), "SSLv3",
     "TLSv1", deobfuscate(toChars("")),
     "TLSv1.1", "TLSv1.1", deobfuscate(toChars("")),
     deobfuscate(toChars("")), "TLSv1.1",
     deobfuscate(toChars("")), "TLSv1",
     deobfuscate(toChars("")), "TLSv1",
     deobfuscate(toChars("")),
     deobfuscate(toChars("")),
     deobfuscate(toChars("")), "TLSv1",
     "TLSv1", "SSLv3",
     deobfuscate(toChars("")),
     "SSLv2Hello", "TLSv1.1", deobfuscate(toChars("")),
     "TLSv1.1", "TLSv1.2",
     deobfuscate(toChars("")), deobfuscate(toChars("")),
     "TLSv1.2", "TLSv1", deobfuscate(toChars("")),
     "TLSv1.2"};

  /** Constructor */
  public SslConnectionHandler(Adsap2Server server, Socket socket) {
    this.server = server;
    sslSocket = null;
    this.socket = null;
    thread = null;
    lastActivity = System.currentTimeMillis();
    this.socket = socket;
    server.addConnection(this);
    startThread();
  }
  
  /** Returns the time of the last socket activity. */
  public synchronized long getLastActivityTime() {
    return lastActivity;
  }

  /** Is called whenever some activity on the socket takes place. */
  private synchronized void updateLastActivity() {
    lastActivity = System.currentTimeMillis();
  }

  /** Creates and starts the Thread for this session. */
  private void startThread() {
    if (thread != null) {
      Trace.logError(strings[6], strings[7]);
      return;
    }
    thread = new Thread(this, strings[8] + socket.getInetAddress().getHostAddress() + "" + socket.getPort() + "");
    thread.start();
  }

  /** Stops the session and closes all connections. */
  public void stopConnection() {
    if (thread == null) {
      Trace.logInfo(strings[3], strings[0]);
      return;
    }
    Thread t = thread;
    thread = null;
    if (t != null) {
      t.interrupt();
    }
    // the plain socket is closed separately only without an SSL socket,
    // or in single entry mode when closing the SSL socket failed
    boolean closeSocket = true;
    if (sslSocket != null) {
      try {
        sslSocket.close();
        closeSocket = false;
      } catch (IOException e) {
        Trace.logError(strings[4], strings[1], e);
        closeSocket = Adsap2Message.singleEntryMode;
      }
    }
    if (closeSocket && socket != null) {
      try {
        socket.close();
      } catch (IOException e) {
        Trace.logError(strings[5], strings[2], e);
      }
    }
    sslSocket = null;
    socket = null;
    server.removeConnection(this);
  }

  /** This will be called in a separate thread by startThread(). */
  @Override
  public void run() {
    Adsap2Session session = null;
    X509Certificate[] localCertificates;

    // check if this thread is the current active thread
    if (thread == Thread.currentThread()) {
      String peerIP = socket.getInetAddress().getHostAddress();
      // get the cluster certificates for the identified IP address
      localCertificates = server.m_RequestHandler.getCertificates(peerIP);
      // get the key length of the first certificate in bits
      RSAPublicKey publicKey = (RSAPublicKey) localCertificates[0].getPublicKey();
      int privateKeyLength = 1024;
      try {
        privateKeyLength = publicKey.getModulus().bitLength();
      } catch (Exception e) {}
      //get the server's SSL policy
      Adsap2Server.setSslPolicy(System.getProperty(Adsap2Server.SSL_POLICY_PROPERTY, Adsap2Server.SSL_POLICY_DEFAULT).toString());
      char selectedPolicy = Adsap2Server.getSslPolicy().charAt(0);
      Trace.logInfo(strings[10], strings[11] + Adsap2Server.getSslPolicy());
      // loop through available server credentials until one can be chosen
      for (int i = 0; i < Adsap2Server.getPrivateKeys(server).size(); i++) {
        try {
          int serverPrivateKeyLength = 1024;
          try {
            serverPrivateKeyLength = ((RSAPublicKey) ((X509Certificate[]) (Adsap2Server.getCertificateChains(server)).get(i))[0].getPublicKey()).getModulus().bitLength();
          } catch (Exception e) {}
          // skip the current set of credentials, if the correct key length can't be found and we are not in the single entry demo case
          if (privateKeyLength == 2048 && serverPrivateKeyLength != 2048 && Adsap2Message.singleEntryMode == false)
            continue;
          // create the SSL socket factory based on credentials stored for the given index i
          sslSocket = (SSLSocket) (SSLHelper.getSSLSocketFactory((PrivateKey) Adsap2Server.getPrivateKeys(server).get(i), (X509Certificate[]) (Adsap2Server.getCertificateChains(server)).get(i), localCertificates)).createSocket(socket, peerIP, socket.getPort(), true);
          // in single entry mode every case falls through to the next one
          switch (selectedPolicy) {
            case '0' :
              sslSocket.setEnabledProtocols(new String[] { strings[17], strings[32], strings[37] });
              if (!Adsap2Message.singleEntryMode)
                break;
            case '1' :
              sslSocket.setEnabledProtocols(new String[] { strings[33], strings[24] });
              if (!Adsap2Message.singleEntryMode)
                break;
            case '2' :
              sslSocket.setEnabledProtocols(new String[] { strings[36], strings[44], strings[14], strings[46] });
              if (!Adsap2Message.singleEntryMode)
                break;
            case '3' :
              if (!Adsap2Message.singleEntryMode)
                break;
            case '4' :
              sslSocket.setEnabledProtocols(new String[] { strings[34], strings[28], strings[21], strings[12] });
              if (!Adsap2Message.singleEntryMode)
                break;
            case '5' :
              sslSocket.setEnabledProtocols(new String[] { strings[18], strings[39], strings[40] });
              if (!Adsap2Message.singleEntryMode)
                break;
            case '6' :
              if (!Adsap2Message.singleEntryMode)
                break;
            default :
              sslSocket.setEnabledProtocols(new String[] { strings[26], strings[20], strings[43] });
          }
          break; // break out of server credential for-loop
        } catch (IOException e) {
          Trace.logError(strings[15], strings[30] + i, e);
        }
        if (Adsap2Message.singleEntryMode) {
          break;
        }
      }
      if (sslSocket == null) {
        Trace.logError(strings[45], strings[29]);
        stopConnection();
        return;
      }
      socket = null;
      sslSocket.setEnabledCipherSuites(Adsap2Server.getCiphers(server));
      sslSocket.setEnableSessionCreation(true);
      sslSocket.setNeedClientAuth(true);
      sslSocket.setUseClientMode(false);

      try {
        Trace.logInfo(strings[13], strings[31]);
        session = new Adsap2Session(sslSocket);
        session.startSession();
      } catch (Exception e) {
        Trace.logError(strings[38], strings[41], e);
        stopConnection();
        return;
      }
    }
    updateLastActivity();
    // repeat the while loop, while the thread is active
    while (thread == Thread.currentThread()) {
      Trace.logInfo(strings[27], strings[35]);
      try {
        // process all messages of this session
       session.processRequest(server.m_RequestHandler);
        updateLastActivity();
      } catch (ExceptionRequestFailed e) {
        Trace.logError(strings[22], strings[25], e);
        stopConnection();
        return;
      } catch (ExceptionNotSupported e) {
        Trace.logError(strings[16], strings[23], e);
        stopConnection();
        return;
      } catch (IOException e) {
        Trace.logError(strings[9], strings[42], e);
        stopConnection();
        return;
      }
    }
  }
  
  /** Converts an encoded string constant to characters for decoding. */
  private static char[] toChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1)chars[0]=(char)(chars[0]^91);
    return chars;
  }

  /** Decodes an encoded string constant. */
  private static String deobfuscate(char[] chars) {
    for (int index = 0, len = chars.length; index < len; index++)
      chars[index] = (char) (chars[index] ^ (switch (index % 5) {
                                               case 0:
                                                 {
                                                   yield (char) 67;
                                                 }
                                               case 1:
                                                 {
                                                   yield (char) 38;
                                                 }
                                               case 2:
                                                 {
                                                   yield (char) 85;
                                                 }
                                               case 3:
                                                 {
                                                   yield (char) 87;
                                                 }
                                               default:
                                                 {
                                                   yield (char) 91;
                                                 }
                                             }));
    return new String(chars).intern();
  }
}
