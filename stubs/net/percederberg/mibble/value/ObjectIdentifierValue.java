/*
 * STAND-IN for the Mibble MIB parser (net.percederberg.mibble), which no registry serves:
 * only the members that MibbleLoader calls. The parsing is handed on to jsmiparser (see MibLoader).
 */
package net.percederberg.mibble.value;

import net.percederberg.mibble.MibValue;

/** One arc of an OBJECT IDENTIFIER value, linked to the arcs above it. */
public class ObjectIdentifierValue extends MibValue {
    private final ObjectIdentifierValue parent;
    private final int value;

    public ObjectIdentifierValue(ObjectIdentifierValue parent, int value) {
        super((parent == null ? "" : parent + ".") + value);
        this.parent = parent;
        this.value = value;
    }

    /** The value of a whole OID. */
    public static ObjectIdentifierValue of(int[] oid) {
        ObjectIdentifierValue value = null;
        for (int arc : oid)
            value = new ObjectIdentifierValue(value, arc);
        return value;
    }

    public ObjectIdentifierValue getParent() {
        return parent;
    }

    public int getValue() {
        return value;
    }
}
