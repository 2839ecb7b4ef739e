/*
 * Connects to an SSH server only long enough to finish key exchange, takes the server's RSA host
 * key from the transport event handler and wraps it in an X509 certificate that local code can
 * trust. getSshServerPubKeyCertificate drives the flow: it builds the transport properties,
 * prepares a shared random source, opens the connection, boots the transport, waits for key
 * exchange, builds the certificate and disconnects in a finally block. The random generator and
 * its seed source are static and shared across calls; they are created on first use and reseeded
 * on later calls. Log text, property names and most property values are looked up by index in a
 * string table built when the class loads.
 */
package com.valtarex.protocols.socket;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.security.PKIHelper;
import com.mindbright.nio.NetworkConnection;
import com.mindbright.ssh2.SSH2;
import com.mindbright.ssh2.SSH2Preferences;
import com.mindbright.ssh2.SSH2Transport;
import com.mindbright.util.SecureRandomAndPad;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Properties;

public class SSHHelper {

    /**
     * Seed source shared by every call; getRandomSeed creates it on first use and reuses it
     * afterwards.
     */
    public static RandomSeed m_randomSeed;
    /**
     * Random generator handed to each SSH2Transport. The first initSecureRandom call creates it,
     * and later calls reseed it rather than replace it.
     */
    public static SecureRandomAndPad m_secureRandom;
    /**
     * Built once at class load by passing each literal through stringToChars and then
     * decodeString. Callers below use fixed indices, so reordering entries changes which text each
     * caller gets.
     */
    private static final String[] decodedStrings = {
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars(""))
    };

    /**
     * Open a connection to a SSH service, wait until the key exchange is
     * completed and extract the server's public key. The public key is used by
     * the method to create a X509 certificate that can be used by
     * the local client to trust the server.
     *
     * @param clientPath Identifies the client in the log messages and in the
     * generated certificate.
     * @param host The server's host name.
     * @param port The server's port.
     *
     * @return A X509 certificate or null on error
     */
    public static X509Certificate getSshServerPubKeyCertificate(String clientPath,
            String host, int port)  {
        // Stays null unless every step through certificate generation succeeds, so a null return
        // is the caller's only error signal.
        X509Certificate certificate = null;
        SSH2Transport sshTransport = null;
        Socket socket = null;
        // An IOException from opening the connection or constructing the transport reaches the
        // outer handler. Failures after the transport exists are caught by the inner handler, so
        // neither kind propagates to the caller.
        try {
            // Set properties used by the SSH API to initialize the transport layer.
            Properties sshProperties = createSshProperties(host);
            SSH2Preferences sshPreferences = new SSH2Preferences(sshProperties);

            // The SSH code needs an instance of SecureRandomAndPad so let's create one, if needed.
            SSHHelper.initSecureRandom();
            Trace.logFine(decodedStrings[86], decodedStrings[71] + clientPath + decodedStrings[80] + host + "" + port);

            // Create the network connection used by the SSH transport and then the transport layer itself.
            NetworkConnection connection = NetworkConnection.open(host, port);
            sshTransport = new SSH2Transport(connection,
                    sshPreferences, SSHHelper.m_secureRandom);

            // We need to be notified when KEX is complete so let's add the event handler.
            Trace.logFine(decodedStrings[77], decodedStrings[84] + clientPath);
            // The adapter is registered before boot so that it is in place to receive what key
            // exchange reports about the server key.
            HelperSSH2TransportEventAdapter sshTransportAdapter = new HelperSSH2TransportEventAdapter();
            sshTransport.setEventHandler(sshTransportAdapter);
            try {
                // Start the SSH transport initialization.
                Trace.logFine(decodedStrings[87], decodedStrings[74]);
                sshTransport.boot();

                // Wait for the transport initialization to complete.
                Trace.logFine(decodedStrings[72], decodedStrings[94]);
                // Blocks the calling thread until key exchange completes; the adapter's public key
                // is read only after this returns.
                sshTransport.waitForKEXComplete();

                // After the KEX completes, the event handler will have its public key attribute set.
                RSAPublicKey sshRSAPublicKey = (RSAPublicKey)sshTransportAdapter.getPublicKey();

                // Rebuild the server's RSA public key through a KeyFactory.
                RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(sshRSAPublicKey.getModulus(), sshRSAPublicKey.getPublicExponent());
                // The key is rebuilt from its modulus and public exponent through a KeyFactory
                // named by a table entry. A non-RSA server key fails the cast above and ends in
                // the inner handler, which leaves the result null.
                KeyFactory factory = KeyFactory.getInstance(decodedStrings[75]);
                PublicKey publicKey = factory.generatePublic(publicKeySpec);

                // Create the X509Certificate for the server's RSA public key.
                KeyPair keyPair = PKIHelper.getKeyPair();
                // Pairs the server's public key with the private key of the local pair from
                // PKIHelper. Both go to generateCertificate, together with a subject text built
                // from a table entry and clientPath.
                KeyPair rsaKeyPair = new KeyPair(publicKey, keyPair.getPrivate());
                certificate = PKIHelper.generateCertificate(decodedStrings[78] + clientPath, rsaKeyPair);

                Trace.logFine(decodedStrings[91], decodedStrings[83]);
            } catch (Exception exp) {
                // Any failure after boot, including the cast or the KeyFactory lookup, is logged
                // with clientPath. The method then runs the finally block and returns null.
                Trace.logError(decodedStrings[90], decodedStrings[97] + clientPath + decodedStrings[76] + exp.getMessage(), exp);
            }
        } catch (IOException exp) {
            // Only an IOException raised before the inner try reaches this handler, because the
            // inner handler catches everything after the transport is built.
            Trace.logError(decodedStrings[92], decodedStrings[88] + exp.getMessage(), exp);
        } finally {
            // Disconnect the SSH Transport.
            if (sshTransport != null) {
                // Runs on success and on failure, so the connection is closed whether the
                // certificate was built or not. It is skipped when the transport was never
                // created.
                sshTransport.normalDisconnect(decodedStrings[81]);
            }

            // Release the socket.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ioException) {
                    Trace.logError(decodedStrings[73], decodedStrings[93] + ioException.getMessage(), ioException);
                }
            }
        }
        return certificate;
    }

    /**
     * @return Properties that can be used by the SSH API to create a
     * SSH2Transport instance.
     */
    private static Properties createSshProperties(String host) {
        // Fills a new Properties object with fixed key/value pairs from the string table. The host
        // entry and the version entry computed by SSH2.getPackageVersion are the only values not
        // taken directly from the table.
        Properties properties = new Properties();
        properties.put(decodedStrings[45], decodedStrings[61]);
        properties.put(decodedStrings[37], decodedStrings[36]);
        properties.put(decodedStrings[31], decodedStrings[32]);
        properties.put(decodedStrings[12], decodedStrings[41]);
        properties.put(decodedStrings[7], decodedStrings[64]);
        properties.put(decodedStrings[21], decodedStrings[17]);
        properties.put(decodedStrings[47], decodedStrings[53]);
        properties.put(decodedStrings[33], decodedStrings[44]);
        properties.put(decodedStrings[43], "");
        properties.put(decodedStrings[10], "");
        properties.put(decodedStrings[34], SSH2.getPackageVersion(decodedStrings[49], 1, 0, decodedStrings[6]));
        properties.put(decodedStrings[67], decodedStrings[68]);
        // The only value that varies per call: the target host passed in by the caller.
        properties.put(decodedStrings[22], host);
        properties.put(decodedStrings[1], decodedStrings[20]);
        properties.put(decodedStrings[50], decodedStrings[2]);
        properties.put(decodedStrings[16], decodedStrings[52]);
        properties.put(decodedStrings[14], decodedStrings[55]);
        properties.put(decodedStrings[56], decodedStrings[3]);
        properties.put(decodedStrings[40], decodedStrings[38]);
        properties.put(decodedStrings[8], decodedStrings[51]);
        properties.put(decodedStrings[58], decodedStrings[23]);
        properties.put(decodedStrings[0], "");
        properties.put(decodedStrings[25], decodedStrings[46]);
        properties.put(decodedStrings[62], decodedStrings[39]);
        properties.put(decodedStrings[30], decodedStrings[60]);
        properties.put(decodedStrings[11], "");
        properties.put(decodedStrings[35], "");
        properties.put(decodedStrings[27], "");
        properties.put(decodedStrings[5], decodedStrings[63]);
        properties.put(decodedStrings[65], decodedStrings[66]);
        properties.put(decodedStrings[28], decodedStrings[57]);
        properties.put(decodedStrings[42], decodedStrings[9]);
        properties.put(decodedStrings[24], decodedStrings[29]);
        properties.put(decodedStrings[13], decodedStrings[54]);
        properties.put(decodedStrings[18], "");
        properties.put(decodedStrings[4], "");
        properties.put(decodedStrings[48], decodedStrings[15]);
        properties.put(decodedStrings[59], decodedStrings[19]);

        // One extra entry is added only while tracing is enabled, so the transport settings depend
        // on the trace state.
        if (Trace.isTraceEnabled()) {
            properties.put(decodedStrings[26], "");
        }
        return properties;
    }

    /**
     * Initialize the secure random and the random seed.
     */
    private static void initSecureRandom() {
        byte[] seed;
        RandomSeed randomSeed = SSHHelper.getRandomSeed();
        // On the first call, blocks until 20 seed bytes are available and creates the generator
        // from them. On later calls, adds fresh seed to the existing generator instead of
        // replacing it.
        if (m_secureRandom == null) {
            seed = randomSeed.getBytesBlocking(20, false);
            m_secureRandom = new SecureRandomAndPad(new SecureRandom(seed));
        } else {
            // Reseeding takes as many whole bytes as are available, capped at 20. For example, 100
            // available bits give 12 bytes, 400 bits give 50 bytes capped to 20, and fewer than 8
            // bits give 0.
            int availableBytes = randomSeed.getAvailableBits() / 8;
            int bytesUsed = availableBytes > 20 ? 20 : availableBytes;
            seed = randomSeed.getBytesBlocking(bytesUsed);
            m_secureRandom.setSeed(seed);
        }
        // The padding seed is refreshed on every call, first or not, with 20 bytes from getBytes.
        seed = randomSeed.getBytes(20);
        m_secureRandom.setPadSeed(seed);
    }

    /**
     * @return An instance of RandomSeed that can be used by the SSH code.
     */
    private static RandomSeed getRandomSeed() {
        // Created on the first call from two table entries, then returned unchanged on every later
        // call.
        if (m_randomSeed == null) {
            m_randomSeed = new RandomSeed(decodedStrings[70], decodedStrings[69]);
        }
        return m_randomSeed;
    }

    /**
     * For a one-character input, the character is XORed with 0x69 here and again with 0x03 at
     * index 0 in decodeString, a net XOR of 0x6A. Inputs of any other length pass through as a
     * plain char array.
     */
    private static char[] stringToChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, so the array passed
     * in is modified before it is copied into a new String.
     */
    private static String decodeString(char[] encrypted) {
        int len = encrypted.length;
        for(int i = 0; i < len; i++) {
            int key = 0;
            // Keys repeat every five positions: indices 0 and 5 use 0x03, index 7 uses 0x0C and
            // index 9 uses 0x69.
            switch (i % 5) {
                case 0:
                    key = 0x03;
                    break;
                case 1:
                    key = 0x27;
                    break;
                case 2:
                    key = 0x0C;
                    break;
                case 3:
                    key = 0x1F;
                    break;
                default:
                    key = 0x69;
                    break;
            }
            encrypted[i] ^= key;
        }
        // intern returns the canonical instance, so table entries with equal text share one String
        // object.
        return new String(encrypted).intern();
    }
}
