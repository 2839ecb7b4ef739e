/*
 * STAND-IN for the Mibble MIB parser (net.percederberg.mibble), which no registry serves:
 * only the members that MibbleLoader calls. The parsing is handed on to jsmiparser (see MibLoader).
 */
package net.percederberg.mibble.type;

import java.util.ArrayList;

/** SIZE (...): value or range constraints on the length. */
public class SizeConstraint implements Constraint {
    private final ArrayList values;

    public SizeConstraint(ArrayList values) {
        this.values = values;
    }

    public ArrayList getValues() {
        return values;
    }
}
