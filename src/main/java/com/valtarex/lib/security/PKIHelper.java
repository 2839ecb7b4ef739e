package com.valtarex.lib.security;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.StringUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sun.security.pkcs10.PKCS10;
import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateExtensions;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.Extension;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

/**
 * Static helper methods for dealing with common PKI operations.
 */

public class PKIHelper {
    // BEGIN ENCODED STRINGS
    private static final String[] strings = {
            "-----BEGIN RSA PRIVATE KEY-----\n",
            "-----END RSA PRIVATE KEY-----\n",
            "UTF-8",
            xorDecode(toXorChars("")),
            "serialNumber",
            "key",
            "validity",
            "UTF-8",
            xorDecode(toXorChars("")),
            "algorithmID",
            "subject",
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            "extensions",
            "SHA256withRSA",
            "issuer",
            "SHA256withRSA",
            "version",
            "issuer",
            xorDecode(toXorChars("")),
            "version",
            "algorithmID",
            "validity",
            xorDecode(toXorChars("")),
            "subject",
            xorDecode(toXorChars("")),
            "extensions",
            xorDecode(toXorChars("")),
            "UTF-8",
            "serialNumber",
            "key",
            "RSA",
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            "SHA256withDSA",
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            "DSS",
            "DSA",
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            "^(.*?,\\s*)?(CN|cn)=(?:\"([^\"]*)\"|([^,]*?))\\s*(,.*)?$",
            xorDecode(toXorChars("")),
            "DSA",
            "SHA256withDSA",
            "SHA256withRSA",
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            "DSS",
            "RSA",
            xorDecode(toXorChars(""))
    };
    // END ENCODED STRINGS

    /**
     * The SecureRandom instance of this class.
     */
    private static SecureRandom random = new SecureRandom();

    /**
     * The KeyPair cache size, read from a system property (default 10).
     */
    private static final int cacheSize = Integer.getInteger("com.valtarex.lib.security.PKIHelper.cacheSize", 10).intValue();

    /**
     * A cache for storing pre-generated KeyPair instances.
     */
    private static KeyPairPool keyPairPool = new KeyPairPool();

    /**
     * A cache for storing pre-generated 2048-bit KeyPair instances.
     */
    private static KeyPair2048Pool keyPair2048Pool = new KeyPair2048Pool();

    private PKIHelper() {
    } // never instantiate

    /**
     * Gets a KeyPair instance from the cache.
     *
     * @return A KeyPair instance.
     */
    public static KeyPair getKeyPair() {
        return keyPairPool.getNewKeyPair();
    }

    /**
     * Gets a KeyPair instance from the cache.
     *
     * @param keyLength
     *            The key length; 2048 selects a 2048-bit key pair.
     *
     * @return A KeyPair instance.
     */
    public static KeyPair getKeyPair(int keyLength) {
        return keyLength == 2048 ? keyPair2048Pool.getNewKeyPair() : keyPairPool.getNewKeyPair();
    }

    /**
     * Gets a 2048-bit KeyPair instance from the cache.
     *
     * @return A KeyPair instance.
     */
    public static KeyPair getKeyPairFor2048() {
        return keyPair2048Pool.getNewKeyPair();
    }

    /**
     * Returns a generated KeyPair instance for future use.
     *
     * @param keyPair
     *            A KeyPair instance to be recycled.
     */
    public static void recycleKeyPair(KeyPair keyPair) {
        keyPairPool.recycle(keyPair);
    }

    /**
     * Generates a self-signed X509 certificate, and signs it with the given key pair's private key.
     *
     * @param subjectDN
     *            The Distinguished Name of the certificate.
     * @param keyPair
     *            A valid KeyPair instance. This method will sign the certificate using the KeyPair's private key.
     *
     * @return A X509Certificate instance, or 'null' when an error occurs.
     */
    public static X509Certificate generateCertificate(final String subjectDN, final KeyPair keyPair) {
        return PKIHelper.generateSignedCertificate(subjectDN, keyPair, keyPair.getPrivate(), null);
    }

