/*
 * Encodes and decodes SNMP values as BER tag-length-value triples. encode writes the one-byte tag,
 * then a length field sized from getSizeOfValueField, then the subclass's value bytes. decode
 * reads a tag and a length, picks a subclass by tag in create, and hands it the stream and the
 * length so it can read its value. Every IOException is turned into ExceptionSnmpInvalidMessage.
 */
package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of the ASN.1 values of SNMP: a BER tag, a length and a value field that
 * each subclass encodes and decodes.
 */
public abstract class AsnObject
{
    /** Opaque flags read by other classes; they stay 0. */
    public static int controlState = 0;
    public static int counter = 0;
    public static int interruptLevel = 0;
    public static int stopRequested = 0;

    private final int asnType;

    protected AsnObject( int asnType )
    {
        // Masking keeps the tag in 0..255 even when a caller passes a sign-extended byte, so -96
        // becomes 160.
        this.asnType = asnType & 0xff;
    }

    /** The BER tag of this value (0..255). */
    public int getAsnType()
    {
        return asnType;
    }

    public abstract String getStringValue();

    public abstract void encodeValue( DataOutputStream os )
        throws ExceptionSnmpInvalidMessage;

    public abstract int getSizeOfValueField();

    public abstract void decodeValue( DataInputStream dis, int iValueLength )
        throws ExceptionSnmpInvalidMessage;

    public void encodeTag( DataOutputStream os )
        throws ExceptionSnmpInvalidMessage
    {
        try
        {
            os.writeByte( asnType );
        }
        catch( IOException e )
        {
            throw new ExceptionSnmpInvalidMessage();
        }
    }

    /** Tag, length and value. */
    public void encode( DataOutputStream os )
        throws ExceptionSnmpInvalidMessage
    {
        encodeTag( os );
        // The length comes from the subclass before its value is written, so getSizeOfValueField
        // must match the bytes encodeValue writes.
        encodeLength( os, getSizeOfValueField() );
        encodeValue( os );
    }

    /** Size of tag, length and value. */
    int getSizeOfEncoding()
    {
        int size = getSizeOfValueField();
        // This is one tag byte, plus the length field, plus the value, so a 300-byte value takes 1
        // + 3 + 300 = 304 bytes.
        return 1 + getSizeOfLength( size ) + size;
    }

    static int getSizeOfLength( int length )
    {
        int bytes = 1;
        // A length up to 127 fits in one byte. Above that, a leading byte counts the bytes that
        // follow, one for each byte of the value, so 300 (0x012C) needs 1 + 2 = 3.
        if( length > 127 )
            for( int rest = length; rest != 0; rest >>>= 8 )
                bytes++;
        return bytes;
    }

    public static void encodeLength( DataOutputStream os, int length )
        throws ExceptionSnmpInvalidMessage
    {
        try
        {
            if( length <= 127 )
            {
                os.writeByte( length );
                return;
            }
            int bytes = getSizeOfLength( length ) - 1;
            // In long form, 300 gives bytes = 2, so the output is 0x82, then 0x01 and 0x2C, high
            // byte first; writeByte keeps only the low eight bits of each shift.
            os.writeByte( 0x80 | bytes );
            for( int i = bytes - 1; i >= 0; i-- )
                os.writeByte( length >>> ( 8 * i ) );
        }
        catch( IOException e )
        {
            throw new ExceptionSnmpInvalidMessage();
        }
    }

    public static byte decodeTag( DataInputStream dis )
        throws ExceptionSnmpInvalidMessage
    {
        try
        {
            return dis.readByte();
        }
        catch( IOException e )
        {
            throw new ExceptionSnmpInvalidMessage();
        }
    }

    public static int decodeLength( DataInputStream dis )
        throws ExceptionSnmpInvalidMessage
    {
        try
        {
            int first = dis.readUnsignedByte();
            if( first <= 127 )
                return first;
            int bytes = first & 0x7f;
            // A first byte of 0x80 names no length bytes, and more than four cannot fit an int, so
            // both are rejected.
            if( bytes == 0 || bytes > 4 )
                throw new ExceptionSnmpInvalidMessage();
            // Bytes are read high first, and four bytes with the top bit set make the int
            // negative, which the check below rejects.
            int length = 0;
            for( int i = 0; i < bytes; i++ )
                length = ( length << 8 ) | dis.readUnsignedByte();
            // the value must fit in what is left of the message
            if( length < 0 || length > dis.available() )
                throw new ExceptionSnmpInvalidMessage();
            return length;
        }
        catch( IOException e )
        {
            throw new ExceptionSnmpInvalidMessage();
        }
    }

    /** Reads one tag-length-value and returns the value object for its tag. */
    static AsnObject decode( DataInputStream dis )
        throws ExceptionSnmpInvalidMessage
    {
        // readByte is signed, so the mask turns a tag such as 0xA0 into 160 to match the cases in
        // create.
        int tag = decodeTag( dis ) & 0xff;
        int length = decodeLength( dis );
        AsnObject value = create( tag );
        // The value object gets the decoded length and reads its value from where the length field
        // ended.
        value.decodeValue( dis, length );
        return value;
    }

    /** The value class for a tag; tags without one of their own keep their bytes. */
    private static AsnObject create( int tag )
    {
        switch( tag )
        {
        case 2:
            return new AsnInteger32();
        case 5:
            return new AsnNull();
        case 6:
            return new AsnObjectIdentifier();
        case 0x40:
            return new AsnIpAddress();
        case 0x41:
            return new AsnCounter32();
        case 0x42:
            return new AsnGauge32();
        case 0x43:
            return new AsnTimeTicks();
        case 0x46:
            return new AsnUnsigned32( tag, 0L );
        default:
            // Tags 0x30 and 0xA0..0xA8 become an AsnSequence that keeps its tag, and any other
            // unlisted tag is kept as an AsnOctetString with its tag.
            if( tag == 0x30 || ( tag >= 0xA0 && tag <= 0xA8 ) )
                return new AsnSequence( tag );
            return new AsnOctetString( tag );
        }
    }

    public String toString()
    {
        return getStringValue();
    }
}
