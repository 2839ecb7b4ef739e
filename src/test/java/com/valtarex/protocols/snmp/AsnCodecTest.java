/*
 * Tests the BER codec of the Asn types in three ways. It compares encodings byte for byte with
 * SNMP4J, decodes a nested message back, and reads its parts through tag-checked access. It also
 * converts Java values to Asn values and back, driven by a MIB node's type number and type symbol.
 * Last, it shows a var-bind list through the table model. Test nodes live under 1.3.6.1.4.1.99999
 * with a distinct last arc for each.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.snmp4j.asn1.BEROutputStream;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

import com.valtarex.lib.net.IpAddress;

public class AsnCodecTest {
    private static byte[] encode(AsnObject value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        value.encode(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    private static byte[] snmp4j(VariableBinding vb) throws Exception {
        // The buffer is sized exactly to getBERLength, so array() holds the encoding with no
        // trailing zeros.
        BEROutputStream out = new BEROutputStream(java.nio.ByteBuffer.allocate(vb.getBERLength()));
        vb.encodeBER(out);
        return out.getBuffer().array();
    }

    private static AsnSequence varbind(AsnObject value) {
        AsnSequence vb = new AsnSequence();
        // Every binding uses the sysDescr.0 OID, so only the value part differs between encodings.
        vb.add(new AsnObjectIdentifier(new int[] {1, 3, 6, 1, 2, 1, 1, 1, 0}));
        vb.add(value);
        return vb;
    }

    @Test
    public void berMatchesSnmp4jAndDecodesBack() throws Exception {
        // 300 bytes exceed 127, so the string needs BER's long length form, 0x82 0x01 0x2C.
        char[] text = new char[300];
        Arrays.fill(text, 'x');
        AsnSequence longString = varbind(new AsnOctetString(new String(text)));
        assertArrayEquals(snmp4j(new VariableBinding(new OID("1.3.6.1.2.1.1.1.0"), new OctetString(new String(text)))),
                encode(longString));
        // 0xFFFFFFFF is the largest unsigned 32-bit value, and BER adds a leading zero byte to
        // keep it positive, giving five content bytes.
        AsnSequence counter = varbind(new AsnCounter32(0xFFFFFFFFL));
        assertArrayEquals(snmp4j(new VariableBinding(new OID("1.3.6.1.2.1.1.1.0"), new Counter32(0xFFFFFFFFL))),
                encode(counter));

        AsnSequence message = new AsnSequence();
        message.add(new AsnInteger32(-5));
        message.add(longString);
        message.add(varbind(new AsnIpAddress(new byte[] {10, 1, 2, 3})));
        message.add(varbind(new AsnTimeTicks(12345L)));
        message.add(varbind(new AsnNull()));
        // 0xA2 is a constructed context tag; it is matched below as decimal 162.
        AsnSequence pdu = new AsnSequence(0xA2);
        pdu.add(counter);
        message.add(pdu);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(encode(message)));
        AsnSequence decoded = (AsnSequence) AsnObject.decode(in);
        // The second argument is the expected tag: 2 INTEGER, 0x30 SEQUENCE, 4 OCTET STRING, 0x40
        // IpAddress, 0x43 TimeTicks, 5 NULL and 0x41 Counter32.
        assertEquals(-5, ((AsnInteger32) decoded.asnobjectAt(0, 2)).getIntegerValue());
        assertEquals(new String(text), ((AsnSequence) decoded.asnobjectAt(1, 0x30)).asnobjectAt(1, 4).getStringValue());
        assertEquals("10.1.2.3", ((AsnSequence) decoded.asnobjectAt(2, 0x30)).asnobjectAt(1, 0x40).getStringValue());
        assertTrue(((AsnSequence) decoded.asnobjectAt(3, 0x30)).asnobjectAt(1, 0x43) instanceof AsnTimeTicks);
        assertTrue(((AsnSequence) decoded.asnobjectAt(4, 0x30)).asnobjectAt(1, 5) instanceof AsnNull);
        AsnSequence decodedPdu = (AsnSequence) decoded.asnobjectAt(5, 162);
        assertEquals(0xFFFFFFFFL, ((AsnCounter32) ((AsnSequence) decodedPdu.asnobjectAt(0, 0x30)).asnobjectAt(1, 0x41)).getUnsignedValue());
        // a first sub-identifier pair that takes two bytes (2 * 40 + 999)
        byte[] wide = encode(new AsnObjectIdentifier(new int[] {2, 999, 3}));
        // 2 * 40 + 999 = 1079 is written as two base-128 bytes, 0x88 0x37, and decoding must split
        // it back into 2 and 999.
        assertEquals("2.999.3", AsnObject.decode(new DataInputStream(new ByteArrayInputStream(wide))).getStringValue());
        try {
            // Index 0 holds an INTEGER, so asking for tag 4 must throw instead of returning it.
            decoded.asnobjectAt(0, 4);
            throw new AssertionError("wrong tag accepted");
        } catch (ExceptionSnmpInvalidMessage expected) {
        }
    }

    private static MibNode node(int arc, int type, String typeSymbol) {
        MibNode node = MibNode.getNode(new AsnObjectIdentifier(new int[] {1, 3, 6, 1, 4, 1, 99999, arc}));
        node.setType(type);
        node.setTypeSymbol(typeSymbol);
        return node;
    }

    @Test
    public void javaValuesToAsnAndBackByNodeType() throws Exception {
        MibNode status = node(1, 1, null);
        // addValue maps a label to its number, so "down" becomes integer 2 and the label comes
        // back on the reverse conversion.
        status.addValue("up", "1");
        status.addValue("down", "2");
        AsnObject down = AsnMibConversionHelper.convertFromJavaToAsn("down", status);
        assertEquals(2, ((AsnInteger32) down).getIntegerValue());
        assertEquals("down", AsnMibConversionHelper.convertFromAsnToJava(down, status));

        MibNode counter = node(2, 1, "Counter32");
        AsnObject c = AsnMibConversionHelper.convertFromJavaToAsn(7L, counter);
        // With the same type number as the enumerated node, the "Counter32" symbol selects tag
        // 0x41, and "Gauge32" selects 0x42 for a value that fits only unsigned 32 bits.
        assertEquals(0x41, c.getAsnType());
        assertEquals(7L, AsnMibConversionHelper.convertFromAsnToJava(c, counter));
        assertEquals(0x42, AsnMibConversionHelper.convertFromJavaToAsn(4000000000L, node(9, 1, "Gauge32")).getAsnType());
        // A TimeTicks value comes back as a long even when the node has no type symbol.
        assertEquals(12345L, AsnMibConversionHelper.convertFromAsnToJava(new AsnTimeTicks(12345L), node(3, 1, null)));

        MibNode display = node(4, 7, "DisplayString");
        AsnObject s = AsnMibConversionHelper.convertFromJavaToAsn("router one", display);
        assertArrayEquals("router one".getBytes(), ((AsnOctetString) s).getOctetStringValue());
        assertEquals("router one", AsnMibConversionHelper.convertFromAsnToJava(s, display));
        MibNode utf8 = node(5, 6, "SnmpAdminString");
        AsnObject u = AsnMibConversionHelper.convertFromJavaToAsn("Grüße", utf8);
        // Non-ASCII letters must survive the conversion both ways.
        assertEquals("Grüße", AsnMibConversionHelper.convertFromAsnToJava(u, utf8));

        MibNode ip = node(6, 8, "IpAddress");
        AsnObject a = AsnMibConversionHelper.convertFromJavaToAsn("192.168.7.9", ip);
        assertEquals(0x40, a.getAsnType());
        assertEquals("192.168.7.9", AsnMibConversionHelper.convertFromAsnToJava(a, ip).toString());
        // Given no node, the conversion still yields an IpAddress object, whose toString above
        // gives the dotted form.
        assertTrue(AsnMibConversionHelper.convertFromAsnToJava(a, null) instanceof IpAddress);

        AsnObjectIdentifier oid = new AsnObjectIdentifier(new int[] {1, 3, 6, 1, 6, 3, 1});
        // An OID value converts to its dotted string.
        assertEquals("1.3.6.1.6.3.1", AsnMibConversionHelper.convertFromAsnToJava(oid, node(7, 255, null)));
        MibNode octets = node(8, 3, null);
        // For this node type, raw bytes go in and the same bytes come back.
        assertArrayEquals(new byte[] {1, 2}, (byte[]) AsnMibConversionHelper.convertFromAsnToJava(
                AsnMibConversionHelper.convertFromJavaToAsn(new byte[] {1, 2}, octets), octets));
    }

    @Test
    public void tableModelShowsNameSyntaxAndValue() throws Exception {
        // Loads the MIB so that the name column can resolve sysDescr.
        MibXmlLoader.loadMib(new java.io.File("src/test/resources/snmp/mibs"));
        VarBindList list = new VarBindList();
        VarBind descr = new VarBind(new AsnObjectIdentifier(new int[] {1, 3, 6, 1, 2, 1, 1, 1, 0}), new AsnOctetString("box"));
        descr.setName("1.3.6.1.2.1.1.1.0");
        list.addVarBind(descr);
        list.addVarBind(new VarBind(new AsnObjectIdentifier(new int[] {1, 3, 6, 1, 2, 1, 1, 7, 0}), new AsnInteger32(72)));
        AstractTableModelVarBinds model = new AstractTableModelVarBinds();
        model.setVarBindList(list);
        assertEquals(2, model.getRowCount());
        assertEquals(3, model.getColumnCount());
        // This row's VarBind had setName called, and the name column shows it as sysDescr with the
        // instance in brackets.
        assertEquals("sysDescr[0]", model.getValueAt(0, 0));
        assertEquals("Syntax", model.getColumnName(1));
        // The syntax column shows the value's tag in decimal: OCTET STRING is 4.
        assertEquals("4", model.getValueAt(0, 1));
        assertEquals("box", model.getValueAt(0, 2));
        // This row had no setName call and shows its dotted OID.
        assertEquals("1.3.6.1.2.1.1.7.0", model.getValueAt(1, 0));
        assertEquals("72", model.getValueAt(1, 2));
    }
}