    /**
     * Generates a self-signed X509 certificate, and signs it with the given key pair's private key.
     *
     * @param subjectDN
     *            The Distinguished Name of the certificate.
     * @param keyPair
     *            A valid KeyPair instance. This method will sign the certificate using the KeyPair's private key.
     * @param extensions
     *            A map of extensions to set in the certificate. The keys are the OIDs of the extensions. The values are either
     *            Strings or byte[] objects.
     *
     * @return A X509Certificate instance, or 'null' when an error occurs.
     */
    public static X509Certificate generateCertificate(final String subjectDN, final KeyPair keyPair,
            final Map extensions) {
        return PKIHelper.generateSignedCertificate(subjectDN, keyPair, keyPair.getPrivate(), extensions);
    }

    /**
     * Generates a new signed X509 certificate containing the given key pair's public key.
     *
     * @param subjectDN
     *            The Distinguished Name of the certificate.
     * @param keyPair
     *            A valid KeyPair instance. This method will only store the public key contained in the certificate.
     * @param signingPrivateKey
     *            The private key to use for signing the certificate.
     *
     * @return A signed X509Certificate instance, or 'null' when an error occurs.
     */
    public static X509Certificate generateSignedCertificate(final String subjectDN, final KeyPair keyPair,
            final PrivateKey signingPrivateKey) {
        return PKIHelper.generateSignedCertificate(subjectDN, keyPair, signingPrivateKey, null);
    }

    /**
     * Generates a new signed X509 certificate containing the given key pair's public key.
     *
     * @param subjectDN
     *            The Distinguished Name of the certificate.
     * @param keyPair
     *            A valid KeyPair instance. This method will only store the public key contained in the certificate.
     * @param signingPrivateKey
     *            The private key to use for signing the certificate.
     * @param extensions
     *            A map of extensions to set in the certificate. The keys are the OIDs of the extensions. The values are either
     *            Strings or byte[] objects.
     *
     * @return A signed X509Certificate instance, or 'null' when an error occurs.
     */
    public static X509Certificate generateSignedCertificate(final String subjectDN, final KeyPair keyPair,
            final PrivateKey signingPrivateKey, final Map extensions) {
        X509Certificate returnValue = null;

        try {
            // Create the issuer DN and subject DN (both are self-signed)
            final X500Name issuerDN = new X500Name(subjectDN);
            final X500Name subjectDN2 = issuerDN;

            // create the signature
            final Signature sig = Signature.getInstance(strings[14]);
            sig.initSign(signingPrivateKey);

            // create the validity period (start = now, end = now + 10 years)
            final long tenYears = 10L * 365 * 24 * 60 * 60 * 1000;
            final CertificateValidity validity = new CertificateValidity(new Date(), new Date(
                    (System.currentTimeMillis() + tenYears)));

            // create the certificate info
            final X509CertInfo info = new X509CertInfo();
            info.set(strings[17], new CertificateVersion(CertificateVersion.V3));

            // the serial number is the current time in seconds, truncated to an int
            info.set(strings[4], new CertificateSerialNumber(
                    (int) (System.currentTimeMillis() / 1000)));

            // create the algorithm accordingly to the signature ID
            final AlgorithmId algo = AlgorithmId.get(sig.getAlgorithm());
            info.set(strings[9], new CertificateAlgorithmId(algo));
            info.set(strings[15], issuerDN);
            info.set(strings[5], new CertificateX509Key(keyPair.getPublic()));
            info.set(strings[6], validity);
            info.set(strings[10], subjectDN2);

            // add extension values to the certificate
            if (extensions != null && extensions.size() > 0) {
            	final CertificateExtensions certExtensions = new CertificateExtensions();

            	for (final Iterator iterator = extensions.entrySet().iterator(); iterator.hasNext();) {
            		final Map.Entry entry = (Map.Entry) iterator.next();
            		final DerOutputStream value = new DerOutputStream();

            		// Each value is wrapped in a DER OCTET STRING, either as raw bytes or as
            		// the encoded bytes of the string.
            		if (entry.getValue() instanceof byte[]) {
            			value.putOctetString((byte[]) entry.getValue());
            		} else {
            			value.putOctetString(((String) entry.getValue()).getBytes(strings[7]));
            		}

            		// Extensions are always marked non-critical.
            		certExtensions.set((String) entry.getKey(), new Extension(ObjectIdentifier.of(
            						(String) entry.getKey()), false, value.toByteArray()));
            	}

            	info.set(strings[13], certExtensions);
            }

            // create the certificate and sign it
            final X509CertImpl cert = new X509CertImpl(info);
            cert.sign(signingPrivateKey, strings[16]);
            returnValue = cert;
        } catch (final GeneralSecurityException e) {
            Trace.logError(strings[8], strings[3], e);
        } catch (final IOException e) {
            Trace.logError(strings[11], strings[12], e);
        }

        return returnValue;
    }

