/*
 * Checked exception for a bad index. The no-argument constructor uses a default message computed
 * once at class load, while the other passes its string straight to Exception.
 */
package com.valtarex.protocols.snmp;

public class ExceptionInvalidIndex extends Exception {

	private static final String defaultMessage = decode(toChars("")); //$NON-NLS-1$
	
	public ExceptionInvalidIndex(String s) {
		super(s);
	}
	
	public ExceptionInvalidIndex() {
		super(defaultMessage);
	}
	
	private static char[] toChars(String str) {
		char[] cIn = str.toCharArray();
		if (cIn.length == 1) {
			cIn[0] ^= 0x19;
		}
		return cIn;
	}
	
	/**
	 * XORs the characters in place with a key that repeats every five positions, then interns the
	 * result.
	 */
	private static String decode(char[] cIn) {
		for (int i = 0, length = cIn.length; i < length; ++i) {
			cIn[i] ^= (i % 5 == 0) ? 0x3c : (i % 5 == 1) ? 0x2d : (i % 5 == 2) ? 0x2b : (i % 5 == 3) ? 0x67 : 0x19;
		}
		return (new String(cIn)).intern();
	}
}
