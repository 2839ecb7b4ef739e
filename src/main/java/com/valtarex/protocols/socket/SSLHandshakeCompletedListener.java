/*
 * Records that a TLS handshake has finished so that another thread can poll isHandshakeCompleted.
 * The flag is read and written under the instance lock, so an update made on the handshake thread
 * is visible to the polling thread.
 */
package com.valtarex.protocols.socket;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

public class SSLHandshakeCompletedListener implements HandshakeCompletedListener
{
    /**
     * Starts false; handshakeCompleted only ever sets it to true, and only a direct call to
     * setHandshakeCompleted can set it back to false.
     */
    boolean completed = false;

    /**
     * @see javax.net.ssl.HandshakeCompletedListener#handshakeCompleted
     * (javax.net.ssl.HandshakeCompletedEvent)
     */
    public void handshakeCompleted (HandshakeCompletedEvent event)
    {
        setHandshakeCompleted(true);
    }

    synchronized void setHandshakeCompleted(boolean completed)
    {
        this.completed = completed;
    }

    public synchronized boolean isHandshakeCompleted()
    {
        return (completed);
    }

}
