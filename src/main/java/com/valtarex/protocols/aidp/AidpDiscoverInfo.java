package com.valtarex.protocols.aidp;

import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;

/**
 * An AidpDiscoverInfo object is filled out when an AIDP compliant device
 * responds to an Aidp discover request.
 */
public class AidpDiscoverInfo
{   
    private int model;
    MacAddress macAddress;
    IpAddress ipAddress;
    IpAddress subnetMask;
    IpAddress gateway;
    String hostname = "";
    int supportedModes = MODE_STATIC_IPV4;
    int networkPrefixLength = 64;
    
    public static final int MODE_STATIC_IPV4 = 0x01;
    public static final int MODE_DYNAMIC_IPV4 = 0x02;
    public static final int MODE_STATIC_IPV6 = 0x04;
    public static final int MODE_DYNAMIC_IPV6 = 0x08;
    
    
    /**
     * An AIDP device discover message. This message will not contain a hostname.
     * 
     * @param model
     * @param macAddress
     * @param ipAddress
     * @param subnetMask
     * @param gateway
     */
    public AidpDiscoverInfo(
        int model,
        MacAddress macAddress,
        IpAddress ipAddress,
        IpAddress subnetMask,
        IpAddress gateway)
    {
        super();
        this.model = model;
        this.macAddress = macAddress;
        this.ipAddress = ipAddress;
        this.subnetMask = subnetMask;
        this.gateway = gateway;
    }
    
    /**
     * An AIDP device discover reply. This
     * includes a hostname, supported modes and prefix length fields.
     * @param model
     * @param macAddress
     * @param ipAddress
     * @param subnetMask
     * @param gateway
     * @param hostname
     * @param networkPrefixLength
     * @param supportedModes
     */
    public AidpDiscoverInfo(
        int model,
        MacAddress macAddress,
        IpAddress ipAddress,
        IpAddress subnetMask,
        IpAddress gateway,
        String hostname,
        int networkPrefixLength,
        int supportedModes)
    {
        super();
        this.model = model;
        this.macAddress = macAddress;
        this.ipAddress = ipAddress;
        this.subnetMask = subnetMask;
        this.gateway = gateway;
        this.hostname = hostname;
        this.supportedModes = supportedModes;
        this.networkPrefixLength = networkPrefixLength;
    }

    
    /**
     * @return Returns the model.
     */
    public int getModel()
    {
        return model;
    }

    /**
     * @return Returns the macAddress.
     */
    public MacAddress getMacAddress()
    {
        return macAddress;
    }

    /**
     * @return Returns the ipAddress.
     */
    public IpAddress getIpAddress()
    {
        return ipAddress;
    }

    /**
     * @return Returns the subnetMask.
     */
    public IpAddress getSubnetMask()
    {
        return subnetMask;
    }

    /**
     * @return Returns the gateway.
     */
    public IpAddress getGateway()
    {
        return gateway;
    }
    
    /**
     * @return Returns the hostname.
     */
    public String getHostname()
    {
        return hostname;
    }


    /**
     * Get the bit set of all the supported modes.
     * @return the supported modes bit set
     */
    public int getSupportedModes()
    {
        return this.supportedModes;
    }    
    
    public boolean isStaticIpv4Supported()
    {
        return (supportedModes & MODE_STATIC_IPV4) == MODE_STATIC_IPV4;
    }

    public boolean isDyanmicIpv4Supported()
    {
        return (supportedModes & MODE_DYNAMIC_IPV4) == MODE_DYNAMIC_IPV4;
    }

    public boolean isStaticIpv6Supported()
    {
        return (supportedModes & MODE_STATIC_IPV6) == MODE_STATIC_IPV6;
    }

    public boolean isDyanmicIpv6Supported()
    {
        return (supportedModes & MODE_DYNAMIC_IPV6) == MODE_DYNAMIC_IPV6;
    }
    
    public void setNetworkPrefixLength(int networkPrefixLength)
    {
        this.networkPrefixLength = networkPrefixLength;
    }
    
    public int getNetworkPrefixLength()
    {
        return this.networkPrefixLength;
    }
}
