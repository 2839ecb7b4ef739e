package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * This class is a "wrapper" of snmp4j library
 * This class connects, disconnects, sends snmp request through a synchronous
 * communication method.
 * 
 */
public class SNMPv3Provider {

    private Snmp snmp = null;

    private static final OID wrongDigestsOid = new OID(
            SnmpConstants.usmStatsWrongDigests);

    private static final OID unknownUserNamesOid = new OID(
            SnmpConstants.usmStatsUnknownUserNames);

    private static final OID unsupportedSecLevelsOid = new OID(
            SnmpConstants.usmStatsUnsupportedSecLevels);

    private SNMPv3TargetAddress targetAddress;

    public SNMPv3TargetAddress getTargetAddress() {
        return targetAddress;
    }

    public void setTargetAddress(SNMPv3TargetAddress targetAddress) {
        this.targetAddress = targetAddress;
    }


    // this method will send a simple snmp request
    public ResponseEvent sentEvent(SNMPv3TargetAddress targetAddress,
            List<VariableBinding> variables) throws IOException {
        // builds correct address string
        String snmpAddressString = buildTargetKey(targetAddress);

        // creates target to which request will be send
        Target target = createTarget(snmpAddressString, targetAddress);
        // sends pdu
        return sendPdu(targetAddress.getOid(), target, targetAddress.getPduType(), variables);
    }

    /*
     * this method creates target to which request will be send
     */
    private Target createTarget(String snmpAddressString,
            SNMPv3TargetAddress targetAddress) throws IOException {
        // creates target address to send request to
        Address address = GenericAddress.parse(snmpAddressString);

        // closes the transport of an earlier request, then creates udp transport to send request
        disconnect();
        TransportMapping transport = new DefaultUdpTransportMapping();

        snmp = new Snmp(transport);

        Target retValue;
        if (targetAddress.getSnmpVersion().equalsIgnoreCase(strings[0])) {

            USM userSecurityMode = new USM(SecurityProtocols.getInstance(),
                    new OctetString(MPv3.createLocalEngineID()), 0);
            SecurityModels.getInstance().addSecurityModel(userSecurityMode);

            SNMPv3SecureTargetAddress secTarget = (SNMPv3SecureTargetAddress) targetAddress;

            UsmUser user = createUsmUser(secTarget);

            userSecurityMode.addUser(new OctetString(secTarget.getUserName()),
                    user);

            retValue = createUserTarget(address, secTarget);

        } else {

            retValue = createCommunityTarget(address,
                    targetAddress.getSnmpVersion(), targetAddress.getComunity());
        }

        transport.listen();
        return retValue;
    }

    /*
     * utility to create user usm which represents user name, password and authentication method
     */
    private UsmUser createUsmUser(SNMPv3SecureTargetAddress secTarget) {
        UsmUser usmUser = null;
        
        // no authentication
        if (SecurityLevel.NOAUTH_NOPRIV == secTarget.getSecureLevel()) {
            usmUser = new UsmUser(new OctetString(
                    secTarget.getSecurityName()),
                    null,
                    null,
                    null, null);
        // authentication without privacy
        } else if (SecurityLevel.AUTH_NOPRIV == secTarget.getSecureLevel()) {
            usmUser = new UsmUser(new OctetString(
                    secTarget.getSecurityName()),
                    secTarget.getAuthID(),
                    new OctetString(secTarget.getAuthPassword()), null, null);
        } else {
            usmUser = new UsmUser(new OctetString(
                    secTarget.getSecurityName()),
                    secTarget.getAuthID(),
                    new OctetString(secTarget.getAuthPassword()),
                    secTarget.getPrivDESID(),
                    new OctetString(secTarget.getPrivPassword()));
        }
        return usmUser;
    }

    /*
     * utility to disconnect from snmp server
     */
    public void disconnect() {
        try {
            // disconnecting from snmp
            if (null != snmp) {
                snmp.close();
            }
        } catch (IOException exception) {
            Trace.logError(strings[3], exception.getMessage());
        }
    }

