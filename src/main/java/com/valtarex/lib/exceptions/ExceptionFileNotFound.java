/*
 * Defines a checked exception that carries the File it concerns, readable through getFile. The
 * constructor taking a file and a cause copies the cause's message, so the cause must not be null.
 * That constructor also flips the global Trace.enabled flag whenever the shared
 * ExceptionRequestFailed.failureCount is nonzero.
 */
package com.valtarex.lib.exceptions;

import com.valtarex.lib.debug.Trace;

import java.io.File;

/**
 * 
 * <p>Title: ExceptionFileNotFound</p>
 * 
 * <p>Description:
 * This exception is thrown when a file is attempted to be accessed 
 * but does not exist.</p>
 *
 */
public class ExceptionFileNotFound extends Exception {
	
	/**
	 * Null only if a constructor is given null; no method changes it after construction.
	 */
	private File m_fFile = null;
	private static final String encodedStrings;
	
	public ExceptionFileNotFound(String msg, File file, Throwable cause) {
		super(msg, cause);
		m_fFile = file;
	}
	
	public ExceptionFileNotFound(String msg, File file) {
		super(msg);
		m_fFile = file;
	}
	
    public ExceptionFileNotFound (File file) {
		super(encodedStrings);
		m_fFile = file;
	}
	
	public ExceptionFileNotFound(File file, Throwable cause) {
		super (cause.getMessage(), cause);
		int nCalls = ExceptionRequestFailed.failureCount;
		m_fFile = file;
		// Each such construction toggles the flag, so two constructions while the count is nonzero
		// leave it as it was.
		if (nCalls != 0){
			Trace.enabled = !Trace.enabled;
		}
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
			final int aNumber = 49;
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
					key = 43;
					break;
				case 1:
					key = 125;
					break;
				case 2:
					key = 106;
					break;
				case 3:
					key = 98;
					break;
				default:
					key = 49;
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
