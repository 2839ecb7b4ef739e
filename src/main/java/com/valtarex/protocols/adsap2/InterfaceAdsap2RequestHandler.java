/*
 * Defines a handler contract that extends InterfaceAdsap2: it supplies certificates for a client
 * id, turns a request message into a reply message or fails with one of two exceptions, and is
 * told when the server stops.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.cert.X509Certificate;

public interface InterfaceAdsap2RequestHandler extends InterfaceAdsap2 {
    public X509Certificate[] getCertificates(String clientId);

    public Adsap2Message handleRequest(String clientId, Adsap2Message m)
            throws ExceptionRequestFailed, ExceptionNotSupported;
    
    /**
     * Called when the server is stopped.
     */
    public void serverStopped();
}
// end of interface
