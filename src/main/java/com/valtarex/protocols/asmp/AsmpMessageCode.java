/*
 * Defines the two ASMP message codes and turns a code into its constant's name; anything else is
 * reported as UNKNOWN.
 */
package com.valtarex.protocols.asmp;

/**
 * This class contains the various ASMP message codes.
 */
public class AsmpMessageCode
{
    public static final int CONNECTION_REJECT = 1;
    public static final int CONNECTION_REBOOT = 2;

    /**
     * Index 0 is the fallback, and indices 1 and 2 are picked by the switch below, so reordering
     * entries changes the name each code returns.
     */
    private static final String[] messages = {
        "UNKNOWN",
        "CONNECTION_REBOOT",
        "CONNECTION_REJECT"
    };

    /**
     * For example, 1 returns messages[2], "CONNECTION_REJECT", and 2 returns messages[1],
     * "CONNECTION_REBOOT". Any other value, including 0, returns "UNKNOWN".
     */
    public static String getErrorStatusMessage(int messageCode)
    {
    	String msg;
    	
        switch(messageCode)
        {      	
            case CONNECTION_REJECT:
                msg =  messages[2];
                break;
            case CONNECTION_REBOOT:
                msg =  messages[1];
                break;
            default:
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
            result[0] ^= '=';
        }
        return result;
    }
    
    private static String decodeString(char[] name) {
        // XORs each char in place with one of five fixed values, chosen by index modulo 5, then
        // returns the interned String.
        for (int cnt = 0; cnt < name.length; cnt++) {
            switch (cnt % 5) {
                case 0:
                    name[cnt] ^= 48;
                    break;

                case 1:
                    name[cnt] ^= 121;
                    break;

                case 2:
                    name[cnt] ^= 30;
                    break;

                case 3:
                    name[cnt] ^= 105;
                    break;

                default:
                    name[cnt] ^= 61;
                    break;
            }

        }
        return new String(name).intern();
    }

}
