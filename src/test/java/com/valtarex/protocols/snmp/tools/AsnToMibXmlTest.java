/*
 * Runs the AsnToMibXml converter through Run.in in a fresh temporary folder and checks the exit
 * code, the output and the generated files. Each result is loaded into the global MIB tree with
 * MibXmlLoader. The ASN.1 reference MIBs are read from target/net-snmp/package/lib/mibs, so that
 * folder must exist. The IF-MIB case also walks ifXTable on the shared snmpd and compares the
 * result with snmpwalk. The test-MIB case checks descriptions, a generated Java class, and the
 * types, access, constraints, INDEX references and enumerations of the nodes.
 */
package com.valtarex.protocols.snmp.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.valtarex.Run;
import com.valtarex.protocols.snmp.IntRangeMibConstraint;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.MibNode;
import com.valtarex.protocols.snmp.MibXmlLoader;
import com.valtarex.protocols.snmp.SnmpAgent;
import com.valtarex.protocols.snmp.SnmpMibAccess;
import com.valtarex.protocols.snmp.SnmpPeer;
import com.valtarex.protocols.snmp.StringLengthMibConstraint;

public class AsnToMibXmlTest {
    private static final String MIBS = new File("target/net-snmp/package/lib/mibs").getAbsolutePath();

    /**
     * Each call makes a new directory, so no conversion sees another's files.
     */
    private static File folder() throws Exception {
        return Files.createTempDirectory("mibxml").toFile();
    }

    @Test
    public void convertsIfMibWhoseAugmentingTableThenWalks() throws Exception {
        File out = folder();
        Run run = Run.in(out, AsnToMibXml.class, "-refpath", MIBS, "IF-MIB");
        // The run's output serves as the assertion message, so a failed conversion shows its log.
        assertEquals(run.output, 0, run.exitCode);
        File xml = new File(out, "IF-MIB.xml");
        // Without -descriptions, the XML carries no description elements.
        assertFalse(Files.readString(xml.toPath()).contains("<description>"));
        MibXmlLoader.loadMib(xml);
        MibXmlLoader.loadMib(xml);
        // ifXEntry AUGMENTS ifEntry: it takes ifEntry's index, once however often it is loaded
        assertEquals(List.of(MibNode.getRoot().findDescendent("ifIndex")),
                MibNode.getRoot().findDescendent("ifXEntry").getReferences());
        SnmpAgent.start();
        SnmpPeer peer = new SnmpPeer(InetAddress.getByName("127.0.0.1"));
        peer.setTimeout(1000);
        MibMap ifXTable = new SnmpMibAccess(peer).get(new HashSet<>(Set.of("ifXTable[]")));
        String[] walked = SnmpAgent.tool("snmpwalk", "-v1", "-c", "public", "1.3.6.1.2.1.31.1.1").split("\n");
        // Every ifXTable instance must come back, counted as snmpwalk lines. The first walked line
        // belongs to ifName.1 because ifName is the table's first column.
        assertEquals(walked.length, ifXTable.size());
        assertEquals(walked[0].replace("\"", ""), ifXTable.get("ifXTable.ifXEntry.ifName[1]"));
    }

    @Test
    public void testMibRoundTripsWithDescriptionsAndDocFile() throws Exception {
        File out = folder();
        // -doc names the Java class to generate; its package becomes folders under the output
        // directory, as the org/example/TestMib.java path below shows.
        Run run = Run.in(out, AsnToMibXml.class, "-descriptions", "-doc", "org.example.TestMib", "-refpath", MIBS,
                new File("src/test/resources/snmp/source/VALTAREX-TEST-MIB.mib").getAbsolutePath());
        assertEquals(run.output, 0, run.exitCode);
        File xml = new File(out, "VALTAREX-TEST-MIB.xml");
        assertTrue(Files.readString(xml.toPath()).contains("<description>The name of the test device.</description>"));
        String doc = Files.readString(new File(out, "org/example/TestMib.java").toPath());
        assertTrue(doc, doc.contains("package org.example;") && doc.contains("public class TestMib")
                && doc.contains("\"VALTAREX-TEST-MIB.xml\""));

        MibXmlLoader.loadMib(xml);
        MibNode name = MibNode.getRoot().findDescendent("testName");
        assertEquals("1.3.6.1.4.1.99998.1.1", name.getOid().getStringValue());
        // The bare numbers pin the type and status codes the converter writes for each kind of
        // definition, so changing that mapping breaks these assertions.
        assertEquals(7, name.getType());
        assertTrue(name.isReadable() && name.isWritable());
        // The test MIB's size limits 1..32 come through as a StringLengthMibConstraint, and
        // testLevel's range as an IntRangeMibConstraint.
        StringLengthMibConstraint size = (StringLengthMibConstraint) name.getConstraint();
        assertEquals(1, size.getMinLength());
        assertEquals(32, size.getMaxLength());
        MibNode level = MibNode.getRoot().findDescendent("testLevel");
        assertTrue(level.isReadable() && !level.isWritable());
        assertEquals(100, ((IntRangeMibConstraint) level.getConstraint()).getHigh());
        MibNode entry = MibNode.getRoot().findDescendent("testPortEntry");
        assertEquals(4, entry.getType());
        assertEquals(5, MibNode.getRoot().findDescendent("testPortTable").getType());
        // The entry's INDEX becomes its references, resolved to the very MibNode that a lookup by
        // name finds.
        assertSame(MibNode.getRoot().findDescendent("testPortIndex"), entry.getReferences().get(0));
        MibNode state = entry.findChild("testPortState");
        assertEquals(1, state.getType());
        // Enumeration labels map to their numbers as strings.
        assertEquals("2", state.getSymbols().get("disabled"));
        assertEquals(4, state.getStatus());
        assertTrue(state.isReadable() && state.isWritable());
    }

    @Test
    public void wrongCallsPrintTheUsage() throws Exception {
        // An unknown option and a call with no MIB file both exit with status 1; the unknown
        // option also prints the usage text.
        Run unknown = Run.in(folder(), AsnToMibXml.class, "-bogus", "x.mib");
        assertEquals(1, unknown.exitCode);
        assertTrue(unknown.output, unknown.output.contains("Unknown option.") && unknown.output.contains("Usage:"));
        Run none = Run.in(folder(), AsnToMibXml.class, "-descriptions");
        assertEquals(1, none.exitCode);
        assertTrue(none.output, none.output.contains("No MIB file given."));
    }
}
