/*
 * Declares a single registration hook for implementing classes.
 */
package com.valtarex.protocols.snmp;

public interface MibDefInterface {
	public void register();
}
