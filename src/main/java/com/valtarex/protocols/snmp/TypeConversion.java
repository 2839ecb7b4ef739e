/*
 * Static conversions between the value forms that MIB objects take. Strings and byte arrays map
 * through ISO-8859-1, one char per byte, so text made from bytes turns back into the same bytes.
 * The number and address conversions build on these.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;

import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Conversions between the Java values of MIB objects; no checked exceptions.
 */
public class TypeConversion
{
    private TypeConversion()
    {
    }

    public static Object asNumber( Object value )
    {
        if( value instanceof Number || value == null )
            return value;
        if( value instanceof byte[] )
            return new BigInteger( 1, (byte[]) value ).longValue();
        String text = asString( value ).trim();
        try
        {
            // Whole numbers become Long and others become Double: " 42 " gives 42L and "3.5" gives
            // 3.5. Text that is neither makes Double.valueOf throw NumberFormatException.
            return Long.valueOf( text );
        }
        catch( NumberFormatException e )
        {
            return Double.valueOf( text );
        }
    }

    public static byte[] asByteArray( Object value )
    {
        if( value == null || value instanceof byte[] )
            return (byte[]) value;
        if( value instanceof IpAddress )
            return ( (IpAddress) value ).getBytes();
        if( value instanceof MacAddress )
            return ( (MacAddress) value ).getBytes();
        // Characters above 255 have no ISO-8859-1 byte and come out as '?'.
        return asString( value ).getBytes( StandardCharsets.ISO_8859_1 );
    }

    public static String asString( Object value )
    {
        if( value == null || value instanceof String )
            return (String) value;
        if( value instanceof byte[] )
            return new String( (byte[]) value, StandardCharsets.ISO_8859_1 );
        if( value instanceof char[] )
            return new String( (char[]) value );
        return value.toString();
    }

    public static String asString( Object value, String defaultValue )
    {
        return value == null ? defaultValue : asString( value );
    }

    public static long asLong( Object value )
    {
        Object number = asNumber( value );
        // A null value gives 0.
        return number == null ? 0L : ( (Number) number ).longValue();
    }

    /** The value as an IP address, or null when it is not one. */
    public static IpAddress asIpAddress( Object value )
    {
        try
        {
            // Any exception from an IpAddress constructor is caught and gives null, as does a type
            // not listed here. A string must pass IpAddress.isValid first.
            if( value instanceof IpAddress )
                return (IpAddress) value;
            if( value instanceof InetAddress )
                return new IpAddress( ( (InetAddress) value ).getAddress() );
            if( value instanceof byte[] )
                return new IpAddress( (byte[]) value );
            if( value instanceof String && IpAddress.isValid( (String) value ) )
                return new IpAddress( (String) value );
        }
        catch( Exception e )
        {
            // not an address
        }
        return null;
    }

    /** The value as a MAC address, or null when it is not one. */
    public static Object asMacAddress( Object value )
    {
        try
        {
            if( value instanceof MacAddress )
                return value;
            if( value instanceof byte[] )
                return new MacAddress( (byte[]) value );
        }
        catch( Exception e )
        {
            // not six bytes
        }
        return null;
    }
}
