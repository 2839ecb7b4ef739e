/*
 * ASN null with tag 5, whose value field is always empty: it writes nothing, reports size zero and
 * rejects any nonzero length on decode. Its text label comes from a static string built by its own
 * xorToString.
 */
package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
<p><strong>Title:</strong> AsnNull</p>
*/
public class AsnNull extends AsnObject
{

    public AsnNull()
    {
        super( 5 );
    }

    public String getStringValue()
    {
        return nullLabel;
    }

    public void encodeValue( DataOutputStream dos )
        throws ExceptionSnmpInvalidMessage
    {
    }

    public int getSizeOfValueField()
    {
        return 0;
    }

    public void decodeValue( DataInputStream dis, int iValueLength )
        throws ExceptionSnmpInvalidMessage
    {
        // Null content must be zero-length; any other length throws ExceptionSnmpInvalidMessage.
        if( iValueLength != 0 )
            throw new ExceptionSnmpInvalidMessage();
        else
            return;
    }

    /**
     * Built once at class load and returned by getStringValue.
     */
    private static final String nullLabel = xorToString(xorToChars(""));

    private static char[] xorToChars(String source)
    {
        char[] result = source.toCharArray();

        if (result.length == 1)
        {
            // Only a one-character input is flipped here, with 0x4B.
            result[0] = (char)(result[0] ^ 0x4B);
        }

        return result;
    }

    private static String xorToString(char[] source)
    {
        for (int i = 0; i < source.length; i++)
        {
            int keyInt = 0x4B;

            // Key by index mod 5: 0x1C, 0x10, 0x38, 0x3A, and 0x4B for index 4.
            switch (i % 5)
            {
                case 0:
                    keyInt = 0x1C;
                    break;

                case 1:
                    keyInt = 0x10;
                    break;

                case 2:
                    keyInt = 0x38;
                    break;

                case 3:
                    keyInt = 0x3A;
                    break;

                default:
                    break;
            }

            source[i] = (char)(source[i] ^ keyInt);
        }

        String result = new String(source);
        return result.intern();
    }
}
