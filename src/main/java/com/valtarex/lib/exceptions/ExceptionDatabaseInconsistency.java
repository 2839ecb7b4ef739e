/*
 * Defines a checked exception for an inconsistent database; the no-argument and cause-only
 * constructors use fixed messages from a string array filled in the static block.
 */
package com.valtarex.lib.exceptions;

/**
 * <p>Title: ExceptionDatabaseInconsistency</p>
 * 
 * <p>Description: 
 * This exception is thrown when the database is found to be
 * inconsistent.</p>
 *
 */

public class ExceptionDatabaseInconsistency extends Exception {
 
 	/**
 	 * Index 1 serves the no-argument constructor and index 0 the cause-only one.
 	 */
 	private static final String[] encodedStrings;
 	
    public ExceptionDatabaseInconsistency (String msg) {
    	super(msg);
    }
    
    public ExceptionDatabaseInconsistency () {
    	super(encodedStrings[1]);
    }
    
    public ExceptionDatabaseInconsistency (String msg, Throwable cause) {
    	super(msg, cause);    		
    }
    
    /**
     * The cause is attached with the fixed message from index 0, not with the cause's own message.
     */
    public ExceptionDatabaseInconsistency (Throwable cause) {
    	super(encodedStrings[0], cause);
    }
	
	/*
	 * Decodes the obfuscated string constants: each character is XORed
	 * with a cycling five-value key.
	 */
	private static char[] prepareChars(final String dummyString) {
		final char[] charsArray = dummyString.toCharArray();
		if (charsArray.length == 1) {
			final int aNumber = 119;
			charsArray[0] = (char) (charsArray[0] ^ aNumber);
		} 
		return charsArray;
	}
	/**
	 * Picks the key by position modulo 5 and XORs it into the array passed in, so position 3 uses
	 * 104 and the caller's array is changed too.
	 */
	private static String decodeString(final char[] theArrayPassed) {
		int charLen = theArrayPassed.length;
		char[] theArray = theArrayPassed;
		for (int i = 0; i < charLen; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 78;
					break;
				case 1:
					key = 57;
					break;
				case 2:
					key = 62;
					break;
				case 3:
					key = 104;
					break;
				default:
					key = 119;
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
