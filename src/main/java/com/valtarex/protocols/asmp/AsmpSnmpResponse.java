package com.valtarex.protocols.asmp;

import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBindList;

/**
 * This class encapsulates an SNMP response according to the ASMP protocol specification.
 *
 */
public class AsmpSnmpResponse
extends SnmpResponse
{
    //constructor
    /**
     * Constructor
     *
     * @param list contains the <tt>VarBindList</tt> of the <tt>SnmpResponse</tt>.
     * @param status contains the error status of the <tt>SnmpResponse</tt>.
     * @param index contains the error index of the <tt>SnmpResponse</tt>.
     */
    public AsmpSnmpResponse(VarBindList list,int status,int index)
    {
        super(list,status,index);
    }

    /**
     * Checks if there was an error in the <tt>AsmpSnmpResponse</tt>.
     *
     * @return true if an error occured in <tt>AsmpSnmpResponse</tt>, false if no error occured.
     */
    @Override
	public boolean hasError()
    {
        return(getErrorStatus() != 0);
    }
}
