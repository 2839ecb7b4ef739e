/*
 * Checked exception that records a rejected enumeration value. Its message joins two fixed parts,
 * computed once at class load, and then appends that value.
 */
package com.valtarex.protocols.snmp;

public class ExceptionBadEnumValue extends Exception {
	String m_szEnumValue;

	private static final String[] messageParts = { 
			decode(toChars("")), //$NON-NLS-1$
			decode(toChars("")) //$NON-NLS-1$
	};

	public ExceptionBadEnumValue(String szEnumValue) {
		super();
		m_szEnumValue = szEnumValue;
	}

	public String getMessage() {
		StringBuffer sb = new StringBuffer();
		// Parts are appended in the order 0 then 1, then the stored value. StringBuffer appends a
		// null value as the text null.
		sb.append(ExceptionBadEnumValue.messageParts[0]);
		sb.append(ExceptionBadEnumValue.messageParts[1]);
		sb.append(m_szEnumValue);
		return sb.toString();
	}
	private static char[] toChars(String str) {
		char[] cIn = str.toCharArray();
		if (cIn.length == 1) {
			// Only a one-character input gets this extra XOR before decode applies its own key.
			cIn[0] ^= 0x79;
		}
		return cIn;
	}
	private static String decode(char[] cIn) {
		for (int i = 0, length = cIn.length; i < length; ++i) {
			cIn[i] ^= (i % 5 == 0) ? 0x45 : (i % 5 == 1) ? 0x6b : (i % 5 == 2) ? 0x52 : (i % 5 == 3) ? 0x6b : 0x79;
		}
		return (new String(cIn)).intern();
	}
}
