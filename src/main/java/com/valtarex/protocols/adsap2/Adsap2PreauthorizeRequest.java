package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * A preauthorize request message of the ADSAP2 protocol.
 */
public class Adsap2PreauthorizeRequest extends Adsap2Message
{
    /**
     * Creates a new preauthorize request message.
     *
     * @param fields A list of fields to be included to the Adsap2 message.
     */
    protected Adsap2PreauthorizeRequest ( Vector fields )
    {
        super ( PRE_AUTHORIZE_REQUEST, fields );
    }

    /**
     * Gets the session certificate from the message.
     *
     * @return The session certificate of the message.
     */
    public X509Certificate getSessionCertificate ( ) throws ExceptionRequestFailed
    {
        return this.getFieldDataX509Cert ( PRE_AUTHORIZE_REQUEST_FIELD_SESSION_CERT );
    }

    /**
     * Checks if this message is valid according to ADSAP2 specification.
     *
     * @return <code>true</code>, if the message is valid.<br>
     *         <code>false</code>, otherwise.
     */
    @Override
    public boolean isValid ( )
    {
        if ( this.isFieldAvailable ( PRE_AUTHORIZE_REQUEST_FIELD_SESSION_CERT ) == false )
        {
            Trace.logError( 
                    strings[8],
                    strings[9]
                    );
            
            return false;
        }

        return true;
    }

    /**
     * Checks if a specified reply message fits to this request message.
     *
     * @param reply The reply message to check.
     *
     * @return <code>true</code> if the reply fits.<br>
     *         <code>false</code> otherwise.
     */
    @Override
    public boolean isReplyValid ( Adsap2Message reply )
    {
        Trace.logInfo( 
           strings[6],
           strings[ 4]
           );
        
        if ( reply == null )
        {
            Trace.logError( 
                    strings[7],
                    strings[ 3]
                    );
            
            return false;
        }

        // check command ID
        if ( reply.getCommandId ( ) != PRE_AUTHORIZE_REPLY )
        {
            Trace.logError( 
                    strings[2],
                    strings[5] + reply.getCommandId ( ) + ""
                    );
            
            return false;
        }

        // check if reply is valid
        if ( reply.isValid ( ) == false )
        {
            
            return false;
        }

        return true;
    }

    /**
     * Creates a new preauthorize request and includes a given certificate.
     *
     * @param certificate The certificate to include in the request message.
     *
     * @return The new preauthorize request containing the passed certificate.
     */
    public static Adsap2PreauthorizeRequest createPreauthorizeRequest ( X509Certificate certificate ) throws ExceptionRequestFailed
    {
        if ( certificate == null )
        {
            Trace.logError( 
                    strings[1],
                    strings[0]
                    );
            
            throw new ExceptionRequestFailed ( );
        }
        
        Vector fields = new Vector ( );
        fields.add ( MessageField.createMessageFieldX509Cert ( PRE_AUTHORIZE_REQUEST_FIELD_SESSION_CERT, certificate ) );

        return new Adsap2PreauthorizeRequest ( fields );
    }

    private static char[] scrambleToChars(String s){
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x78;
        }
        return c;
    }
    
    private static String unscrambleToString(char[] c) {
        int l = c.length;
        for (int i = 0; i < l; i++) {
            switch (i % 5) {
            case 0:
                c[i] ^= 0x38;
                break;
            case 1:
                c[i] ^= 0x6;
                break;
            case 2:
                c[i] ^= 0x1c;
                break;
            case 3:
                c[i] ^= 0x79;
                break;
            case 4:
                c[i] ^= 0x78;
            }
        }
        return (new String(c)).intern();
    }
    
    private static final String[] strings = {unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars(""))};
}
