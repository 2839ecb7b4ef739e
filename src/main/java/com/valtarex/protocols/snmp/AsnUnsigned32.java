/*
 * Unsigned 32-bit value kept in a long under a caller-chosen tag, shared by counters, gauges and
 * time ticks. Every setter goes through setUnsignedValue, which keeps only the low 32 bits.
 * Encoding writes BigInteger's minimal two's-complement bytes, and decoding folds big-endian bytes
 * back.
 */
package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
<p><strong>Title:</strong> AsnUnsigned32</p>
*/
public class AsnUnsigned32 extends AsnObject
{

    public AsnUnsigned32( int iAsnType, long ulValue )
    {
        super( iAsnType );
        m_lIntegerValue = 0L;
        setUnsignedValue( ulValue );
    }

    public AsnUnsigned32( int iAsnType, String strValue )
        throws ExceptionAsnBadValue
    {
        super( iAsnType );
        m_lIntegerValue = 0L;
        setStringValue( strValue );
    }

    public long getUnsignedValue()
    {
        return m_lIntegerValue;
    }

    public void setUnsignedValue( long ulValue )
    {
        m_lIntegerValue = ulValue;
        // Keeps the range 0 to 4294967295, for example -1 becomes 4294967295 and 4294967296
        // becomes 0.
        m_lIntegerValue &= 0xffffffffL;
    }

    public String getStringValue()
    {
        return Long.toString( m_lIntegerValue );
    }

    public void setStringValue( String strValue )
        throws ExceptionAsnBadValue
    {
        try
        {
            // Non-numeric text or text outside the long range becomes ExceptionAsnBadValue; other
            // values wrap through the mask.
            setUnsignedValue( Long.parseLong( strValue ) );
        }
        catch( NumberFormatException e )
        {
            throw new ExceptionAsnBadValue();
        }
    }

    public void encodeValue( DataOutputStream os )
        throws ExceptionSnmpInvalidMessage
    {
        // A leading zero byte appears when the top bit would be set, for example 200 gives {0x00,
        // 0xC8} and 0 gives {0x00}.
        byte byValue[] = BigInteger.valueOf( m_lIntegerValue ).toByteArray();
        try
        {
            os.write( byValue );
        }
        catch( IOException e )
        {
            throw new ExceptionSnmpInvalidMessage();
        }
    }

    public int getSizeOfValueField()
    {
        // Repeats the encoding so the reported length always equals the bytes written.
        byte byValue[] = BigInteger.valueOf( m_lIntegerValue ).toByteArray();
        return byValue.length;
    }

    public void decodeValue( DataInputStream dis, int iValueLength )
        throws ExceptionSnmpInvalidMessage
    {
        if( iValueLength < 1 )
            throw new ExceptionSnmpInvalidMessage();
        try
        {
            // The first byte is read signed, but the mask in setUnsignedValue restores it, for
            // example a single 0xFF decodes to 4294967295; {0x00, 0xC8} gives 200.
            long ulGaugeValue = dis.readByte();
            for( int i = 1; i < iValueLength; i++ )
                ulGaugeValue = ulGaugeValue << 8 | dis.readByte() & 0xff;
            setUnsignedValue( ulGaugeValue );
        }
        catch( IOException e )
        {
            throw new ExceptionSnmpInvalidMessage();
        }
    }

    protected long m_lIntegerValue;

}
