/*
 * Tests two SocketAttachment objects that share a pair of buffers, so that what one channel reads
 * the other writes out. A selector loop on its own thread drives them. Each buffer is one
 * attachment's read target and the other's write source, and one lock guards the buffers and the
 * interest updates. The test checks relaying both ways, that bytes given to write() go out before
 * relayed ones, and a 60-byte message.
 */
package com.valtarex.protocols.app;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.junit.Test;

public class SocketAttachmentTest {
    private static String readText(Socket s, int length) throws Exception {
        byte[] b = new byte[length];
        new DataInputStream(s.getInputStream()).readFully(b);
        return new String(b);
    }

    @Test
    public void twoAttachmentsRelayBetweenTheirChannels() throws Exception {
        Selector selector = Selector.open();
        Object lock = new Object();
        try (ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
             Socket left = new Socket("127.0.0.1", ((InetSocketAddress) server.getLocalAddress()).getPort());
             SocketChannel leftPeer = server.accept();
             Socket right = new Socket("127.0.0.1", ((InetSocketAddress) server.getLocalAddress()).getPort());
             SocketChannel rightPeer = server.accept()) {
            left.setSoTimeout(5000);
            right.setSoTimeout(5000);
            // Flipping a fresh buffer sets its limit to 0, so it starts with nothing to write out.
            ByteBuffer leftToRight = ByteBuffer.allocate(64).flip();
            ByteBuffer rightToLeft = ByteBuffer.allocate(64).flip();
            // As the expected output shows, a fills leftToRight from the left peer and drains
            // rightToLeft to it, and b does the reverse.
            SocketAttachment a = new SocketAttachment(leftPeer, selector, lock, leftToRight, rightToLeft);
            SocketAttachment b = new SocketAttachment(rightPeer, selector, lock, rightToLeft, leftToRight);
            Thread loop = new Thread(() -> {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        // The 20 ms timeout lets the loop see the interrupt soon even when no
                        // channel is ready.
                        selector.select(20);
                        for (SelectionKey key : selector.selectedKeys())
                            ((SocketAttachment) key.attachment()).handle();
                        // The selected set is not cleared by the selector, so without this each
                        // key would be handled again on the next pass.
                        selector.selectedKeys().clear();
                        // After handling, one attachment may have filled the buffer the other
                        // writes from, so both update their interest on every pass, under the
                        // shared lock.
                        synchronized (lock) {
                            a.updateWriteInterest();
                            b.updateWriteInterest();
                            a.updateReadInterest();
                            b.updateReadInterest();
                        }
                    }
                } catch (Exception e) {
                    // the channels were closed
                }
            });
            loop.start();
            // "queued:" is queued before "pong" arrives, so the left side reads 7 + 4 = 11 bytes
            // in that order.
            a.write("queued:".getBytes());
            left.getOutputStream().write("ping from the left".getBytes());
            right.getOutputStream().write("pong".getBytes());
            assertEquals("ping from the left", readText(right, 18));
            assertEquals("queued:pong", readText(left, 11));
            right.getOutputStream().write("a longer reply than the buffer holds at once, sent in one go".getBytes());
            assertEquals("a longer reply than the buffer holds at once, sent in one go", readText(left, 60));
            // The interrupt ends the loop, and join waits at most 2 seconds before the attachments
            // are closed.
            loop.interrupt();
            loop.join(2000);
            a.close();
            b.close();
        }
    }
}
