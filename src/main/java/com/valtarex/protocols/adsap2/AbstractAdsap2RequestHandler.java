package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.cert.X509Certificate;

/**
 * This class implements the <code>InterfaceAdsap2RequestHandler</code>
 * interface.  This class defines a message handler based on the
 * type of message received.  This class also provides a default
 * implementation for the getCertificates method which returns a
 * null value.
 *  
 */
public abstract class AbstractAdsap2RequestHandler 
		implements InterfaceAdsap2RequestHandler {

	/**
     * This implementation of <code>InterfaceAdsap2RequestHandler</code>
     * returns null.
     */
    @Override
    public X509Certificate[] getCertificates(String userId) {
        return null;
    }

    /**
     * This implementation of <code>InterfaceAdsap2RequestHandler</code>
     * does nothing other than to log an informational message.
     */
    @Override
    public void serverStopped() {
        Trace.logInfo(INPUT_PARMS[7], INPUT_PARMS[6]);
    }
    
    /**
     * This implementation of <code>InterfaceAdsap2RequestHandler</code>
     * receives the request and generates the appropriate response.
     */
    @Override
    public Adsap2Message handleRequest(String userId, Adsap2Message request)
            throws ExceptionRequestFailed, ExceptionNotSupported {

    	boolean nullReply=Adsap2Message.singleEntryMode;
        // check for null and then validity of the request itself
        if (request == null) {
            Trace.logError(INPUT_PARMS[2], INPUT_PARMS[3]);
            throw new ExceptionRequestFailed();
        }

        if (!request.isValid()) {
            Trace.logError(INPUT_PARMS[5], INPUT_PARMS[0]);
            throw new ExceptionRequestFailed();
        }

        Adsap2Message replyObj = null;

        // based on the request id, call the appropriate handler method;
        // while the flag is set, each case falls through to the next
        switch (request.getCommandId()) {
        case SET_CERTIFICATES_REQUEST:
            replyObj = handleSetCertificatesRequest(userId,
                (Adsap2SetCertificatesRequest)request);
            if (!nullReply)
                return replyObj;
            // falls through
        case CLEAR_CERTIFICATES_REQUEST:
            replyObj = handleClearCertificatesRequest(userId,
                (Adsap2ClearCertificatesRequest)request);
            if (!nullReply)
                return replyObj;
            // falls through
        case PRE_AUTHORIZE_REQUEST:
            replyObj = handlePreAuthorizeRequest(userId,
                (Adsap2PreauthorizeRequest)request);
            if (!nullReply)
                return replyObj;
            // falls through
        case AUTHORIZE_REQUEST:
            replyObj = handleAuthorizeRequest(userId,
                (Adsap2AuthorizeRequest)request);
            if (!nullReply)
                return replyObj;
            // falls through
        default:
            Trace.logError(INPUT_PARMS[4], INPUT_PARMS[1]
                + request.getCommandId() + "");
            throw new ExceptionNotSupported();
        }
    }

    /**
     * Handles a Set Certificates request.  The default implementation
     * replies with status 256.
     *
     * @param userId Id associated with this session.
     *
     * @param request Encapsulates the specific values from the request message.
     *
     * @return A reply message to the request is returned.
     *
     * @exception ExceptionRequestFailed indicates that the request message was
     * not handled successfully.
     */
    protected Adsap2StatusReply handleSetCertificatesRequest(String userId, 
            Adsap2SetCertificatesRequest request) throws ExceptionRequestFailed { 
        return Adsap2StatusReply.createSetCertificatesReply(ERROR);
    }

    /**
     * Handles a Clear Certificates request.  The default implementation
     * replies with status 256.
     *
     * @param userId Id associated with this session.
     *
     * @param request Encapsulates the specific values from the request message.
     *
     * @return A reply message to the request is returned.
     *
     * @exception ExceptionRequestFailed indicates that the request message was
     * not handled successfully.
     */
    protected Adsap2StatusReply handleClearCertificatesRequest(String userId, 
            Adsap2ClearCertificatesRequest request) throws ExceptionRequestFailed {
        return Adsap2StatusReply.createClearCertificatesReply(ERROR);
    }
    
    /**
     * Handles a Preauthorize request.  The default implementation
     * replies with status 256.
     *
     * @param userId Id associated with this session.
     *
     * @param request Encapsulates the specific values from the request message.
     *
     * @return A reply message to the request is returned.
     * 
     * @exception ExceptionRequestFailed indicates that the request message was
     * not handled successfully.
     */
    protected Adsap2PreauthorizeReply handlePreAuthorizeRequest(String userId,
            Adsap2PreauthorizeRequest request) throws ExceptionRequestFailed {
        return Adsap2PreauthorizeReply.createPreauthorizeReply(ERROR);
    }

    /**
     * Handles an Authorize request.  The default implementation
     * replies with status 256.
     *
     * @param userId Id associated with this session.
     *
     * @param request Encapsulates the specific values from the request message.
     *
     * @return A reply message to the request is returned.
     *
     * @exception ExceptionRequestFailed indicates that the request message was
     * not handled successfully.
     */
    protected Adsap2AuthorizeReply handleAuthorizeRequest(String userId,
            Adsap2AuthorizeRequest request) throws ExceptionRequestFailed {
        return Adsap2AuthorizeReply.createAuthorizeReply(ERROR);
    }

	    // masked message strings, decoded at class load
	    private static final String[] INPUT_PARMS={
	        convert(convert("")),
	        convert(convert("")),
	        convert(convert("")),
	        convert(convert("")),
	        convert(convert("")),
	        convert(convert("")),
	        convert(convert("")),
	        convert(convert("")),
	    };

	    // A very simple masking scheme.
	    
	   private static char[] convert(String in) {
			char[] out= in.toCharArray();
			if(out.length == 1)
				out[0] = (char)(out[0] ^ 0x34);
			return out;
		}

		private static String convert(char[] out) {
			char[] mask={0x09,0x04,0x13,0x29,0x34};
			int length=out.length;
			for(int i=0;length>i;i++)
				out[i]=(char)(out[i]^mask[i%5]);
			return new String(out).intern();
		}
}
