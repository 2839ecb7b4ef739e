/*
 * Tests the ADSAP2 client and server over loopback with RSA keys and self-signed certificates. One
 * server with RecordingHandler starts before all tests on the standard port; the handler appends
 * what each request carried to the shared received list and answers fixed replies, and the main
 * test checks both sides by list index. Other tests cover a handler that overrides nothing, a
 * client that does not trust the server, the connection pool and the byte layout of messages; the
 * class teardown stops the server and checks it told the handler once.
 */
package com.valtarex.protocols.adsap2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.valtarex.lib.security.PKIHelper;

public class Adsap2Test {
    /**
     * Made once in startServer; the client trusts serverCert and the handler returns clientCert
     * for every client id.
     */
    static KeyPair serverKeys, clientKeys;
    static X509Certificate serverCert, clientCert;
    static Adsap2Server server;
    /**
     * Filled by RecordingHandler in request order; static because the handler instance lives
     * inside the server.
     */
    static final List<Object> received = new ArrayList<>();
    /**
     * Counts serverStopped calls; only RecordingHandler increments it, so stopping the second
     * server in defaultHandlerAnswersError leaves it as is and stopServer can expect exactly 1.
     */
    static int stopped;

    /** Records what each request carried and answers with values of its own. */
    static class RecordingHandler extends AbstractAdsap2RequestHandler {
        public X509Certificate[] getCertificates(String clientId) {
            return new X509Certificate[] {clientCert};
        }

        public void serverStopped() {
            stopped++;
        }

        /**
         * Records certificate, system certificate and private key in that order; answering
         * RESOURCE_BUSY instead of success shows the client receives this handler's own status.
         */
        protected Adsap2StatusReply handleSetCertificatesRequest(String id, Adsap2SetCertificatesRequest r) {
            try {
                received.add(r.getCertificate());
                received.add(r.getSystemCertificate());
                received.add(r.getPrivateKey());
                return Adsap2StatusReply.createSetCertificatesReply(RESOURCE_BUSY);
            } catch (Exception e) {
                return null;
            }
        }

        protected Adsap2StatusReply handleClearCertificatesRequest(String id, Adsap2ClearCertificatesRequest r) {
            try {
                received.add(id);
                return Adsap2StatusReply.createClearCertificatesReply(NOERROR);
            } catch (Exception e) {
                return null;
            }
        }

        protected Adsap2PreauthorizeReply handlePreAuthorizeRequest(String id, Adsap2PreauthorizeRequest r) {
            try {
                received.add(r.getSessionCertificate());
                return Adsap2PreauthorizeReply.createPreauthorizeReply(UNAUTHORIZED, "operator", 3, PRE_AUTHORIZE_REPLY_VALUE_NOT_STEALTHABLE);
            } catch (Exception e) {
                return null;
            }
        }

        protected Adsap2AuthorizeReply handleAuthorizeRequest(String id, Adsap2AuthorizeRequest r) {
            try {
                // A certificate request records the session certificate; otherwise four entries
                // are recorded: username, password or public key, token, and the OIDs as a list.
                if (r.isFieldAvailable(AUTHORIZE_REQUEST_FIELD_SESSION_CERT)) {
                    received.add(r.getSessionCertificate());
                } else {
                    received.add(r.getUsername());
                    received.add(r.isFieldAvailable(AUTHORIZE_REQUEST_FIELD_PASSWORD) ? r.getPassword() : r.getPublicKey());
                    received.add(r.getAuthenticationToken());
                    received.add(List.of(r.getUserCertificateExtensionOIDs()));
                }
                // These fixed values come back in the client's reply: the role APPLIANCE_ADMIN
                // reads as "APPLIANCE ADMIN" and 6L as the target rights.
                return Adsap2AuthorizeReply.createAuthorizeReply(NOERROR, 2, AUTHORIZE_REPLY_VALUE_APPLIANCE_ADMIN, 5L, 6L, "token");
            } catch (Exception e) {
                return null;
            }
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        serverKeys = PKIHelper.getKeyPairFor2048();
        serverCert = PKIHelper.generateCertificate("CN=server", serverKeys);
        clientKeys = PKIHelper.getKeyPairFor2048();
        clientCert = PKIHelper.generateCertificate("CN=client", clientKeys);
        // The server signs with its private key and presents serverCert.
        server = new Adsap2Server(serverKeys.getPrivate(), new X509Certificate[] {serverCert}, new RecordingHandler());
        // client() sets no port, so the tests that use it as is reach this server on the standard
        // port.
        server.setPort(InterfaceAdsap2.ADSAP2_PORT);
        server.startService();
        assertTrue(server.isServiceActive());
    }

