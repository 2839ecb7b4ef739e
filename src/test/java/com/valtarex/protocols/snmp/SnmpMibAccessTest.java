/*
 * Integration tests for SnmpMibAccess and ThreadSnmpService against the shared local snmpd, with
 * the test MIB XML loaded once so that names such as sysDescr resolve to OIDs. Expected values
 * either come from the Net-SNMP tools or are constants ("Test lab", 72) that must match the
 * agent's config file. The tools' -Oqv output keeps quotes around strings, hence the replace
 * calls. One test overrides getNext to act as an agent that takes a single binding per request.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class SnmpMibAccessTest {
    /**
     * The 1000 ms timeout here is the bound the ifTable timing assertion measures against.
     */
    private static SnmpPeer peer(String community) throws Exception {
        SnmpPeer peer = new SnmpPeer(InetAddress.getByName("127.0.0.1"));
        peer.setCommunity(community);
        peer.setTimeout(1000);
        peer.setRetryCount(1);
        return peer;
    }

    @BeforeClass
    public static void agentAndMib() throws Exception {
        SnmpAgent.start();
        MibXmlLoader.loadMib(new File("src/test/resources/snmp/mibs"));
    }

    @Test
    public void getByMibNameAndSet() throws Exception {
        SnmpMibAccess access = new SnmpMibAccess(peer("public"));
        assertEquals(SnmpAgent.snmpget("-v1", "-c", "public", "1.3.6.1.2.1.1.1.0").replace("\"", ""), access.get("sysDescr"));
        // A scalar name with an explicit [0] instance resolves like the bare name, and the INTEGER
        // value comes back as an Integer.
        assertEquals(72, access.get("sysServices[0]"));

        Set<String> names = new HashSet<>();
        names.add("sysLocation");
        names.add("system.sysServices");
        // Result keys follow the requested name with the instance added: system.sysServices comes
        // back under system.sysServices[0], while sysLocation is found under its bare name.
        Map<?, ?> values = access.get(names);
        assertEquals("Test lab", values.get("sysLocation"));
        assertEquals(72, values.get("system.sysServices[0]"));

        // Reads use community public and sets use the separate write community private. The new
        // value is then checked through a reader and through snmpget, whose quoted output shows it
        // was stored as a string.
        SnmpPeer writer = peer("public");
        writer.setWriteCommunity("private");
        new SnmpMibAccess(writer).set("sysContact", "ops@example.com");
        assertEquals("ops@example.com", access.get("sysContact"));
        assertEquals("\"ops@example.com\"", SnmpAgent.snmpget("-v1", "-c", "public", "1.3.6.1.2.1.1.4.0"));
    }

    @Test
    public void tooBigSplitsTheWildcards() throws Exception {
        // an agent that answers at most one variable binding at a time
        SnmpMibAccess access = new SnmpMibAccess(peer("public")) {
            protected SnmpResponse getNext(VarBindList varbinds) {
                // Any get-next with more than one binding is answered locally with error status 1
                // (tooBig) at index 0, so the two wildcards must be split into single-binding
                // requests for the walk to finish.
                return varbinds.size() > 1 ? new SnmpResponse(varbinds, 1, 0) : super.getNext(varbinds);
            }
        };
        // A trailing [] asks for the whole subtree or table; keys carry the full path from that
        // name plus the instance suffix.
        MibMap values = access.get(new HashSet<>(Set.of("system[]", "ifTable[]")));
        assertEquals("Test lab", values.get("system.sysLocation[0]"));
        assertEquals("lo", values.get("ifTable.ifEntry.ifDescr[1]"));
    }

    @Test
    public void walksASubtreeAndATable() throws Exception {
        SnmpMibAccess access = new SnmpMibAccess(peer("public"));
        MibMap system = access.get(new HashSet<>(Set.of("system[]")));
        assertEquals("Test lab", system.get("system.sysLocation[0]"));
        assertEquals(72, system.get("system.sysServices[0]"));
        String orDescr1 = SnmpAgent.snmpget("-v1", "-c", "public", "1.3.6.1.2.1.1.9.1.3.1").replace("\"", "");
        assertEquals(orDescr1, system.get("system.sysORTable.sysOREntry.sysORDescr[1]"));
        String walked = SnmpAgent.tool("snmpwalk", "-v1", "-c", "public", "1.3.6.1.2.1.1");
        // Every OID under the system group must appear exactly once, counted as snmpwalk's output
        // lines, assuming one line per value.
        assertEquals(walked.split("\n").length, system.size());

        long start = System.currentTimeMillis();
        MibMap ifTable = access.get(new HashSet<>(Set.of("ifTable[]")));
        // a reply that comes before the request waits must not cost it its timeout (1 s)
        assertTrue(System.currentTimeMillis() - start < 1000);
        assertEquals("lo", ifTable.get("ifTable.ifEntry.ifDescr[1]"));
        // Enumerated INTEGERs come back as their MIB label ("up"), while ifIndex stays a number.
        assertEquals("up", ifTable.get("ifTable.ifEntry.ifAdminStatus[1]"));
        assertEquals(1, ifTable.get("ifTable.ifEntry.ifIndex[1]"));
    }

    @Test
    public void wrongCommunityTimesOut() throws Exception {
        try {
            // An SNMPv1 agent drops requests with an unknown community, so the failure shows up as
            // a client-side timeout: status 100, index 0, with no binding.
            new SnmpMibAccess(peer("wrong")).get("sysDescr");
            fail();
        } catch (SnmpOperationException e) {
            assertEquals(SnmpErrorStatus.TIMEOUT, e.getSnmpResponse().getErrorStatus());
            assertEquals("SNMP operation failed. Error status 100 at index 0, variable binding none at that index",
                    e.getMessage());
        }
    }

    @Test
    public void unknownNameIsRefused() throws Exception {
        try {
            new SnmpMibAccess(peer("public")).get("noSuchObject");
            fail();
        } catch (SnmpOperationException e) {
            // The unknown name's ExceptionUnknownMibName is wrapped as the cause of the operation
            // exception.
            assertTrue(e.getMessage(), e.getCause() instanceof ExceptionUnknownMibName);
        }
        // without a MIB node, the numbers follow the given OID
        AsnObjectIdentifier system = new AsnObjectIdentifier(new int[] {1, 3, 6, 1, 2, 1, 1});
        // With a null node, base 1.3.6.1.2.1.1 and suffix "4" give 1.3.6.1.2.1.1.4.0.
        assertEquals("1.3.6.1.2.1.1.4.0", MibOidBinding.getOid(new MibOidBinding(system, "4", null)).getStringValue());
    }

    @Test
    public void rawRequestThroughTheService() throws Exception {
        ThreadSnmpService.startup();
        VarBindList list = new VarBindList();
        list.addVarBind(new VarBind(new AsnObjectIdentifier(new int[] {1, 3, 6, 1, 2, 1, 1, 6, 0}), new AsnNull()));
        list.addVarBind(new VarBind(new AsnObjectIdentifier(new int[] {1, 3, 6, 1, 2, 1, 1, 7, 0}), new AsnNull()));
        // 0xA0 is the BER tag of an SNMP GetRequest-PDU.
        SnmpRequest request = new SnmpRequest(list, InetAddress.getByName("127.0.0.1"), "public", 0xA0, 2000, 1);
        assertTrue(ThreadSnmpService.getInstance().request(request));
        assertEquals(SnmpErrorStatus.NOERROR, request.getErrorStatus());
        assertEquals("Test lab", request.getVarBindList().varbindAt(0).getStringValue());
        // 0x02 is the BER INTEGER tag; getStringValue renders the integer as decimal text.
        assertEquals(0x02, request.getVarBindList().varbindAt(1).getSyntax());
        assertEquals("72", request.getVarBindList().varbindAt(1).getStringValue());

        VarBindList missing = new VarBindList();
        missing.addVarBind(new VarBind(new AsnObjectIdentifier(new int[] {1, 3, 6, 1, 2, 1, 1, 99, 0}), new AsnNull()));
        SnmpRequest bad = new SnmpRequest(missing, InetAddress.getByName("127.0.0.1"), "public", 0xA0, 2000, 1);
        ThreadSnmpService.getInstance().request(bad);
        // SNMP error indexes are 1-based, so 1 points at the only binding, the unknown OID.
        assertEquals(SnmpErrorStatus.NOSUCHNAME, bad.getErrorStatus());
        assertEquals(1, bad.getErrorIndex());

        // After shutdown and a 500 ms grace period, no request, receiver or dispatcher thread may
        // remain; restarting afterwards keeps the service available to tests that run later.
        ThreadSnmpService.shutdown();
        Thread.sleep(500);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertFalse(t.getName(), t instanceof SnmpRequestThread || t instanceof SnmpResponseReceiver
                    || t instanceof SnmpRequestDispatcher);
        }
        ThreadSnmpService.startup();
    }
}
