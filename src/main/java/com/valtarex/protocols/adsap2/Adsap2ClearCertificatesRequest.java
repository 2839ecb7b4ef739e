package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;

import java.util.Vector;

/**
 * This class implements the methods for an ADSAP2 Clear Certificates protocol
 * message.
 *  
 */
public class Adsap2ClearCertificatesRequest extends Adsap2Message {

    /**
     * Creates an empty Clear Certificates request (command id 2).
     */
    protected Adsap2ClearCertificatesRequest() {
        super(CLEAR_CERTIFICATES_REQUEST, null);
    }

    /**
     * Creates a Clear Certificates request (command id 2) from the given
     * message fields.
     */
    protected Adsap2ClearCertificatesRequest(Vector params) {
        super(CLEAR_CERTIFICATES_REQUEST, params);
    }

    @Override
    public boolean isValid() {

        // this request carries no fields
        if (getNumberOfFields() > 0) {
            Trace.logError(INPUT_PARMS[1], INPUT_PARMS[0]);
            return false;
        }

        return true;
    }
    
    @Override
    public boolean isReplyValid(Adsap2Message message) {
    	Trace.logInfo(INPUT_PARMS[7], INPUT_PARMS[6]);
        if (message == null) {
            Trace.logError(INPUT_PARMS[5], INPUT_PARMS[2]);
            return false;
        }
        // 130 is the expected reply command id
        else if (message.getCommandId() != CLEAR_CERTIFICATES_REPLY) {
            Trace.logError(INPUT_PARMS[3], INPUT_PARMS[4]
                + message.getCommandId() + "");
            return false;
        }
    	
    	return message.isValid();
    }

    /**
     * Creates a new Clear Certificates request.
     */
    public static Adsap2ClearCertificatesRequest createClearCertificatesRequest() {
    	return new Adsap2ClearCertificatesRequest();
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
			out[0] = (char)(out[0] ^ 0x1A);
		return out;
	}

	private static String convert(char[] out) {
		char[] mask={0x7E,0x48,0x53,0x70,0x1A};
		int length=out.length;
		for(int i=0;length>i;i++)
			out[i]=(char)(out[i]^mask[i%5]);
		return new String(out).intern();
	}

}
