package com.valtarex.lib.exceptions;

/**
 * <p>Title: ExceptionUserCancelled</p>
 * 
 * <p>Description: 
 * This exception is thrown when the user chose to cancel
 * an action in a user interface.</p>
 *
 */

public class ExceptionUserCancelled extends Exception {

    public ExceptionUserCancelled (String msg) {
    	super(msg);
    }
    
    public ExceptionUserCancelled () {
    	super("");
    }
    
    public ExceptionUserCancelled (String msg, Throwable cause) {
    	super(msg, cause);    		
    }
    
    public ExceptionUserCancelled (Throwable cause) {
    	super(cause.getMessage(), cause);
    }
}
