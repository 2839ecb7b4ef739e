/*
 * Integration tests against an in-process appliance stub on the ASMP port, which takes a password
 * login or a certificate-based TLS setup. They cover the session pools, SNMP get, get-next and set
 * carried over a session, name-based MIB access, and observer hints on broadcasts and dropped
 * connections. The static appliance, keys, certificates and the heard list are set up once in
 * startAppliance and shared by every test.
 */
package com.valtarex.protocols.asmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.valtarex.lib.security.PKIHelper;
import com.valtarex.lib.util.ObserverHint;
import com.valtarex.protocols.snmp.AsnInteger32;
import com.valtarex.protocols.snmp.AsnNull;
import com.valtarex.protocols.snmp.AsnObjectIdentifier;
import com.valtarex.protocols.snmp.AsnOctetString;
import com.valtarex.protocols.snmp.MibXmlLoader;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;
import com.valtarex.stubs.AsmpAppliance;

public class AsmpTest {
    static AsmpAppliance appliance;
    static KeyPair clientKeys, applianceKeys;
    static X509Certificate clientCert, applianceCert;
    /**
     * The observer may add hints on another thread while a test reads or clears the list, and
     * copy-on-write iteration tolerates that.
     */
    static final List<Object> heard = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startAppliance() throws Exception {
        // Each side gets a key pair and a certificate for it; the appliance is given the client
        // certificate, and the certificate key later names the appliance certificate.
        applianceKeys = PKIHelper.getKeyPairFor2048();
        applianceCert = PKIHelper.generateCertificate("CN=appliance", applianceKeys);
        clientKeys = PKIHelper.getKeyPairFor2048();
        clientCert = PKIHelper.generateCertificate("CN=manager", clientKeys);
        appliance = new AsmpAppliance(Asmp.ASMP_PORT, "admin", "secret", applianceKeys.getPrivate(),
                new X509Certificate[] {applianceCert}, new X509Certificate[] {clientCert});
        // The boolean marks writability: only sysName (1.3.6.1.2.1.1.5.0) is writable, which the
        // READONLY case in the set test relies on.
        appliance.setValue("1.3.6.1.2.1.1.1.0", new AsnOctetString("stand-in appliance"), false);
        appliance.setValue("1.3.6.1.2.1.1.5.0", new AsnOctetString("box"), true);
        appliance.setValue("1.3.6.1.2.1.1.7.0", new AsnInteger32(72), false);
        appliance.start();
        // The MIB is loaded so that AsmpMibAccess can resolve names such as sysDescr and sysName.
        MibXmlLoader.loadMib(new File("src/test/resources/snmp/mibs"));
        // Registered once for the whole class; each hint is recorded as passed to the observer.
        AsmpConnectionPool.addObserver((o, hint) -> heard.add(hint));
    }

    @AfterClass
    public static void stopAppliance() throws Exception {
        appliance.stop();
    }

    private static VarBind varbind(String oid) {
        // Splits the dotted OID into integer arcs; the value is AsnNull because a get only needs
        // the name.
        int[] arcs = java.util.Arrays.stream(oid.split("\\.")).mapToInt(Integer::parseInt).toArray();
        return new VarBind(new AsnObjectIdentifier(arcs), new AsnNull());
    }

    @Test
    public void anonymousPoolReusesItsSession() throws Exception {
        AnonymousAsmpConnectionPool pool = AnonymousAsmpConnectionPool.getInstance();
        ThreadAsmpSession session = (ThreadAsmpSession) pool.borrowObject("127.0.0.1");
        // Status 2 is the value that later checks use to tell a live session from one the
        // appliance dropped.
        assertEquals(2, session.getSessionStatus());
        pool.returnObject("127.0.0.1", session);
        // A returned session stays idle in the pool, so the next borrow for the same address gives
        // the same object.
        assertSame(session, pool.borrowObject("127.0.0.1"));
        pool.returnObject("127.0.0.1", session);
    }

