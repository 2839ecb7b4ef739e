/*
 * Holds a proxy session's id, target host and port, and an expiry fixed when the session is
 * created. Construction goes through the package-visible constructor that takes a ProxyServer$1
 * tag and delegates to the private one. hostOf() and portOf() give classes in the same package
 * direct access to the host and port fields.
 */
package com.valtarex.protocols.app;

public class ProxyServer$Session
{
    private long id;
    private String host;
    private int port;
    private long expiry;
    final ProxyServer server;
    
    private ProxyServer$Session(final ProxyServer server, final long id, final String host, final int port) {
        // sessions expire one hour after creation
        this.expiry = System.currentTimeMillis() + 3600000L;
        this.id = id;
        this.host = host;
        this.port = port;
        this.server = server;
    }
    
    public long getId() {
        return this.id;
    }
    
    public int getPort() {
        return this.port;
    }
    
    public String getHost() {
        return this.host;
    }
    
    /**
     * True once the current time is past expiry; a time exactly equal to expiry still counts as
     * live.
     */
    public boolean isExpired() {
        return this.expiry < System.currentTimeMillis();
    }
    
    ProxyServer$Session(final ProxyServer server, final long id, final String host, final int port, final ProxyServer$1 accessTag) {
        this(server, id, host, port);
    }
    
    static String hostOf(final ProxyServer$Session session) {
        return session.host;
    }
    
    static int portOf(final ProxyServer$Session session) {
        return session.port;
    }
}
