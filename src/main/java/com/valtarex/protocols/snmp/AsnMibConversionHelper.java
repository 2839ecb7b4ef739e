/*
 * Converts values between plain Java objects and SNMP ASN objects, steering each conversion by the
 * type code and type symbol of the MibNode it targets. convertFromJavaToAsn first swaps a symbolic
 * name for its mapped value, then picks a typed builder by node type, and falls back to
 * toAsnObject when there is no node or the builder yields null. convertFromAsnToJava unwraps the
 * ASN value, reshapes it by node type through TypeConversion, and maps it back to a symbol name
 * when the node defines symbols. The only state is a static string table used for type symbols,
 * charset names and log text.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.IpAddress;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;

/**
<p><strong>Title:</strong> AsnMibConversionHelper</p>
<p><strong>Description:</strong></p>
<p>Converts values between Java objects and Asn objects according to the type
of the MibNode they belong to.</p>
*/
public class AsnMibConversionHelper
{
    /**
     * Positional string table: [3] "Integer32", [4] "Counter32" and [1] "Counter" select integer
     * builders, [0], [2] and [8] name UTF-8, [5] names ISO-8859-1, and the entries built by
     * xorToString at class load serve as log and error text.
     */
    private static final String[] encodedStrings = { "UTF-8", "Counter", "UTF-8",
        "Integer32", "Counter32", "ISO-8859-1", xorToString(xorToChars("")),
        xorToString(xorToChars("")), "UTF-8", xorToString(xorToChars("")), xorToString(xorToChars("")),
        xorToString(xorToChars("")) };

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private AsnMibConversionHelper()
    {
    }

    /**
     * A String that matches a key in the node's symbol map is replaced by that key's value before
     * any typing. Null becomes AsnNull, and an existing AsnObject passes through unchanged.
     * Without a node, the value's own Java class decides the ASN type.
     */
    public static AsnObject convertFromJavaToAsn( Object obValue, MibNode node )
    {
        if( node != null && obValue instanceof String )
        {
            Map map = node.getSymbols();
            if( map.containsKey( obValue ) )
                obValue = map.get( obValue );
        }
        if( obValue == null )
            return new AsnNull();
        if( obValue instanceof AsnObject )
            return ( AsnObject )obValue;
        if( node == null )
            return toAsnObject( obValue );
        AsnObject retval = null;
        switch( node.getType() )
        {
        // Type 1 splits on the type symbol, ignoring case: Integer32 forces a signed 32-bit value,
        // Counter32 or Counter give an unsigned value with tag 65, and any other symbol, including
        // a null one, goes to toIntegerOrGauge.
        case 1:
            if( node.getTypeSymbol() != null && node.getTypeSymbol().equalsIgnoreCase( encodedStrings[3] ) )
                retval = toInteger32( obValue );
            else
            if( node.getTypeSymbol() != null && ( node.getTypeSymbol().equalsIgnoreCase( encodedStrings[4] ) || node.getTypeSymbol().equalsIgnoreCase( encodedStrings[1] ) ) )
                retval = toCounter32( obValue );
            else
                retval = toIntegerOrGauge( obValue );
            break;

        case 3:
            retval = toOctetString( obValue );
            break;

        case 6:
            // Type 6 turns text into bytes with UTF-8, while type 7 below uses ISO-8859-1.
            retval = toOctetStringWithEncoding( obValue, encodedStrings[2] );
            break;

        case 7:
            retval = toOctetStringWithEncoding( obValue, encodedStrings[5] );
            break;

        case 8:
            retval = toIpAddressObject( obValue );
            break;

        // Types 2, 4 and 5 leave retval null, so the generic toAsnObject picks the type below.
        case 2:
        case 4:
        case 5:
        default:
            break;

        case 9:
            retval = rawBytesToOctetString( obValue );
            break;
        }
        // Builders return null when they cannot convert their input, so this fallback still
        // produces a value from the Java class alone.
        if( retval != null )
            return retval;
        else
            return toAsnObject( obValue );
    }

