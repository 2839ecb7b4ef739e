/*
 * Checked exception that records an unknown MIB object name. Its message is two fixed parts,
 * computed once at class load, followed by that name.
 */
package com.valtarex.protocols.snmp;

public class ExceptionUnknownMibName extends Exception {

	String m_szMibObject;

	private static final String[] messageParts = {
			 decode(toChars("")), //$NON-NLS-1$
			 decode(toChars("")) //$NON-NLS-1$
	};

	public ExceptionUnknownMibName(String szMibObject) {
		super();
		m_szMibObject = szMibObject;
	}

	public String getMessage() {
		StringBuffer sb = new StringBuffer();
		// Part 1 is appended before part 0, so reordering the array entries changes the message
		// text.
		sb.append(ExceptionUnknownMibName.messageParts[1]);
		sb.append(ExceptionUnknownMibName.messageParts[0]);
		sb.append(m_szMibObject);
		return sb.toString();
	}
	private static char[] toChars(String str) {
		char[] cIn = str.toCharArray();
		if (cIn.length == 1) {
			// Applied only to a single-character input; longer inputs go straight to decode
			// unchanged.
			cIn[0] ^= 6;
		}
		return cIn;
	}
	private static String decode(char[] cIn) {
		for (int i = 0, length = cIn.length; i < length; ++i) {
			cIn[i] ^= (i % 5 == 0) ? 0x46 : (i % 5 == 1) ? 0x7b : (i % 5 == 2) ? 0x1e : (i % 5 == 3) ? 0x1a : 0x06;
		}
		return (new String(cIn)).intern();
	}
}
