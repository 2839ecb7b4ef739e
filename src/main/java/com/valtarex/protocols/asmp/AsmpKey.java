/*
 * Identifies an ASMP target and its credentials, and serves as the key under which
 * AsmpConnectionPool groups sessions. One constructor makes a certificate-based key from a private
 * key and two certificates, and the other makes a password-based key from a user name and
 * password. Fields the chosen constructor does not set stay null. equals compares every field,
 * while hashCode uses only the address, which keeps the two consistent.
 */
package com.valtarex.protocols.asmp;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * This class is used as a key to the AsmpConnectionPool.
 */
public class AsmpKey
{
    private String address = null;
    private boolean certificateBased = false;
    private PrivateKey privateKey = null;
    private X509Certificate clientCertificate = null; 
    private X509Certificate trustedCertificate = null; 
    private String username = null;
    private String password = null;
    
    public AsmpKey(String address, PrivateKey privateKey, X509Certificate clientCertificate, X509Certificate trustedCertificate)
    {
        this.address = address;
        this.privateKey = privateKey;
        this.clientCertificate = clientCertificate;
        this.trustedCertificate = trustedCertificate;
        // certificateBased records which constructor ran, and equals compares it as well.
        certificateBased = true;
    }

    public AsmpKey(String address, String username, String password)
    {
        this.address = address;
        this.username = username;
        this.password = password;
        certificateBased = false;
    }
    
    public String getAddress()
    {
        return address;
    }

    public boolean isCertificateBased()
    {
        return certificateBased;
    }
    
    public PrivateKey getPrivateKey()
    {
        return privateKey;
    }

    public X509Certificate getClientCertificate()
    {
        return clientCertificate;
    }

    public X509Certificate getTrustedCertificate()
    {
        return trustedCertificate;
    }

    public String getUsername()
    {
        return username;
    }

    public String getPassword()
    {
        return password;
    }

    @Override
    public int hashCode()
    {
        // Hashing on the address alone keeps equal keys in the same bucket, since equals requires
        // equal addresses. Keys for one address with different credentials share a hash but stay
        // distinct.
        return address.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof AsmpKey))
        {
            return false;
        }

        AsmpKey other = (AsmpKey)obj;
        
        // Keys match only if the address, the kind and every credential match. So the same address
        // with another password or certificate gets its own sub-pool.
        return (valuesEqual(address, other.address) &&
                (certificateBased == other.certificateBased) &&
                valuesEqual(privateKey, other.privateKey) && 
                valuesEqual(clientCertificate, other.clientCertificate) && 
                valuesEqual(trustedCertificate, other.trustedCertificate) &&
                valuesEqual(username, other.username) &&
                valuesEqual(password, other.password));
    }

    /**
     * Two nulls are equal and one null is not; otherwise it defers to equals on the first value.
     */
    private boolean valuesEqual(Object value1, Object value2)
    {
        if (value1 == null)
        {
            return (value2 == null);
        }
        else if (value2 == null)
        {
            return false;
        }

        return value1.equals(value2);
    }
}