    /**
     * The ASN value is first unwrapped into its nearest Java form. When a node is given, that form
     * is reshaped by node type and then, if the node has symbols, replaced by the matching symbol
     * name.
     */
    public static Object convertFromAsnToJava( AsnObject asnOb, MibNode node )
    {
        Object obConverted = null;
        if( asnOb instanceof AsnNull )
            return null;
        // AsnInteger32 becomes an Integer, and AsnUnsigned32 (including subclasses such as
        // AsnTimeTicks) becomes a Long. An OID becomes its dotted string, an IP address an
        // IpAddress, an octet string its stored value, and any other class its toString text.
        if( asnOb instanceof AsnInteger32 )
            obConverted = new Integer( ( ( AsnInteger32 )asnOb ).getIntegerValue() );
        else
        if( asnOb instanceof AsnUnsigned32 )
            obConverted = new Long( ( ( AsnUnsigned32 )asnOb ).getUnsignedValue() );
        else
        if( asnOb instanceof AsnObjectIdentifier )
            obConverted = ( ( AsnObjectIdentifier )asnOb ).getStringValue();
        else
        if( asnOb instanceof AsnIpAddress )
            try
            {
                obConverted = new IpAddress( ( ( AsnIpAddress )asnOb ).getIpAddressValue() );
            }
            catch( ExceptionInvalidArgument e )
            {
                // An address that IpAddress rejects leaves the unwrapped value null.
                obConverted = null;
            }
        else
        if( asnOb instanceof AsnOctetString )
            obConverted = ( ( AsnOctetString )asnOb ).getOctetStringValue();
        else
            obConverted = asnOb.toString();
        // Kept so that a node conversion yielding null can fall back to the unwrapped value.
        Object obOriginal = obConverted;
        if( node != null )
        {
            try
            {
                switch( node.getType() )
                {
                case 1:
                    obConverted = TypeConversion.asNumber( obConverted );
                    break;

                // A value that is not already a Number is parsed from its text as a Double, for
                // example "1.5" becomes 1.5.
                case 2:
                    if( !( obConverted instanceof Number ) )
                        obConverted = new Double( obConverted.toString() );
                    break;

                case 3:
                    obConverted = TypeConversion.asByteArray( obConverted );
                    break;

                // Type 6 decodes raw bytes as UTF-8; any other value falls through to the plain
                // string conversion of type 7.
                case 6:
                    if( obConverted instanceof byte[] )
                    {
                        obConverted = new String( ( byte[] )obConverted, encodedStrings[0] );
                        break;
                    }
                    // fall through

                case 7:
                    obConverted = TypeConversion.asString( obConverted );
                    break;

                case 8:
                    obConverted = TypeConversion.asIpAddress( obConverted );
                    break;

                case 9:
                    obConverted = TypeConversion.asMacAddress( obConverted );
                    break;

                default:
                    break;
                }
            }
            catch( UnsupportedEncodingException uee )
            {
                // the value stays unconverted
            }
            if( obConverted == null )
                obConverted = obOriginal;
            // For type 3 the value is read as a bit string and turned into symbol names. For other
            // types the value's string form is compared with each symbol value and the first
            // matching key is returned. For example, with symbols {up=1, down=2}, an Integer 2
            // becomes "2" and returns "down"; an unmatched value is returned as its string form.
            if( node.getSymbols().size() > 0 )
            {
                if( node.getType() == 3 )
                    return bitsToSymbols( node, obConverted );
                obConverted = TypeConversion.asString( obConverted );
                for( Iterator iterator = node.getSymbols().entrySet().iterator(); iterator.hasNext();)
                {
                    java.util.Map.Entry entry = ( java.util.Map.Entry )iterator.next();
                    if( obConverted.equals( entry.getValue() ) )
                        return entry.getKey();
                }
            }
        }
        return obConverted;
    }

    /**
     * Bits are numbered from the high bit of the first byte: bytes are walked in order and each
     * byte from bit 7 down to bit 0. Each set bit's position, as a string, is looked up among the
     * symbol values and the matching name is appended. For example, {0x40} sets position 1 only.
     * The key must be a byte[].
     */
    private static String bitsToSymbols( MibNode node, Object key )
    {
        byte temp[] = (byte[]) key;
        StringBuilder strArray = new StringBuilder();
        int postion = 0;
        strArray.append( "" );
        for( int i = 0; i < temp.length; i++ )
        {
            for( int j = 7; j >= 0; j-- )
            {
                // BigInteger.valueOf sign-extends a negative byte, but bits 0 to 7 still match the
                // byte itself, for example (byte)0x80 = -128 has bit 7 set.
                if( BigInteger.valueOf( temp[i] ).testBit( j ) )
                {
                    String strSymbol = ( String )findKeyByValue( node.getSymbols(), "" + postion );
                    if( null != strSymbol )
                    {
                        if( !strArray.toString().equals( "" ) )
                        {
                            strArray.append( "" );
                        }
                        strArray.append( strSymbol );
                    }
                }
                // Advances for every bit, set or not, so the position counts bit offsets across
                // the whole array.
                postion++;
            }

        }
        strArray.append( "" );
        return strArray.toString();
    }

    /**
     * Linear scan that returns the first key whose value equals id, so map order decides among
     * duplicate values; returns null when nothing matches.
     */
    private static Object findKeyByValue( Map map, String id )
    {
        for( Iterator it = map.keySet().iterator(); it.hasNext();)
        {
            Object key = it.next();
            if( map.get( key ).equals( id ) )
                return key;
        }

        return null;
    }