    /**
     * Generates a new X509 certificate containing the given key pair's public key and signed with a private key.
     *
     * @param subjectDN
     *            The Distinguished Name of the certificate.
     * @param keyPair
     *            A valid KeyPair instance. This method will only store the public key contained in the certificate.
     * @param algorithm
     *            Algorithm to use for generation of the certificate signature.
     *
     * @return A signed X509Certificate instance, or 'null' when an error occurs.
     */
    public static X509Certificate generateCertificate(final String subjectDN, final KeyPair keyPair,
            final String algorithm) {
        return PKIHelper.generateSignedCertificate(subjectDN, keyPair, keyPair.getPrivate(), null, algorithm);
    }

    /**
     * Generates a new signed X509 certificate containing the given key pair's public key.
     *
     * @param subjectDN
     *            The Distinguished Name of the certificate.
     * @param keyPair
     *            A valid KeyPair instance. This method will only store the public key contained in the certificate.
     * @param signingPrivateKey
     *            The private key to use for signing the certificate.
     * @param extensions
     *            A map of extensions to set in the certificate. The keys are the OIDs of the extensions. The values are either
     *            Strings or byte[] objects.
     * @param algorithm
     *            Algorithm to use for generation of the certificate signature.
     *
     * @return A signed X509Certificate instance, or 'null' when an error occurs.
     */
    public static X509Certificate generateSignedCertificate(final String subjectDN, final KeyPair keyPair,
            final PrivateKey signingPrivateKey, final Map extensions, final String algorithm) {
        X509Certificate returnValue = null;

        try {
            // Create the issuer DN and subject DN (both are self-signed)
            final X500Name issuerDN = new X500Name(subjectDN);
            final X500Name subjectDN2 = issuerDN;

            // create the signature
            final Signature sig = Signature.getInstance(algorithm);
            sig.initSign(signingPrivateKey);

            // create the validity period (start = now, end = now + 10 years)
            final long tenYears = 10L * 365 * 24 * 60 * 60 * 1000;
            final CertificateValidity validity = new CertificateValidity(new Date(), new Date(
                    (System.currentTimeMillis() + tenYears)));

            // create the certificate info
            final X509CertInfo info = new X509CertInfo();
            info.set(strings[20], new CertificateVersion(CertificateVersion.V3));

            // the serial number is the current time in seconds, truncated to an int
            info.set(strings[29], new CertificateSerialNumber(
                    (int) (System.currentTimeMillis() / 1000)));

            // create the algorithm accordingly to the signature ID
            final AlgorithmId algo = AlgorithmId.get(sig.getAlgorithm());
            info.set(strings[21], new CertificateAlgorithmId(algo));
            info.set(strings[18], issuerDN);
            info.set(strings[30], new CertificateX509Key(keyPair.getPublic()));
            info.set(strings[22], validity);
            info.set(strings[24], subjectDN2);

            // add extension values to the certificate
            if (extensions != null && extensions.size() > 0) {
            	final CertificateExtensions certExtensions = new CertificateExtensions();

            	for (final Iterator iterator = extensions.entrySet().iterator(); iterator.hasNext();) {
            		final Map.Entry entry = (Map.Entry) iterator.next();
            		final DerOutputStream value = new DerOutputStream();

            		// Each value is wrapped in a DER OCTET STRING, either as raw bytes or as
            		// the encoded bytes of the string.
            		if (entry.getValue() instanceof byte[]) {
            			value.putOctetString((byte[]) entry.getValue());
            		} else {
            			value.putOctetString(((String) entry.getValue()).getBytes(strings[28]));
            		}

            		// Extensions are always marked non-critical.
            		certExtensions.set((String) entry.getKey(), new Extension(ObjectIdentifier.of(
            						(String) entry.getKey()), false, value.toByteArray()));
            	}

            	info.set(strings[26], certExtensions);
            }

            // create the certificate and sign it
            final X509CertImpl cert = new X509CertImpl(info);
            cert.sign(signingPrivateKey, algorithm);
            returnValue = cert;
        } catch (final GeneralSecurityException e) {
            Trace.logError(strings[25], strings[23], e);
        } catch (final IOException e) {
            Trace.logError(strings[19], strings[27], e);
        }

        return returnValue;
    }

