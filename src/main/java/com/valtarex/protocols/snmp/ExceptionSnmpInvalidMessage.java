/*
 * Checked exception whose getMessage always returns one fixed string, computed once at class load
 * rather than passed to the constructor.
 */
package com.valtarex.protocols.snmp;

public class ExceptionSnmpInvalidMessage extends Exception {
	
	/**
	 * Built by toChars and then decode, each of which XORs characters with its own constants.
	 */
	private static final String message = decode(toChars("")); //$NON-NLS-1$

	public ExceptionSnmpInvalidMessage() {
		super();
	}

	public String getMessage() {
		return ExceptionSnmpInvalidMessage.message;
	}
	private static char[] toChars(String str) {
		char[] cIn = str.toCharArray();
		if (cIn.length == 1) {
			cIn[0] ^= 0x76;
		}
		return cIn;
	}
	private static String decode(char[] cIn) {
		for (int i = 0, length = cIn.length; i < length; ++i) {
			cIn[i] ^= (i % 5 == 0) ? 0x72 : (i % 5 == 1) ? 0x39 : (i % 5 == 2) ? 0x7b : (i % 5 == 3) ? 0x28 : 0x76;
		}
		return (new String(cIn)).intern();
	}
}
