/*
 * Checked exception that records a syntax code that does not fit. Its message is two fixed parts,
 * computed once at class load, followed by the number.
 */
package com.valtarex.protocols.snmp;

public class ExceptionVarBindIncompatibleSyntax extends Exception {

	private int m_nSyntax;

	private static final String[] messageParts = {			 
			 decode(toChars("")), //$NON-NLS-1$
			 decode(toChars("")) //$NON-NLS-1$
		};

	public ExceptionVarBindIncompatibleSyntax(int nSyntax) {
		super();
		m_nSyntax = nSyntax;
	}

	public String getMessage() {
		StringBuffer sb = new StringBuffer();
		// Part 1 is appended before part 0, and the int syntax code is added last in decimal form.
		sb.append(ExceptionVarBindIncompatibleSyntax.messageParts[1]);
		sb.append(ExceptionVarBindIncompatibleSyntax.messageParts[0]);
		sb.append(m_nSyntax);
		return sb.toString();
	}
	private static char[] toChars(String str) {
		char[] cIn = str.toCharArray();
		if (cIn.length == 1) {
			cIn[0] ^= 0x7d;
		}
		return cIn;
	}
	private static String decode(char[] cIn) {
		for (int i = 0, length = cIn.length; i < length; ++i) {
			// Each character is XORed with a key selected by its index modulo 5.
			cIn[i] ^= (i % 5 == 0) ? 0x24 : (i % 5 == 1) ? 0x55 : (i % 5 == 2) ? 0x53 : (i % 5 == 3) ? 0x73 : 0x7d;
		}
		return (new String(cIn)).intern();
	}
}
