/*
 * Builds firmware images in memory and checks what FlashFileHeader and RPC1kHeader read from them.
 * flashFile writes a 1024-byte header with text fields and two big-endian ints at fixed offsets,
 * followed by a data part of id blocks; rpcHeaderLine builds a text line with a version and a
 * signature at fixed columns. The tests cover field parsing, skipping blocks of other ids,
 * rejecting corrupt flash files and the RPC1k signature check.
 */
package com.valtarex.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.StreamCorruptedException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import org.junit.Test;

public class FirmwareHeadersTest {
    /**
     * Copies the text as ISO-8859-1, one byte per character, so offsets count characters.
     */
    private static void put(byte[] b, int offset, String text) {
        byte[] t = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(t, 0, b, offset, t.length);
    }

    /**
     * Writes value most significant byte first: 1024 becomes 0, 0, 4, 0.
     */
    private static void putInt(byte[] b, int offset, int value) {
        for (int i = 0; i < 4; i++)
            b[offset + i] = (byte) (value >>> (24 - 8 * i));
    }

    /** An OEM block (id 1) and a family block (id 2). */
    private static final byte[] ID_BLOCKS = {0, 1, 0, 2, 0x12, 0x34, 0, 2, 0, 2, 0, 7};

    /** A 1024-byte header followed by the data part. */
    private static byte[] flashFile(String type, byte... data) {
        // Offsets 152 and 156 hold where the data part starts and how long it is; every other
        // header byte stays zero.
        byte[] file = new byte[1024 + data.length];
        put(file, 6, "24.12.2025");
        put(file, 16, "13:45:30");
        put(file, 56, type);
        put(file, 59, "DE");
        put(file, 61, "deu");
        put(file, 120, "V2.10.3");
        putInt(file, 152, 1024);
        putInt(file, 156, data.length);
        System.arraycopy(data, 0, file, 1024, data.length);
        return file;
    }

    @Test
    public void flashFileHeaderFields() throws Exception {
        FlashFileHeader header = new FlashFileHeader(new ByteArrayInputStream(flashFile("F", ID_BLOCKS)));
        assertEquals("V2.10.3", header.getVersion());
        assertEquals("DE", header.getCountry());
        assertEquals("deu", header.getLanguage());
        // Date and time come from offsets 6 and 16 and are compared as a Date in the default time
        // zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2025-12-24 13:45:30"), header.getCreateDateTime());
        assertEquals(0x1234, header.getProductOEMCode());
        assertEquals(7, header.getProductFamilyCode());
        // The type letter at offset 56 gives 1 for "F" and 2 for "L", per these assertions.
        assertEquals(1, header.getFlashFileType());
        // No signature is written, so the signature check fails.
        assertFalse(header.isDigitalSignatureOK());
        assertEquals(2, new FlashFileHeader(new ByteArrayInputStream(flashFile("L", ID_BLOCKS))).getFlashFileType());

        // a block of another id (3 data bytes) before the id blocks is skipped whole
        byte[] data = {0, 5, 0, 3, 9, 9, 9, 0, 1, 0, 2, 0x56, 0x78, 0, 2, 0, 2, 0, 8};
        // Each block is a two-byte id, a two-byte length and that many data bytes, so the block
        // with id 5 and length 3 is passed over before the id blocks.
        header = new FlashFileHeader(new ByteArrayInputStream(flashFile("F", data)));
        assertEquals(0x5678, header.getProductOEMCode());
        assertEquals(8, header.getProductFamilyCode());
    }

    @Test
    public void corruptFlashFilesAreRejected() throws Exception {
        for (byte[] file : new byte[][] {flashFile("X", ID_BLOCKS), flashFile(" ", ID_BLOCKS),
                java.util.Arrays.copyOf(flashFile("F", ID_BLOCKS), 1030)}) {
            try {
                new FlashFileHeader(new ByteArrayInputStream(file));
                fail();
            } catch (StreamCorruptedException expected) {
            }
        }
    }

    private static String rpcHeaderLine(String signature) {
        StringBuilder line = new StringBuilder();
        // Columns: 21 filler characters, the version from column 21, 13 spaces, the model name
        // followed by two NULs, then the signature.
        line.append("x".repeat(21)).append("1.2.345").append(" ".repeat(13)).append("Router 9000\0\0").append(signature);
        return line.toString();
    }

    @Test
    public void rpc1kHeaderAfterTheChangeLogMarker() {
        String text = "RPC1k firmware\nChangeLog 2025\n----\n" + rpcHeaderLine("VALTAREX-RPC1K") + "\n";
        RPC1kHeader header = new RPC1kHeader(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals("1.2.345", header.getVersion());
        assertTrue(header.isSignatureOK());
        assertEquals(1000, header.getProductFamilyCode());
        assertEquals("US", header.getCountry());

        // A signature text other than the expected one gives the message checked below.
        text = "ChangeLog\n----\n" + rpcHeaderLine("FORGED") + "\n";
        header = new RPC1kHeader(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));
        assertFalse(header.isSignatureOK());
        assertEquals("The header signature is not valid", header.getSignatureMsg());
        // Without the ChangeLog line and the dashes under it the header line is not parsed, so the
        // version stays "0.0.0" and the signature fails.
        header = new RPC1kHeader(new ByteArrayInputStream(rpcHeaderLine("VALTAREX-RPC1K").getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals("0.0.0", header.getVersion());
        assertFalse(header.isSignatureOK());
    }
}
