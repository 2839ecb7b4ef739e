/*
 * Tests a framed packet that is read bit by bit from a non-blocking channel. A frame is built from
 * a command and numbered fields, written in two halves, and read until isComplete() holds. The
 * tests check the header bytes, the command and fields after a round trip, and the error code that
 * each kind of damaged frame yields. The offsets patched in the malformed cases follow the layout
 * of frame(): byte 0, a four-byte signature, the command at index 5, a four-byte body length at 6
 * to 9, then each field as an id byte, a two-byte length, its data and a 0xFF byte, and a final
 * trailer byte.
 */
package com.valtarex.protocols.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.junit.Test;

public class ProxyPacketTest {
    /** Writes the bytes to one end of a loopback channel pair (closing it when asked) and reads a packet from the other. */
    private static ProxyPacket transfer(byte[] bytes, boolean closeAfter) throws Exception {
        try (ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
             SocketChannel writer = SocketChannel.open(server.getLocalAddress());
             SocketChannel reader = server.accept()) {
            // Non-blocking, so each read takes only what has arrived and the packet has to keep
            // its partial state between calls.
            reader.configureBlocking(false);
            ProxyPacket packet = new ProxyPacket();
            int half = bytes.length / 2;
            writer.write(ByteBuffer.wrap(bytes, 0, half));
            // The pause lets the first half arrive, so the first read sees an incomplete frame.
            Thread.sleep(50);
            packet.read(reader);
            writer.write(ByteBuffer.wrap(bytes, half, bytes.length - half));
            // Closing makes the reader see end of stream; without it a cut frame would never
            // complete.
            if (closeAfter) writer.close();
            // Up to 100 reads 10 ms apart, about one second.
            for (int i = 0; i < 100 && !packet.isComplete(); i++) {
                packet.read(reader);
                Thread.sleep(10);
            }
            assertTrue(packet.isComplete());
            return packet;
        }
    }

    private static byte[] frame() {
        ProxyPacket packet = new ProxyPacket(7);
        packet.addField(1, "session-id".getBytes());
        packet.addField(2, new byte[] {0, (byte) 0xFF, 3});
        return packet.toByteArray();
    }

    @Test
    public void frameRoundTripsOverASocketChannel() throws Exception {
        byte[] bytes = frame();
        assertEquals(1, bytes[0]);
        assertEquals("VPXY", new String(bytes, 1, 4));
        ProxyPacket read = transfer(bytes, false);
        assertTrue(read.isValid());
        assertEquals(7, read.getCmd());
        assertArrayEquals("session-id".getBytes(), read.getField(1));
        assertArrayEquals(new byte[] {0, (byte) 0xFF, 3}, read.getField(2));
    }

    @Test
    public void malformedFramesGiveTheirErrorCodes() throws Exception {
        byte[] badSoh = frame();
        badSoh[0] = 2;
        assertEquals(ProxyPacket.ERROR_BAD_HEADER, transfer(badSoh, false).getErrorCode());
        byte[] badSignature = frame();
        badSignature[4] = 'Z';
        assertEquals(ProxyPacket.ERROR_BAD_HEADER, transfer(badSignature, false).getErrorCode());
        byte[] tooLong = frame();
        // Index 7 is the third byte of the big-endian body length, so adding 1 there adds 65536 to
        // the length.
        tooLong[7] = 1;
        assertEquals(ProxyPacket.ERROR_BODY_TOO_LONG, transfer(tooLong, false).getErrorCode());
        // Setting the top bit of the length must also be rejected as too long.
        tooLong[6] = (byte) 0x80;
        assertEquals(ProxyPacket.ERROR_BODY_TOO_LONG, transfer(tooLong, false).getErrorCode());
        byte[] fieldTooLong = frame();
        // Index 12 is the low byte of field 1's length, so 10 becomes 100, more than the body
        // holds.
        fieldTooLong[12] = 100;
        assertEquals(ProxyPacket.ERROR_FIELD_TOO_LONG, transfer(fieldTooLong, false).getErrorCode());
        // an empty field 1, then one byte before the trailer
        byte[] strayByte = {1, 'V', 'P', 'X', 'Y', 7, 0, 0, 0, 5, 1, 0, 0, (byte) 0xFF, 9, 13};
        assertEquals(ProxyPacket.ERROR_FIELD_TOO_LONG, transfer(strayByte, false).getErrorCode());
        byte[] notTerminated = frame();
        // Field 1 starts at index 10, and its 10 data bytes start at 13, so 13 + 10 is its 0xFF
        // terminator.
        notTerminated[13 + 10] = 0;
        assertEquals(ProxyPacket.ERROR_FIELD_NOT_TERMINATED, transfer(notTerminated, false).getErrorCode());
        byte[] badTrailer = frame();
        badTrailer[badTrailer.length - 1] = 0;
        assertEquals(ProxyPacket.ERROR_BAD_TRAILER, transfer(badTrailer, false).getErrorCode());
        // 12 bytes stop inside field 1's length, and with the writer closed the read ends with
        // ERROR_EOS.
        byte[] cut = java.util.Arrays.copyOf(frame(), 12);
        assertEquals(ProxyPacket.ERROR_EOS, transfer(cut, true).getErrorCode());
    }
}
