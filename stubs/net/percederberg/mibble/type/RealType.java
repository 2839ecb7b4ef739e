/*
 * STAND-IN for the Mibble MIB parser (net.percederberg.mibble), which no registry serves:
 * only the members that MibbleLoader calls. The parsing is handed on to jsmiparser (see MibLoader).
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;

/** A REAL type (no SMI type maps to it). */
public class RealType extends MibType {
    public RealType(MibTypeSymbol reference) {
        super(reference);
    }
}
