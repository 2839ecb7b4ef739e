/*
 * STAND-IN for the Mibble MIB parser (net.percederberg.mibble), which no registry serves:
 * only the members that MibbleLoader calls. The parsing is handed on to jsmiparser (see MibLoader).
 */
package net.percederberg.mibble.snmp;

import java.util.ArrayList;

import net.percederberg.mibble.MibType;

/** An OBJECT-TYPE: its syntax, access, status, description and (for a table entry) index. */
public class SnmpObjectType extends MibType {
    private final MibType syntax;
    private final SnmpAccess access;
    private final SnmpStatus status;
    private final String description;
    private final ArrayList index;

    public SnmpObjectType(MibType syntax, SnmpAccess access, SnmpStatus status, String description, ArrayList index) {
        super(null);
        this.syntax = syntax;
        this.access = access;
        this.status = status;
        this.description = description;
        this.index = index;
    }

    public MibType getSyntax() {
        return syntax;
    }

    public SnmpAccess getAccess() {
        return access;
    }

    public SnmpStatus getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    /** The index columns, as ObjectIdentifierValue. */
    public ArrayList getIndex() {
        return index;
    }
}
