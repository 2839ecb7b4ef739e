/*
 * STAND-IN for the Mibble MIB parser (net.percederberg.mibble), which no registry serves:
 * only the members that MibbleLoader calls. The parsing is handed on to jsmiparser (see MibLoader).
 */
package net.percederberg.mibble;

/** A MIB that could not be loaded, with the log of its problems. */
public class MibLoaderException extends Exception {
    private final MibLoaderLog log;

    MibLoaderException(String message, MibLoaderLog log) {
        super(message);
        this.log = log;
    }

    public MibLoaderLog getLog() {
        return log;
    }
}