    @Test
    public void snmpOverAsmpWithLoginAndKeepAlive() throws Exception {
        AsmpKey key = new AsmpKey("127.0.0.1", "admin", "secret");
        ThreadAsmpSession session = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(key);
        try {
            // The user name set after borrowing is what the appliance records as the SNMP user.
            session.setUsername("operator");
            AsmpSnmpResponse response = AsmpSnmpHelper.get(varbind("1.3.6.1.2.1.1.1.0"), session);
            assertEquals(0, response.getErrorStatus());
            assertEquals("stand-in appliance", response.getVarBindList().varbindAt(0).getStringValue());
            assertEquals("operator", appliance.lastSnmpUser);

            response = AsmpSnmpHelper.getNext(varbind("1.3.6.1.2.1.1.1.0"), session);
            // Only 1.0, 5.0 and 7.0 are stored, so the next OID after sysDescr is sysName.
            assertEquals("1.3.6.1.2.1.1.5.0", response.getVarBindList().varbindAt(0).getOidName().getStringValue());

            VarBindList two = new VarBindList();
            two.addVarBind(varbind("1.3.6.1.2.1.1.5.0"));
            two.addVarBind(varbind("1.3.6.1.2.1.1.99.0"));
            response = AsmpSnmpHelper.get(two, session);
            // The second binding is unknown, so the error index 2 counts from 1.
            assertEquals(AsmpErrorStatus.NOSUCHNAME, response.getErrorStatus());
            assertEquals(2, response.getErrorIndex());

            AsmpMibAccess access = new AsmpMibAccess(session);
            assertEquals("stand-in appliance", access.get("sysDescr"));
            // The set goes by MIB name and is checked directly in the appliance's store.
            access.set("sysName", "renamed");
            assertEquals("renamed", appliance.getValue("1.3.6.1.2.1.1.5.0").getStringValue());
            VarBindList writableAndReadOnly = new VarBindList();
            writableAndReadOnly.addVarBind(new VarBind(varbind("1.3.6.1.2.1.1.5.0").getOidName(), new AsnOctetString("partly")));
            writableAndReadOnly.addVarBind(new VarBind(varbind("1.3.6.1.2.1.1.1.0").getOidName(), new AsnOctetString("x")));
            response = AsmpSnmpHelper.set(writableAndReadOnly, session);
            // Index 2 points at sysDescr, which is read-only, and sysName keeps "renamed", so the
            // first binding was not applied.
            assertEquals(AsmpErrorStatus.READONLY, response.getErrorStatus());
            assertEquals(2, response.getErrorIndex());
            // a set is all or nothing
            assertEquals("renamed", appliance.getValue("1.3.6.1.2.1.1.5.0").getStringValue());
        } finally {
            AsmpConnectionPool.getInstance().returnObject(key, session);
        }
    }

    @Test
    public void certificateKeySetsUpTlsAndKeepsAlive() throws Exception {
        // Taking the count first means the wait below looks for a keep-alive after this session
        // was set up.
        int keepAlivesBefore = appliance.keepAlives.get();
        // The key carries the client's private key and certificate plus the appliance certificate
        // it expects.
        AsmpKey key = new AsmpKey("127.0.0.1", clientKeys.getPrivate(), clientCert, applianceCert);
        ThreadAsmpSession session = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(key);
        waitFor(() -> appliance.keepAlives.get() > keepAlivesBefore);
        assertTrue(session.isSslConnection() && session.isSessionSetupComplete());
        assertEquals("stand-in appliance", new AsmpMibAccess(session).get("sysDescr"));
        AsmpConnectionPool.getInstance().returnObject(key, session);
    }

    @Test
    public void broadcastsDropsAndClearByAddress() throws Exception {
        AsmpKey key = new AsmpKey("127.0.0.1", "admin", "secret");
        AsmpConnectionPool pool = AsmpConnectionPool.getInstance();
        try {
            // A wrong password must make the borrow fail with an IOException rather than give a
            // session.
            pool.borrowObject(new AsmpKey("127.0.0.1", "admin", "wrong"));
            fail();
        } catch (IOException expected) {
        }
        // the refused session has ended: the broadcast still reaches the live one
        ThreadAsmpSession session = (ThreadAsmpSession) pool.borrowObject(key);
        // Cleared so that only hints caused by this broadcast count.
        heard.clear();
        appliance.broadcast(AsmpMessageCode.CONNECTION_REBOOT);
        waitFor(() -> !heard.isEmpty());
        ObserverHint hint = (ObserverHint) heard.get(0);
        assertEquals(AsmpHint.BCAST_CONNECTION_TERMINATED, hint.getHint());
        // The hint object is the name of the broadcast message code.
        assertEquals("CONNECTION_REBOOT", hint.getHintObject());
        pool.returnObject(key, session);

        // After the broadcast the returned session is not handed out again; a new one is made.
        ThreadAsmpSession second = (ThreadAsmpSession) pool.borrowObject(key);
        assertNotSame(session, second);
        heard.clear();
        appliance.dropConnections();
        // dropConnections closes sessions from the appliance side: the status leaves 2 and a
        // CONNECTION_LOST hint is heard.
        waitFor(() -> second.getSessionStatus() != 2);
        waitFor(() -> heard.stream().anyMatch(h -> h instanceof ObserverHint
                && ((ObserverHint) h).getHint() == AsmpHint.BCAST_CONNECTION_LOST));
        pool.returnObject(key, second);

        ThreadAsmpSession third = (ThreadAsmpSession) pool.borrowObject(key);
        assertNotSame(second, third);
        assertEquals(2, third.getSessionStatus());
        pool.returnObject(key, third);
        // clearByAddress discards the pooled sessions for that address, so the next borrow is new
        // and the old session is no longer live.
        AsmpConnectionPool.clearByAddress("127.0.0.1");
        ThreadAsmpSession fourth = (ThreadAsmpSession) pool.borrowObject(key);
        assertNotSame(third, fourth);
        assertNotEquals(2, third.getSessionStatus());
        pool.returnObject(key, fourth);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Checks up to 100 times at 50 ms, about 5 seconds, then asserts once more so that a
        // timeout fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }
}
