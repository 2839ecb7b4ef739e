/*
 * Defines the ASMP error status codes and maps each to its constant's name. The codes fall into
 * three ranges: 0 to 6, 0x100 to 0x10F, and 0x1000 to 0x1001. getErrorStatusMessage picks a fixed
 * index into the messages table for each code, so the table's order means nothing by itself, and
 * any code not listed maps to UNKNOWN.
 */
package com.valtarex.protocols.asmp;

/**
 * This class contains the various ASMP error status codes.
 */
public class AsmpErrorStatus
{
    public static final int NOERROR = 0;
    public static final int TOOBIG = 1;
    public static final int NOSUCHNAME = 2;
    public static final int BADVALUE = 3;
    public static final int READONLY = 4;
    public static final int GENERR = 5;
    public static final int NOACCESS = 6;


    /**
     * The second range starts at 256, so these codes never overlap the first range.
     */
    public static final int INVALID_REQUEST = 0x100;
    public static final int APPLIANCE_ERROR = 0x101;
    public static final int OUT_OF_MEMORY = 0x102;
    public static final int UNKNOWN_USER_PASSWORD = 0x103;
    public static final int MAX_SESSIONS_ACTIVE = 0x104;
    public static final int NO_USER_LOGGED_IN = 0x105;
    public static final int FILE_ALREADY_OPEN_FOR_WRITE = 0x106;
    public static final int FILE_NOT_OPEN_FOR_WRITE = 0x107;
    public static final int FILE_ALREADY_OPEN_FOR_READ = 0x108;
    public static final int FILE_NOT_OPEN_FOR_READ = 0x109;
    public static final int FILE_NOT_OPEN = 0x10A;
    public static final int FILE_NOT_FOUND = 0x10B;
    public static final int LOCKED_USER = 0x10C;
    public static final int USER_ACCESS_DENIED = 0x10D;
    public static final int AUTH_SERVER_ERROR = 0x10E;
    public static final int BAD_CA_CERT = 0x10F;

    /**
     * AsmpSnmpHelper also reports REQUEST_TIMEOUT when a request fails with
     * ExceptionRequestFailed.
     */
    public static final int REQUEST_TIMEOUT = 0x1000;
    public static final int BAD_REPLY = 0x1001;

   
    /**
     * The names are not in code order. Index 0 is the fallback, and each other index is tied to
     * exactly one code by the switch below. Moving or inserting an entry shifts those lookups and
     * changes the names returned.
     */
    private static final String[] messages = {
        "UNKNOWN",
        "APPLIANCE_ERROR",
        "FILE_NOT_OPEN_FOR_READ",
        "NOERROR",
        "BAD_REPLY",
        "BAD_CA_CERT",
        "FILE_NOT_OPEN",
        "REQUEST_TIMEOUT",
        "OUT_OF_MEMORY",
        "TOOBIG",
        "LOCKED_USER",
        "GENERR",
        "MAX_SESSIONS_ACTIVE",
        "INVALID_REQUEST",
        "FILE_ALREADY_OPEN_FOR_READ",
        "UNKNOWN_USER_PASSWORD",
        "FILE_NOT_OPEN_FOR_WRITE",
        "USER_ACCESS_DENIED",
        "NOACCESS",
        "AUTH_SERVER_ERROR",
        "READONLY",
        "FILE_ALREADY_OPEN_FOR_WRITE",
        "NOSUCHNAME",
        "BADVALUE",
        "NO_USER_LOGGED_IN",
        "FILE_NOT_FOUND"
    };
    /**
     * Each listed code returns the name of its own constant. For example, 0x10B (FILE_NOT_FOUND)
     * reads messages[25], "FILE_NOT_FOUND", and 0x1000 reads messages[7], "REQUEST_TIMEOUT".
     * Unlisted or negative values such as 7, 0x110 or -1 fall to the default and return "UNKNOWN",
     * so the result is never null.
     */
    public static String getErrorStatusMessage(int errorStatus)
    {
    	String msg;
    	
        switch(errorStatus)
        {
            case NOERROR:
                msg = messages[3];
                break;
            case TOOBIG:
                msg =  messages[9];
                break;
            case NOSUCHNAME:
                msg = messages[22];
                break;
            case BADVALUE:
                msg =  messages[23];
                break;
            case READONLY:
                msg =  messages[20];
                break;
            case GENERR:
                msg =  messages[11];
                break;
            case NOACCESS:
                msg =  messages[18];
                break;
            case INVALID_REQUEST:
                msg =  messages[13];
                break;
            case APPLIANCE_ERROR:
                msg =  messages[1];
                break;
            case OUT_OF_MEMORY:
                msg =  messages[8];
                break;
            case UNKNOWN_USER_PASSWORD:
                msg =  messages[15];
                break;
            case MAX_SESSIONS_ACTIVE:
                msg =  messages[12];
                break;
            case NO_USER_LOGGED_IN:
                msg =  messages[24];
                break;
            case FILE_ALREADY_OPEN_FOR_WRITE:
                msg =  messages[21];
                break;
            case FILE_NOT_OPEN_FOR_WRITE:
                msg =  messages[16];
                break;
            case FILE_ALREADY_OPEN_FOR_READ:
                msg =  messages[14];
                break;
            case FILE_NOT_OPEN_FOR_READ:
                msg =  messages[2];
                break;
            case FILE_NOT_OPEN:
                msg =  messages[6];
                break;
            case FILE_NOT_FOUND:
                msg =  messages[25];
                break;
            case LOCKED_USER:
                msg =  messages[10];
                break;
            case USER_ACCESS_DENIED:
                msg =  messages[17];
                break;
            case AUTH_SERVER_ERROR:
                msg =  messages[19];
                break;
            case BAD_CA_CERT:
                msg =  messages[5];
                break;
            case REQUEST_TIMEOUT:
                msg =  messages[7];
                break;
            case BAD_REPLY:
                msg =  messages[4];
                break;
            default:
                // Covers every value not matched above, including the gaps between the three code
                // ranges.
                msg =  messages[0];             
        }
        return msg;
    }
    
    // Decode the obfuscated string constants
    private static char[] toXorChars(String string) {
        // Returns the string's characters; only a one-character string has its single char XORed
        // with a fixed value.
        char[] result = string.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'w';
        }
        return result;
    }
    
    private static String decodeString(char[] name) {
        // XORs each char in place with one of five fixed values, chosen by index modulo 5, then
        // returns the interned String.
        for (int cnt = 0; cnt < name.length; cnt++) {
            switch (cnt % 5) {
                case 0:
                    name[cnt] ^= 127;
                    break;

                case 1:
                    name[cnt] ^= 79;
                    break;

                case 2:
                    name[cnt] ^= 83;
                    break;

                case 3:
                    name[cnt] ^= 93;
                    break;

                default:
                    name[cnt] ^= 119;
                    break;
            }

        }
        return new String(name).intern();
    }

}
