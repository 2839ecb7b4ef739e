/*
 * Loads the MIB definitions from the XML files under the test resources once, then checks the tree
 * they produce. The checks cover lookup by name and by OID, dotted full names, type, access,
 * status, description, units and constraints, table and entry nodes with their index references,
 * and enumeration symbols.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class MibXmlLoaderTest {
    @BeforeClass
    public static void load() throws Exception {
        MibXmlLoader.loadMib(new File("src/test/resources/snmp/mibs"));
    }

    @Test
    public void buildsTheTreeFromTheXmlDialect() {
        MibNode root = MibNode.getRoot();
        MibNode sysDescr = root.findDescendent("sysDescr");
        assertEquals("1.3.6.1.2.1.1.1", sysDescr.getOid().getStringValue());
        // The full name is cut at "mib-2" so that the check does not depend on the names above it
        // in the tree.
        assertEquals("mib-2.system.sysDescr", sysDescr.getFullName().substring(sysDescr.getFullName().indexOf("mib-2")));
        assertEquals(7, sysDescr.getType());
        assertTrue(sysDescr.isReadable());
        assertFalse(sysDescr.isWritable());
        assertEquals(3, sysDescr.getStatus());
        assertEquals("A textual description of the entity.", sysDescr.getDescription());
        assertTrue(sysDescr.getConstraint() instanceof StringLengthMibConstraint);
        assertEquals("SNMPv2-MIB", sysDescr.getModuleName());

        // findDescendent also takes a dotted path of names.
        MibNode contact = root.findDescendent("system.sysContact");
        assertTrue(contact.isReadable() && contact.isWritable());
        assertEquals("hundredths of a second", root.findDescendent("sysUpTime").getUnits());
        assertTrue(root.findDescendent("sysServices").getConstraint() instanceof IntRangeMibConstraint);
        assertEquals(255, root.findDescendent("sysObjectID").getType());

        MibNode ifEntry = root.findDescendent("ifEntry");
        assertEquals(4, ifEntry.getType());
        assertEquals(5, root.findDescendent("ifTable").getType());
        // The entry's first reference is the very same node object as ifIndex.
        assertSame(root.findDescendent("ifIndex"), ifEntry.getReferences().get(0));
        MibNode admin = ifEntry.findChild("ifAdminStatus");
        // Enumeration symbols map each label to its number as a string.
        assertEquals("2", admin.getSymbols().get("down"));
        assertEquals(9, root.findDescendent("ifPhysAddress").getType());
        assertEquals(4, root.findDescendent("ifInOctets").getStatus());
        // findChild also takes a dotted numeric OID and returns the same node found by name.
        assertSame(admin, root.findChild("1.3.6.1.2.1.2.2.1.7"));
        // An unknown name gives null rather than an exception.
        assertNull(root.findDescendent("noSuchObject"));
    }
}
