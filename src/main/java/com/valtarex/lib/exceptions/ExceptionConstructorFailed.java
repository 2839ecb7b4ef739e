/*
 * Defines a checked exception for a failed constructor; its two constructors that get no message
 * take their text from a two-entry string array built when the class loads.
 */
package com.valtarex.lib.exceptions;

/**
 * <p>Title: ExceptionConstructorFailed</p>
 * 
 * <p>Description:  This exception is thrown when a class constructor
 * fails.</p>
 *
 */
public class ExceptionConstructorFailed extends Exception {
	
	/**
	 * Index 0 is the no-argument message and index 1 the message paired with a cause.
	 */
	private static final String[] encodedStrings;
	
	public ExceptionConstructorFailed (String msg) {
		super(msg);
	}
	
	public ExceptionConstructorFailed () {
		super(encodedStrings[0]);
	}
	
	public ExceptionConstructorFailed (String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public ExceptionConstructorFailed (Throwable cause) {
		super(encodedStrings[1], cause);
	}
	
	/*
	 * Decodes the obfuscated string constants: each character is XORed
	 * with a cycling five-value key.
	 */
	private static char[] prepareChars(final String dummyString) {
		final char[] charsArray = dummyString.toCharArray();
		if (charsArray.length == 1) {
			final int aNumber = 56;
			charsArray[0] = (char) (charsArray[0] ^ aNumber);
		} 
		return charsArray;
	}
	/**
	 * XORs each char in place with the key for its position modulo 5, so position 6 uses 34; the
	 * same pass applied twice gives the input back.
	 */
	private static String decodeString(final char[] theArrayPassed) {
		int charLen = theArrayPassed.length;
		char[] theArray = theArrayPassed;
		for (int i = 0; i < charLen; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 110;
					break;
				case 1:
					key = 34;
					break;
				case 2:
					key = 15;
					break;
				case 3:
					key = 114;
					break;
				default:
					key = 56;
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
