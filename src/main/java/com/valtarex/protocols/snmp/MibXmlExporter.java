/*
 * Looks up the module in the Mib registry, finds the deepest OID that is an ancestor of every node
 * the module registered, and writes a mib element for it. writeChildren then walks the global
 * MibNode tree down from that OID, entering only branches that contain a module node. Module nodes
 * get type, access, units and status attributes plus description, constraint, index and
 * named-value elements; the ancestors between them are written only as nesting. The output is
 * UTF-8 and is flushed but not closed, so the caller still owns the stream.
 */
package com.valtarex.protocols.snmp;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes the MibNode tree of one loaded module in the MIB XML dialect that MibXmlLoader reads.
 */
public class MibXmlExporter
{
    /**
     * Off by default, so description elements are left out unless this is set.
     */
    private boolean exportDescriptions = false;

    public void setExportDescriptions( boolean exportDescriptions )
    {
        this.exportDescriptions = exportDescriptions;
    }

    /** Writes the module's nodes, nested below the deepest node that holds them all. */
    public void export( String module, OutputStream out ) throws IOException
    {
        Mib mib = (Mib) Mib.getAllMibs().get( module );
        if( mib == null )
            throw new IOException( "MIB module not loaded: " + module );
        List nodes = mib.getNodes();
        int[] root = null;
        for( Iterator it = nodes.iterator(); it.hasNext(); )
        {
            // root narrows to the longest common prefix of the nodes' parent OIDs. For example,
            // 1.3.6.1.2.1.1.1 and 1.3.6.1.2.1.2.1 have parents 1.3.6.1.2.1.1 and 1.3.6.1.2.1.2,
            // which share 1.3.6.1.2.1. Using parents makes a module node appear as a child of the
            // mib element rather than as the element itself.
            int[] oid = ( (MibNode) it.next() ).getOid().getOidValue();
            int[] parent = Arrays.copyOf( oid, oid.length - 1 );
            root = root == null ? parent : Arrays.copyOf( root, commonLength( root, parent ) );
        }
        PrintWriter writer = new PrintWriter( new OutputStreamWriter( out, StandardCharsets.UTF_8 ) );
        writer.println( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
        writer.println( "<" + MibXmlLoader.ELEMENT_MIB + attribute( MibXmlLoader.ATTR_MODULE, module )
                + attribute( MibXmlLoader.ATTR_OID, new AsnObjectIdentifier( root == null ? new int[0] : root ).getStringValue() )
                + attribute( MibXmlLoader.ATTR_MIB, module ) + ">" );
        // getNode would create a missing node, but every registered node hangs in the tree with
        // all its ancestors, so this finds the existing one. With no nodes the mib element is left
        // empty.
        MibNode top = root == null ? null : MibNode.getNode( new AsnObjectIdentifier( root ) );
        if( top != null )
            writeChildren( writer, top, nodes, "  " );
        writer.println( "</" + MibXmlLoader.ELEMENT_MIB + ">" );
        writer.flush();
    }

    private static int commonLength( int[] a, int[] b )
    {
        int i = 0;
        while( i < a.length && i < b.length && a[i] == b[i] )
            i++;
        return i;
    }

    /** Writes the children of a node that hold module nodes, with full details for the module's own. */
    private void writeChildren( PrintWriter writer, MibNode parent, List nodes, String indent )
    {
        for( Iterator it = parent.getChildren().iterator(); it.hasNext(); )
        {
            MibNode child = (MibNode) it.next();
            if( !holdsModuleNode( child, nodes ) )
                continue;
            boolean own = nodes.contains( child );
            // Module nodes always carry their name. An ancestor carries it only when it is more
            // than its default arc number: a node 1 named iso is written with name="iso", while an
            // unnamed node 4 is written with its id alone.
            writer.println( indent + "<" + MibXmlLoader.ELEMENT_NODE
                    + attribute( MibXmlLoader.ATTR_ID, Integer.toString( child.getId() ) )
                    + ( own || !child.getName().equals( "" + child.getId() ) ? attribute( MibXmlLoader.ATTR_NAME, child.getName() ) : "" )
                    + ( own ? details( child ) : "" ) + ">" );
            // Only module nodes get child elements, and these come before the nested nodes.
            for( String line : own ? children( child ) : new ArrayList<String>() )
                writer.println( indent + "  " + line );
            writeChildren( writer, child, nodes, indent + "  " );
            writer.println( indent + "</" + MibXmlLoader.ELEMENT_NODE + ">" );
        }
    }

    private static boolean holdsModuleNode( MibNode node, List nodes )
    {
        int[] prefix = node.getOid().getOidValue();
        for( Iterator it = nodes.iterator(); it.hasNext(); )
        {
            int[] oid = ( (MibNode) it.next() ).getOid().getOidValue();
            // A node holds a module node when its OID is a prefix of, or equal to, that node's
            // OID. Each child tested scans the whole module list.
            if( oid.length >= prefix.length && commonLength( prefix, oid ) == prefix.length )
                return true;
        }
        return false;
    }

    private static String details( MibNode node )
    {
        StringBuilder text = new StringBuilder();
        int type = node.getType();
        // Type 0 is MibNode's unset default and writes no attribute. A type beyond the TYPES table
        // is written as TYPE_OTHER.
        if( type != 0 )
            text.append( attribute( MibXmlLoader.ATTR_TYPE,
                    type < MibXmlLoader.TYPES.length ? MibXmlLoader.TYPES[type] : MibXmlLoader.TYPE_OTHER ) );
        // Readable alone gives read-only, both give read-write, writable alone gives write-only,
        // and neither leaves the attribute out.
        if( node.isReadable() || node.isWritable() )
            text.append( attribute( MibXmlLoader.ATTR_ACCESS, !node.isWritable() ? MibXmlLoader.ACCESS_READ_ONLY
                    : node.isReadable() ? MibXmlLoader.ACCESS_READ_WRITE : MibXmlLoader.ACCESS_WRITE_ONLY ) );
        if( node.getUnits() != null )
            text.append( attribute( MibXmlLoader.ATTR_UNITS, node.getUnits() ) );
        // Status 0 (unset) and values past the end of STATUSES are left out.
        if( node.getStatus() > 0 && node.getStatus() < MibXmlLoader.STATUSES.length )
            text.append( attribute( MibXmlLoader.ATTR_STATUS, MibXmlLoader.STATUSES[node.getStatus()] ) );
        return text.toString();
    }

    /** The description, constraint, index and named-value elements of a node. */
    private List<String> children( MibNode node )
    {
        List<String> lines = new ArrayList<String>();
        if( exportDescriptions && node.getDescription() != null )
            lines.add( "<" + MibXmlLoader.ELEMENT_DESCRIPTION + ">" + escape( node.getDescription() )
                    + "</" + MibXmlLoader.ELEMENT_DESCRIPTION + ">" );
        MibConstraint constraint = node.getConstraint();
        // At most one constraint element is written. String and byte-array lengths both become
        // size elements, and other constraint classes write nothing.
        if( constraint instanceof IntMibConstraint )
            lines.add( "<" + MibXmlLoader.ELEMENT_VALUE
                    + attribute( MibXmlLoader.ATTR_VALUE, "" + ( (IntMibConstraint) constraint ).getValue() ) + "/>" );
        else if( constraint instanceof IntRangeMibConstraint )
            lines.add( range( MibXmlLoader.ELEMENT_RANGE, ( (IntRangeMibConstraint) constraint ).getLow(),
                    ( (IntRangeMibConstraint) constraint ).getHigh() ) );
        else if( constraint instanceof StringLengthMibConstraint )
            lines.add( range( MibXmlLoader.ELEMENT_SIZE, ( (StringLengthMibConstraint) constraint ).getMinLength(),
                    ( (StringLengthMibConstraint) constraint ).getMaxLength() ) );
        else if( constraint instanceof ByteArrayLengthMibConstraint )
            lines.add( range( MibXmlLoader.ELEMENT_SIZE, ( (ByteArrayLengthMibConstraint) constraint ).getMinLength(),
                    ( (ByteArrayLengthMibConstraint) constraint ).getMaxLength() ) );
        for( Iterator it = node.getReferences().iterator(); it.hasNext(); )
            lines.add( "<" + MibXmlLoader.ELEMENT_INDEX
                    + attribute( MibXmlLoader.ATTR_OID, ( (MibNode) it.next() ).getOid().getStringValue() ) + "/>" );
        // getSymbols is a LinkedHashMap, so named values keep the order in which they were added.
        for( Iterator it = node.getSymbols().entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) it.next();
            lines.add( "<" + MibXmlLoader.ELEMENT_ENUM + attribute( MibXmlLoader.ATTR_NAME, entry.getKey().toString() )
                    + attribute( MibXmlLoader.ATTR_VALUE, entry.getValue().toString() ) + "/>" );
        }
        return lines;
    }

    private static String range( String element, int min, int max )
    {
        return "<" + element + attribute( MibXmlLoader.ATTR_MIN, "" + min ) + attribute( MibXmlLoader.ATTR_MAX, "" + max ) + "/>";
    }

    private static String attribute( String name, String value )
    {
        return " " + name + "=\"" + escape( value ) + "\"";
    }

    private static String escape( String text )
    {
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again: "<" becomes "&lt;", not "&amp;lt;".
        return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
    }
}
