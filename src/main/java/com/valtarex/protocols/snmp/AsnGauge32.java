/*
 * An AsnUnsigned32 whose three constructors all pass the fixed code 66 with a zero, long or string
 * value.
 */
package com.valtarex.protocols.snmp;

public class AsnGauge32 extends AsnUnsigned32
{

    public AsnGauge32()
    {
        super(66, 0L);
    }

    public AsnGauge32(long value)
    {
        super(66, value);
    }

    public AsnGauge32(String value)
        throws ExceptionAsnBadValue
    {
        super(66, value);
    }
}
