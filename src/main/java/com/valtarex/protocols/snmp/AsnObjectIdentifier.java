/*
 * Holds an object identifier as an int array of sub-identifiers under tag 6 and converts it to and
 * from BER content bytes. The first two arcs are merged as first*40+second, and each value is
 * written in base 128, high group first, with bit 0x80 set on every byte but the last.
 * getSizeOfValueField repeats the same packing so its count matches what encodeValue writes, and
 * decodeValue reverses it into a new array.
 */
package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
<p><strong>Title:</strong> AsnObjectIdentifier</p>
*/
public class AsnObjectIdentifier extends AsnObject
{

    public AsnObjectIdentifier()
    {
        super( 6 );
        oidValue = null;
    }

    public AsnObjectIdentifier( int oidValue[] )
    {
        super( 6 );
        this.oidValue = null;
        setOidValue( oidValue );
    }

    public void setOidValue( int oidValue[] )
    {
        // Stores the given array reference itself, so later changes to that array change this
        // identifier.
        this.oidValue = oidValue;
    }

    public int[] getOidValue()
    {
        return oidValue;
    }

    public String getStringValue()
    {
        if( oidValue == null )
            return "";
        StringBuffer sb = new StringBuffer();
        for( int i = 0; i < oidValue.length; i++ )
        {
            sb.append( oidValue[i] );
            sb.append( "." );
        }

        // Drops the trailing dot, for example {1,3,6} gives "1.3.6".
        sb.setLength( sb.length() - 1 );
        return sb.toString();
    }

    public void encodeValue( DataOutputStream os )
        throws ExceptionSnmpInvalidMessage
    {
        if( oidValue == null )
            throw new ExceptionSnmpInvalidMessage();
        // At least two arcs are needed to form the merged first value.
        if( oidValue.length < 2 )
            throw new ExceptionSnmpInvalidMessage();
        try
        {
            int k = 0;
            do
            {
                if( k >= oidValue.length )
                    break;
                int oidKey = -1;
                if( k == 0 )
                {
                    // the first two sub-identifiers are packed into one
                    oidKey = oidValue[0] * 40 + oidValue[1];
                    // Index 1 is already merged here, and with the k++ below it is skipped, for
                    // example {1,3,6,1} encodes as 43, 6, 1.
                    k++;
                }
                else
                {
                    oidKey = oidValue[k];
                }
                int numberOfBytes = 1;
                // Counts the 7-bit groups, for example 300 needs 2 bytes.
                for( int keyTest = oidKey; (keyTest >>= 7) != 0; numberOfBytes++ );
                byte oidKeyBytes[] = new byte[numberOfBytes];
                // The last byte holds the low 7 bits with no continuation bit, and the loop fills
                // earlier bytes with higher groups plus 0x80, so 300 becomes 0x82 0x2C.
                oidKeyBytes[numberOfBytes - 1] = (byte)(oidKey & 0x7f);
                do
                {
                    if( ( oidKey >>= 7 ) == 0 || --numberOfBytes <= 0 )
                        break;
                    oidKeyBytes[numberOfBytes - 1] = (byte)(oidKey & 0x7f);
                    oidKeyBytes[numberOfBytes - 1] |= 0x80;
                } while( true );
                os.write( oidKeyBytes );
                k++;
            } while( true );
        }
        catch( IOException e )
        {
            throw new ExceptionSnmpInvalidMessage();
        }
    }

    public int getSizeOfValueField()
    {
        int sizeValue = 0;
        if( oidValue == null )
            return 0;
        if( oidValue.length < 2 )
            return 0;
        for( int k = 0; k < oidValue.length; k++ )
        {
            int oidKey = -1;
            if( k == 0 )
            {
                oidKey = oidValue[0] * 40 + oidValue[1];
                k++;
            }
            else
            {
                oidKey = oidValue[k];
            }
            // Same group count as encodeValue, for example {1,3,6,1,4,1,311} gives five one-byte
            // values and two bytes for 311, 7 in total.
            for( ; (oidKey >>= 7) != 0; sizeValue++ );
            sizeValue++;
        }

        return sizeValue;
    }

    public void decodeValue( DataInputStream dis, int iValueLength )
        throws ExceptionSnmpInvalidMessage
    {
        if( iValueLength < 1 )
            throw new ExceptionSnmpInvalidMessage();
        try
        {
            byte firstByte = dis.readByte();
            int intBuffer = 0;
            int k = 1;
            // the first two sub-identifiers are packed into one, which may take several bytes
            for( ; ( firstByte & 0x80 ) != 0 && k < iValueLength; k++ )
            {
                intBuffer = intBuffer << 7 | firstByte & 0x7f;
                firstByte = dis.readByte();
            }
            // Completes the merged first value, which may have taken several continuation bytes.
            int firstKey = intBuffer << 7 | firstByte & 0x7f;
            intBuffer = 0;
            int oidKeys[] = new int[2];
            // Values of 80 or more mean first arc 2 with the rest as the second arc; smaller
            // values split by 40, for example 43 gives 1.3.
            oidKeys[1] = firstKey < 80 ? firstKey % 40 : firstKey - 80;
            oidKeys[0] = (firstKey - oidKeys[1]) / 40;
            for( ; k < iValueLength; k++ )
            {
                byte current = dis.readByte();
                // Continuation bytes accumulate 7 bits each; a byte without the high bit ends a
                // sub-identifier, which is appended by copying into an array one longer.
                if( ( (char)current & 0x80 ) != 0 )
                {
                    intBuffer = intBuffer << 7 | current & 0x7f;
                }
                else
                {
                    int oidKey = intBuffer << 7 | current & 0x7f;
                    intBuffer = 0;
                    int tempOidKeys[] = new int[oidKeys.length + 1];
                    System.arraycopy( oidKeys, 0, tempOidKeys, 0, oidKeys.length );
                    oidKeys = tempOidKeys;
                    oidKeys[oidKeys.length - 1] = oidKey;
                }
            }

            setOidValue( oidKeys );
        }
        catch( IOException e )
        {
            throw new ExceptionSnmpInvalidMessage();
        }
    }

    /**
     * Null until set, which encodeValue rejects and getStringValue shows as an empty string.
     */
    private int oidValue[];

}
