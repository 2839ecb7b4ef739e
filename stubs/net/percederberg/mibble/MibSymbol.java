/*
 * STAND-IN for the Mibble MIB parser (net.percederberg.mibble), which no registry serves:
 * only the members that MibbleLoader calls. The parsing is handed on to jsmiparser (see MibLoader).
 */
package net.percederberg.mibble;

/** A named symbol of a MIB module. */
public class MibSymbol {
    private final String name;
    private final Mib mib;

    public MibSymbol(String name, Mib mib) {
        this.name = name;
        this.mib = mib;
    }

    public String getName() {
        return name;
    }

    public Mib getMib() {
        return mib;
    }
}
