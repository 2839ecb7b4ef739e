/*
 * Tests a TCP relay that listens on a port of its own and forwards each client's bytes to a fixed
 * target and back, with a loopback echo server as the target. relay() sends a short text and then
 * 3000 bytes, and checks that both come back unchanged. It then checks one of two endings: the
 * echo side closing reaches the client as end of stream, or the client closing ends every relay
 * and echo thread. Another test points the relay at a bound port that does not listen and checks
 * that the relay can still be stopped.
 */
package com.valtarex.protocols.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class IPv6ProxyServerTest {
    /** Echoes what one client sends, then closes when it has echoed {@code total} bytes. */
    private static ServerSocket echoServer(String host, int total) throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(host));
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                byte[] buf = new byte[256];
                int done = 0;
                // With total set to Integer.MAX_VALUE the loop ends only at the client's end of
                // stream; with the exact count it closes the socket itself once every byte is
                // echoed.
                while (done < total) {
                    int n = in.read(buf);
                    if (n < 0) break;
                    out.write(buf, 0, n);
                    done += n;
                }
            } catch (Exception e) {
                // the test sees the failure
            }
        }, "echo");
        // Daemon, so an accept or read that never returns does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        return server;
    }

    /** The relay threads and echo servers still running. */
    private static long liveThreads() {
        // Relay threads are matched by type and echo threads by the "echo" name set in echoServer,
        // so 0 means all of them have ended.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive()
                && (t instanceof InboundReader || t instanceof OutboundWriter || t.getName().equals("echo"))).count();
    }

    private static void relay(String target, boolean portAfterBind, boolean clientCloses) throws Exception {
        byte[] first = "hello through the proxy".getBytes();
        byte[] second = new byte[3000];
        for (int i = 0; i < second.length; i++) second[i] = (byte) i;
        // When the client closes, the echo server must not stop on its own, so it gets an
        // unreachable count; otherwise it stops after 23 + 3000 = 3023 bytes.
        ServerSocket echo = echoServer(target, clientCloses ? Integer.MAX_VALUE : first.length + second.length);
        IPv6ProxyServer proxy = new IPv6ProxyServer(target, echo.getLocalPort(), 5000);
        // With portAfterBind the relay gets time to bind before getPort is asked; otherwise
        // getPort is called right after construction, so both orders are covered.
        if (portAfterBind) Thread.sleep(300);
        int port = proxy.getPort();
        assertTrue(port > echo.getLocalPort());
        try (Socket client = new Socket("127.0.0.1", port)) {
            client.setSoTimeout(5000);
            DataInputStream in = new DataInputStream(client.getInputStream());
            client.getOutputStream().write(first);
            byte[] got = new byte[first.length];
            // readFully waits for every byte even when the relay delivers them in pieces, and the
            // 5000 ms timeout turns a hang into a failure.
            in.readFully(got);
            assertArrayEquals(first, got);
            client.getOutputStream().write(second);
            got = new byte[second.length];
            in.readFully(got);
            assertArrayEquals(second, got);
            if (clientCloses) {
                client.close();
                // the target sees the client's EOF, and both relay threads end
                for (int i = 0; i < 50 && liveThreads() > 0; i++) Thread.sleep(100);
                assertEquals(0, liveThreads());
            } else {
                // The echo server closed after its 3023 bytes, so -1 here shows that the target's
                // close was passed on to the client.
                assertEquals(-1, in.read());
            }
        } finally {
            // Stopping in finally releases the relay and echo ports even after a failed assertion.
            proxy.stop();
            echo.close();
        }
        assertFalse(proxy.isRunning());
    }

    @Test
    public void stopsAfterTheTargetRefused() throws Exception {
        // a bound port that does not listen: the proxy takes another, and the target refuses
        Socket bound = new Socket();
        // Binding without listening holds a port on which connections are refused.
        bound.bind(new java.net.InetSocketAddress("127.0.0.1", 0));
        IPv6ProxyServer proxy = new IPv6ProxyServer("127.0.0.1", bound.getLocalPort(), 5000);
        // The existing socket in the resource list is closed along with the client at the end of
        // the block.
        try (bound; Socket client = new Socket("127.0.0.1", proxy.getPort())) {
            // Waits about 5 seconds at most for proxy.client to be set and its thread to end, so
            // stop() is called after the refused connection has been handled.
            for (int i = 0; i < 50 && (proxy.client == null || proxy.client.isAlive()); i++) Thread.sleep(100);
            proxy.stop();
        }
        assertFalse(proxy.isRunning());
    }

    @Test
    public void relaysBothWaysToAnIpv4Target() throws Exception {
        relay("127.0.0.1", true, false);
    }

    @Test
    public void relaysAnIpv4ClientToAnIpv6Target() throws Exception {
        relay("::1", false, true);
    }
}
