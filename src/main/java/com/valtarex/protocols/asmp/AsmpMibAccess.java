/*
 * Binds one ThreadAsmpSession to the AbstractMibAccess get, getNext and set operations. Each
 * operation passes its VarBindList straight to the matching AsmpSnmpHelper call on that session.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.protocols.snmp.AbstractMibAccess;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBindList;

/**
 * @see AbstractMibAccess
 */
public class AsmpMibAccess extends AbstractMibAccess
{
    private ThreadAsmpSession session;

    public AsmpMibAccess(ThreadAsmpSession session)
    {
        this.session = session;
    }

    @Override
    protected SnmpResponse get(VarBindList varBindList)
    {
        // A failed request comes back as a response with an error status rather than an exception,
        // because the helper catches ExceptionRequestFailed.
        return AsmpSnmpHelper.get(varBindList, session);
    }

    @Override
    protected SnmpResponse getNext(VarBindList varBindList)
    {
        return AsmpSnmpHelper.getNext(varBindList, session);
    }

    @Override
    protected SnmpResponse set(VarBindList varBindList)
    {
        return AsmpSnmpHelper.set(varBindList, session);
    }

    public ThreadAsmpSession getSession()
    {
        return session;
    }
}
