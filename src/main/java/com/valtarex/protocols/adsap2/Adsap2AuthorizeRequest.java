/*
 * Holds an authorize request in one of three forms: certificate only, user with password and
 * optional session key, or user with an RSA public key and optional signed data. The two user
 * forms share userFields, which adds the user name, the optional token and the OIDs at consecutive
 * ids from the OID base, and then append the password or the public key. A request counts as valid
 * when it has a session certificate or a user name. A reply counts only when it is a valid
 * authorize reply.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Vector;

/**
 * An authorize request message of the ADSAP2 protocol. It carries either a session
 * certificate (field 1), or a user name (field 2) with a password (field 3) and a
 * session key, or with an RSA public key (field 4) and data signed with it; the session
 * key or the signed data is the authentication token (field 6). The user certificate
 * extension OIDs asked for follow as fields 128, 129, ...
 */
public class Adsap2AuthorizeRequest extends Adsap2Message
{
    protected Adsap2AuthorizeRequest ( Vector fields )
    {
        super ( AUTHORIZE_REQUEST, fields );
    }

    public X509Certificate getSessionCertificate ( ) throws ExceptionRequestFailed
    {
        return this.getFieldDataX509Cert ( AUTHORIZE_REQUEST_FIELD_SESSION_CERT );
    }

    public String getUsername ( ) throws ExceptionRequestFailed
    {
        return this.getFieldDataUTF ( AUTHORIZE_REQUEST_FIELD_USERNAME );
    }

    public String getPassword ( ) throws ExceptionRequestFailed
    {
        return this.getFieldDataUTF ( AUTHORIZE_REQUEST_FIELD_PASSWORD );
    }

    public PublicKey getPublicKey ( ) throws ExceptionRequestFailed
    {
        return this.getFieldDataPublicKey ( AUTHORIZE_REQUEST_FIELD_RSA_PUBLIC_KEY );
    }

    public String getAuthenticationToken ( ) throws ExceptionRequestFailed
    {
        return this.getFieldDataUTF ( AUTHORIZE_REQUEST_FIELD_AUTHENTICATION_TOKEN );
    }

    public String[] getUserCertificateExtensionOIDs ( ) throws ExceptionRequestFailed
    {
        ArrayList oids = new ArrayList ( );
        // Reads OIDs from consecutive ids starting at the base, stopping at the first missing id
        // or at 256; userFields writes them without gaps, so this reads back every OID it wrote.
        for ( int id = AUTHORIZE_REQUEST_FIELD_ADDRESS_LEVEL_BASE; id < 256 && this.isFieldAvailable ( id ); id++ )
        {
            oids.add ( this.getFieldDataUTF ( id ) );
        }
        return ( String[] ) oids.toArray ( new String[oids.size ( )] );
    }

    @Override
    public boolean isValid ( )
    {
        // The password or public key isn't checked here; a certificate or a user name suffices.
        return this.isFieldAvailable ( AUTHORIZE_REQUEST_FIELD_SESSION_CERT )
            || this.isFieldAvailable ( AUTHORIZE_REQUEST_FIELD_USERNAME );
    }

    @Override
    public boolean isReplyValid ( Adsap2Message reply )
    {
        // The reply must be non-null, carry the authorize reply command id and itself pass
        // isValid, that is, have a status.
        return reply != null && reply.getCommandId ( ) == AUTHORIZE_REPLY && reply.isValid ( );
    }

    /**
     * A null certificate is rejected before any field is built.
     */
    public static Adsap2AuthorizeRequest createAuthorizeRequest ( X509Certificate certificate ) throws ExceptionRequestFailed
    {
        if ( certificate == null )
        {
            throw new ExceptionRequestFailed ( );
        }
        Vector fields = new Vector ( );
        fields.add ( MessageField.createMessageFieldX509Cert ( AUTHORIZE_REQUEST_FIELD_SESSION_CERT, certificate ) );
        return new Adsap2AuthorizeRequest ( fields );
    }

    /**
     * A null public key is rejected; the signed data becomes the token field, and a null signed
     * data just leaves that field out.
     */
    public static Adsap2AuthorizeRequest createAuthorizeRequest ( String user, PublicKey pubKey, String signedData,
            String[] userCertificateExtensionOIDs ) throws ExceptionRequestFailed
    {
        if ( pubKey == null )
        {
            throw new ExceptionRequestFailed ( );
        }
        Vector fields = userFields ( user, signedData, userCertificateExtensionOIDs );
        fields.add ( MessageField.createMessageFieldPublicKey ( AUTHORIZE_REQUEST_FIELD_RSA_PUBLIC_KEY, pubKey ) );
        return new Adsap2AuthorizeRequest ( fields );
    }

    /**
     * Same shape as the public key form, with the session key as the token and the password added
     * last; a null password is rejected.
     */
    public static Adsap2AuthorizeRequest createAuthorizeRequest ( String user, String password, String sessionKey,
            String[] userCertificateExtensionOIDs ) throws ExceptionRequestFailed
    {
        if ( password == null )
        {
            throw new ExceptionRequestFailed ( );
        }
        Vector fields = userFields ( user, sessionKey, userCertificateExtensionOIDs );
        fields.add ( MessageField.createMessageFieldUTF ( AUTHORIZE_REQUEST_FIELD_PASSWORD, password ) );
        return new Adsap2AuthorizeRequest ( fields );
    }

    private static Vector userFields ( String user, String token, String[] oids ) throws ExceptionRequestFailed
    {
        // At most 256 minus the base OIDs fit, so the last one lands on id 255 and the reader's id
        // < 256 bound still reaches it; one more is rejected, as is a null user.
        if ( user == null || ( oids != null && oids.length > 256 - AUTHORIZE_REQUEST_FIELD_ADDRESS_LEVEL_BASE ) )
        {
            throw new ExceptionRequestFailed ( );
        }
        Vector fields = new Vector ( );
        fields.add ( MessageField.createMessageFieldUTF ( AUTHORIZE_REQUEST_FIELD_USERNAME, user ) );
        if ( token != null )
        {
            fields.add ( MessageField.createMessageFieldUTF ( AUTHORIZE_REQUEST_FIELD_AUTHENTICATION_TOKEN, token ) );
        }
        for ( int i = 0; oids != null && i < oids.length; i++ )
        {
            // The i-th OID takes id base + i, the order getUserCertificateExtensionOIDs reads them
            // in.
            fields.add ( MessageField.createMessageFieldUTF ( AUTHORIZE_REQUEST_FIELD_ADDRESS_LEVEL_BASE + i, oids[i] ) );
        }
        return fields;
    }
}