    @AfterClass
    public static void stopServer() {
        server.stopService();
        assertFalse(server.isServiceActive());
        assertEquals(1, stopped);
    }

    /**
     * trusted is the only certificate the client accepts from the server; each client gets a 5000
     * ms timeout.
     */
    private static Adsap2Client client(X509Certificate trusted) throws Exception {
        Adsap2Client client = new Adsap2Client(InetAddress.getByName("127.0.0.1"), clientKeys.getPrivate(),
                new X509Certificate[] {clientCert}, new X509Certificate[] {trusted});
        client.setTimeout(5000);
        return client;
    }

    @Test
    public void eachRequestReachesTheHandlerAndReturnsItsReply() throws Exception {
        Adsap2Client client = client(serverCert);
        client.establishSession();
        assertTrue(client.isSessionActive());
        // Cleared after the session is up because other tests also send requests to this handler,
        // such as the pool test's clearCertificates, and JUnit does not fix test order.
        received.clear();
        KeyPair maKeys = PKIHelper.getKeyPair();
        X509Certificate maCert = PKIHelper.generateCertificate("CN=ma", maKeys);

        // Indices 0 to 2 hold the three values sent; the private key is compared by its encoding.
        assertEquals(InterfaceAdsap2.RESOURCE_BUSY, client.setCertificates(maCert, serverCert, maKeys.getPrivate()).getStatus());
        assertEquals(maCert, received.get(0));
        assertEquals(serverCert, received.get(1));
        assertArrayEquals(maKeys.getPrivate().getEncoded(), ((PrivateKey) received.get(2)).getEncoded());
        assertEquals(0, client.clearCertificates().getStatus());
        // Index 3: clearCertificates carries no data, so the handler records the client id.
        assertEquals("127.0.0.1", received.get(3));

        Adsap2PreauthorizeReply pre = client.preAuthorize(clientCert);
        assertEquals(InterfaceAdsap2.UNAUTHORIZED, pre.getStatus());
        assertEquals("operator", pre.getUsername());
        assertEquals(3, pre.getPreemptionLevel());
        // The reply built with UNAUTHORIZED, "operator", 3 and the not-stealthable value is
        // expected to read back with session state 2.
        assertEquals(2, pre.getSessionState());
        assertEquals(clientCert, received.get(4));

        Adsap2AuthorizeReply auth = client.authorize(clientCert);
        assertEquals(clientCert, received.get(5));
        assertEquals("APPLIANCE ADMIN", auth.getApplianceRole());
        assertEquals(6L, auth.getTargetRights());
        assertEquals("token", auth.getAuthenticationToken());
        // Indices 6 to 9 hold username, password, token and the OID list.
        client.authorize("admin", "secret", "session-key", new String[] {"1.3.6.1.4.1.1"});
        assertEquals(List.of("admin", "secret", "session-key", List.of("1.3.6.1.4.1.1")), received.subList(6, 10));
        // Passing a public key instead of a password records the key, and a null OID array arrives
        // as an empty list.
        client.authorize("admin", clientKeys.getPublic(), "signed", null);
        assertEquals(List.of("admin", clientKeys.getPublic(), "signed", List.of()), received.subList(10, 14));
        client.stopSession();
    }

