/*
 * Holds the fields of an authorize reply and reads them back by field id, with status as the only
 * field a reply needs to count as valid. One factory builds a status-only reply, used for
 * refusals, and the other a full reply with all six fields. Each getter uses the Adsap2Message
 * reader that matches the type its factory wrote, and all declare ExceptionRequestFailed.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import java.util.Vector;

/**
 * The reply of the ADSAP2 protocol to an authorize request: a status (field 1) and,
 * optionally, the preemption level (2), appliance role (3), appliance rights (4),
 * target rights (5) and authentication token (6).
 */
public class Adsap2AuthorizeReply extends Adsap2Message
{
    protected Adsap2AuthorizeReply ( Vector fields )
    {
        super ( AUTHORIZE_REPLY, fields );
    }

    public int getStatus ( ) throws ExceptionRequestFailed
    {
        // Written with createMessageFieldShort and read with getFieldDataShort, the same pairing
        // as the preemption level; the two must stay matched.
        return this.getFieldDataShort ( AUTHORIZE_REPLY_FIELD_STATUS );
    }

    public int getPreemptionLevel ( ) throws ExceptionRequestFailed
    {
        return this.getFieldDataShort ( AUTHORIZE_REPLY_FIELD_PREEMPTION_LEVEL );
    }

    public String getApplianceRole ( ) throws ExceptionRequestFailed
    {
        return this.getFieldDataUTF ( AUTHORIZE_REPLY_FIELD_APPLIANCE_ROLE );
    }

    /**
     * Both rights values are written as long fields and read back as long.
     */
    public long getApplianceRights ( ) throws ExceptionRequestFailed
    {
        return this.getFieldDataLong ( AUTHORIZE_REPLY_FIELD_APPLIANCE_RIGHTS );
    }

    public long getTargetRights ( ) throws ExceptionRequestFailed
    {
        return this.getFieldDataLong ( AUTHORIZE_REPLY_FIELD_TARGET_RIGHTS );
    }

    public String getAuthenticationToken ( ) throws ExceptionRequestFailed
    {
        return this.getFieldDataUTF ( AUTHORIZE_REPLY_FIELD_AUTHENTICATION_TOKEN );
    }

    @Override
    public boolean isValid ( )
    {
        // Only the status is required, so a status-only reply from the short factory is valid.
        return this.isFieldAvailable ( AUTHORIZE_REPLY_FIELD_STATUS );
    }

    /**
     * Builds the reply with just the status, as the example's handler does for UNAUTHORIZED; the
     * other getters then have no field to read.
     */
    public static Adsap2AuthorizeReply createAuthorizeReply ( int status ) throws ExceptionRequestFailed
    {
        Vector fields = new Vector ( );
        fields.add ( MessageField.createMessageFieldShort ( AUTHORIZE_REPLY_FIELD_STATUS, status ) );
        return new Adsap2AuthorizeReply ( fields );
    }

    /**
     * Adds all six fields in field-id order; a null role or token is handed to the field factory
     * as it is.
     */
    public static Adsap2AuthorizeReply createAuthorizeReply ( int status, int preemptionLevel, String applianceRole,
            long applianceRights, long targetRights, String authenticationToken ) throws ExceptionRequestFailed
    {
        Vector fields = new Vector ( );
        fields.add ( MessageField.createMessageFieldShort ( AUTHORIZE_REPLY_FIELD_STATUS, status ) );
        fields.add ( MessageField.createMessageFieldShort ( AUTHORIZE_REPLY_FIELD_PREEMPTION_LEVEL, preemptionLevel ) );
        fields.add ( MessageField.createMessageFieldUTF ( AUTHORIZE_REPLY_FIELD_APPLIANCE_ROLE, applianceRole ) );
        fields.add ( MessageField.createMessageFieldLong ( AUTHORIZE_REPLY_FIELD_APPLIANCE_RIGHTS, applianceRights ) );
        fields.add ( MessageField.createMessageFieldLong ( AUTHORIZE_REPLY_FIELD_TARGET_RIGHTS, targetRights ) );
        fields.add ( MessageField.createMessageFieldUTF ( AUTHORIZE_REPLY_FIELD_AUTHENTICATION_TOKEN, authenticationToken ) );
        return new Adsap2AuthorizeReply ( fields );
    }
}
