package com.valtarex.protocols.aidp;

/**
 * This class defines all the possible return values of an <code>AidpReply</code>.
 * These values indicate whether or not the command was executed successfully.
 */
public class AidpErrorStatus
{
    /** No error occurred */
    public static final int NOERROR = 0;

    /** Request was too large */
    public static final int TOOBIG = 1;

    /** No such name in the MIB*/
    public static final int NOSUCHNAME = 2;
    
    /** The object to be set had a bad value*/
    public static final int BADVALUE = 3;
    
    /** Attempting to set a read only object*/
    public static final int READONLY = 4;
    
    /** General error */
    public static final int GENERR = 5;
    
    /** An invalid request was received*/
    public static final int INVALID_REQUEST = 6;
    
    /** An appliance error occurred*/
    public static final int APPLIANCE_ERROR = 7;

    /** The IP address being set already exists*/
    public static final int IP_ADDESS_ALREADY_EXISTS = 8;

    /** No response was received from the server */
    public static final int REQUEST_TIMEOUT = 4096;

    /** A response was received but the user could not handle it */
    public static final int BAD_REPLY = 4097;

    /** A communication error occurred */
    public static final int IO_ERROR = 4098;
}
