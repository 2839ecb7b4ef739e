/*
 * X509KeyManager that offers one fixed private key and certificate chain, whatever alias, key
 * type, issuers or socket the caller passes. The alias methods return entries from a small string
 * table built at class load. getPrivateKey and getCertificateChain ignore the alias, so any alias
 * resolves to the same key material. Code outside the class builds instances through the
 * three-argument constructor, which delegates to the private one.
 */
package com.valtarex.protocols.socket;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

class StaticKeyManager implements X509KeyManager
{
    private X509Certificate[] certificateChain;
    private PrivateKey privateKey;

    /**
     * Four strings built when the class loads by passing each literal through stringToChars and
     * then decodeString; each alias method returns one entry by fixed index.
     */
    private static final String[] decodedStrings = {
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };

    private StaticKeyManager(PrivateKey privateKey,
                             X509Certificate[] certificates)
    {
        certificateChain = certificates;
        this.privateKey = privateKey;
    }

    /**
     * @see X509KeyManager#getCertificateChain(String)
     */
    public X509Certificate[] getCertificateChain(String alias)
    {
        // A null chain is reported as an empty array rather than null.
        if (certificateChain == null)
        {
            return (new X509Certificate[0]);
        }
        else
        {
            return (certificateChain);
        }
    }

    /**
     * @see X509KeyManager#getPrivateKey(String)
     */
    public PrivateKey getPrivateKey(String alias)
    {
        return (privateKey);
    }

    /**
     * @see X509KeyManager#chooseClientAlias(String[], Principal[], Socket)
     */
    public String chooseClientAlias(String[] keyType,
                                    Principal[] issuers,
                                    Socket socket)
    {
        // Returns the same alias for any key types, issuers or socket.
        return (decodedStrings[2]);
    }

    /**
     * @see X509KeyManager#chooseServerAlias(String, Principal[], Socket)
     */
    public String chooseServerAlias(String keyType,
                                    Principal[] issuers,
                                    Socket socket)
    {
        return (decodedStrings[0]);
    }

    /**
     * @see X509KeyManager#getClientAliases(String, Principal[])
     */
    public String[] getClientAliases(String keyType, Principal[] issuers)
    {
        return (new String[]
                {
                        decodedStrings[1]
                });
    }

    /**
     * @see X509KeyManager#getServerAliases(String, Principal[])
     */
    public String[] getServerAliases(String keyType, Principal[] issuers)
    {
        return (new String[]
                {
                        decodedStrings[3]
                });
    }

    StaticKeyManager(PrivateKey privateKey,
                     X509Certificate[] certificates,
                     LruCache accessMarker)
    {
        this(privateKey, certificates);
    }

	/**
	 * For a one-character input, the character is XORed with 0x72 here and then with 0x18 at index
	 * 0 in decodeString, a net XOR of 0x6A. Longer inputs pass through unchanged.
	 */
	private static char[] stringToChars(String encrypted) {
		char[] chars = encrypted.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x72;
		}
		return chars;
	}

	private static String decodeString(char[] encrypted) {
		int len = encrypted.length;
		for(int i = 0; i < len; i++) {
			int key = 0;
			// The key cycles with the position modulo 5: index 0 uses 0x18, index 6 uses 0x34 and
			// index 9 uses 0x72.
			switch (i % 5) {
				case 0:
					key = 0x18;
					break;
				case 1:
					key = 0x34;
					break;
				case 2:
					key = 0x04;
					break;
				case 3:
					key = 0x09;
					break;
				default:
					key = 0x72;
					break;
			}
			encrypted[i] ^= key;
		}
		// intern returns the canonical String instance for equal text.
		return new String(encrypted).intern();
	}
}