    /**
     * Create a PKCS#10 certificate signing request (CSR).
     *
     * @param certificate
     *            The self-signed certificate that was created using the services within this component. The CSR will hold a copy
     *            of the certificate's Public Key and contain its Subject Distinguished Name.
     * @param privateKey
     *            The private key to use for signing the CSR.
     * @param algorithm
     *            String containing an algorthim name. The algorithm to use for signing the CSR.
     *
     * @return The PKCS10 instance containing the CSR.
     *
     * @throws java.security.NoSuchAlgorithmException
     *             Thrown when the algorithm specfified could not be found.
     * @throws java.security.cert.CertificateException
     *             Thrown when the certificate object has encoding problems.
     * @throws java.security.InvalidKeyException
     *             Thrown when the private key provided doesn't match the public key contained in the certificate. It's also
     *             thrown when there is a problem with the key algorithm.
     * @throws java.security.SignatureException
     *             Thrown when there is no signature information.
     * @throws java.io.IOException
     *             Thrown when there is a problem reading the certificate or private key while signing the CSR.
     */
    public static PKCS10 generateCSR(final X509Certificate certificate, final PrivateKey privateKey, String algorithm)
            throws NoSuchAlgorithmException, CertificateException, InvalidKeyException, SignatureException, IOException {
        String signatureAlgorithm = "";

        Trace.logInfo(strings[33], strings[32]);

        // First, lets check the private key algorithm, and based on that, pick a signature
        // algorithm for signing the CSR. For one of the key algorithms the caller's
        // signature algorithm is used.
        final String algo = privateKey.getAlgorithm();

        if ((algo.equalsIgnoreCase(strings[39]))
                || (algo.equalsIgnoreCase(strings[38]))) {
            signatureAlgorithm = strings[34];
            } else if (algo.equalsIgnoreCase(strings[31])) {
                signatureAlgorithm = algorithm;
            } else {
                throw new NoSuchAlgorithmException(strings[41] + signatureAlgorithm);
            }

        Trace.logInfo(strings[35],
        		strings[36] + algo);

        // Now lets construct a PKCS#10 CSR instance based on the certificate we were given.
        final PKCS10 pkcs10 = new PKCS10(certificate.getPublicKey());       
        
        Trace.logInfo(strings[40], strings[37]);
        
        // Now lets initialize the signing engine and perform the signing.
        final Signature signature = Signature.getInstance(signatureAlgorithm);
        signature.initSign(privateKey);
        
        final X500Name name = new X500Name(certificate.getSubjectDN().toString());
        
        pkcs10.encodeAndSign(name, privateKey, signatureAlgorithm);

        return pkcs10;
    }

    /**
     * Returns the value of the passed in DER-encoded extension.
     *
     * @param cert
     *            The X509Certificate instance to read the extension value from.
     * @param oid
     *            The OID of the extension.
     *
     * @return The extension value as a byte[] array, or null if the certificate has no such extension.
     * @throws java.io.IOException 
     *             Thrown when the extension value can't be decoded.
     */
    public static byte[] getCertificateExtensionValue(final X509Certificate cert, final String oid)
            throws IOException {
        byte[] ext = cert.getExtensionValue(oid);

        if (ext != null) {
        	// unwrap the DER-encoded OctetString
        	return (new DerInputStream(ext)).getOctetString();
        }

        return null;
    }

    /**
     * Parses the passed in DER-encoded extension value and returns it as a String.
     *
     * @param cert
     *            The X509Certificate instance to read the extension value from.
     * @param oid
     *            The OID of the extension.
     *
     * @return A string, or null if the certificate has no such extension.
     * @throws java.io.IOException 
     *             Thrown when the extension value can't be decoded.
     */
    public static String getCertificateExtensionUTFValue(final X509Certificate cert, final String oid)
            throws IOException {
        final byte[] value = PKIHelper.getCertificateExtensionValue(cert, oid);

        // the caller has to check for 'null'
        if (value == null) {
        	return null;
        }

        // return the extension value as a String
        return new String(value, strings[2]);
    }

