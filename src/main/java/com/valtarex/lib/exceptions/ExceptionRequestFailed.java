package com.valtarex.lib.exceptions;

/**
 * 
 * <p>Title: ExceptionRequestFailed</p>
 * 
 * <p>Description: This exception is thrown when an attempted request
 * could not be completed.</p>
 *
 */

public class ExceptionRequestFailed extends Exception {
	/**
	 * Counter shared with the file exceptions' constructors.
	 */
	public static int failureCount = 0;
	public ExceptionRequestFailed (String msg) {
		super(msg);
	}
	
	public ExceptionRequestFailed () {
		super("");
	}
	
	public ExceptionRequestFailed (String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public ExceptionRequestFailed (Throwable cause) {
		super(cause.getMessage(), cause);
	}

}
