/*
 * Tests the socket helpers on loopback. IPv6Socket must connect to IPv4 and IPv6 literals and
 * choose a source address. SSLHelper must time out against a server that accepts TCP but never
 * speaks TLS. Listeners bind port 0 so the system picks a free port, and try-with-resources closes
 * every socket even when an assertion fails.
 */
package com.valtarex.protocols.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.security.PKIHelper;

public class SocketTest {
    @Test
    public void ipv6SocketConnectsOverIpv4AndIpv6() throws Exception {
        for (String host : new String[] {"127.0.0.1", "::1"}) {
            // A backlog of 1 is enough: the kernel queues the single client connection before
            // accept runs on this same thread.
            try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName(host));
                 IPv6Socket socket = new IPv6Socket(InetAddress.getByName(host), listener.getLocalPort(), 2000);
                 Socket accepted = listener.accept()) {
                assertTrue(host, socket.isConnected());
                socket.getOutputStream().write(42);
                assertEquals(42, accepted.getInputStream().read());
            }
        }
    }

    @Test
    public void ipv6SocketChoosesASourceOnAnInterfaceWithoutHardwareAddress() throws Exception {
        // loopback has no hardware address; give it a unique local address for the source choice to consider
        assertEquals(0, new ProcessBuilder("ip", "-6", "addr", "replace", "fd01::1/128", "dev", "lo").inheritIO().start().waitFor());
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("fd01::1"));
             IPv6Socket socket = new IPv6Socket(InetAddress.getByName("fd01::1"), listener.getLocalPort(), 2000);
             Socket accepted = listener.accept()) {
            assertTrue(socket.isConnected());
        } finally {
            // Removed in finally so that a failing test does not leave the address on lo.
            new ProcessBuilder("ip", "-6", "addr", "del", "fd01::1/128", "dev", "lo").inheritIO().start().waitFor();
        }
    }

    @Test
    public void sslSocketToASilentPeerTimesOut() throws Exception {
        KeyPair keys = PKIHelper.getKeyPair();
        X509Certificate cert = PKIHelper.generateCertificate("CN=peer", keys);
        X509Certificate[] chain = {cert};
        SSLSocketFactory factory = SSLHelper.getSSLSocketFactory(keys.getPrivate(), chain, chain);
        // The silent server never accepts or answers, but the kernel still completes the TCP
        // connection through the backlog, so only the TLS handshake can hang. The 500 ms timeout
        // must end it well within 3 s, by either exception type.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            long start = System.currentTimeMillis();
            try {
                SSLHelper.createSSLSocket(null, "127.0.0.1", silent.getLocalPort(), 500, null, factory);
                fail();
            } catch (java.io.IOException | ExceptionRequestFailed expected) {
                assertTrue(System.currentTimeMillis() - start < 3000);
            }
        }
    }
}