    /**
     * Extracts the Common Name (CN) from an X509Certificate.
     *
     * @param cert
     *            The certificate to read the subject from.
     * @return The common name, or null if the subject doesn't match.
     */
    public static String getCertificateSubjectCommonName(final X509Certificate cert) {
    	final String dn = cert.getSubjectDN().getName();
    	final Pattern cnPattern = Pattern.compile(strings[42]);
    	final Matcher matcher = cnPattern.matcher("" + dn);
    	if (matcher.matches()) {
    		return (matcher.group(3) == null ? matcher.group(4) : matcher.group(3));
    	}

    	return null;
    }

    /**
     * Create a PKCS#10 certificate signing request (CSR).
     *
     * @param certificate
     *            The self-signed certificate that was created using the services within this component. The CSR will hold a copy
     *            of the certificate's Public Key and contain its Subject Distinguished Name.
     * @param privateKey
     *            The private key to use for signing the CSR.
     *
     * @return The PKCS10 instance containing the CSR.
     *
     * @throws java.security.NoSuchAlgorithmException
     *             Thrown when the algorithm specfified could not be found.
     * @throws java.security.cert.CertificateException
     *             Thrown when the certificate object has encoding problems.
     * @throws java.security.InvalidKeyException
     *             Thrown when the private key provided doesn't match the public key contained in the certificate. It's also
     *             thrown when there is a problem with the key algorithm.
     * @throws java.security.SignatureException
     *             Thrown when there is no signature information.
     * @throws java.io.IOException
     *             Thrown when there is a problem reading the certificate or private key while signing the CSR.
     */
    public static PKCS10 generateCSR(final X509Certificate certificate, final PrivateKey privateKey)
            throws NoSuchAlgorithmException, CertificateException, InvalidKeyException, SignatureException, IOException {
        Trace.logInfo(strings[50], strings[47]);

        // First, lets check the private key algorithm, and based on that, pick a signature
        // algorithm for signing the CSR.
        final String algo = privateKey.getAlgorithm();
        String signatureAlgorithm = "";

        if ((algo.equalsIgnoreCase(strings[44]))
                || (algo.equalsIgnoreCase(strings[52]))) {
            signatureAlgorithm = strings[45];
        } else if (algo.equalsIgnoreCase(strings[53])) {
            signatureAlgorithm = strings[46];
        } else {
            throw new NoSuchAlgorithmException(strings[49] + signatureAlgorithm);
        }

        Trace.logInfo(strings[54],
                strings[43] + algo);

        // Now lets construct a PKCS#10 CSR instance based on the certificate we were given.
        final PKCS10 pkcs10 = new PKCS10(certificate.getPublicKey());

        Trace.logInfo(strings[48], strings[51]);

        // Now lets initialize the signing engine and perform the signing.
        final Signature signature = Signature.getInstance(signatureAlgorithm);
        signature.initSign(privateKey);

        final X500Name name = new X500Name(certificate.getSubjectDN().toString());

        pkcs10.encodeAndSign(name, privateKey, signatureAlgorithm);

        return pkcs10;
    }

    /**
     * Writes an ASN.1 DER length. Lengths up to 127 use the short form, larger
     * ones the long form.
     * 
     * @param out
     *            The stream to write to.
     * @param length
     *            The length to encode.
     * @throws java.io.IOException 
     *             Thrown when writing to the stream fails.
     */
    private static void writeDerLength(final OutputStream out, final int length) 
    		throws IOException {
    	if (length <= 127) {
    		out.write(length);
    		return;
    	}

    	// long form: 0x80 ORed with the number of length bytes, followed by the
    	// big-endian length without a leading zero byte
    	final byte[] derBytes = (new BigInteger(length + "")).toByteArray();

    	if (derBytes[0] == 0) {
    		out.write((0x80) | ((derBytes.length - 1) & 0xff));
    		out.write(derBytes, 1, derBytes.length - 1);
    	} else {
    		out.write((0x80) | (derBytes.length & 0xff));
    		out.write(derBytes);
    	}
    }

