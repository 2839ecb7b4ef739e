/*
 * An AsnUnsigned32 whose three constructors all pass the fixed code 65 with a zero, long or string
 * value.
 */
package com.valtarex.protocols.snmp;

public class AsnCounter32 extends AsnUnsigned32
{

    public AsnCounter32()
    {
        super(65, 0L);
    }

    public AsnCounter32(long value)
    {
        super(65, value);
    }

    public AsnCounter32(String value)
        throws ExceptionAsnBadValue
    {
        super(65, value);
    }
}
