/*
 * Builds and reads the ADSAP2 reply that carries one status for a set-certificates or a
 * clear-certificates request. Both public factories go through createStatusReply, which wraps the
 * status in a single short field. Only the command id differs between the two kinds, so getStatus
 * and isValid read the same field id in either reply.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import java.util.Vector;

/**
 * The reply of the ADSAP2 protocol to a set or clear certificates request: a status (field 1).
 */
public class Adsap2StatusReply extends Adsap2Message
{
    protected Adsap2StatusReply ( int commandId, Vector fields )
    {
        super ( commandId, fields );
    }

    public int getStatus ( ) throws ExceptionRequestFailed
    {
        return this.getFieldDataShort ( SET_CERTIFICATES_REPLY_FIELD_STATUS );
    }

    @Override
    public boolean isValid ( )
    {
        // A reply without the status field counts as invalid, whichever command id it carries.
        return this.isFieldAvailable ( SET_CERTIFICATES_REPLY_FIELD_STATUS );
    }

    public static Adsap2StatusReply createSetCertificatesReply ( int status ) throws ExceptionRequestFailed
    {
        return createStatusReply ( SET_CERTIFICATES_REPLY, status );
    }

    public static Adsap2StatusReply createClearCertificatesReply ( int status ) throws ExceptionRequestFailed
    {
        return createStatusReply ( CLEAR_CERTIFICATES_REPLY, status );
    }

    private static Adsap2StatusReply createStatusReply ( int commandId, int status ) throws ExceptionRequestFailed
    {
        Vector fields = new Vector ( );
        // The set-certificates status id is used for the clear reply as well, which keeps
        // getStatus working for both.
        fields.add ( MessageField.createMessageFieldShort ( SET_CERTIFICATES_REPLY_FIELD_STATUS, status ) );
        return new Adsap2StatusReply ( commandId, fields );
    }
}