    private static AsnOctetString toOctetStringWithEncoding( Object obValue, String strEncoding )
    {
        // A byte[] is wrapped as is, skipping the charset.
        if( obValue instanceof byte[] )
            return new AsnOctetString( ( byte[] )obValue );
        AsnOctetString asnOs = null;
        try
        {
            asnOs = new AsnOctetString( TypeConversion.asString( obValue ).getBytes( strEncoding ) );
        }
        catch( UnsupportedEncodingException e )
        {
            // If the runtime lacks the charset, the failure is logged and null is returned, which
            // sends convertFromJavaToAsn to its fallback.
            Trace.logError( encodedStrings[7], encodedStrings[6] + strEncoding, e );
        }
        return asnOs;
    }

    private static AsnOctetString toOctetString( Object obValue )
    {
        byte temp[] = TypeConversion.asByteArray( obValue );
        // A null byte array yields null so the caller falls back to toAsnObject.
        return temp == null ? null : new AsnOctetString( temp );
    }

    private static AsnObject toIntegerOrGauge( Object obValue )
    {
        long lval = TypeConversion.asLong( obValue );
        // Values up to Integer.MAX_VALUE, negatives included, stay signed; larger ones get tag 66,
        // for example 3000000000 becomes AsnUnsigned32(66, 3000000000).
        if( lval <= 0x7fffffffL )
            return new AsnInteger32( (int) lval );
        else
            return new AsnUnsigned32( 66, lval );
    }

    private static AsnObject toInteger32( Object obValue )
    {
        long lval = TypeConversion.asLong( obValue );
        // The int cast keeps the low 32 bits, for example 4294967295L becomes -1.
        return new AsnInteger32( (int) lval );
    }

    private static AsnObject toCounter32( Object obValue )
    {
        long lval = TypeConversion.asLong( obValue );
        // setUnsignedValue masks to 32 bits, so -1 is stored as 4294967295 with tag 65.
        return new AsnUnsigned32( 65, lval );
    }

    private static AsnIpAddress toIpAddressObject( Object obValue )
    {
        IpAddress tmp = TypeConversion.asIpAddress( obValue );
        if( tmp != null )
            return new AsnIpAddress( tmp.getBytes() );
        if( TypeConversion.asString( obValue, "" ).equals( "" ) )
            return new AsnIpAddress( ( new byte[] {
                0, 0, 0, 0
            }) );
        else
            throw new IllegalArgumentException( obValue + encodedStrings[11] );
    }

    private static AsnOctetString rawBytesToOctetString( Object value )
    {
        byte intermediateByteValue[] = TypeConversion.asByteArray( value );
        // Same null contract as toOctetString, letting the caller fall back.
        return intermediateByteValue == null ? null : new AsnOctetString( intermediateByteValue );
    }

    /**
     * Picks the ASN type from the Java class alone: byte[] and char[] (as UTF-8) become octet
     * strings, IpAddress and InetAddress become IP addresses, Numbers become integers, and
     * anything else becomes an octet string of its text.
     */
    private static AsnObject toAsnObject( Object obValue )
    {
        if( obValue instanceof byte[] )
            return new AsnOctetString( ( byte[] )obValue );
        if( obValue instanceof char[] )
        {
            byte temp[];
            try
            {
                temp = new String( ( char[] )obValue ).getBytes( encodedStrings[8] );
                return new AsnOctetString( temp );
            }
            catch( UnsupportedEncodingException e )
            {
                Trace.logError( encodedStrings[10], encodedStrings[9], e );
            }
            // Reached only after an encoding failure has been logged; the caller then gets null.
            return null;
        }
        if( obValue instanceof IpAddress )
            return new AsnIpAddress( ( ( IpAddress )obValue ).getBytes() );
        if( obValue instanceof InetAddress )
            return new AsnIpAddress( ( ( InetAddress )obValue ).getAddress() );
        if( obValue instanceof Number )
        {
            long lval = ( ( Number )obValue ).longValue();
            // The test is strict, so 2147483647 itself takes the counter branch with tag 65, as
            // does every larger value.
            if( lval < 0x7fffffffL )
                return new AsnInteger32( (int) lval );
            else
                return new AsnUnsigned32( 65, lval );
        } else
        {
            return new AsnOctetString( TypeConversion.asString( obValue ) );
        }
    }

    /**
     * Flips a one-character input with 0x13; longer inputs pass through unchanged to xorToString.
     */
    private static char[] xorToChars( String source )
    {
        char result[] = source.toCharArray();
        if( result.length == 1 )
            result[0] ^= 0x13;
        return result;
    }

    /**
     * XORs each character with a key chosen by its index mod 5 (0x35, 0x4c, 0x0d, 0x05, then 0x13)
     * and returns the interned result.
     */
    private static String xorToString( char source[] )
    {
        for( int i = 0; i < source.length; i++ )
            switch( i % 5 )
            {
            default:
                source[i] ^= 0x13;
                break;

            case 3:
                source[i] ^= 5;
                break;

            case 2:
                source[i] ^= 0xd;
                break;

            case 0:
                source[i] ^= 0x35;
                break;

            case 1:
                source[i] ^= 0x4c;
                break;
            }

        return (new String( source )).intern();
    }
}
