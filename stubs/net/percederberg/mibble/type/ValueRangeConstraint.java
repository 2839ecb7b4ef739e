/*
 * STAND-IN for the Mibble MIB parser (net.percederberg.mibble), which no registry serves:
 * only the members that MibbleLoader calls. The parsing is handed on to jsmiparser (see MibLoader).
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibValue;

/** A range lower..upper. */
public class ValueRangeConstraint implements Constraint {
    private final MibValue lower;
    private final MibValue upper;

    public ValueRangeConstraint(MibValue lower, MibValue upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public MibValue getLowerBound() {
        return lower;
    }

    public MibValue getUpperBound() {
        return upper;
    }
}
