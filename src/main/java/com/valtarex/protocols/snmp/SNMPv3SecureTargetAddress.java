/*
 * Holds the SNMPv3 user, security level, passwords and authentication and privacy choices on top
 * of the base target data, and turns their text settings into snmp4j identifiers. SNMPv3Provider
 * casts a target to this type when getSnmpVersion returns "3", which the override here ensures,
 * then reads the security name, level, passwords and the OIDs from getAuthID and getPrivDESID to
 * build its UsmUser and UserTarget.
 */
package com.valtarex.protocols.snmp;

import java.util.ArrayList;

import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.smi.OID;

/**
 * This class contains the data needed for an snmp v3 request.
 * <p>
 * Besides the target data it holds the user, the security level and the
 * authentication and privacy settings.
 * </p>
 * 
 */
public class SNMPv3SecureTargetAddress extends SNMPv3TargetAddress {
	private String userName;
	private String securityName;
	/**
	 * Without a level set, SNMPv3Provider builds a user with no authentication or privacy.
	 */
	private int secureLevel = SecurityLevel.NOAUTH_NOPRIV;
	private String authPassword;
	private String privPassword;
	private String authType;
	private String privDES;
	/**
	 * Kept apart from the inherited snmpVersion so the base constructors' "2c" default never
	 * reaches the provider through getSnmpVersion.
	 */
	private String snmpVersion2;

	/*
	 * ID which corresponds to a certain type (MD5 or SHA) of authentication
	 */
	private OID authOid;

	/**
	 * When set through setPrivDESID this OID wins over the lookup from privDES; the same holds for
	 * authOid.
	 */
	private OID privDESOid;

	/*
	 * constructor which uses the default authentication type and snmp version
	 */
	public SNMPv3SecureTargetAddress(String ip, ArrayList<String> oid) {
		// Leaves authType as "MD5" and the version as "3"; level, user and passwords stay at their
		// defaults.
		super(ip, oid);
		this.authType = strings[4];
		this.snmpVersion2 = strings[3];
	}

	/*
	 * most comprehensive constructor containing all snmp data plus authentication and security data
	 */
	public SNMPv3SecureTargetAddress(String ip, ArrayList<String> oid, int reqType,
			int securityLevel, String userName, String securityName, String authentPassword,
			String privPassword, String authType, String privDES) {
		super(ip, oid);
		this.authType = strings[5];
		this.snmpVersion2 = strings[6];
		this.pduType = reqType;
		this.secureLevel = securityLevel;
		this.userName = userName;
		this.securityName = securityName;
		this.authPassword = authentPassword;
		this.privPassword = privPassword;
		// The given authType replaces the "MD5" set a few lines above, so a null argument leaves
		// it null and getAuthID then falls back to MD5.
		this.authType = authType;
		this.privDES = privDES;
	}

	/**
	 * Returning the separate field is what steers SNMPv3Provider.createTarget onto its USM branch.
	 */
	@Override
	public String getSnmpVersion() {
		return snmpVersion2;
	}
	
	@Override
	public void setSnmpVersion(String snmpVersion) {
		this.snmpVersion2 = snmpVersion;
	}

	public String getAuthType() {
		return authType;
	}

	public String getPrivDES() {
		return privDES;
	}

	public void setPrivDES(String privDES) {
		this.privDES = privDES;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getSecureLevel() {
		return secureLevel;
	}

	public void setSecureLevel(int secureLevel) {
		this.secureLevel = secureLevel;
	}

	public String getSecurityName() {
		return securityName;
	}

	public void setSecurityName(String securityName) {
		this.securityName = securityName;
	}

	public String getAuthPassword() {
		return authPassword;
	}

	public void setAuthPassword(String authPassword) {
		this.authPassword = authPassword;
	}

	public String getPrivPassword() {
		return privPassword;
	}

	public void setPrivPassword(String privPassword) {
		this.privPassword = privPassword;
	}

	public OID getAuthID() {
		// The match is exact and case-sensitive: "SHA" gives AuthSHA, "MD5", "sha", null or any
		// other text gives AuthMD5; the result is not stored in authOid, so it is looked up again
		// on each call.
		if (null == authOid) {
			OID oid = null;
			if (strings[1].equals(authType)) {

				oid = AuthMD5.ID;

			} else if (strings[0].equals(authType)) {

				oid = AuthSHA.ID;

			} else {
				oid = AuthMD5.ID;

			}

			return oid;
		}
		return authOid;
	}

	public OID getPrivDESID() {
		if(null == privDESOid) {
			OID oid = null;
			
			// Compares privDES with the values of SnmpPeer.enumSNMPv3PrivType for the three AES
			// sizes; "DES", null and every other value give PrivDES.
			if(SnmpPeer.enumSNMPv3PrivType.AES_128.getValue().equals(privDES)) {
				oid = PrivAES128.ID;
			} else if(SnmpPeer.enumSNMPv3PrivType.AES_192.getValue().equals(privDES)) {
				oid = PrivAES192.ID;
			} else if(SnmpPeer.enumSNMPv3PrivType.AES_256.getValue().equals(privDES)) {
				oid = PrivAES256.ID;
			} else if(strings[2].equals(privDES)) {
				oid = PrivDES.ID;
			} else {
				oid = PrivDES.ID;
			}
			return oid;
		}
		return privDESOid;
	}

	public void setAuthID(OID oid) {
		this.authOid = oid;
	}


	public void setPrivDESID(OID oid) {
		this.privDESOid = oid;
	}

	/**
	 * Matching ignores case, so "AUTHPRIV" gives AUTH_PRIV; any other text, null included, throws
	 * and leaves secureLevel unchanged.
	 */
	public void setSecurityLevel(String securityLevel) {
		if (strings[7].equalsIgnoreCase(securityLevel)) {
			secureLevel = SecurityLevel.NOAUTH_NOPRIV;
		} else if (strings[8].equalsIgnoreCase(securityLevel)) {
			secureLevel = SecurityLevel.AUTH_NOPRIV;
		} else if (strings[9].equalsIgnoreCase(securityLevel)) {
			secureLevel = SecurityLevel.AUTH_PRIV;
		} else {
			throw new UnsupportedOperationException(
					strings[10] + securityLevel);
		}
	}

    // converts the string to chars; a single char is xored with a fixed value
    private static char[] toXorChars(String data)
    {
        char[] stringChars = data.toCharArray();
        if (stringChars.length == 1)
        {
            stringChars[0] = (char)(stringChars[0] ^ 12);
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
                key = 35;
                break;
            case 1:
                key = 111;
                break;
            case 2:
                key = 3;
                break;
            case 3: 
                key = 71;
                break;
            default:
                key = 12;
                break;
            }
            a[i] = (char)(a[i] ^ key);
        }
        
        return new String(a).intern();
    }

    /**
     * Read by index across the class, so inserting or reordering entries changes which text each
     * lookup compares or assigns.
     */
    private static final String[] strings = {
        "SHA",
        "MD5",
        "DES",
        SNMPv3Provider.SNMP_VERSION3,
        "MD5",
        "MD5",
        SNMPv3Provider.SNMP_VERSION3,
        "noAuthNoPriv",
        "authNoPriv",
        "authPriv",
        "Unknown security level: "
    };

}
