/*
 * Checked exception that records an invalid syntax number. Its message is two fixed parts,
 * computed once at class load, followed by the number.
 */
package com.valtarex.protocols.snmp;

public class ExceptionVarBindInvalidSyntax extends Exception {

	private int m_nInvalidSyntax;

	private static final String[] messageParts = {
			 decode(toChars("")), //$NON-NLS-1$
			 decode(toChars("")) //$NON-NLS-1$
		};

	public ExceptionVarBindInvalidSyntax( int nInvalidSyntax ) {
		super();
		m_nInvalidSyntax = nInvalidSyntax;
	}

	public String getMessage() {
		StringBuffer sb = new StringBuffer();
		// Unlike the sibling exceptions, this one appends part 0 before part 1, then the syntax
		// number.
		sb.append(ExceptionVarBindInvalidSyntax.messageParts[0]);
		sb.append(ExceptionVarBindInvalidSyntax.messageParts[1]);
		sb.append(m_nInvalidSyntax);
		return sb.toString();
	}

	private static char[] toChars(String str) {
		char[] cIn = str.toCharArray();
		if (cIn.length == 1) {
			// Only a single-character input gets this XOR; all other inputs pass through
			// unchanged.
			cIn[0] ^= 0x0f;
		}
		return cIn;
	}
	private static String decode(char[] cIn) {
		for (int i = 0, length = cIn.length; i < length; ++i) {
			cIn[i] ^= (i % 5 == 0) ? 0x4c : (i % 5 == 1) ? 0x3b : (i % 5 == 2) ? 0x6c : (i % 5 == 3) ? 0x56 : 0x0f;
		}
		return (new String(cIn)).intern();
	}
}
