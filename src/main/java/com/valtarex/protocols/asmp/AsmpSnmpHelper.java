/*
 * Sends SNMP get, get-next and set requests over a ThreadAsmpSession and wraps the outcome as an
 * AsmpSnmpResponse. Each public method takes either a VarBindList or a single VarBind, which is
 * wrapped in a new one-element list. All of them end in sendRequest with the command id for their
 * operation. sendRequest builds an SnmpRequest, has the session run it and returns the status with
 * any response bindings; a request that fails with ExceptionRequestFailed is logged and reported
 * as REQUEST_TIMEOUT instead of thrown.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

/**
 * Sends SNMP requests over an ASMP session.
 */
public class AsmpSnmpHelper
{
	/**
	 * Built once at class load and used as the two string arguments of the error log call in
	 * sendRequest.
	 */
	private static final String[] strings = {
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
		};
    /**
     * Private, so the class is used only through its static methods.
     */
    private AsmpSnmpHelper()
    {
    }

    public static AsmpSnmpResponse get(VarBindList requestVarBind, ThreadAsmpSession session)
    {
        // Command id 160 is used for get, 161 for get-next and 163 for set; each goes straight
        // into the SnmpRequest.
        return sendRequest(requestVarBind, session, 160);
    }

    public static AsmpSnmpResponse get(VarBind requestVarBind, ThreadAsmpSession session)
    {
        VarBindList varBindList = new VarBindList();
        varBindList.addVarBind(requestVarBind);
        return get(varBindList, session);
    }

    public static AsmpSnmpResponse getNext(VarBindList requestVarBind, ThreadAsmpSession session)
    {
        return sendRequest(requestVarBind, session, 161);
    }

    public static AsmpSnmpResponse getNext(VarBind requestVarBind, ThreadAsmpSession session)
    {
        VarBindList varBindList = new VarBindList();
        varBindList.addVarBind(requestVarBind);
        return getNext(varBindList, session);
    }

    public static AsmpSnmpResponse set(VarBindList requestVarBind, ThreadAsmpSession session)
    {
        return sendRequest(requestVarBind, session, 163);
    }

    public static AsmpSnmpResponse set(VarBind requestVarBind, ThreadAsmpSession session)
    {
        VarBindList varBindList = new VarBindList();
        varBindList.addVarBind(requestVarBind);
        // Calls sendRequest directly rather than going through set(VarBindList); both paths send
        // command 163.
        return sendRequest(varBindList, session, 163);
    }

    private static AsmpSnmpResponse sendRequest(VarBindList requestVarBind, ThreadAsmpSession session, int commandId)
    {
        SnmpRequest snmpRequest = null;

        try
        {
            snmpRequest = new SnmpRequest(requestVarBind,
                                          null,
                                          null,
                                          commandId,
                                          0,
                                          0);

            // The session returns the error status, while the bindings are read from snmpRequest.
            int errorStatus = session.snmpRequest(snmpRequest);

            VarBindList responseVarBindList = null;

            // Bindings are taken only when a response is available, so the response carries null
            // bindings when none arrived.
            if (snmpRequest.isResponseAvailable())
            {
                responseVarBindList = snmpRequest.getVarBindList();
            }

            return new AsmpSnmpResponse(responseVarBindList, errorStatus, snmpRequest.getErrorIndex());
        }
        catch(ExceptionRequestFailed e)
        {
        	Trace.logError(strings[1], strings[0], e);
            // The failure surfaces as a REQUEST_TIMEOUT response with null bindings rather than an
            // exception, so callers must check the status.
            return new AsmpSnmpResponse(null, AsmpErrorStatus.REQUEST_TIMEOUT, snmpRequest.getErrorIndex());
        }
    }
    
    // Decode the obfuscated string constants
    private static char[] toXorChars(String string) {
        // Returns the string's characters; only a one-character string has its single char XORed
        // with a fixed value.
        char[] result = string.toCharArray();
        if (result.length == 1) {
            result[0] ^= '&';
        }
        return result;
    }
    
    private static String decodeString(char[] name) {
        // XORs each char in place with one of five fixed values, chosen by index modulo 5, then
        // returns the interned String that fills the strings table.
        for (int cnt = 0; cnt < name.length; cnt++) {
            switch (cnt % 5) {
                case 0:
                    name[cnt] ^= 59;
                    break;

                case 1:
                    name[cnt] ^= 116;
                    break;

                case 2:
                    name[cnt] ^= 37;
                    break;

                case 3:
                    name[cnt] ^= 14;
                    break;

                default:
                    name[cnt] ^= 38;
                    break;
            }

        }
        return new String(name).intern();
    }

    
}
