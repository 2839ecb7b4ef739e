/*
 * STAND-IN for the Mibble MIB parser (net.percederberg.mibble), which no registry serves:
 * only the members that MibbleLoader calls. The parsing is handed on to jsmiparser (see MibLoader).
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;

/** An OCTET STRING type (also IpAddress and textual conventions on it). */
public class StringType extends MibType {
    private final Constraint constraint;

    public StringType(MibTypeSymbol reference, Constraint constraint) {
        super(reference);
        this.constraint = constraint;
    }

    public Constraint getConstraint() {
        return constraint;
    }
}
