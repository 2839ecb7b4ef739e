package com.valtarex.lib.exceptions;

/**
 * 
 * <p>Title: ExceptionAlreadyExists</p>
 * 
 * <p>Description:
 * This exception is thrown when an object already exists and
 * another one of the same type is created.</p>
 *
 */
public class ExceptionAlreadyExists extends Exception {
	
	private static final String[] encodedStrings;
	
	public ExceptionAlreadyExists (String msg) {
		super(msg);
	}
	
	public ExceptionAlreadyExists () {
		super(encodedStrings[1]);
	}
	
	public ExceptionAlreadyExists (String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public ExceptionAlreadyExists (Throwable cause) {
		super(encodedStrings[0], cause);
	}
	
	/*
	 * Decodes the obfuscated string constants: each character is XORed
	 * with a cycling five-value key.
	 */
	private static char[] prepareChars(final String dummyString) {
		final char[] charsArray = dummyString.toCharArray();
		if (charsArray.length == 1) {
			final int aNumber = 111;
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
					key = 63;
					break;
				case 1:
					key = 94;
					break;
				case 2:
					key = 77;
					break;
				case 3:
					key = 81;
					break;
				default:
					key = 111;
					break;
			}
			theArray[i] = (char) (theArray[i] ^ key);
		} 
		return new String(theArray).intern();
	}
	static {
		
		String str1 = decodeString(prepareChars(""));
		String str2 = decodeString(prepareChars(""));
		encodedStrings = new String[] {
			
			     str1,str2
		};
	}
	
}
