package com.valtarex.lib.exceptions;

import java.io.File;

/**
 * <p>Title: ExceptionNotAFile</p>
 * 
 * <p>Description:
 * This exception is thrown when a file is expected
 * but the object found at the path is something other
 * than a real file.</p>
 *
 */
public class ExceptionNotAFile extends Exception {
	
	private File m_fFile = null;
	private static final String encodedStrings;
	
	public ExceptionNotAFile(String msg, File file, Throwable cause) {
		super(msg, cause);
		m_fFile = file;
	}
	
	public ExceptionNotAFile(String msg, File file) {
		super(msg);
		m_fFile = file;
	}
	
    public ExceptionNotAFile (File file) {
    	super(encodedStrings);
    	m_fFile = file;
    }
    
    public ExceptionNotAFile(File file, Throwable cause) {
    	super(cause.getMessage(), cause);
    	m_fFile = file;
    }

	
	public File getFile() {
		return m_fFile;
	}
	
	/*
	 * Decodes the obfuscated string constant: each character is XORed
	 * with a cycling five-value key.
	 */
	private static char[] prepareChars(final String dummyString) {
		final char[] charsArray = dummyString.toCharArray();
		if (charsArray.length == 1) {
			final int aNumber = 66;
			charsArray[0] = (char) (charsArray[0] ^ aNumber);
		} 
		return charsArray;
	}
	private static String decodeString(final char[] theArrayPassed) {
		int charLen = theArrayPassed.length;
		char[] theArray = theArrayPassed;
		for (int i = 0; i < charLen; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 87;
					break;
				case 1:
					key = 113;
					break;
				case 2:
					key = 95;
					break;
				case 3:
					key = 7;
					break;
				default:
					key = 66;
					break;
			}
			theArray[i] = (char) (theArray[i] ^ key);
		} 
		return new String(theArray).intern();
	}
	static {
		
		String str1 = decodeString(prepareChars(""));
		encodedStrings =     str1;
	}

}
