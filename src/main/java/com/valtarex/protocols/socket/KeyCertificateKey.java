/*
 * Value key that combines a private key, a certificate chain and a trust chain. Its hash is
 * computed once in the constructor, and its equals compares all three parts, so instances can
 * serve as keys in hash-based maps.
 */
package com.valtarex.protocols.socket;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

class KeyCertificateKey
{
    private int hash;

    private PrivateKey privateKey;
    private X509Certificate[] chain;
    private X509Certificate[] trustChain;

    public KeyCertificateKey(PrivateKey privateKey,
                             X509Certificate[] chain,
                             X509Certificate[] trustChain)
    {
        // The hash starts from a fixed seed and XORs in each non-null part. Because XOR ignores
        // order, reordered certificates give the same hash, so equals must still compare the
        // arrays element by element.
        hash = 0x55555555;
        this.privateKey = privateKey;
        this.chain = chain;
        this.trustChain = trustChain;

        if (privateKey != null)
    	{
    		hash ^= privateKey.hashCode();
    	}

    	if (chain != null)
    	{
            for (int counter = 0; counter < chain.length; counter++)
            {
            	if (chain[counter] != null)
            	{
                    hash ^= chain[counter].hashCode();
            	}
            }
    	}

    	if (trustChain != null)
    	{
            for (int counter = 0; counter < trustChain.length; counter++)
            {
            	if (trustChain[counter] != null)
            	{
                    hash ^= trustChain[counter].hashCode();
            	}
            }
    	}
    }

    /**
     * @see Object#hashCode()
     */
    public int hashCode()
    {
        return hash;
    }

    public boolean equals(Object obj)
    {
        KeyCertificateKey key = (KeyCertificateKey)obj;

        // Cheap hash check first: differing hashes mean some part differs, while matching hashes
        // fall through to the full comparisons below.
        if (key.hash != hash)
        {
            return (false);
        }

        // A null private key matches only another null key; a null on one side and a key on the
        // other returns false.
        if (privateKey == null)
        {
            if (null != key.privateKey)
            {
                return (false);
            }
        }
        else if (key.privateKey != null)
        {
            if (!privateKey.equals(key.privateKey))
            {
                return (false);
            }
        }
        else
        {
            return (false);
        }

        // Arrays.equals compares the elements in order using their equals methods, and treats two
        // null arrays as equal.
        if (!Arrays.equals(chain, key.chain))
        {
            return (false);
        }

        if (!Arrays.equals(trustChain, key.trustChain))
        {
            return (false);
        }

        return (true);
    }
}
