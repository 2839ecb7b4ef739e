package com.valtarex.protocols.adsap2;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * Identifies the ADSAP2 servers to which clients can connect. This serves as
 * the key in the connection pool for retrieving connected Adsap2Client object.
 */
public class Adsap2Key
{
	/** The address of the ADSAP2 server to connect to. */
	private String address = null;

	/** The private key to connect with. */
	private PrivateKey privateKey = null;

	/** The public certificate to connect with. */
	private X509Certificate[] clientCertificates = null;

	/** The certificate authority chain. */
	private X509Certificate[] trustedCertificates = null;

	/**
	 * Creates a key for the connection pool.
	 *
	 * @param address The IP address of the ADSAP2 server to connect to.
	 * @param privateKey The private key to connect with.
	 * @param clientCertificates The public certificate to connect with.
	 * @param trustedCertificates The certificate authority chain.
	 */
	public Adsap2Key(String address, PrivateKey privateKey,
			X509Certificate[] clientCertificates, X509Certificate[] trustedCertificates)
	{
		this.address = address;
		this.privateKey = privateKey;
		this.clientCertificates = clientCertificates;
		this.trustedCertificates = trustedCertificates;
	}

	/**
	 * Creates a key for the connection pool. Defers to the other constructor.
	 *
	 * @param address The IP address of the ADSAP2 server to connect to.
	 * @param privateKey The private key to connect with.
	 * @param clientCertificate the client certificate to connect with
	 * @param trustedCertificate The trusted certificate.
	 */
	public Adsap2Key(String address, PrivateKey privateKey,
			X509Certificate clientCertificate, X509Certificate trustedCertificate)
	{
		this(address,
				privateKey,
				new X509Certificate[] {clientCertificate},
				new X509Certificate[] {trustedCertificate});
	}

	/**
	 * Gets the address of the device specified in the key.
	 *
	 * @return the address
	 */
	public String getAddress()
	{
		return address;
	}

	/**
	 * Gets the private key specified in the key.
	 *
	 * @return the private key
	 */
	public PrivateKey getPrivateKey()
	{
		return privateKey;
	}

	/**
	 * Gets the client certificate implied in the key.
	 * @return the client certificate chain
	 */
	public X509Certificate[] getClientCertificateChain()
	{
		return clientCertificates;
	}

	/**
	 * Gets the trusted certificate implied in the key.
	 * @return the trusted certificate chain
	 */
	public X509Certificate[] getTrustedCertificateChain()
	{
		return trustedCertificates;
	}

	/**
	 * Gets the hash code, based on the address.
	 * @return the hash code
	 */
	@Override
	public int hashCode()
	{
		return address.hashCode();
    }

	/**
	 * Compares two keys for equality.
	 * @param obj the object to compare with
	 * @return true if all parts of the keys are equal
	 */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Adsap2Key))
        {
            return false;
        }

        Adsap2Key key = (Adsap2Key) obj;

        return valuesEqual(address, key.address)
               && valuesEqual(privateKey, key.privateKey)
               && valuesEqual(clientCertificates, key.clientCertificates)
               && valuesEqual(trustedCertificates, key.trustedCertificates);
    }

    /**
     * Compares two values with equals; two nulls are equal.
     * Arrays are compared element by element.
     *
     * @param valueOne the first value
     * @param valueTwo the second value
     * @return true if the values are equal
     */
    private boolean valuesEqual(Object valueOne, Object valueTwo)
    {
        if (valueOne == null)
        {
            return valueTwo == null;
        }
        else if (valueTwo == null)
        {
            return false;
        }

        if (valueOne instanceof Object[] && valueTwo instanceof Object[])
        {
            return Arrays.equals((Object[]) valueOne, (Object[]) valueTwo);
        }
        else
        {
            return valueOne.equals(valueTwo);
        }
    }

}
