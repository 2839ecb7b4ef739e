/*
 * Wraps exactly six bytes as a fixed value: the constructor and getBytes copy the array, so no
 * caller can change it, and equality and hash come from the byte contents.
 */
package com.valtarex.lib.net;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import java.util.Arrays;

/**
 * A 6-byte hardware (MAC) address, printed as "xx:xx:xx:xx:xx:xx".
 */
public class MacAddress {
    private final byte[] address;

    public MacAddress(byte[] ha) throws ExceptionInvalidArgument {
        if (ha == null || ha.length != 6)
            throw new ExceptionInvalidArgument(String.valueOf(ha == null ? null : Arrays.toString(ha)));
        address = ha.clone();
    }

    public byte[] getBytes() {
        return address.clone();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (byte b : address)
            sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xFF));
        return sb.toString();
    }

    public boolean equals(Object obj) {
        return obj instanceof MacAddress && Arrays.equals(address, ((MacAddress) obj).address);
    }

    public int hashCode() {
        return Arrays.hashCode(address);
    }
}
