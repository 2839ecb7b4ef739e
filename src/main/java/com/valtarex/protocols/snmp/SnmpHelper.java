/*
 * Each public method picks a community and a PDU tag and passes them to sendRequest. sendRequest
 * builds an SnmpRequest from the peer's address, timeout and retry count, and hands it to the
 * ThreadSnmpService singleton. It then copies the request's var binds, error status and error
 * index into the response.
 */
package com.valtarex.protocols.snmp;

/**
 * Get, get-next and set of a VarBindList to an SnmpPeer over UDP, through
 * ThreadSnmpService (the UDP twin of asmp.AsmpSnmpHelper).
 */
public class SnmpHelper
{
    private SnmpHelper()
    {
    }

    public static SnmpResponse get( VarBindList varBindList, SnmpPeer peer )
    {
        // 160 is 0xA0, the SNMP GetRequest-PDU tag; get-next uses 0xA1, and set uses 0xA3 with the
        // write community.
        return sendRequest( varBindList, peer, peer.getCommunity(), 160 );
    }

    public static SnmpResponse getNext( VarBindList varBindList, SnmpPeer peer )
    {
        return sendRequest( varBindList, peer, peer.getCommunity(), 161 );
    }

    public static SnmpResponse set( VarBindList varBindList, SnmpPeer peer )
    {
        return sendRequest( varBindList, peer, peer.getWriteCommunity(), 163 );
    }

    private static SnmpResponse sendRequest( VarBindList varBindList, SnmpPeer peer, String community, int type )
    {
        SnmpRequest request = new SnmpRequest( varBindList, peer.getAddress(), community, type,
                peer.getTimeout(), peer.getRetryCount() );
        ThreadSnmpService.getInstance().request( request );
        return new SnmpResponse( request.getVarBindList(), request.getErrorStatus(), request.getErrorIndex() );
    }
}
