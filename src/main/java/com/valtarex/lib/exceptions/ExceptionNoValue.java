/*
 * Defines a checked exception for a missing value; the no-argument constructor uses index 0 of a
 * static string array and the cause-only constructor uses index 1.
 */
package com.valtarex.lib.exceptions;

/**
 * <p>Title: ExceptionNoValue</p>
 * 
 * <p>Description: 
 * An exception thrown when no value was found.</p>
 *
 */

public class ExceptionNoValue extends Exception {
    
  	private static final String[] encodedStrings;

    public ExceptionNoValue (String msg) {
    	super(msg);
    }
    
    public ExceptionNoValue () {
    	super(encodedStrings[0]);
    }
    
    public ExceptionNoValue (String msg, Throwable cause) {
    	super(msg, cause);
    }
    
    public ExceptionNoValue (Throwable cause) {
    	super(encodedStrings[1], cause);
    }
	
	/*
	 * Decodes the obfuscated string constants: each character is XORed
	 * with a cycling five-value key.
	 */
	private static char[] prepareChars(final String dummyString) {
		final char[] charsArray = dummyString.toCharArray();
		if (charsArray.length == 1) {
			final int aNumber = 72;
			charsArray[0] = (char) (charsArray[0] ^ aNumber);
		} 
		return charsArray;
	}
	/**
	 * XORs in place with a key chosen by position modulo 5; positions 3 and 4 both use 72 here, so
	 * only three distinct keys cycle, and position 8, for example, takes 72.
	 */
	private static String decodeString(final char[] theArrayPassed) {
		int charLen = theArrayPassed.length;
		char[] theArray = theArrayPassed;
		for (int i = 0; i < charLen; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 13;
					break;
				case 1:
					key = 109;
					break;
				case 2:
					key = 33;
					break;
				case 3:
					key = 72;
					break;
				default:
					key = 72;
					break;
			}
			theArray[i] = (char) (theArray[i] ^ key);
		} 
		return new String(theArray).intern();
	}
	static {
		
		// The array is assigned only after both entries are built, so it is complete before any
		// constructor can read it.
		String str1 = decodeString(prepareChars(""));
		String str2 = decodeString(prepareChars(""));
		encodedStrings = new String[] {
			
			     str1,str2
		};
	}
}
