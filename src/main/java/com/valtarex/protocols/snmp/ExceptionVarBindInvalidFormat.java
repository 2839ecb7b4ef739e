/*
 * Checked exception that records a rejected format code. The message joins two parts computed at
 * class load and then appends the code in decimal.
 */
package com.valtarex.protocols.snmp;

public class ExceptionVarBindInvalidFormat extends Exception {
	private int m_nFormat;
	
	private static final String[] messageParts = { 
			 decode(toChars("")), //$NON-NLS-1$
			 decode(toChars("")) //$NON-NLS-1$
		};

	public ExceptionVarBindInvalidFormat(int nFormat) {
		super();
		m_nFormat = nFormat;
	}

	public String getMessage() {
		StringBuffer sb = new StringBuffer();
		// Part 1 is appended first, then part 0. With format 7, the text ends in 7.
		sb.append(ExceptionVarBindInvalidFormat.messageParts[1]);
		sb.append(ExceptionVarBindInvalidFormat.messageParts[0]);
		sb.append(m_nFormat);
		return sb.toString();
	}
	private static char[] toChars(String str) {
		char[] cIn = str.toCharArray();
		if (cIn.length == 1) {
			cIn[0] ^= 0x46;
		}
		return cIn;
	}
	private static String decode(char[] cIn) {
		for (int i = 0, length = cIn.length; i < length; ++i) {
			// XORs each character with a key that cycles every five positions, then interns the
			// result.
			cIn[i] ^= (i % 5 == 0) ? 0x44 : (i % 5 == 1) ? 0x44 : (i % 5 == 2) ? 0x2c : (i % 5 == 3) ? 0x75 : 0x46;
		}
		return (new String(cIn)).intern();
	}
}
