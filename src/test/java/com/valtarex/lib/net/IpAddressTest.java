/*
 * Tests IpAddress conversions between dotted text, a long and a four-byte array, its subnet
 * helpers, its validity checks and hostname resolution, and InterfaceInfo reading local interfaces
 * through the native networking library.
 */
package com.valtarex.lib.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IpAddressTest {
    @Test
    public void conversionsAndNetworkArithmetic() throws Exception {
        IpAddress ip = new IpAddress("192.168.1.10");
        // The long is the four bytes read most significant first: 192*16777216 + 168*65536 + 1*256
        // + 10 = 3232235786.
        assertEquals(3232235786L, ip.getLong());
        assertArrayEquals(new byte[] {(byte) 192, (byte) 168, 1, 10}, ip.getBytes());
        assertEquals("192.168.1.10", new IpAddress(3232235786L).toString());
        assertEquals("192.168.1.10", IpAddress.getString(ip.getBytes()));
        assertEquals("192.168.1.0", IpAddress.getNetworkAddress("192.168.1.10", "255.255.255.0"));
        assertEquals("0.0.0.10", IpAddress.getHostAddress("192.168.1.10", "255.255.255.0"));
        assertEquals("192.168.1.255", IpAddress.getBroadcastAddress("192.168.1.10", "255.255.255.0"));
        assertEquals("192.168.1.1", IpAddress.getFirstAddressOnNetwork("192.168.1.10", "255.255.255.0"));
        assertEquals("192.168.1.254", IpAddress.getLastAddressOnNetwork("192.168.1.10", "255.255.255.0"));
        assertEquals("192.168.1.255", ip.getBroadcastAddress(new IpAddress("255.255.255.0")).toString());
    }

    @Test
    public void validityAndResolvedNames() throws Exception {
        assertTrue(IpAddress.isValid("1.2.3.4"));
        // Only four dotted parts each from 0 to 255 count as valid, so the short form "127.1"
        // fails.
        assertFalse(IpAddress.isValid("127.1"));
        assertFalse(IpAddress.isValid("300.1.1.1"));
        assertTrue(new IpAddress("0.0.0.0").isZeroAddress());
        assertTrue(new IpAddress("255.255.255.255").isAll255Address());
        // A hostname is resolved, and toString then starts with the name, a slash and the address.
        assertTrue(new IpAddress("localhost").toString().startsWith("localhost/127.0.0.1"));
    }

    @Test
    public void interfacesFromTheNativeLibrary() {
        // Needs the native library loaded and a loopback interface up on the test host.
        assertTrue(NetworkingNativeLibrary.isLoaded());
        InterfaceInfo lo = InterfaceInfo.get(new byte[] {127, 0, 0, 1});
        assertArrayEquals(new byte[] {(byte) 255, 0, 0, 0}, lo.getNetmask());
        assertTrue(lo.isUp());
        assertTrue(lo.isLoopbackRunning());
        assertTrue(lo.isInNetwork(new byte[] {127, 1, 2, 3}));
        assertFalse(lo.isInNetwork(new byte[] {10, 0, 0, 1}));
        assertTrue(InterfaceInfo.getAll().length >= 1);
    }
}
