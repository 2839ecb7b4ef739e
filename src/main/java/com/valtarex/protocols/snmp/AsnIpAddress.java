/*
 * An octet string with code 64 that holds an IPv4 address as raw bytes and converts it to and from
 * dotted text.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.IpAddress;

public class AsnIpAddress extends AsnOctetString
{

    public AsnIpAddress()
    {
        super(64);
    }

    public AsnIpAddress(byte value[])
    {
        super(64);
        setIpAddressValue(value);
    }

    public AsnIpAddress(String value)
        throws ExceptionAsnBadValue
    {
        super(64);
        setStringValue(value);
    }

    public void setIpAddressValue(byte value[])
    {
        super.setOctetStringValue(value);
    }

    public byte[] getIpAddressValue()
    {
        return super.getOctetStringValue();
    }

    @Override
    public String getStringValue()
    {
        // Only a four-byte value prints as an address; a missing value or any other length gives
        // an empty string.
        byte value[] = super.getOctetStringValue();
        if ( value == null )
        {
            return "";
        }
        if ( value.length != 4 )
        {
            return "";
        }
        else
        {
            // Masking with 255 turns signed bytes into 0 to 255, so byte -64 prints as 192.
            return "" + (value[0] & 255) + "." + (value[1] & 255) + "." + (value[2] & 255) + "." + (value[3] & 255);
        }
    }

    public void setStringValue(String value)
        throws ExceptionAsnBadValue
    {
        try
        {
            // IpAddress.getBytes parses the text; its ExceptionInvalidArgument is rethrown as
            // ExceptionAsnBadValue.
            setIpAddressValue(IpAddress.getBytes(value));
        }
        catch(ExceptionInvalidArgument e)
        {
            throw new ExceptionAsnBadValue();
        }
    }
}
