/*
 * STAND-IN for the Mibble MIB parser (net.percederberg.mibble), which no registry serves:
 * only the members that MibbleLoader calls. The parsing is handed on to jsmiparser (see MibLoader).
 */
package net.percederberg.mibble.type;

import java.util.ArrayList;

/** Alternatives (a | b | ...). */
public class CompoundConstraint implements Constraint {
    private final ArrayList constraints;

    public CompoundConstraint(ArrayList constraints) {
        this.constraints = constraints;
    }

    public ArrayList getConstraintList() {
        return constraints;
    }
}
