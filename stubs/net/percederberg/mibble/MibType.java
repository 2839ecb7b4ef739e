/*
 * STAND-IN for the Mibble MIB parser (net.percederberg.mibble), which no registry serves:
 * only the members that MibbleLoader calls. The parsing is handed on to jsmiparser (see MibLoader).
 */
package net.percederberg.mibble;

/** A MIB type; the symbol it was declared with, if any (e.g. DisplayString). */
public class MibType {
    private final MibTypeSymbol referenceSymbol;

    public MibType(MibTypeSymbol referenceSymbol) {
        this.referenceSymbol = referenceSymbol;
    }

    public MibTypeSymbol getReferenceSymbol() {
        return referenceSymbol;
    }
}
