package com.valtarex.lib.net;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This class represent a IP address.
 */
public class IpAddress {

    /** The IP address */
    private InetAddress inetAddress;

    /**
     * Class constructor
     * 
     * @param ha As the address
     * @throws ExceptionInvalidArgument exception that occurred
     */
    public IpAddress(String ha) throws ExceptionInvalidArgument {
        try {
            inetAddress = InetAddress.getByName(ha);
        } catch (UnknownHostException e) {
            throw new ExceptionInvalidArgument();
        }
    }

    /**
     * Class constructor
     * 
     * @param ha As the address
     * @throws ExceptionInvalidArgument
     */
    public IpAddress(byte[] ha) throws ExceptionInvalidArgument {
        try {
            inetAddress = InetAddress.getByAddress(ha);
        } catch (UnknownHostException e) {
            throw new ExceptionInvalidArgument();
        }
    }

    /**
     * Class constructor
     * 
     * @param ha As the address
     * @throws ExceptionInvalidArgument
     */
    public IpAddress(long ha) throws ExceptionInvalidArgument {
        byte[] temp = new byte[4];
        temp[0] = (byte) ((ha >> 24) & 0xFF);
        temp[1] = (byte) ((ha >> 16) & 0xFF);
        temp[2] = (byte) ((ha >> 8) & 0xFF);
        temp[3] = (byte) ((ha >> 0) & 0xFF);

        try {
            inetAddress = InetAddress.getByAddress(temp);
        } catch (UnknownHostException e) {
            throw new ExceptionInvalidArgument();
        }
    }

    /**
     * Get a pure InetAddress
     * 
     * @return inetAddress as the InetAddress
     */
    public InetAddress getInetAddress() {
        return inetAddress;
    }
    
