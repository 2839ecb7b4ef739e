package com.valtarex.protocols.snmp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A node of the global MIB tree: its OID arc, name, type, access, status,
 * constraint, table indexes and named values, as the MIB loaders fill them.
 */
public class MibNode
{
    private static final MibNode root = new MibNode( null, 0 );

    private final MibNode parent;
    private final int id;
    private final TreeMap<Integer, MibNode> children = new TreeMap<Integer, MibNode>();
    private String name;
    private int type = 0;
    private String typeSymbol;
    private final Map<String, Object> symbols = new LinkedHashMap<String, Object>();
    private boolean readable;
    private boolean writable;
    private String units;
    private int status;
    private String description;
    private MibConstraint constraint;
    private final List<MibNode> references = new ArrayList<MibNode>();
    private String moduleName;
    private final java.util.Set<String> mibs = new java.util.LinkedHashSet<String>();

    private MibNode( MibNode parent, int id )
    {
        this.parent = parent;
        this.id = id;
        this.name = Integer.toString( id );
    }

    public static MibNode getRoot()
    {
        return root;
    }

    /** The node of an OID, made (with its missing ancestors) when it does not exist yet. */
    public static MibNode getNode( AsnObjectIdentifier oid )
    {
        synchronized( root )
        {
            MibNode node = root;
            for( int arc : oid.getOidValue() )
            {
                MibNode child = node.children.get( arc );
                if( child == null )
                {
                    child = new MibNode( node, arc );
                    node.children.put( arc, child );
                }
                node = child;
            }
            return node;
        }
    }

    public MibNode getChild( int childId )
    {
        synchronized( root )
        {
            return children.get( childId );
        }
    }

    /** The child nodes, by arc. */
    public java.util.Collection getChildren()
    {
        synchronized( root )
        {
            return new ArrayList<MibNode>( children.values() );
        }
    }

    /** A node below this one by a dotted path of child names or arcs. */
    public MibNode findChild( String path )
    {
        MibNode node = this;
        for( String part : path.split( "\\." ) )
        {
            node = node.childNamed( part );
            if( node == null )
                return null;
        }
        return node;
    }

    /**
     * A node anywhere below this one by name (the nearest first); a dotted path
     * is looked up from its first name, a number is the arc of a direct child.
     */
    public MibNode findDescendent( String path )
    {
        int dot = path.indexOf( '.' );
        if( dot > 0 )
        {
            MibNode first = findDescendent( path.substring( 0, dot ) );
            return first == null ? null : first.findChild( path.substring( dot + 1 ) );
        }
        if( isNumber( path ) )
            return childNamed( path );
        LinkedList<MibNode> queue = new LinkedList<MibNode>();
        synchronized( root )
        {
            queue.addAll( children.values() );
            while( !queue.isEmpty() )
            {
                MibNode node = queue.removeFirst();
                if( node.name.equals( path ) )
                    return node;
                queue.addAll( node.children.values() );
            }
        }
        return null;
    }

    private MibNode childNamed( String part )
    {
        synchronized( root )
        {
            if( isNumber( part ) )
                return children.get( Integer.valueOf( part ) );
            for( MibNode child : children.values() )
                if( child.name.equals( part ) )
                    return child;
            return null;
        }
    }

    private static boolean isNumber( String text )
    {
        return text.matches( "\\d{1,9}" );
    }

    public AsnObjectIdentifier getOid()
    {
        LinkedList<Integer> arcs = new LinkedList<Integer>();
        for( MibNode node = this; node.parent != null; node = node.parent )
            arcs.addFirst( node.id );
        int[] oid = new int[arcs.size()];
        for( int i = 0; i < oid.length; i++ )
            oid[i] = arcs.get( i );
        return new AsnObjectIdentifier( oid );
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    /** The dotted names from the top of the tree, e.g. iso.org.dod.internet.mgmt.mib-2.system. */
    public String getFullName()
    {
        if( parent == null )
            return "";
        return parent.parent == null ? name : parent.getFullName() + "." + name;
    }

    public int getType()
    {
        return type;
    }

    public void setType( int type )
    {
        this.type = type;
    }

    public String getTypeSymbol()
    {
        return typeSymbol;
    }

    public void setTypeSymbol( String typeSymbol )
    {
        this.typeSymbol = typeSymbol;
    }

    /** Named values: name to value (as text). */
    public Map getSymbols()
    {
        return symbols;
    }

    public void addValue( String symbol, Object value )
    {
        symbols.put( symbol, value );
    }

    public void setReadable( boolean readable )
    {
        this.readable = readable;
    }

    public boolean isReadable()
    {
        return readable;
    }

    public void setWritable( boolean writable )
    {
        this.writable = writable;
    }

    public boolean isWritable()
    {
        return writable;
    }

    public void setUnits( String units )
    {
        this.units = units;
    }

    public String getUnits()
    {
        return units;
    }

    /** 1 optional, 2 mandatory, 3 current, 4 deprecated, 5 obsolete. */
    public void setStatus( int status )
    {
        this.status = status;
    }

    public int getStatus()
    {
        return status;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public void setConstraint( MibConstraint constraint )
    {
        this.constraint = constraint;
    }

    public MibConstraint getConstraint()
    {
        return constraint;
    }

    /** A table index column of this (entry) node. */
    public void addReference( MibNode index )
    {
        if( !references.contains( index ) )
            references.add( index );
    }

    public List getReferences()
    {
        return references;
    }

    /** Records the module that defines this node, and registers the node with it in Mib. */
    public void setModuleInfo( String moduleName, String mibName )
    {
        this.moduleName = moduleName;
        mibs.add( moduleName );
        Mib.register( moduleName, this );
    }

    /** The modules that defined this node. */
    public java.util.Collection getMibs()
    {
        return mibs;
    }

    public String getModuleName()
    {
        return moduleName;
    }

    public String toString()
    {
        return getFullName();
    }
}
