package com.valtarex.lib.security;

import java.math.BigInteger;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;

/**
 * RSA public key spec built from a modulus and public exponent, or from their DER-encoded
 * sequence, using the sun DER classes.
 */

public class RSAEncodedPublicKeySpec implements KeySpec {
    private BigInteger modulus;
    private BigInteger publicExponent;
    private static final String defaultExponent = "65537";
    public RSAEncodedPublicKeySpec(final BigInteger modulus, final BigInteger publicExponent) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    public RSAEncodedPublicKeySpec(final byte[] encodedPublicExponent) {
        try {
            final DerInputStream exp = new DerInputStream(encodedPublicExponent);
            final DerValue[] sequence = exp.getSequence(0);

            this.modulus = sequence[0].getBigInteger();
            this.publicExponent = sequence[1].getBigInteger();  
        } catch (Exception e) {
            this.modulus = new BigInteger("0");
            this.publicExponent = new BigInteger(defaultExponent);
        }
    }

    public BigInteger getModulus() {
        return this.modulus;
    }

    public BigInteger getPublicExponent() {
        return this.publicExponent;
    }

    public RSAPublicKeySpec getKeySpec() {
        return new RSAPublicKeySpec(this.modulus, this.publicExponent);
    }
    
    static private char[] toXorChars(String raw) {
    	final char[] tmp = raw.toCharArray();
    	if (tmp.length == 1) {
    		tmp[0] = (char)(tmp[0] ^ (char)18);
    	}

    	return tmp;
    }

    static private String xorDecode(char[] enc) {
    	int i = 0;
    	int j = enc.length;

    	while (i < j) {
    		enc[i] ^= (char)(new int[] { 0x1a, 0x05, 0x47, 0x17, 0x12 }[(int)(i++ % 5)]);
    	}

    	return (new String(enc)).intern();
    }	
}
