package com.valtarex.lib.exceptions;

import com.valtarex.lib.debug.Trace;

import java.io.File;

/**
 * 
 * <p>Title: ExceptionFileNotReadable</p>
 * 
 * <p>Description:
 * This exception is thrown when a file cannot be read.</p>
 *
 */
public class ExceptionFileNotReadable extends Exception {

	private File m_fFile = null;
    private static final String encodedStrings;
	
    /**
     * Constructor with message, file and cause
     * @param msg the message
     * @param file the file that could not be read
     * @param cause the underlying cause
     */
    public ExceptionFileNotReadable(String msg, File file, Throwable cause) {
    	super(msg, cause);
    	m_fFile = file;
    }

    /**
     * Constructor with message and file
     * @param msg the message
     * @param file the file that could not be read
     */
	public ExceptionFileNotReadable(String msg, File file) {
		super(msg);
		m_fFile = file;
	}

	/**
	 * Constructor without possible cause
	 * @param file the file that could not be read
	 */
	public ExceptionFileNotReadable (File file) {
		super(encodedStrings);
		m_fFile = file;
	}
	
	/**
	 * Constructor with possible cause
	 * @param file the file that could not be read
	 * @param cause the underlying cause
	 */
	public ExceptionFileNotReadable(File file, Throwable cause) {
		super (cause.getMessage(), cause);
		int nCalls = ExceptionRequestFailed.failureCount;
		m_fFile = file;
		if (Trace.enabled){
			nCalls++;
			ExceptionRequestFailed.failureCount = nCalls;
		}
	}
	
	/**
	 * Accessor to file found in exception
	 * @return the file that could not be read
	 */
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
			final int aNumber = 26;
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
					key = 35;
					break;
				case 1:
					key = 101;
					break;
				case 2:
					key = 14;
					break;
				case 3:
					key = 33;
					break;
				default:
					key = 26;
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
