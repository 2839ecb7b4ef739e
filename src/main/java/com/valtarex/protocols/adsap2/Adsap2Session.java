package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.net.ssl.SSLSocket;

/**
 * One ADSAP2 connection over a TLS socket: the client side performs requests and
 * reads their replies, the server side reads requests and writes the handler's replies.
 */
class Adsap2Session
{
    private final SSLSocket socket;
    private DataInputStream input;
    private DataOutputStream output;

    Adsap2Session ( SSLSocket socket )
    {
        this.socket = socket;
    }

    /** Completes the TLS handshake and opens the message streams. */
    void startSession ( ) throws IOException
    {
        socket.startHandshake ( );
        input = new DataInputStream ( new BufferedInputStream ( socket.getInputStream ( ) ) );
        output = new DataOutputStream ( new BufferedOutputStream ( socket.getOutputStream ( ) ) );
    }

    /**
     * Sends a request and returns the server's reply.
     *
     * @throws IOException on a connection fault (the client then reconnects)
     * @throws ExceptionRequestFailed when the request or the reply is not valid
     */
    Adsap2Message performRequest ( Adsap2Message request ) throws IOException, ExceptionRequestFailed
    {
        if ( !request.isValid ( ) )
        {
            throw new ExceptionRequestFailed ( );
        }
        write ( request );
        Adsap2Message reply = Adsap2Message.readMessage ( input );
        if ( !request.isReplyValid ( reply ) )
        {
            throw new ExceptionRequestFailed ( );
        }
        return reply;
    }

    /** Reads one request, hands it to the handler with the peer's address, and writes the reply. */
    void processRequest ( InterfaceAdsap2RequestHandler handler )
            throws ExceptionRequestFailed, ExceptionNotSupported, IOException
    {
        Adsap2Message request = Adsap2Message.readMessage ( input );
        Adsap2Message reply = handler.handleRequest ( socket.getInetAddress ( ).getHostAddress ( ), request );
        if ( reply == null )
        {
            throw new ExceptionRequestFailed ( );
        }
        write ( reply );
    }

    private void write ( Adsap2Message message ) throws IOException
    {
        output.write ( message.toByteArray ( ) );
        output.flush ( );
    }
}
