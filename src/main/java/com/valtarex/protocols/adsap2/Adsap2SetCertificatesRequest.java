package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * A set certificates request message of the ADSAP2 protocol: the system certificate
 * (field 1), the managed appliance's certificate (field 2) and its private key (field 3).
 */
public class Adsap2SetCertificatesRequest extends Adsap2Message
{
    protected Adsap2SetCertificatesRequest ( Vector fields )
    {
        super ( SET_CERTIFICATES_REQUEST, fields );
    }

    public X509Certificate getSystemCertificate ( ) throws ExceptionRequestFailed
    {
        return this.getFieldDataX509Cert ( SET_CERTIFICATES_REQUEST_FIELD_DSVIEW_SYS_CERT );
    }

    public X509Certificate getCertificate ( ) throws ExceptionRequestFailed
    {
        return this.getFieldDataX509Cert ( SET_CERTIFICATES_REQUEST_FIELD_MA_CERT );
    }

    public PrivateKey getPrivateKey ( ) throws ExceptionRequestFailed
    {
        return this.getFieldDataPrivateKey ( SET_CERTIFICATES_REQUEST_FIELD_MA_PRIVATE_KEY );
    }

    @Override
    public boolean isValid ( )
    {
        return this.isFieldAvailable ( SET_CERTIFICATES_REQUEST_FIELD_DSVIEW_SYS_CERT )
            && this.isFieldAvailable ( SET_CERTIFICATES_REQUEST_FIELD_MA_CERT )
            && this.isFieldAvailable ( SET_CERTIFICATES_REQUEST_FIELD_MA_PRIVATE_KEY );
    }

    @Override
    public boolean isReplyValid ( Adsap2Message reply )
    {
        return reply != null && reply.getCommandId ( ) == SET_CERTIFICATES_REPLY && reply.isValid ( );
    }

    /**
     * Creates a new set certificates request.
     *
     * @param leaf The certificate of the managed appliance.
     * @param intermediateCA The system certificate that issued it.
     * @param key The private key of the leaf certificate.
     */
    public static Adsap2SetCertificatesRequest createSetCertificatesRequest ( X509Certificate leaf,
            X509Certificate intermediateCA, PrivateKey key ) throws ExceptionRequestFailed
    {
        if ( leaf == null || intermediateCA == null || key == null )
        {
            throw new ExceptionRequestFailed ( );
        }
        Vector fields = new Vector ( );
        fields.add ( MessageField.createMessageFieldX509Cert ( SET_CERTIFICATES_REQUEST_FIELD_DSVIEW_SYS_CERT, intermediateCA ) );
        fields.add ( MessageField.createMessageFieldX509Cert ( SET_CERTIFICATES_REQUEST_FIELD_MA_CERT, leaf ) );
        fields.add ( MessageField.createMessageFieldPrivateKey ( SET_CERTIFICATES_REQUEST_FIELD_MA_PRIVATE_KEY, key ) );
        return new Adsap2SetCertificatesRequest ( fields );
    }
}