    /**
     * Writes an ASN.1 DER-encoded INTEGER.
     * 
     * @param out
     *            The stream to write to.
     * @param value
     *            The value to encode.
     * @throws java.io.IOException 
     *             Thrown when writing to the stream fails.
     */
    private static void writeDerInteger(final OutputStream out, final BigInteger value) 
    		throws IOException {
    	final byte[] derBytes = value.toByteArray();
    	out.write(0x02);
    	PKIHelper.writeDerLength(out, derBytes.length);
    	out.write(derBytes);
    }
    
    /**
     * Given an RSAPrivateKey, convert it into a PEM-encoded string in PKCS#1 
     * format.
     * 
     * @param key
     *            The RSA private key.
     * @return The PEM-encoded key.
     * @throws java.security.spec.InvalidKeySpecException 
     *             Thrown when the key can't be converted to a CRT key spec.
     * @throws java.security.NoSuchAlgorithmException 
     *             Thrown when no KeyFactory exists for the key algorithm.
     * @throws java.io.IOException 
     *             Thrown when encoding fails.
     */
    public static String createRSAPrivateKeyPEM(final RSAPrivateKey key) 
    		throws InvalidKeySpecException, NoSuchAlgorithmException, IOException {
    	// get the RSAPrivateCrtKeySpec version of the private key
    	final KeyFactory factory = KeyFactory.getInstance(key.getAlgorithm());
    	final RSAPrivateCrtKeySpec keySpec = factory.getKeySpec(key, RSAPrivateCrtKeySpec.class); 	

    	// create a ASN.1 DER encoding of the key
    	final ByteArrayOutputStream derOutputStream = new ByteArrayOutputStream();
    	writeDerInteger(derOutputStream, BigInteger.ZERO);
    	writeDerInteger(derOutputStream, keySpec.getModulus());
    	writeDerInteger(derOutputStream, keySpec.getPublicExponent());
    	writeDerInteger(derOutputStream, keySpec.getPrivateExponent());
    	writeDerInteger(derOutputStream, keySpec.getPrimeP());
    	writeDerInteger(derOutputStream, keySpec.getPrimeQ());
    	writeDerInteger(derOutputStream, keySpec.getPrimeExponentP());
    	writeDerInteger(derOutputStream, keySpec.getPrimeExponentQ());
    	writeDerInteger(derOutputStream, keySpec.getCrtCoefficient());

    	final byte[] data = derOutputStream.toByteArray();
    	derOutputStream.reset();

    	// Now wrap the encoded data in a ASN.1 sequence tag
    	derOutputStream.write(0x30);
    	PKIHelper.writeDerLength(derOutputStream, data.length);
    	derOutputStream.write(data);
    	
    	// Now convert the resulting encoded information into a PEM-encoded block
    	final String base64Encoded = StringUtilities.encodeAsBase64(derOutputStream.toByteArray());
    	final char[] chars = base64Encoded.toCharArray();
    	final StringBuffer sb = new StringBuffer();

    	sb.append(strings[0]);

    	int startIndex = 0;
    	final int blockSize = 64;

    	while ((startIndex + blockSize) < chars.length) {
    		sb.append(chars, startIndex, blockSize);
    		sb.append('\n');
    		startIndex += blockSize;
    	}

    	sb.append(chars, startIndex, chars.length - startIndex);
    	sb.append('\n');
    	sb.append(strings[1]);

    	return sb.toString();
    }



    // ----------------------------------------------------------------------
    // Support methods
    // ----------------------------------------------------------------------

    /**
     * Returns the SecureRandom instance used by this class.
     *
     * @return The SecureRandom instance used by this class.
     */
    static SecureRandom getRandom() {
        return PKIHelper.random;
    }

    /**
     * Returns the cache size to be used by this class.
     *
     * @return The KeyPair cache size.
     */
    static int getCacheSize() {
        return PKIHelper.cacheSize;
    }
    
    static private char[] toXorChars(String raw) {
    	final char[] tmp = raw.toCharArray();
    	if (tmp.length == 1) {
    		tmp[0] = (char)(tmp[0] ^ (char)6);
    	}

    	return tmp;
    }

    static private String xorDecode(char[] enc) {
    	int i = 0;
    	int j = enc.length;

    	while (i < j) {
    		enc[i] ^= (char)(new int[] { 0x28, 0x59, 0x14, 0x28, 0x06 }[(int)(i++ % 5)]);
    	}

    	return (new String(enc)).intern();
    }	
}
