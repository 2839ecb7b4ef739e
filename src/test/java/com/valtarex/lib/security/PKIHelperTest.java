/*
 * Tests PKIHelper: RSA key pairs at two sizes, self-signed and issuer-signed X.509 certificates
 * with custom extensions, PKCS#10 requests built from a certificate, PEM export of a private key
 * checked by the openssl tool, and RSAEncodedPublicKeySpec reading a DER sequence of modulus and
 * exponent.
 */
package com.valtarex.lib.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import sun.security.pkcs10.PKCS10;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

public class PKIHelperTest {
    /**
     * Generated once when the class loads and shared by every test; getKeyPair gives 1024-bit
     * keys, as the first test checks.
     */
    private static final KeyPair PAIR = PKIHelper.getKeyPair();

    @Test
    public void keyPairsOfBothSizes() {
        assertEquals(1024, ((RSAPublicKey) PAIR.getPublic()).getModulus().bitLength());
        assertEquals(2048, ((RSAPublicKey) PKIHelper.getKeyPairFor2048().getPublic()).getModulus().bitLength());
    }

    @Test
    public void selfSignedCertificateWithExtensions() throws Exception {
        Map<String, Object> extensions = new HashMap<>();
        extensions.put("1.3.6.1.4.1.99999.1", "text value");
        // String values are read back through the UTF reader and byte arrays through the raw
        // reader.
        extensions.put("1.3.6.1.4.1.99999.2", new byte[] {1, 2, 3});
        X509Certificate cert = PKIHelper.generateCertificate("CN=device one, OU=test, O=Valtarex", PAIR, extensions);
        // Self-signed, so the certificate must verify with its own public key and be valid at the
        // current time.
        cert.verify(PAIR.getPublic());
        cert.checkValidity();
        // Reparsing the DER encoding through the standard factory checks the extension and name
        // readers against a certificate the generator did not build itself.
        X509Certificate parsed = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
        assertEquals("text value", PKIHelper.getCertificateExtensionUTFValue(parsed, "1.3.6.1.4.1.99999.1"));
        assertArrayEquals(new byte[] {1, 2, 3}, PKIHelper.getCertificateExtensionValue(parsed, "1.3.6.1.4.1.99999.2"));
        assertEquals("device one", PKIHelper.getCertificateSubjectCommonName(parsed));
        assertEquals("SHA512withRSA", PKIHelper.generateCertificate("CN=x", PAIR, "SHA512withRSA").getSigAlgName());
    }

    @Test
    public void certificateSignedByAnotherKeyAndCsr() throws Exception {
        KeyPair issuer = PKIHelper.getKeyPair();
        // The subject key is PAIR's but the signature comes from the issuer's private key, so only
        // the issuer's public key verifies it.
        X509Certificate cert = PKIHelper.generateSignedCertificate("CN=signed", PAIR, issuer.getPrivate());
        cert.verify(issuer.getPublic());
        PKCS10 csr = PKIHelper.generateCSR(cert, PAIR.getPrivate());
        // The request is encoded and parsed again, so the check covers its DER form rather than
        // the object in memory.
        assertEquals(PAIR.getPublic(), new PKCS10(csr.getEncoded()).getSubjectPublicKeyInfo());
        PKCS10 csr2 = PKIHelper.generateCSR(cert, PAIR.getPrivate(), "SHA384withRSA");
        assertEquals("CN=signed", new PKCS10(csr2.getEncoded()).getSubjectName().toString());
    }

    @Test
    public void privateKeyPemPassesOpenssl() throws Exception {
        File pem = File.createTempFile("key", ".pem");
        Files.writeString(pem.toPath(), PKIHelper.createRSAPrivateKeyPEM((RSAPrivateKey) PAIR.getPrivate()));
        // Requires the openssl executable on the PATH; stderr is merged into stdout so the whole
        // output serves as the assertion message.
        Process p = new ProcessBuilder("openssl", "rsa", "-check", "-noout", "-in", pem.getPath())
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor());
        assertTrue(out, out.contains("RSA key ok"));
    }

    @Test
    public void encodedPublicKeySpec() throws Exception {
        RSAPublicKey key = (RSAPublicKey) PAIR.getPublic();
        // Builds the DER SEQUENCE of modulus and public exponent that RSAEncodedPublicKeySpec
        // parses.
        DerOutputStream seq = new DerOutputStream();
        seq.putInteger(key.getModulus());
        seq.putInteger(key.getPublicExponent());
        byte[] der = new DerValue(DerValue.tag_Sequence, seq.toByteArray()).toByteArray();
        RSAEncodedPublicKeySpec spec = new RSAEncodedPublicKeySpec(der);
        assertEquals(key, KeyFactory.getInstance("RSA").generatePublic(spec.getKeySpec()));
        // A two-byte input too short to hold the integers is expected to give a zero modulus
        // instead of an exception.
        assertEquals(0, new RSAEncodedPublicKeySpec(new byte[] {0x30, 0x05}).getModulus().signum());
    }
}
