/*
 * STAND-IN for the Mibble MIB parser (net.percederberg.mibble), which no registry serves:
 * only the members that MibbleLoader calls. The parsing is handed on to jsmiparser (see MibLoader).
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;

/** A SEQUENCE type (a table entry). */
public class SequenceType extends MibType {
    public SequenceType(MibTypeSymbol reference) {
        super(reference);
    }
}
