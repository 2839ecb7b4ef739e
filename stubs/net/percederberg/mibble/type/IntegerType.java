/*
 * STAND-IN for the Mibble MIB parser (net.percederberg.mibble), which no registry serves:
 * only the members that MibbleLoader calls. The parsing is handed on to jsmiparser (see MibLoader).
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;
import net.percederberg.mibble.MibValueSymbol;

/** An INTEGER type (also Integer32, counters, gauges, time ticks), with its named numbers. */
public class IntegerType extends MibType {
    private final MibValueSymbol[] symbols;
    private final Constraint constraint;

    public IntegerType(MibTypeSymbol reference, MibValueSymbol[] symbols, Constraint constraint) {
        super(reference);
        this.symbols = symbols;
        this.constraint = constraint;
    }

    public MibValueSymbol[] getAllSymbols() {
        return symbols;
    }

    public Constraint getConstraint() {
        return constraint;
    }
}
