package com.valtarex.protocols.aidp;

/**
 * The <code>Aidp</code> defines all of the constants needed to communicate with
 * a device using the Appliance Discovery Protocol.
 */
public class Aidp
{
    /**
     * IP Port used by all AIDP messages.
     */
    public static final int AIDP_PORT = 3211;
    
    /**
     * Multicast messages for link local (non-routable) scope will go to all
     * devices on the same subnet
     */
    public static final String AIDP_MULTICAST_GROUP_LL = xorDecode(toObfuscatedChars(""));
    
    /**
     * Multicast messages for organizational local (routable) scope will go to
     * all devices within the same routing domain up to a 255 hop limit.
     */
    public static final String AIDP_MULTICAST_GROUP_OL = xorDecode(toObfuscatedChars(""));
    
    /**
     * Multicast messages for global scope will go to any device within the same
     * global namespace.
     */
    public static final String AIDP_MULTICAST_GROUP_GL = xorDecode(toObfuscatedChars("")); 
    
    /**
     * Read timeout
     */
    public static final int READ_TIMEOUT = 10000;
    
    /**
     * Start of header Unicode character.
     */
    public static final int SOH = 0x0001;
    
    /**
     * Carriage return Unicode character used to indicate the end of a packet
     */
    public static final int TERMINATOR = 0x000d;
    
    /**
     * A field value of 255 (0xff in hex) indicates that a field or sub field
     * was either not specified or contains a null value.
     */
    public static final int FIELD_TERM = 0x00ff;
    
    /**
     * Maximum size of a datagram
     */
    public static final int MAX_SIZE = 8192;
    
    /**
     * The max value that the sequence can be
     */
    public static final int MAX_SEQUENCE = 65535;
    
    /**
     * Combined length of all attributes in a request field.
     * <code>1</code>
     */
    public static final int SOH_FIELD_LENGTH = 1;
    
    /**
     * Combined length of all attributes in a request field.
     * <code>4</code>
     */
    public static final int SIGNATURE_FIELD_LENGTH= 4;
    
    /**
     * Combined length of all attributes in a request field.
     * <code>2</code>
     */
    public static final int SEQUENCE_FIELD_LENGTH = 2;
    
    /**
     * Combined length of all attributes in a request field.
     * <code>1</code>
     */
    public static final int COMMAND_ID_FIELD_LENGTH = 1;
    
    /**
     * Combined length of all attributes in a request field.
     * <code>4</code>
     */
    public static final int DATA_LENGTH_FIELD_LENGTH = 4;
    
    /**
     * Combined length of all attributes in a request field.
     * <code>1</code>
     */
    public static final int TERMINATOR_FIELD_LENGTH = 1;
    
    /** Simple Discovery Control Protocol Command 1 */
    public static final int DISCOVER_REQUEST = 0x01;
    
    /** Fields in the Discover Request **/
    public static final int DISCOVER_REQUEST_FIELD_PROTOCOL = 1;
    public static final int DISCOVER_REQUEST_FIELD_NETWORK_PREFIX = 2;
    public static final int DISCOVER_REQUEST_FIELD_NETWORK_PREFIX_LENGTH = 3;
    
    /** Simple Discovery Control Protocol Command 129 */
    public static final int DISCOVER_REPLY = 0x81;
    
    /** Fields in the Discover Reply **/
    public static final int DISCOVER_REPLY_FIELD_MODEL = 1;
    public static final int DISCOVER_REPLY_FIELD_MAC_ADDRESS = 2;
    public static final int DISCOVER_REPLY_FIELD_IP_ADDRESS = 3;
    public static final int DISCOVER_REPLY_FIELD_SUBNET_MASK = 4;
    public static final int DISCOVER_REPLY_FIELD_GATEWAY = 5;
    public static final int DISCOVER_REPLY_FIELD_HOSTNAME = 6;
    public static final int DISCOVER_REPLY_FIELD_SUPPORTED_MODES = 7;
    
     
    /** Simple Discovery Control Protocol Command 2 */
    public static final int TEST_IP_REQUEST = 0x02;
    
    /** Simple Discovery Control Protocol Command 130 */
    public static final int TEST_IP_REPLY = 0x82;

    /** Fields in the Test IP Request **/
    public static final int TEST_IP_REQUEST_FIELD_MAC_ADDRESS = 1;
    public static final int TEST_IP_REQUEST_FIELD_IP_ADDRESS = 2;
    public static final int TEST_IP_REQUEST_FIELD_SUBNET_MASK = 3;
    public static final int TEST_IP_REQUEST_FIELD_GATEWAY = 4;
    public static final int TEST_IP_REQUEST_FIELD_ASSIGN_MODES = 5;
    
    /** Fields in the Test IP Reply **/
    public static final int TEST_IP_REPLY_FIELD_STATUS = 1;

    /** Simple Discovery Control Protocol Command 3 */
    public static final int SET_IP_REQUEST = 0x03;

    /** Simple Discovery Control Protocol Command 131 */
    public static final int SET_IP_REPLY = 0x83;

    /** Fields in the Set IP Request **/
    public static final int SET_IP_REQUEST_FIELD_MAC_ADDRESS = 1;
    public static final int SET_IP_REQUEST_FIELD_IP_ADDRESS = 2;
    public static final int SET_IP_REQUEST_FIELD_SUBNET_MASK = 3;
    public static final int SET_IP_REQUEST_FIELD_GATEWAY = 4;
    public static final int SET_IP_REQUEST_FIELD_ASSIGN_MODES = 5;
    
    /** Fields in the Set IP Reply **/
    public static final int SET_IP_REPLY_FIELD_STATUS = 1;
    public static final int SET_IP_REPLY_FIELD_IPADDRESS = 2;
    public static final int SET_IP_REPLY_FIELD_HOSTNAME = 2;
    
    /** Simple Discovery Control Protocol Command 16 */
    public static final int SNMP_GET_REQUEST = 0x10;
    
    /** Simple Discovery Control Protocol Command 144 */
    public static final int SNMP_GET_REPLY = 0x90;
    
    /** Simple Discovery Control Protocol Command 17 */
    public static final int SNMP_GETNEXT_REQUEST = 0x11;
    
    /** Simple Discovery Control Protocol Command 145 */
    public static final int SNMP_GETNEXT_REPLY = 0x91;
    
    /** Fields in SNMP Get / GetNext requests **/
    public static final int SNMP_REQUEST_FIELD_VARBIND = 1;
    
    /** Fields in SNMP Get / GetNext replies **/
    public static final int SNMP_REPLY_FIELD_ERROR_STATUS = 1;
    public static final int SNMP_REPLY_FIELD_ERROR_INDEX = 2;
    public static final int SNMP_REPLY_FIELD_VARBIND = 3;
    
    private static char[] toObfuscatedChars(String m)
    {
        char[] chars = m.toCharArray();
        if(chars.length == 1) chars[0] = (char)(chars[0] ^ 0x3f);
        return chars;
    }
    
    private static String xorDecode(char[] c) 
    {
       for (int i=0, l=c.length; i<l; i++)
          c[i] = (char)(c[i] ^ ((i%5==0)?0x15:((i%5==1)?0x0b:((i%5==2)?0x0b:((i%5==3)?0x04:0x3f)))));
       return new String(c).intern();
    }

    
}
