/*
 * STAND-IN for the Mibble MIB parser (net.percederberg.mibble), which no registry serves:
 * only the members that MibbleLoader calls. The parsing is handed on to jsmiparser (see MibLoader).
 */
package net.percederberg.mibble;

import java.io.PrintWriter;

/** The problems met while loading a MIB. */
public class MibLoaderLog {
    private final String text;

    MibLoaderLog(String text) {
        this.text = text;
    }

    /**
     * Prints the stored text as given, unlike Mibble, which formats each logged entry with its
     * location.
     */
    public void printTo(PrintWriter out) {
        out.print(text);
        out.flush();
    }
}
