/*
 * Holds the ASMP protocol constants as public statics: the default port and version, frame
 * delimiters and field widths, command IDs for requests and replies, and the numeric IDs of fields
 * inside each message. Nothing here is computed at runtime; other code reads these values when it
 * builds or parses frames.
 */
package com.valtarex.protocols.asmp;

public class Asmp
{
    public static final int ASMP_PORT = 3211;

    public static final String ASMP_VERSION = "1.0";

    /** The 4-character frame signature. */
    public static final String SIGNATURE = "ASMP";

    /**
     * SOH, TERMINATOR and FIELD_TERM are single-byte values. FIELD_TERM has the same value as the
     * BROADCAST command ID, 0xFF.
     */
    public static final int SOH = 0x01;

    public static final int TERMINATOR = 0x0D;

    public static final int FIELD_TERM = 0xFF;

    /**
     * MAX_SIZE is 0x40000, or 262144. MAX_SEQUENCE is 65535, the largest value the 2-byte sequence
     * field can hold.
     */
    public static final int MAX_SIZE = 0x40000;

    public static final int MAX_SEQUENCE = 0xFFFF;

    /**
     * Together the fixed-width fields listed here come to 13 bytes: 1 + 4 + 2 + 1 + 4 + 1.
     */
    public static final int SOH_FIELD_LENGTH = 1;

    public static final int SIGNATURE_FIELD_LENGTH = 4;

    public static final int SEQUENCE_FIELD_LENGTH = 2;

    public static final int COMMAND_ID_FIELD_LENGTH = 1;

    public static final int DATA_LENGTH_FIELD_LENGTH = 4;

    public static final int TERMINATOR_FIELD_LENGTH = 1;

    /**
     * Each reply ID is its request ID with the 0x80 bit set. For example, LOGIN_REQUEST 0x01 gives
     * LOGIN_REPLY 0x81, and VERSION_REQUEST 0x31 gives 0xB1. This holds for every request and
     * reply pair in this class.
     */
    public static final int LOGIN_REQUEST = 0x01;

    public static final int LOGIN_REPLY = 0x81;

    /**
     * Field IDs restart at 1 for each message, so a field number only has meaning together with
     * its command ID.
     */
    public static final int LOGIN_REQUEST_FIELD_USERNAME = 1;

    public static final int LOGIN_REQUEST_FIELD_PASSWORD = 2;

    public static final int LOGIN_REPLY_FIELD_STATUS = 1;

    public static final int LOGOUT_REQUEST = 0x02;

    public static final int LOGOUT_REPLY = 0x82;

    public static final int LOGOUT_REPLY_FIELD_STATUS = 1;

    /**
     * The SNMP commands take 0x10 to 0x12. Their replies number the error status, error index and
     * varbind fields 1 to 3.
     */
    public static final int SNMP_GET_REQUEST = 0x10;

    public static final int SNMP_GET_REPLY = 0x90;

    public static final int SNMP_GETNEXT_REQUEST = 0x11;

    public static final int SNMP_GETNEXT_REPLY = 0x91;

    public static final int SNMP_SET_REQUEST = 0x12;

    public static final int SNMP_SET_REPLY = 0x92;

    public static final int SNMP_REQUEST_FIELD_VARBIND = 1;

    public static final int SNMP_REQUEST_FIELD_USERNAME = 2;

    public static final int SNMP_REPLY_FIELD_ERROR_STATUS = 1;

    public static final int SNMP_REPLY_FIELD_ERROR_INDEX = 2;

    public static final int SNMP_REPLY_FIELD_VARBIND = 3;

    /**
     * File transfer uses 0x20 to 0x25. Each direction has an open, block writes or reads tagged
     * with a block-number field, and a close.
     */
    public static final int OPEN_WRITE_REQUEST = 0x20;

    public static final int OPEN_WRITE_REPLY = 0xA0;

    public static final int OPEN_WRITE_REQUEST_FIELD_FILENAME = 1;

    public static final int OPEN_WRITE_REQUEST_FIELD_FILE_SIZE = 2;

    public static final int OPEN_WRITE_REQUEST_FIELD_FILE_TYPE = 3;

    public static final int OPEN_WRITE_REPLY_FIELD_STATUS = 1;

    public static final int WRITE_REQUEST = 0x21;

    public static final int WRITE_REPLY = 0xA1;

    public static final int WRITE_REQUEST_FIELD_BLOCK_NUMBER = 1;

