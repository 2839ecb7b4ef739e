/*
 * Checks that httpPing answers true for a JDK HttpServer on a free loopback port that replies 200
 * to each request, and false once that server has stopped.
 */
package com.valtarex.protocols.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HttpHelperTest {
    @Test
    public void pingsAnHttpServerOnLoopback() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the headers with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String target = "127.0.0.1:" + server.getAddress().getPort();
        try {
            assertTrue(HttpHelper.httpPing(target));
        } finally {
            server.stop(0);
        }
        // After stop(0) nothing listens on that port any longer, so the same target must now fail.
        assertFalse(HttpHelper.httpPing(target));
    }
}
