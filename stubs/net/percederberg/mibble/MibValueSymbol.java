/*
 * STAND-IN for the Mibble MIB parser (net.percederberg.mibble), which no registry serves:
 * only the members that MibbleLoader calls. The parsing is handed on to jsmiparser (see MibLoader).
 */
package net.percederberg.mibble;

/** A value symbol: an OBJECT IDENTIFIER value with its type, or a named number. */
public class MibValueSymbol extends MibSymbol {
    private final MibValue value;
    private final MibType type;

    public MibValueSymbol(String name, Mib mib, MibValue value, MibType type) {
        super(name, mib);
        this.value = value;
        this.type = type;
    }

    public MibValue getValue() {
        return value;
    }

    public MibType getType() {
        return type;
    }
}