    /**
     * Generate a string representation of the IP address
     * 
     * @return String as the string representation of the IP address
     */
    public String toString() {
        if (inetAddress.toString().startsWith("/"))
            return inetAddress.toString().substring(1);
        else
            return inetAddress.toString();
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * 
     * @param obj
     * @return boolean as the indicator that whether some other object
     * is "equal to" this one.
     */
    public boolean equals(Object obj) {
        if (obj instanceof IpAddress)
            return inetAddress.equals(((IpAddress) obj)
                    .getInetAddress());
        else
            return false;
    }

    /**
     * Get the hash code of this IP address
     * 
     * @return int as the hash code of this IP address
     */
    public int hashCode() {
        return inetAddress.hashCode();
    }

    /**
     * Get a string web presentation
     * 
     * @return String as the string web presentation
     */
    public String getString() {
        return this.toString();
    }

    /**
     * Get a byte array representation starting from the most significant
     * 
     * @return  byte[] as the byte array representation starting from the most
     * significant
     */
    public byte[] getBytes() {
        return inetAddress.getAddress();
    }

    /**
     * Get a long representation in host order
     * 
     * @return long as the long representation in host order
     */
    public long getLong() {
        long ret = 0L;
        byte[] b;

        if (inetAddress instanceof Inet4Address) {
            b = inetAddress.getAddress();
            ret += ((b[0] << 24) & 0xFF000000L);
            ret += ((b[1] << 16) & 0x00FF0000);
            ret += ((b[2] << 8) & 0x0000FF00);
            ret += ((b[3] << 0) & 0x000000FF);
        }
        // ipv6 yet to be
        return ret;
    }

    /**
     * Check to see whether this IP address is a loop back
     * 
     * @return boolean as the indicator of whether this IP address is 
     * a loop back
     */
    public boolean isLoopbackAddress() {
        return inetAddress.isLoopbackAddress();
    }

    /**
     * check for 0.0.0.0
     * 
     * @return boolean as the boolean satisfy the 0.0.0.0 or not
     */
    public boolean isZeroAddress() {
        byte[] temp = inetAddress.getAddress();

        for (int i = 0; i < temp.length; i++) {
            if (temp[i] != 0)
                return false;
        }
        return true;
    }

    /**
     * check for 255.255.255.255
     * 
     * @return boolean as the boolean satisfy the 255.255.255.255 or not
     */
    public boolean isAll255Address() {
        byte[] temp = inetAddress.getAddress();

        for (int i = 0; i < temp.length; i++) {
            // 0xff
            if (temp[i] != -1)
                return false;
        }
        return true;
    }

    /**
     * check to see if the data format is ipv4
     * 
     * @return boolean as the check result
     */
    public boolean isIPV4() {
        return (inetAddress instanceof Inet4Address);
    }

    /**
     * Get the network address with given mask address
     * 
     * @param network Input as the network address
     * @return IpAddress as the network address
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public IpAddress getNetworkAddress(IpAddress network)
            throws ExceptionInvalidArgument {
        return new IpAddress(getNetworkAddress(getLong(), network
                .getLong()));
    }

    /**
     * Get the network broadcast address with given mask address
     * 
     * @param network Input as the network address
     * @return IpAddress as netwoer broadcast address
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public IpAddress getBroadcastAddress(IpAddress network)
            throws ExceptionInvalidArgument {
        return new IpAddress(getBroadcastAddress(getLong(), network.getLong()));
    }

    /**
     * check to see if the input string presents a valid web IP address
     * 
     * @param ha Input as the string representation of IP address
     * @return boolean as the indicator that if the input string presents 
     * a valid web IP address
     */
    public static boolean isValid(String ha) {
        IpAddress ipAddr = null;
        int index = 0;
        try {
            ipAddr = new IpAddress(ha);
            if (ipAddr.getInetAddress() instanceof Inet4Address) {
                index = ha.indexOf(".");
                if (index != -1) {
                    index = ha.indexOf(".", index + 1);
                    if (index != -1) {
                        index = ha.indexOf(".", index + 1);
                        if (index != -1)
                            return true;
                        else
                            return false;
                    } else
                        return false;
                } else
                    return false;
            } else
                return true;
        } catch (ExceptionInvalidArgument e) {
            return false;
        }
    }

    /**
     * check to see if the input byte array presents a valid IP address
     * 
     * @param ha Input as the byte array representation of IP address
     * @return boolean as the indicator that if the input string presents 
     * a valid web IP address
     */
    public static boolean isValid(byte[] ha) {
        try {
            IpAddress ipa = new IpAddress(ha);
            return true;
        } catch (ExceptionInvalidArgument e) {
            return false;
        }
    }

    /**
     * check to see if the input long presents a valid IP address
     * 
     * @param ha Input as the long representation of IP address
     * @return boolean as the indicator that if the input string presents 
     * a valid web IP address
     */
    public static boolean isValid(long ha) {
        if (ha < 0) {
            return false;
        }
        if (ha > 0x000000FFFFFFFFL) {
            return false;
        }
        return true;
    }

    /**
     * Get the IP address
     * 
     * @param ha Input as the long representation of IP address
     * @return String as the IP address
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public static String getString(long ha) throws ExceptionInvalidArgument {
        IpAddress ipa = null;
        try {
            ipa = new IpAddress(ha);
            return ipa.toString();
        } catch (Exception e) {
            throw new ExceptionInvalidArgument();
        }
    }

    /**
     * Get the IP address
     * 
     * @param ha Input as the byte array representation of IP address
     * @return String as the IP address
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public static String getString(byte[] ha) throws ExceptionInvalidArgument {
        IpAddress ipa = null;
        try {
            ipa = new IpAddress(ha);
            return ipa.toString();
        } catch (Exception e) {
            throw new ExceptionInvalidArgument();
        }
    }
    
    /**
     * Get the IP address
     * 
     * @param ha Input as the long representation of IP address
     * @return byte[] as the byte array representation of the IP address
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public static byte[] getBytes(long ha) throws ExceptionInvalidArgument {
        IpAddress ipa = null;
        try {
            ipa = new IpAddress(ha);
            return ipa.getInetAddress().getAddress();
        } catch (Exception e) {
            throw new ExceptionInvalidArgument();
        }
    }

    /**
     * Get the byte representation of the IP address
     * 
     * @param ha Input as the string representation of IP address
     * @return byte[] as the byte array representation of the IP address
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public static byte[] getBytes(String ha) throws ExceptionInvalidArgument {
        IpAddress ipa = null;
        try {
            ipa = new IpAddress(ha);
            return ipa.getInetAddress().getAddress();
        } catch (Exception e) {
            throw new ExceptionInvalidArgument();
        }
    }

    /**
     * Get the long representation of the IP address
     * 
     * @param ha Input as the string representation of IP address
     * @return long as the long representation of the IP address
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public static long getLong(String ha) throws ExceptionInvalidArgument {
        IpAddress ipa = null;
        try {
            ipa = new IpAddress(ha);
            return ipa.getLong();
        } catch (Exception e) {
            throw new ExceptionInvalidArgument();
        }
    }

    /**
     * Get the long representation of the IP address
     * 
     * @param ha Input as the byte array representation of IP address
     * @return long as the long representation of the IP address
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public static long getLong(byte[] ha) throws ExceptionInvalidArgument {
        IpAddress ipa = null;
        try {
            ipa = new IpAddress(ha);
            return ipa.getLong();
        } catch (Exception e) {
            throw new ExceptionInvalidArgument();
        }
    }

    /**
     * Get the network address with given mask address
     * 
     * @param ha Input as the string representation of IP address
     * @param ma Input as the mask address
     * @return String as the network address
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public static String getNetworkAddress(String ha, String ma)
            throws ExceptionInvalidArgument {
        return getString(getLong(ha) & getLong(ma));
    }

    /**
     * Get the host address with given mask address
     * 
     * @param ha Input as the string representation of IP address
     * @param ma Input as the mask address
     * @return String as the host address
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public static String getHostAddress(String ha, String ma)
        throws ExceptionInvalidArgument {
        return getString(getLong(ha) & ((~getLong(ma)) & 0xFFFFFFFFL));
    }

    /**
     * Get the first address on network with given mask address
     * 
     * @param ha Input as the string representation of IP address
     * @param ma Input as the mask address
     * @return String as the first address on network
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public static String getFirstAddressOnNetwork(String ha, String ma)
            throws ExceptionInvalidArgument {
        return getString((getLong(ha) & getLong(ma)) + 1);
    }

    /**
     * Get the last address on network with given mask address
     * 
     * @param ha Input as the string representation of IP address
     * @param ma Input as the mask address
     * @return String as the last address on network with given mask addrcess
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public static String getLastAddressOnNetwork(String ha, String ma)
            throws ExceptionInvalidArgument {
        long temp = getLong(ha);
        long mask = getLong(ma);
        return getString(((temp & mask) | ((~mask) & 0xFFFFFFFFL)) - 1L);
    }

    /**
     * Get the broadcast address with given mask address
     * 
     * @param ha Input as the string representation of IP address
     * @param ma Input as the mask address
     * @return String as the broadcast address with given mask addrcess
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public static String getBroadcastAddress(String ha, String ma)
            throws ExceptionInvalidArgument {
        long temp = getLong(ha);
        long mask = getLong(ma);
        return getString((temp & mask) | ((~mask) & 0xFFFFFFFFL));
    }

    /**
     * Get the network address with given mask address
     * 
     * @param ha Input as the long representation of IP address
     * @param ma Input as the mask address
     * @return long as the network address
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public static long getNetworkAddress(long ha, long ma)
            throws ExceptionInvalidArgument {
        
        if (!isValid(ha)) {
            throw new ExceptionInvalidArgument();
        }

        if (!isValid(ma)) {
            throw new ExceptionInvalidArgument();
        }

        return ha & ma;
    }

    /**
     * Get the host address with given mask address
     * 
     * @param ha Input as the long representation of IP address
     * @param ma Input as the mask address
     * @return long as the host address
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public static long getHostAddress(long ha, long ma)
            throws ExceptionInvalidArgument {
        
        if (!isValid(ha)) {
            throw new ExceptionInvalidArgument();
        }

        if (!isValid(ma)) {
            throw new ExceptionInvalidArgument();
        }

        return ha & ((~ma) & 0xFFFFFFFFL);
    }

    /**
     * Get the first address on network with given mask address
     * 
     * @param ha Input as the long representation of IP address
     * @param ma Input as the mask address
     * @return long as the first address on network
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public static long getFirstAddressOnNetwork(long ha, long ma)
            throws ExceptionInvalidArgument {
        
        if (!isValid(ha)) {
            throw new ExceptionInvalidArgument();
        }

        if (!isValid(ma)) {
            throw new ExceptionInvalidArgument();
        }

        return (ha & ma) + 1L;
    }

    /**
     * Get the last address on network with given mask address
     * 
     * @param ha Input as the long representation of IP address
     * @param ma Input as the mask address
     * @return long as the last address on network with given mask addrcess
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public static long getLastAddressOnNetwork(long ha, long ma)
            throws ExceptionInvalidArgument {
        
        if (!isValid(ha)) {
            throw new ExceptionInvalidArgument();
        }

        if (!isValid(ma)) {
            throw new ExceptionInvalidArgument();
        }

        return ((ha & ma) | ((~ma) & 0xFFFFFFFFL)) - 1L;
    }

    /**
     * Get the broadcast address with given mask address
     * 
     * @param ha Input as the long representation of IP address
     * @param ma Input as the mask address
     * @return long as the broadcast address with given mask addrcess
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public static long getBroadcastAddress(long ha, long ma)
            throws ExceptionInvalidArgument {
        
        if (!isValid(ha)) {
            throw new ExceptionInvalidArgument();
        }
        if (!isValid(ma)) {
            throw new ExceptionInvalidArgument();
        }

        return ((ha & ma) | ((~ma) & 0xFFFFFFFFL));
    }

    /**
     * Get the network address with given mask address
     * 
     * @param ha Input as the byte array representation of IP address
     * @param ma Input as the mask address
     * @return byte[] as the byte array representation of the network address
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public static byte[] getNetworkAddress(byte[] ha, byte[] ma)
            throws ExceptionInvalidArgument {
        return getBytes(getLong(ha) & getLong(ma));
    }

    /**
     * Get the host address with given mask address
     * 
     * @param ha Input as the byte array representation of IP address
     * @param ma Input as the mask address
     * @return byte[] as the byte array representation of the host address
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public static byte[] getHostAddress(byte[] ha, byte[] ma)
            throws ExceptionInvalidArgument {
        return getBytes(getLong(ha) & ((~getLong(ma)) & 0xFFFFFFFFL));
    }

    /**
     * Get the first address on network with given mask address
     * 
     * @param ha Input as the byte array representation of IP address
     * @param ma Input as the mask address
     * @return byte[] as the byte array representation of the first address
     * on network
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public static byte[] getFirstAddressOnNetwork(byte[] ha, byte[] ma)
            throws ExceptionInvalidArgument {
        return getBytes((getLong(ha) & getLong(ma)) + 1);
    }

    /**
     * Get the last address on network with given mask address
     * 
     * @param ha Input as the byte array representation of IP address
     * @param ma Input as the mask address
     * @return byte[] as the byte array representation of the last address
     * on network
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public static byte[] getLastAddressOnNetwork(byte[] ha, byte[] ma)
            throws ExceptionInvalidArgument {
        long temp = getLong(ha);
        long mask = getLong(ma);
        return getBytes(((temp & mask) | ((~mask) & 0xFFFFFFFFL)) - 1L);
    }

    /**
     * Get the broadcast address with given mask address
     * 
     * @param ha Input as the byte array representation of IP address
     * @param ma Input as the mask address
     * @return byte[] as the byte array representation of the broadcast address
     * @throws ExceptionInvalidArgument as the exception that occurred
     */
    public static byte[] getBroadcastAddress(byte[] ha, byte[] ma)
            throws ExceptionInvalidArgument {
        long temp = getLong(ha);
        long mask = getLong(ma);
        return getBytes((temp & mask) | ((~mask) & 0xFFFFFFFFL));
    }

    /**
     * The main method
     * 
     * @param argv Input as arguments
     */
    public static void main(String[] argv) {
        String ipStr;
        IpAddress ipAddr = null;
        byte[] ipBytes = null;
        long ip_long = 0L;

        ipStr = testAddress;
        try {
            ipAddr = new IpAddress(ipStr);

            ipStr = ipAddr.toString();

            ipBytes = ipAddr.getBytes();

            ip_long = ipAddr.getLong();

        } catch (Exception e) {
        }
    }

    public static int guard;

    /**
     * The address parsed by main
     */
    private static final String testAddress = "192.168.1.10";
    
    /** First decoding step of an encoded string. */
    private static char[] decodeChars(String encoded) {
        char[] source = encoded.toCharArray();

        if (source.length == 1) {
            // a single character gets an extra xor
            source[0] ^=30;
        }
        return source;
    }

    /** Second decoding step: xor with a five-value repeating key. */
    private static String decodeString(char[] source) {
        int i = 0;
        int len = source.length;
        while (i < len) {
            char c = source[i];
            switch (i % 5) {
            case 0:
                c ^= 98;
                break;
            case 1:
                c ^= 103;
                break;
            case 2:
                c ^= 14;
                break;
            case 3:
                c ^= 18;
                break;
            default:
                c ^= 30;
                break;
            }
            source[i] = c;
            i++;
        }
        return new String(source).intern();
    }
}