    public static final int WRITE_REQUEST_FIELD_BLOCK_DATA = 2;

    public static final int WRITE_REPLY_FIELD_STATUS = 1;

    public static final int WRITE_REPLY_FIELD_BLOCK_NUMBER = 2;

    public static final int CLOSE_WRITE_REQUEST = 0x22;

    public static final int CLOSE_WRITE_REPLY = 0xA2;

    public static final int CLOSE_WRITE_REPLY_FIELD_STATUS = 1;

    public static final int OPEN_READ_REQUEST = 0x23;

    public static final int OPEN_READ_REPLY = 0xA3;

    public static final int OPEN_READ_REQUEST_FIELD_FILENAME = 1;

    public static final int OPEN_READ_REPLY_FIELD_STATUS = 1;

    public static final int OPEN_READ_REPLY_FIELD_FILE_SIZE = 2;

    public static final int READ_REQUEST = 0x24;

    public static final int READ_REPLY = 0xA4;

    public static final int READ_REQUEST_FIELD_BLOCK_NUMBER = 1;

    public static final int READ_REPLY_FIELD_STATUS = 1;

    public static final int READ_REPLY_FIELD_BLOCK_NUMBER = 2;

    public static final int READ_REPLY_FIELD_BLOCK_DATA = 3;

    public static final int CLOSE_READ_REQUEST = 0x25;

    public static final int CLOSE_READ_REPLY = 0xA5;

    public static final int CLOSE_READ_REPLY_FIELD_STATUS = 1;

    public static final int KEEP_ALIVE_REQUEST = 0x26;

    public static final int KEEP_ALIVE_REPLY = 0xA6;

    public static final int KEEP_ALIVE_REQUEST_FIELD_INTERVAL = 1;

    public static final int KEEP_ALIVE_REQUEST_FIELD_TIMEOUT = 2;

    public static final int KEEP_ALIVE_REPLY_FIELD_STATUS = 1;

    public static final int SESSION_SETUP_REQUEST = 0x30;

    public static final int SESSION_SETUP_REPLY = 0xB0;

    /**
     * SESSION_SETUP_SSL_CONNECTION and SESSION_SETUP_TCP_CONNECTION, 1 and 2, are values for the
     * connection-type field rather than field IDs.
     */
    public static final int SESSION_SETUP_REQUEST_FIELD_CONN_TYPE = 1;

    public static final int SESSION_SETUP_REPLY_FIELD_STATUS = 1;

    public static final int SESSION_SETUP_SSL_CONNECTION = 1;

    public static final int SESSION_SETUP_TCP_CONNECTION = 2;

    public static final int VERSION_REQUEST = 0x31;

    public static final int VERSION_REPLY = 0xB1;

    public static final int VERSION_REQUEST_FIELD_CLIENT_VERSION = 1;

    public static final int VERSION_REPLY_FIELD_STATUS = 1;

    public static final int VERSION_REPLY_FIELD_MA_VERSION = 2;

    /**
     * BROADCAST has no request counterpart. BROADCAST_TYPE_CONN_TERMINATED is a value for its type
     * field.
     */
    public static final int BROADCAST = 0xFF;

    public static final int BROADCAST_FIELD_TYPE = 1;

    public static final int BROADCAST_FIELD_MESSAGE = 2;

    public static final int BROADCAST_FIELD_MESSAGE_CODE = 3;

    public static final int BROADCAST_TYPE_CONN_TERMINATED = 1;

    /**
     * Flips the character of a one-character string with 113 and leaves longer strings unchanged
     * for xorDecode.
     */
    private static char[] toXorChars(String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ 113);
        }
        return chars;
    }

    /**
     * XORs each character with a key that getXorValue chooses by the character's index modulo 5,
     * then interns the string so that equal results share one instance.
     */
    private static String xorDecode(char[] chars)
    {
        for (int ctr = 0, len = chars.length; ctr < len; ctr++)
        {
            chars[ctr] = (char) (chars[ctr] ^ getXorValue((char) ctr));
        }
        return new String(chars).intern();
    }

    private static int getXorValue(char argument)
    {
        switch (argument % 5)
        {
            case 0:
                return (char) 64;

            case 1:
                return (char) 116;

            case 2:
                return (char) 53;

            case 3:
                return (char) 32;

            case 4:
            default:
                return (char) 113;
        }
    }

}
