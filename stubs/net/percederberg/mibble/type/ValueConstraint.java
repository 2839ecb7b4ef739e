/*
 * STAND-IN for the Mibble MIB parser (net.percederberg.mibble), which no registry serves:
 * only the members that MibbleLoader calls. The parsing is handed on to jsmiparser (see MibLoader).
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibValue;

/** A single value. */
public class ValueConstraint implements Constraint {
    private final MibValue value;

    public ValueConstraint(MibValue value) {
        this.value = value;
    }

    public MibValue getValue() {
        return value;
    }
}
