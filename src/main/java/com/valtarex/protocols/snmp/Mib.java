package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The registry of loaded MIB modules: each module with the MIB nodes it defines,
 * as MibNode.setModuleInfo registers them.
 */
public class Mib
{
    private static final Map<String, Mib> mibs = new TreeMap<String, Mib>();

    private final String name;
    private final List<MibNode> nodes = new ArrayList<MibNode>();

    private Mib( String name )
    {
        this.name = name;
    }

    static void register( String module, MibNode node )
    {
        synchronized( mibs )
        {
            Mib mib = mibs.get( module );
            if( mib == null )
            {
                mib = new Mib( module );
                mibs.put( module, mib );
            }
            if( !mib.nodes.contains( node ) )
                mib.nodes.add( node );
        }
    }

    /** The loaded modules by name. */
    public static Map getAllMibs()
    {
        synchronized( mibs )
        {
            return new TreeMap<String, Mib>( mibs );
        }
    }

    /** Logs each loaded module with its number of nodes and, when verbose, the nodes. */
    public static void dumpLoadedMibs( boolean verbose )
    {
        for( Mib mib : ( (Map<String, Mib>) getAllMibs() ).values() )
        {
            Trace.logInfo( "Mib", mib.name + ": " + mib.nodes.size() + " nodes" );
            for( int i = 0; verbose && i < mib.nodes.size(); i++ )
                Trace.logInfo( "Mib", "  " + mib.nodes.get( i ).getOid().getStringValue() + " " + mib.nodes.get( i ).getName() );
        }
    }

    public String getName()
    {
        return name;
    }

    /** The nodes the module defines, in the order they were registered. */
    public List getNodes()
    {
        return nodes;
    }

    public String toString()
    {
        return name;
    }
}