    @Test
    public void defaultHandlerAnswersError() throws Exception {
        // This handler overrides only getCertificates, so each request gets the base class's
        // default reply, which the test expects to carry status 256.
        Adsap2Server plain = new Adsap2Server(serverKeys.getPrivate(), new X509Certificate[] {serverCert},
                new AbstractAdsap2RequestHandler() {
                    public X509Certificate[] getCertificates(String clientId) {
                        return new X509Certificate[] {clientCert};
                    }
                });
        // A separate port keeps this server apart from the main one; the client must be pointed at
        // it as well.
        plain.setPort(38712);
        plain.startService();
        Adsap2Client client = client(serverCert);
        client.setServerPort(38712);
        client.establishSession();
        assertEquals(256, client.setCertificates(serverCert, serverCert, serverKeys.getPrivate()).getStatus());
        assertEquals(256, client.clearCertificates().getStatus());
        assertEquals(256, client.preAuthorize(clientCert).getStatus());
        assertEquals(256, client.authorize(clientCert).getStatus());
        client.stopSession();
        plain.stopService();
    }

    @Test
    public void clientThatDoesNotTrustTheServerFails() throws Exception {
        // Trusting only its own certificate, the client must reject the server's and
        // establishSession must throw; stopSession still runs in finally.
        Adsap2Client client = client(clientCert);
        try {
            client.establishSession();
            fail();
        } catch (Exception expected) {
        } finally {
            client.stopSession();
        }
    }

    @Test
    public void poolKeepsAndDropsClients() throws Exception {
        // The key holds address, client key, client certificate and trusted server certificate;
        // borrowed clients come with a session already active.
        Adsap2Key key = new Adsap2Key("127.0.0.1", clientKeys.getPrivate(), clientCert, serverCert);
        Adsap2ConnectionPool pool = Adsap2ConnectionPool.getInstance();
        Adsap2Client first = (Adsap2Client) pool.borrowObject(key);
        assertTrue(first.isSessionActive());
        assertEquals(0, first.clearCertificates().getStatus());
        pool.returnObject(key, first);
        Adsap2Client again = (Adsap2Client) pool.borrowObject(key);
        // A returned client is kept and handed out again for the same key.
        assertSame(first, again);
        pool.returnObject(key, again);
        // Clearing by address drops the pooled client and ends its session, so the next borrow
        // builds a new one.
        Adsap2ConnectionPool.clearByAddress("127.0.0.1");
        Adsap2Client fresh = (Adsap2Client) pool.borrowObject(key);
        assertNotSame(first, fresh);
        assertFalse(first.isSessionActive());
        pool.returnObject(key, fresh);
    }

    @Test
    public void wireFormat() throws Exception {
        byte[] clear = Adsap2ClearCertificatesRequest.createClearCertificatesRequest().toByteArray();
        // A message starts with byte 1 and the text "ADSAP2", then a type byte, a four-byte
        // big-endian body length and the body, and ends with 0x0d; this request has an empty body.
        assertArrayEquals(new byte[] {1, 'A', 'D', 'S', 'A', 'P', '2', 2, 0, 0, 0, 0, 0x0d}, clear);
        byte[] reply = Adsap2StatusReply.createClearCertificatesReply(259).toByteArray();
        // The reply's type byte differs from the request's only by its high bit, and its six body
        // bytes carry status 259, which reading back must restore.
        assertArrayEquals(new byte[] {1, 'A', 'D', 'S', 'A', 'P', '2', (byte) 0x82, 0, 0, 0, 6, 1, 0, 2, 1, 3, (byte) 0xff, 0x0d}, reply);
        Adsap2Message read = Adsap2Message.readMessage(new DataInputStream(new ByteArrayInputStream(reply)));
        assertEquals(259, ((Adsap2StatusReply) read).getStatus());
        // Replaces the 'S' of the marker, so the text no longer reads "ADSAP2".
        reply[3] = 'X';
        // The length bytes 0xfffffffe read as the signed int -2; both inputs must fail with
        // ExceptionRequestFailed.
        byte[] negativeLength = {1, 'A', 'D', 'S', 'A', 'P', '2', 2, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xfe, 0x0d};
        for (byte[] bad : new byte[][] {reply, negativeLength}) {
            try {
                Adsap2Message.readMessage(new DataInputStream(new ByteArrayInputStream(bad)));
                fail();
            } catch (com.valtarex.lib.exceptions.ExceptionRequestFailed expected) {
            }
        }
    }
}
