/*
 * Defines the wire format that ProxyPacket reads and writes. A message has a 10-byte header: one
 * SOH byte at offset 0, four signature bytes at offset 1, a command byte at offset 5 and a
 * four-byte record length at offset 6. The fields follow, and a single trailer byte ends the
 * message. The class also holds the default port, the field terminator, the body size limit and
 * the field ids for the open-tunnel command pair.
 */
package com.valtarex.protocols.app;

public class AppConstants
{
    public static final int APP_PORT = 1078;
    public static final int SOH = 1;
     

    public static final int HEADER_LEN = 10;
     

    public static final int SOH_OFFSET = 0;
     

    public static final String SIGNATURE = "VPXY";
     

    public static final int SIGNATURE_OFFSET = 1;
     

    public static final int CMD_OFFSET = 5;
     

    public static final int RECORD_LEN_OFFSET = 6;
     

    public static final int TRAILER = 13;
     

    public static final int TRAILER_LEN = 1;
     
    /**
     * Written as 0xFF after each field. ProxyPacket compares the raw byte against -1, which is the
     * same bit pattern as a signed byte.
     */
    public static final int FIELD_TERM = 255;

    public static final int FIELD_TERM_LEN = 1;

    /**
     * Upper bound on the record length read from the header; a larger or negative value ends
     * parsing with ERROR_BODY_TOO_LONG.
     */
    public static final int MAX_SIZE = 65535;

    public static final int SOH_FIELD_LENGTH = 1;

    public static final int SIGNATURE_FIELD_LENGTH = 4;

    public static final int COMMAND_ID_FIELD_LENGTH = 1;

    public static final int RECORD_LENGTH_FIELD_LENGTH = 4;

    public static final int TERMINATOR_FIELD_LENGTH = 1;

    public static final int OPEN_TUNNEL_REQUEST = 1;

    public static final int OPEN_TUNNEL_REPLY = 129;

    public static final int OPEN_TUNNEL_REQUEST_FIELD_SESSION_ID = 1;

    public static final int OPEN_TUNNEL_REPLY_FIELD_STATUS = 1;
    
    /**
     * Only a one-character array is XORed with the key; an array of any other length comes back
     * unchanged.
     */
    private static char[] toXorChars(String s) {
    	char xorKey = 0x0E;
    	char[] c = s.toCharArray();
    	if(c.length == 1 ) {
    		c[0] = (char) (c[0] ^ xorKey);
    	}
    	return c;
    }
    
    // XOR-decodes an obfuscated string with a five-byte rolling key
    private static String decodeString(char[] c) {
    	for (int i = 0, len = c.length; i < len; i++) {
    		switch (i % 5) {
				case 0: {
					c[i] = (char) (c[i] ^ 0x0D);
					break;
				}
				case 1: {
					c[i] = (char) (c[i] ^ 0x7A);
					break;
				}
				case 2: {
					c[i] = (char) (c[i] ^ 0x4F);
					break;
				}
				case 3: {
					c[i] = (char) (c[i] ^ 0x23);
					break;
				}
				default: {
					c[i] = (char) (c[i] ^ 0x0E);
				}
    		}
    	}	

    	return (new String(c)).intern();
    }
}
