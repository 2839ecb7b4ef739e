package com.valtarex.protocols.snmp;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

/**
 * An SNMP variable binding: an OID, its value and a name for display.
 */
public class VarBind
{
    private AsnObjectIdentifier oid;
    private AsnObject value;
    private String name;

    public VarBind( AsnObjectIdentifier oid, AsnObject value )
    {
        this.oid = oid;
        this.value = value;
    }

    public AsnObjectIdentifier getOidName()
        throws ExceptionNoValue
    {
        if( oid == null )
            throw new ExceptionNoValue();
        return oid;
    }

    public AsnObject getAsnObject()
    {
        return value;
    }

    /** The name set with setName, else the dotted OID. */
    public String getName()
    {
        if( name != null )
            return name;
        return oid == null ? "" : oid.getStringValue();
    }

    /**
     * Sets the OID and name from a dotted OID (named after the deepest known MIB
     * node, e.g. sysDescr[0]) or from a MIB name such as sysDescr[0].
     */
    public void setName( String text )
        throws ExceptionUnknownMibName, ExceptionInvalidArgument
    {
        if( text == null || text.trim().length() == 0 )
            throw new ExceptionInvalidArgument();
        text = text.trim();
        if( !text.matches( "\\d+(\\.\\d+)*" ) )
        {
            oid = MibOidBinding.getOid( new MibOidBinding( MibNode.getRoot(), text, null ) );
            name = text;
            return;
        }
        String[] parts = text.split( "\\." );
        int[] arcs = new int[parts.length];
        for( int i = 0; i < parts.length; i++ )
            arcs[i] = Integer.parseInt( parts[i] );
        oid = new AsnObjectIdentifier( arcs );
        MibNode node = MibNode.getRoot();
        int known = 0;
        while( known < arcs.length && node.getChild( arcs[known] ) != null )
            node = node.getChild( arcs[known++] );
        if( known == 0 )
        {
            name = text;
            return;
        }
        StringBuilder index = new StringBuilder();
        for( int i = known; i < arcs.length; i++ )
            index.append( index.length() == 0 ? "[" : "." ).append( arcs[i] );
        name = node.getName() + ( index.length() == 0 ? "" : index + "]" );
    }

    /** The ASN tag of the value. */
    public int getSyntax()
    {
        return value == null ? 0 : value.getAsnType();
    }

    public String getStringValue()
    {
        return value == null ? "" : value.getStringValue();
    }
}
