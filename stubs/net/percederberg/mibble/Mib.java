/*
 * STAND-IN for the Mibble MIB parser (net.percederberg.mibble), which no registry serves:
 * only the members that MibbleLoader calls. The parsing is handed on to jsmiparser (see MibLoader).
 */
package net.percederberg.mibble;

import java.util.ArrayList;
import java.util.Collection;

/** A loaded MIB module and its symbols. */
public class Mib {
    private final String name;
    final Collection<MibSymbol> symbols = new ArrayList<MibSymbol>();

    Mib(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Collection getAllSymbols() {
        return symbols;
    }
}
