/*
 * Holds a 32-bit signed integer as an ASN object with code 2, readable and writable as int or
 * decimal text. Encoding writes the shortest two's-complement big-endian bytes of the value, and
 * decoding reads exactly the given length back into an int.
 */
package com.valtarex.protocols.snmp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;

public class AsnInteger32 extends AsnObject
{

    public AsnInteger32()
    {
        super(2);
        value = 0L;
        setIntegerValue(0);
    }

    public AsnInteger32(int value)
    {
        super(2);
        this.value = 0L;
        setIntegerValue(value);
    }

    public AsnInteger32(String value)
        throws ExceptionAsnBadValue
    {
        super(2);
        this.value = 0L;
        setStringValue(value);
    }

    public int getIntegerValue()
    {
        // The field only ever receives int values, so this narrowing loses nothing.
        return (int)value;
    }

    public void setIntegerValue(int value)
    {
        this.value = value;
    }

    public String getStringValue()
    {
        return Long.toString(value);
    }

    public void setStringValue(String value)
        throws ExceptionAsnBadValue
    {
        try
        {
            // Text outside the int range, or not a decimal number, fails with
            // ExceptionAsnBadValue.
            setIntegerValue(Integer.parseInt(value));
        }
        catch(NumberFormatException e)
        {
            throw new ExceptionAsnBadValue();
        }
    }

    @Override
    public void encodeValue(DataOutputStream writer)
        throws ExceptionSnmpInvalidMessage
    {
        // BigInteger gives the shortest two's-complement bytes: 127 is one byte 0x7F, 128 is 0x00
        // 0x80, and -1 is 0xFF.
        byte[] data = BigInteger.valueOf(value).toByteArray();
        try
        {
            writer.write(data);
        }
        catch(IOException e)
        {
            throw new ExceptionSnmpInvalidMessage();
        }
    }

    @Override
    public int getSizeOfValueField()
    {
        // Must match the byte count encodeValue writes, so both use the same BigInteger
        // conversion.
        byte[] data = BigInteger.valueOf(value).toByteArray();
        return data.length;
    }

    @Override
    public void decodeValue(DataInputStream reader, int length)
        throws ExceptionSnmpInvalidMessage
    {
        // A negative length can't come from valid input and is rejected before any read.
        if ( length < 0 )
        {
            throw new ExceptionSnmpInvalidMessage();
        }
        try
        {
            // read in chunks so the buffer only grows with the data actually present
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 64));
            byte[] chunk = new byte[512];
            int remaining = length;
            while ( remaining > 0 )
            {
                // read may return fewer bytes than asked, so the loop runs until the full length
                // arrives.
                int count = reader.read(chunk, 0, Math.min(remaining, chunk.length));
                if ( count < 0 )
                {
                    throw new EOFException();
                }
                buffer.write(chunk, 0, count);
                remaining -= count;
            }
            // Keeps only the low 32 bits if more bytes were sent; a zero length gives an empty
            // array, which BigInteger rejects with NumberFormatException, caught below.
            setIntegerValue((new BigInteger(buffer.toByteArray())).intValue());
        }
        catch(IOException e)
        {
            throw new ExceptionSnmpInvalidMessage();
        }
        catch(NumberFormatException e)
        {
            throw new ExceptionSnmpInvalidMessage();
        }
    }

    private long value;
}
