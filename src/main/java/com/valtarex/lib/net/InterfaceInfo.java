package com.valtarex.lib.net;

import com.valtarex.lib.debug.Trace;

import java.util.Arrays;

/**
 * This class is used to retrieve information about the host machine network
 * interfaces.
 */
public class InterfaceInfo {
    

    /** A byte array with the ip bytes */
    private byte[] ip;

    /** A byte array with the broadcast ip bytes */
    private byte[] broadcastIp;

    /** A byte array with the netmask bytes */
    private byte[] netmask;

    /** A flag indicating if the interface is up */
    private boolean up;

    /** A flag indicating if broadcast is supported on the interface */
    private boolean broadcastSupported;

    /** A flag indicating if the loopback is running on the interface */
    private boolean loopbackRunning;

    /** A flag indicating if the interface is point to point */
    private boolean pointToPoint;

    /**
     * A flag indicating if multicast is supported on the interface */
    private boolean multicastSupported;

    /**
     * A set of tracing messages
     */
    private static final String[] messages = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    /**
     * A flag indicating if the native library is loaded.
     */
    private final static boolean loaded =
            NetworkingNativeLibrary.isLoaded();

    /**
     * Private constructor for an interface information object.
     * 
     * @param aIp A byte array with the ip address
     * @param aBroadcastIp A byte array with the broadcast ip address
     * @param aNetmask A byte array with the netmask
     * @param aUp A flag indicating if the interface is up
     * @param aBroadcastSupported A flag indicating if broadcast is supported on
     *            the interface
     * @param aLoopbackRunning A flag indicating if the loopback is running on
     *            the interface
     * @param aPointToPoint A flag indicating if the interface is point to point
     * @param aMulticastSupported A flag indicating if multicast is
     *            supported
     */
    private InterfaceInfo(byte[] aIp, byte[] aBroadcastIp, byte[] aNetmask,
            boolean aUp, boolean aBroadcastSupported,
            boolean aLoopbackRunning, boolean aPointToPoint,
            boolean aMulticastSupported) {
        
        ip = aIp;
        broadcastIp = aBroadcastIp;
        netmask = aNetmask;
        up = aUp;
        broadcastSupported = aBroadcastSupported;
        loopbackRunning = aLoopbackRunning;
        pointToPoint = aPointToPoint;
        multicastSupported = aMulticastSupported;
    }

    /**
     * Provides a byte array with the interface ip.
     * 
     * @return a byte array with the ip address
     */
    public byte[] getIp() {
        return ip;
    }

    /**
     * Provides a byte array with the interface broadcast ip.
     * 
     * @return a byte array with the ip address
     */
    public byte[] getBroadcastIp() {
        return broadcastIp;
    }

    /**
     * Provides a byte array with the interface netmask.
     * 
     * @return a byte array with the netmask address
     */
    public byte[] getNetmask() {
        return netmask;
    }
    
    public boolean isInNetwork(byte[] bytes) {
        if (ip == null || netmask == null || bytes == null)
            return false;
        
        if (ip.length != netmask.length)
            return false;
        
        if (ip.length != bytes.length)
            return false;
        
        for (int i = 0; i < bytes.length; i++) {
            if ((bytes[i] & netmask[i]) != (ip[i] & netmask[i]))
                return false; 
        }
        
        return true;
    }
    
    /**
     * Provides a flag so you can check if the interface is up.
     * 
     * @return a flag indicating if the interface is up; true if it is
     *         false other wise
     */
    public boolean isUp() {
        return up;
    }

    /**
     * Provides a flag so you can check if the loopback is running on the
     * interface.
     * 
     * @return a flag indicating if the loopback is running on the interface;
     *         true if it is false other wise
     */
    public boolean isLoopbackRunning() {
        return loopbackRunning;
    }

    /**
     * Provides a flag so you can check if the interface is point to point.
     * 
     * @return a flag indicating if the interface is point to point; true if it
     *         is false other wise
     */
    public boolean isPointToPoint() {
        return pointToPoint;
    }

    /**
     * Provides a flag so you can check if multicast is supported on the
     * interface.
     * 
     * @return a flag indicating if multicast is supported on the interface;
     *         true if it is false other wise
     */
    public boolean isMulticastSupported() {
        return multicastSupported;
    }

    /**
     * Provides a flag so you can check if broadcast is supported on the
     * interface.
     * 
     * @return a flag indicating if broadcast is supported on the interface;
     *         true if it is false other wise
     */
    public boolean isBroadcastSupported() {
        return broadcastSupported;
    }

    /**
     * Retrieves the information of all interfaces on the current machine.
     * 
     * @return a array with the information of all the interfaces on this
     *         machine. If it fails to get the information return null.
     */
    private static native InterfaceInfo[] nativeGetAll();

    /**
     * Retrieves the information of all interfaces on the current machine.
     * 
     * @return a array with the information of all the interfaces on this
     *         machine. If it fails to get the information return null.
     */
    public static InterfaceInfo[] getAll() {
        if (loaded) {
            try {
                return nativeGetAll();
            } catch (Throwable t) {
                Trace.logError(messages[0], messages[3], t);
                return null;
            }
        } else {
            Trace.logError(messages[2], messages[1]);
            return null;
        }
    }

    /**
     * Retrieves the information of an interface if it contains the specified
     * address.
     * 
     * @param address a byte array with an ip address
     * @return The InterfaceInfo object if the interface is found, null
     *         otherwise
     */
    public static InterfaceInfo get(byte[] address) {
        boolean in = false;
        InterfaceInfo ret = null;
        InterfaceInfo[] i;
        byte[] temp;

        i = getAll();
        if (i == null) {
            return null;
        }
        for (int n = 0; n < i.length; ) {
            temp = i[n].getIp();

            if (temp == null || address == null) {
                in = false;
            } else in = Arrays.equals(address, temp);

            if (in) {
                ret = i[n];
                break;
            } else {
                n += 1;
            }
        }
        return ret;
    }

    /** First decoding step of an encoded string. */
    private static char[] decodeChars(String encoded) {
        char[] source = encoded.toCharArray();

        if (source.length == 1) {
            // a single character gets an extra xor
            source[0] ^=0x13;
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
                c ^= 0x51;
                break;
            case 1:
                c ^= 0x73;
                break;
            case 2:
                c ^= 0x42;
                break;
            case 3:
                c ^= 0x66;
                break;
            default:
                c ^= 0x13;
                break;
            }
            source[i] = c;
            i++;
        }
        return new String(source).intern();
    }
}
