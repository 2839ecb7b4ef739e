/*
 * STAND-IN for the Mibble MIB parser (net.percederberg.mibble), which no registry serves:
 * only the members that MibbleLoader calls. The parsing is handed on to jsmiparser (see MibLoader).
 */
package net.percederberg.mibble;

/** A value of a MIB symbol or constraint; its text is what toString gives. */
public class MibValue {
    private final String text;

    public MibValue(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