    /*
     * utility to build the correct ip address involving protocol
     */
    private String buildTargetKey(SNMPv3TargetAddress targetAddress) {
        // joins protocol, address and port, using defaults where protocol or port are empty
        StringBuilder snmpTargetKeyBuilder = new StringBuilder();

        String protocol = null;
        if (null == targetAddress.getProtocol() || "".equals(targetAddress.getProtocol())) {
            protocol = strings[2];
        } else {
            protocol = targetAddress.getProtocol();
        }

        snmpTargetKeyBuilder.append(protocol + ":");

        snmpTargetKeyBuilder.append(targetAddress.getIp());

        String port = null;
        if (null == targetAddress.getPort() || "".equals(targetAddress.getPort())) {
            port = strings[1];
        } else {
            port = targetAddress.getPort();
        }

        snmpTargetKeyBuilder.append("/" + port);

        return snmpTargetKeyBuilder.toString();
    }

    /*
     * this method sends a list of oids to the specified target. If the pdu type is "set" (0xA3)
     * the given variable bindings are sent instead of the oids
     */
    private ResponseEvent sendPdu(ArrayList<String> oid, Target target,
            int type, List<VariableBinding> variables) throws IOException {
        PDU pdu = null;

        if (null == target) {
            return null;
        }

        if (SnmpConstants.version3 == target.getVersion()) {
            pdu = new ScopedPDU();
        } else {
            pdu = new PDU();
        }

        pdu.setType(type);

        if (type == -93) {
            // oid not needed
            pdu.addAll(variables);
        } else {
            for (String oidStr : oid) {
                pdu.add(new VariableBinding(new OID(oidStr)));
            }
        }

        return snmp.send(pdu, target);
    }

    /*
     * creates a v1 or v2c target with the given community
     */
    private CommunityTarget createCommunityTarget(Address address,
            String version, String comunity) {
        CommunityTarget mTarget = new CommunityTarget();
        mTarget.setCommunity(new OctetString(comunity));
        mTarget.setAddress(address);
        mTarget.setRetries(2);
        mTarget.setTimeout(2000L);

        int snmpVersion = 0;

        if (version.equalsIgnoreCase(strings[8])) {
            snmpVersion = SnmpConstants.version1;
        } else if (version.equalsIgnoreCase(strings[4])) {
            snmpVersion = SnmpConstants.version2c;
        } else if(version.equalsIgnoreCase(strings[5])) {
			snmpVersion = SnmpConstants.version2c;
		} else if (version.equalsIgnoreCase(strings[7])) {	
            snmpVersion = SnmpConstants.version2c;
        } else {
            throw new UnsupportedOperationException(
                    strings[6] + version);
        }
        
        mTarget.setVersion(snmpVersion);
        return mTarget;
    }

    /*
     * utility method to create a user target with specified authentication details
     */
    private Target createUserTarget(Address address,
            SNMPv3SecureTargetAddress secTarget) {
        UserTarget target = new UserTarget();
        target.setVersion(SnmpConstants.version3);
        target.setSecurityLevel(secTarget.getSecureLevel());
        target.setSecurityName(new OctetString(secTarget.getSecurityName()));
        target.setRetries(secTarget.getRetries());
        target.setTimeout(secTarget.getTimeoutMs());
        target.setAddress(address);
        return target;
    }

    public static final String SNMP_VERSION3 = "3";

    private static final String[] strings = {
        SNMP_VERSION3,
        "161",
        "udp",
        xorDecodeString(toXorChars("")),
        "2",
        "2c",
        "Unsupported SNMP version: ",
        "v2c",
        "1"
    };

    // converts the string to chars; a single char is xored with a fixed value
    private static char[] toXorChars(String data)
    {
        char[] stringChars = data.toCharArray();
        if (stringChars.length == 1)
        {
            stringChars[0] = (char)(stringChars[0] ^ 115);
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
                key = 104;
                break;
            case 1:
                key = 114;
                break;
            case 2:
                key = 115;
                break;
            case 3: 
                key = 2;
                break;
            default:
                key = 115;
                break;
            }
            a[i] = (char)(a[i] ^ key);
        }
        
        return new String(a).intern();
    }

}
