/*
 * AsnUnsigned32 fixed to tag 67, so time ticks share its 32-bit masking, encoding and decoding.
 */
package com.valtarex.protocols.snmp;

/**
<p><strong>Title:</strong> AsnTimeTicks</p>
*/
public class AsnTimeTicks extends AsnUnsigned32
{

    public AsnTimeTicks()
    {
        super( 67, 0L );
    }

    public AsnTimeTicks( long ulValue )
    {
        super( 67, ulValue );
    }

    public AsnTimeTicks( String strValue )
        throws ExceptionAsnBadValue
    {
        super( 67, strValue );
    }
}
