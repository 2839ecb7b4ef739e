package com.valtarex.protocols.snmp;

import java.util.ArrayList;

/**
 * This class contains the data needed for an snmp request.
 * <p>
 * The ip address, protocol and port of the target.
 * </p>
 * <p>
 * The pdu type that will be used.
 * </p>
 * <p>
 * The list of oids which will be processed.
 * </p>
 * 
 */
public class SNMPv3TargetAddress {

	String ip;

	String protocol;

	String port;
	
	String snmpVersion;

	/*
	 * List of oids that will take part in the process
	 */
	ArrayList<String> oid = new ArrayList<String>();

	/*
	 * community set both for v1 and v2
	 */
	String comunity;

	private int retries = 2;

	private long timeoutMs = 4000;

	protected int pduType = -96;

	/*
	 * constructor which uses default protocol, port, snmp version and community
	 */
	public SNMPv3TargetAddress(String ip, ArrayList<String> oid) {
		this.protocol = strings[6];
		this.port = strings[5];
		this.snmpVersion = strings[4];
		this.comunity = strings[7];
		this.pduType = -96;
		this.retries = 2;
		this.timeoutMs = 4000;
		this.ip = ip;
		this.oid = oid;
	}

	/*
	 * constructor which uses default port, snmp version and community
	 */
	public SNMPv3TargetAddress(String protocol, String ip, ArrayList<String> oid) {
		this.protocol = strings[12];
		this.port = strings[14];
		this.snmpVersion = strings[15];
		this.comunity = strings[13];
		this.pduType = -96;
		this.retries = 2;
		this.timeoutMs = 4000;
		this.protocol = protocol;
		this.ip = ip;
		this.oid = oid;
	}
	
	/*
	 * constructor which uses default port and community
	 */
	public SNMPv3TargetAddress(String protocol,String ip, String snmpVersion,ArrayList<String> oid) {
		this.protocol = strings[16];
		this.port = strings[19];
		this.snmpVersion = strings[17];
		this.comunity = strings[18];
		this.pduType = -96;
		this.retries = 2;
		this.timeoutMs = 4000;
		this.protocol = protocol;
		this.ip = ip;
		this.snmpVersion = snmpVersion;
		this.oid = oid;
	}
	

	/*
	 * constructor which uses the default community
	 */
	public SNMPv3TargetAddress(String protocol, String ip, String port, String snmpVersion,ArrayList<String> oid) {
		this.protocol = strings[9];
		this.port = strings[11];
		this.snmpVersion = strings[10];
		this.comunity = strings[8];
		this.pduType = -96;
		this.retries = 2;
		this.timeoutMs = 4000;
		this.protocol = protocol;
		this.ip = ip;
		this.port = port;
		this.snmpVersion = snmpVersion;
		this.oid = oid;
	}
	
	/*
	 * most comprehensive constructor containing all target data and the community
	 */
	public SNMPv3TargetAddress(String protocol, String ip, String port, String snmpVersion,ArrayList<String> oid,String community) {
		this.protocol = strings[2];
		this.port = strings[3];
		this.snmpVersion = strings[1];
		this.comunity = strings[0];
		this.pduType = -96;
		this.retries = 2;
		this.timeoutMs = 4000;
		this.protocol = protocol;
		this.ip = ip;
		this.port = port;
		this.snmpVersion = snmpVersion;
		this.oid = oid;
		this.comunity = community;
	}

	public ArrayList<String> getOid() {
		return oid;
	}

	public void setOid(ArrayList<String> oid) {
		this.oid = oid;
	}

	public void addOid(String oident) {
		this.oid.add(oident);
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String host) {
		this.ip = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getSnmpVersion() {
		return snmpVersion;
	}

	public void setSnmpVersion(String snmpVersion) {
		this.snmpVersion = snmpVersion;
	}

	public String getComunity() {
		return comunity;
	}

	public void setComunity(String comunity) {
		this.comunity = comunity;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(strings[22] + protocol);
		result.append(strings[20] + ip);
		result.append(strings[21] + port);
		return result.toString();
	}

	public int getPduType() {
		return pduType;
	}

	public void setPduType(int pduType) {
		this.pduType = pduType;
	}

	public int getRetries() {
		return retries;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public long getTimeoutMs() {
		return timeoutMs;
	}

	public void setTimeoutMs(long timeoutMs) {
		this.timeoutMs = timeoutMs;
	}

    // converts the string to chars; a single char is xored with a fixed value
    private static char[] toXorChars(String data)
    {
        char[] stringChars = data.toCharArray();
        if (stringChars.length == 1)
        {
            stringChars[0] = (char)(stringChars[0] ^ 10);
        }
        return stringChars;
    }

    // decodes the chars in place by xoring each one with a five value key
    private static String xorDecodeString(char[] a)
    {
        for (int i = 0; i < a.length; i++)
        {
            int key;
            switch (i % 5) {
            case 0:
                key = 97;
                break;
            case 1:
                key = 1;
                break;
            case 2:
                key = 112;
                break;
            case 3: 
                key = 31;
                break;
            default:
                key = 10;
                break;
            }
            a[i] = (char)(a[i] ^ key);
        }
        
        return new String(a).intern();
    }

    private static final String[] strings = {
        "public",
        "2c",
        "udp",
        "161",
        "2c",
        "161",
        "udp",
        "public",
        "public",
        "udp",
        "2c",
        "161",
        "udp",
        "public",
        "161",
        "2c",
        "udp",
        "2c",
        "public",
        "161",
        ", ip: ",
        ", port: ",
        "protocol: "
    };

}
