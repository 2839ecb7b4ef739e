/*
 * Holds the child values of a constructed ASN.1 value in wire order. encodeValue writes each
 * child's full encoding back to back. getSizeOfValueField sums the same children's encoding sizes,
 * so the length written before the value matches. decodeValue rebuilds the list from exactly the
 * declared number of content bytes.
 */
package com.valtarex.protocols.snmp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * SEQUENCE (tag 0x30), or an SNMP PDU with its own tag: an ordered list of values.
 */
public class AsnSequence extends AsnObject
{
    private final List<AsnObject> elements = new ArrayList<AsnObject>();

    public AsnSequence()
    {
        super( 0x30 );
    }

    public AsnSequence( int tag )
    {
        super( tag );
    }

    public void add( AsnObject element )
    {
        elements.add( element );
    }

    public int size()
    {
        return elements.size();
    }

    /**
     * The element at an index, checked against the expected tag (0 takes any tag).
     */
    public AsnObject asnobjectAt( int index, int expectedTag )
        throws ExceptionSnmpInvalidMessage
    {
        if( index < 0 || index >= elements.size() )
            throw new ExceptionSnmpInvalidMessage();
        AsnObject element = elements.get( index );
        // The expected tag is compared by its low eight bits, so -96 passed as a sign-extended
        // byte (0xFFFFFFA0) is checked against 0xA0.
        if( expectedTag != 0 && element.getAsnType() != ( expectedTag & 0xff ) )
            throw new ExceptionSnmpInvalidMessage();
        return element;
    }

    public String getStringValue()
    {
        return elements.toString();
    }

    public void encodeValue( DataOutputStream os )
        throws ExceptionSnmpInvalidMessage
    {
        for( AsnObject element : elements )
            element.encode( os );
    }

    public int getSizeOfValueField()
    {
        int size = 0;
        for( AsnObject element : elements )
            size += element.getSizeOfEncoding();
        return size;
    }

    public void decodeValue( DataInputStream dis, int iValueLength )
        throws ExceptionSnmpInvalidMessage
    {
        // A negative length reads nothing and leaves an empty sequence.
        byte[] content = new byte[Math.max( iValueLength, 0 )];
        try
        {
            dis.readFully( content );
        }
        catch( IOException e )
        {
            throw new ExceptionSnmpInvalidMessage();
        }
        // Decoding the children from a copy of the content keeps them from reading past this value
        // into the enclosing stream. A stream shorter than the length already fails in readFully
        // above.
        ByteArrayInputStream bytes = new ByteArrayInputStream( content );
        DataInputStream in = new DataInputStream( bytes );
        elements.clear();
        while( bytes.available() > 0 )
            elements.add( AsnObject.decode( in ) );
    }
}
