/*
 * Common check each MIB constraint applies to a candidate value.
 */
package com.valtarex.protocols.snmp;

public interface MibConstraint {
	public abstract boolean isValid(Object o);
}
