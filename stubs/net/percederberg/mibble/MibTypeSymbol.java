/*
 * STAND-IN for the Mibble MIB parser (net.percederberg.mibble), which no registry serves:
 * only the members that MibbleLoader calls. The parsing is handed on to jsmiparser (see MibLoader).
 */
package net.percederberg.mibble;

/** A type symbol (only its name is used). */
public class MibTypeSymbol extends MibSymbol {
    public MibTypeSymbol(String name) {
        super(name, null);
    }
}
