/*
 * Holds the fields of a preauthorize reply and reads them back by field id; only the status is
 * needed for it to count as valid. One factory builds a status-only reply, and the other adds the
 * user name, preemption level and session state. Each getter uses the reader matching the type its
 * factory wrote: short for status and preemption level, text for the user name and a byte for the
 * session state.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import java.util.Vector;

/**
 * The reply of the ADSAP2 protocol to a preauthorize request: a status (field 1) and,
 * optionally, the user name (2), preemption level (3) and session state (4).
 */
public class Adsap2PreauthorizeReply extends Adsap2Message
{
    protected Adsap2PreauthorizeReply ( Vector fields )
    {
        super ( PRE_AUTHORIZE_REPLY, fields );
    }

    public int getStatus ( ) throws ExceptionRequestFailed
    {
        return this.getFieldDataShort ( PRE_AUTHORIZE_REPLY_FIELD_STATUS );
    }

    public String getUsername ( ) throws ExceptionRequestFailed
    {
        return this.getFieldDataUTF ( PRE_AUTHORIZE_REPLY_FIELD_USERNAME );
    }

    public int getPreemptionLevel ( ) throws ExceptionRequestFailed
    {
        return this.getFieldDataShort ( PRE_AUTHORIZE_REPLY_FIELD_PREEMPTION_LEVEL );
    }

    public int getSessionState ( ) throws ExceptionRequestFailed
    {
        // The session state is written as a byte field and returned as int; the example's handler
        // passes PRE_AUTHORIZE_REPLY_VALUE_NOT_SHAREABLE here.
        return this.getFieldDataByte ( PRE_AUTHORIZE_REPLY_FIELD_SESSION_STATE );
    }

    @Override
    public boolean isValid ( )
    {
        // A status-only reply passes, so the user name and the other fields are optional for
        // validity.
        return this.isFieldAvailable ( PRE_AUTHORIZE_REPLY_FIELD_STATUS );
    }

    /**
     * Status-only reply; its user name, preemption level and session state fields are absent.
     */
    public static Adsap2PreauthorizeReply createPreauthorizeReply ( int status ) throws ExceptionRequestFailed
    {
        Vector fields = new Vector ( );
        fields.add ( MessageField.createMessageFieldShort ( PRE_AUTHORIZE_REPLY_FIELD_STATUS, status ) );
        return new Adsap2PreauthorizeReply ( fields );
    }

    /**
     * Fields are added in id order: status, user name, preemption level, session state.
     */
    public static Adsap2PreauthorizeReply createPreauthorizeReply ( int status, String username, int preemptionLevel,
            int sessionState ) throws ExceptionRequestFailed
    {
        Vector fields = new Vector ( );
        fields.add ( MessageField.createMessageFieldShort ( PRE_AUTHORIZE_REPLY_FIELD_STATUS, status ) );
        fields.add ( MessageField.createMessageFieldUTF ( PRE_AUTHORIZE_REPLY_FIELD_USERNAME, username ) );
        fields.add ( MessageField.createMessageFieldShort ( PRE_AUTHORIZE_REPLY_FIELD_PREEMPTION_LEVEL, preemptionLevel ) );
        fields.add ( MessageField.createMessageFieldByte ( PRE_AUTHORIZE_REPLY_FIELD_SESSION_STATE, sessionState ) );
        return new Adsap2PreauthorizeReply ( fields );
    }
}
