/*
 * Holds an ASN.1 OCTET STRING as raw bytes, reading and writing only the value part of the
 * encoding. The public constructors fix tag 4. The protected one takes any tag, so subclasses can
 * reuse the same byte storage.
 */
package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * OCTET STRING (tag 4); also the raw holder of values whose tag has no class of its own.
 */
public class AsnOctetString extends AsnObject
{
    /**
     * Never null: the setter turns null into an empty array, so encoding and sizing need no null
     * checks.
     */
    private byte[] value = new byte[0];

    protected AsnOctetString( int tag )
    {
        super( tag );
    }

    public AsnOctetString( byte[] value )
    {
        super( 4 );
        setOctetStringValue( value );
    }

    public AsnOctetString( String value )
    {
        super( 4 );
        // ISO-8859-1 maps each char from 0 to 255 to exactly one byte; other chars become '?'.
        setOctetStringValue( value == null ? null : value.getBytes( StandardCharsets.ISO_8859_1 ) );
    }

    public byte[] getOctetStringValue()
    {
        // Returns the held array itself, so a caller that changes it changes this value.
        return value;
    }

    public void setOctetStringValue( byte[] value )
    {
        this.value = value == null ? new byte[0] : value;
    }

    /** The bytes as text when all are printable, otherwise as hex. */
    public String getStringValue()
    {
        StringBuilder text = new StringBuilder();
        for( byte b : value )
        {
            // Bytes are signed, so every byte from 0x80 up also counts as unprintable; for example
            // {0x41, 0xC3} gives "41:c3", not text.
            if( ( b < 0x20 && b != '\t' && b != '\r' && b != '\n' ) || b == 0x7f )
            {
                // Drops the text built so far and renders every byte as hex from the start.
                text.setLength( 0 );
                for( byte h : value )
                    text.append( text.length() == 0 ? "" : ":" ).append( String.format( "%02x", h & 0xff ) );
                return text.toString();
            }
            text.append( (char) ( b & 0xff ) );
        }
        return text.toString();
    }

    public void encodeValue( DataOutputStream os )
        throws ExceptionSnmpInvalidMessage
    {
        try
        {
            os.write( value );
        }
        catch( IOException e )
        {
            throw new ExceptionSnmpInvalidMessage();
        }
    }

    public int getSizeOfValueField()
    {
        return value.length;
    }

    public void decodeValue( DataInputStream dis, int iValueLength )
        throws ExceptionSnmpInvalidMessage
    {
        try
        {
            // A negative length or a stream that ends early both become
            // ExceptionSnmpInvalidMessage, and the old value stays because it is replaced only
            // after a full read.
            byte[] data = new byte[iValueLength];
            dis.readFully( data );
            value = data;
        }
        catch( IOException | NegativeArraySizeException e )
        {
            throw new ExceptionSnmpInvalidMessage();
        }
    }
}
