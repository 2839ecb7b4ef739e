/*
 * STAND-IN for the Mibble MIB parser (net.percederberg.mibble), which no registry serves:
 * only the members that MibbleLoader calls. The parsing is handed on to jsmiparser (see MibLoader).
 */
package net.percederberg.mibble.snmp;

/** The MAX-ACCESS / ACCESS of an object. */
public final class SnmpAccess {
    public static final SnmpAccess READ_ONLY = new SnmpAccess();
    public static final SnmpAccess READ_WRITE = new SnmpAccess();
    public static final SnmpAccess READ_CREATE = new SnmpAccess();
    public static final SnmpAccess WRITE_ONLY = new SnmpAccess();
    public static final SnmpAccess NOT_ACCESSIBLE = new SnmpAccess();

    private SnmpAccess() {
    }
}
