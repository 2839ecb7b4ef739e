/*
 * STAND-IN for the Mibble MIB parser (net.percederberg.mibble), which no registry serves:
 * only the members that MibbleLoader calls. The parsing is handed on to jsmiparser (see MibLoader).
 */
package net.percederberg.mibble.snmp;

/** The STATUS of an object. */
public final class SnmpStatus {
    public static final SnmpStatus CURRENT = new SnmpStatus();
    public static final SnmpStatus DEPRECATED = new SnmpStatus();
    public static final SnmpStatus OBSOLETE = new SnmpStatus();
    public static final SnmpStatus MANDATORY = new SnmpStatus();
    public static final SnmpStatus OPTIONAL = new SnmpStatus();

    private SnmpStatus() {
    }
}
