/*
 * Runs SNMPv3Provider against a local agent that SnmpAgent starts once for the class. The tests
 * cover v1 and v2c community get, get-next and set, USM users at each security level, wrong
 * credentials, and the transport thread that disconnect must end. Expected values are read through
 * SnmpAgent.snmpget, so the sysLocation text is not fixed in the tests. Each request goes through
 * send(), which makes a new provider and disconnects it afterwards.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

public class SNMPv3ProviderTest {
    private static final String LOCATION = "1.3.6.1.2.1.1.6.0";

    @BeforeClass
    public static void agent() throws Exception {
        SnmpAgent.start();
    }

    private static ArrayList<String> oids(String... oids) {
        // Returns a mutable ArrayList copy of the given OIDs.
        return new ArrayList<>(List.of(oids));
    }

    /** The value of the first binding of the response, or null when no proper response came. */
    private static String value(ResponseEvent event) {
        PDU response = event.getResponse();
        // A timeout (no response), another PDU type or any error status all count as no value.
        if (response == null || response.getType() != PDU.RESPONSE || response.getErrorStatus() != 0) return null;
        return response.get(0).getVariable().toString();
    }

    private static String send(SNMPv3TargetAddress target) throws Exception {
        SNMPv3Provider provider = new SNMPv3Provider();
        try {
            // These requests pass null bindings and give their OIDs in the target; the set test
            // passes its bindings with an empty OID list.
            return value(provider.sentEvent(target, null));
        } finally {
            // Disconnecting in finally ends the transport even when the request throws.
            provider.disconnect();
        }
    }

    @Test
    public void communityVersionsGetGetNextAndSet() throws Exception {
        // snmpget prints the string in quotes, which are stripped for comparison.
        String location = SnmpAgent.snmpget("-v1", "-c", "public", LOCATION).replace("\"", "");
        // Version "1" with port "161" and community "public"; the next line asks for version "2c"
        // through the shorter constructor.
        assertEquals(location, send(new SNMPv3TargetAddress("udp", "127.0.0.1", "161", "1", oids(LOCATION), "public")));
        assertEquals(location, send(new SNMPv3TargetAddress("udp", "127.0.0.1", "2c", oids(LOCATION))));
        SNMPv3TargetAddress next = new SNMPv3TargetAddress("127.0.0.1", oids("1.3.6.1.2.1.1.6"));
        // Get-next on the prefix 1.3.6.1.2.1.1.6 returns its first instance, .0, so the value
        // equals the location.
        next.setPduType(PDU.GETNEXT);
        assertEquals(location, send(next));

        // The set uses the "private" community, and its result is checked through a separate v2c
        // get, quoted as printed.
        SNMPv3TargetAddress set = new SNMPv3TargetAddress("udp", "127.0.0.1", "161", "2c", oids(), "private");
        set.setPduType(PDU.SET);
        List<VariableBinding> bindings = List.of(new VariableBinding(new OID("1.3.6.1.2.1.1.5.0"), new OctetString("box-7")));
        SNMPv3Provider provider = new SNMPv3Provider();
        assertEquals("box-7", value(provider.sentEvent(set, bindings)));
        provider.disconnect();
        assertEquals("\"box-7\"", SnmpAgent.snmpget("-v2c", "-c", "public", "1.3.6.1.2.1.1.5.0"));
    }

    private static SNMPv3SecureTargetAddress user(int level, String user, String auth, String priv, String authPassword) {
        // The same string is passed for both user arguments, and the privacy password is the same
        // for every user.
        return new SNMPv3SecureTargetAddress("127.0.0.1", oids(LOCATION), PDU.GET, level, user, user,
                authPassword, "privpass123", auth, priv);
    }

    @Test
    public void usmUsersAtEachSecurityLevel() throws Exception {
        String location = SnmpAgent.snmpget("-v1", "-c", "public", LOCATION).replace("\"", "");
        assertEquals(location, send(user(SecurityLevel.AUTH_PRIV, "v3sha", "SHA", "AES128", "authpass123")));
        assertEquals(location, send(user(SecurityLevel.AUTH_PRIV, "v3md5", "MD5", "DES", "authpass123")));
        assertEquals(location, send(user(SecurityLevel.AUTH_NOPRIV, "v3auth", "SHA", null, "authpass123")));
        assertEquals(location, send(user(SecurityLevel.NOAUTH_NOPRIV, "v3none", null, null, null)));
        SNMPv3SecureTargetAddress byName = user(SecurityLevel.NOAUTH_NOPRIV, "v3sha", "SHA", "AES128", "authpass123");
        // Setting the level by its name overrides the NOAUTH_NOPRIV level passed to the
        // constructor.
        byName.setSecurityLevel("authPriv");
        assertEquals(location, send(byName));
    }

    @Test
    public void wrongCredentialsGiveNoValue() throws Exception {
        SNMPv3TargetAddress wrong = new SNMPv3TargetAddress("udp", "127.0.0.1", "161", "2c", oids(LOCATION), "nobody");
        // An unknown community gets no answer, so a short timeout keeps the test quick.
        wrong.setTimeoutMs(500);
        assertEquals(null, send(wrong));
        SNMPv3SecureTargetAddress target = user(SecurityLevel.AUTH_PRIV, "v3sha", "SHA", "AES128", "wrongpass99");
        target.setTimeoutMs(500);
        // With 0 retries, a wrong auth password fails after a single attempt.
        target.setRetries(0);
        assertEquals(null, send(target));
    }

    @Test
    public void disconnectClosesTheTransport() throws Exception {
        SNMPv3Provider provider = new SNMPv3Provider();
        SNMPv3TargetAddress target = new SNMPv3TargetAddress("127.0.0.1", oids(LOCATION));
        assertNotEquals(null, value(provider.sentEvent(target, null)));
        // a second request replaces the first transport
        assertNotEquals(null, value(provider.sentEvent(target, null)));
        // The pause gives the replaced transport's thread time to end before threads are counted.
        Thread.sleep(300);
        // Exactly one thread means the first transport was closed when the second request replaced
        // it.
        assertEquals(1, transportThreads());
        provider.disconnect();
        Thread.sleep(300);
        assertEquals(0, transportThreads());
        assertFalse(Thread.currentThread().isInterrupted());
    }

    private static long transportThreads() {
        // Counts transport threads by their name prefix.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("DefaultUDPTransportMapping")).count();
    }
}
