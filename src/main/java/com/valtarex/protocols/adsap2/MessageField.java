/*
 * Wraps one protocol field as an integer id plus a raw byte array. Static factories encode shorts,
 * longs, bytes, UTF-8 text, X.509 certificates and keys into bytes, and instance getters parse
 * those bytes back. Numbers go through DataOutputStream and DataInputStream, so they are
 * big-endian, while certificates and keys go through CertificateFactory and KeyFactory. The
 * parsing getters catch their checked exceptions, log through Trace and return null. The factories
 * report failure by logging and throwing ExceptionRequestFailed. Algorithm names, charset names
 * and log texts all come from the shared decryptedStrings table, looked up by index.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.security.RSAEncodedPublicKeySpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

@SuppressWarnings("unused")
public class MessageField {

    private int fieldId;
    /**
     * The array is held by reference: the constructor stores the caller's array and getFieldData
     * hands back that same array, so a change made by either side is seen by both.
     */
    private byte[] fieldData;
    /**
     * Built once when the class initializes; methods refer to entries only by position, so
     * inserting or removing an entry shifts the meaning of every later index used below. Entries 0
     * and 1 are the accepted private key format names, 23 and 24 the accepted public key format
     * names, and 14, 20 and 38 the key algorithm name.
     */
    private static final String[] decryptedStrings = {
        "PKCS8",
        "PKCS#8",
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),

        xorDecode(xorChars("")),
        "UTF-8",
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        "RSA",
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),

        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        "RSA",
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        "X.509",
        "X509",
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),

        "X.509",
        xorDecode(xorChars("")),
        "UTF-8",
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        "RSA",
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars(""))
    };
    
    /**
     * Stores id and data exactly as given, with no check for null and no copy.
     */
    public MessageField(int id, byte[] data) {
        this.fieldId = id;
        this.fieldData = data;
    }

    public int getFieldId() {
        return this.fieldId;
    }

    public byte[] getFieldData() {
        return this.fieldData;
    }

    /**
     * Reads the first two bytes as a big-endian signed short and ignores any bytes after them, so
     * {0x01, 0x02} gives 258. With fewer than two bytes readShort reaches end of stream; that
     * IOException is caught, the data length is logged, and null is returned.
     */
    public Short getShort() {
        Short fieldShort = null;
        DataInputStream dInputStream = null;
        dInputStream = new DataInputStream(new ByteArrayInputStream(
                this.fieldData));
        try {
            fieldShort = new Short(dInputStream.readShort());
        } catch (IOException e) {
            Trace.logInfo(decryptedStrings[42], decryptedStrings[43] + this.fieldData.length
                        + "");
            fieldShort = null;
        }
        return fieldShort;
    }

    /**
     * Works like getShort but with eight bytes: the first eight form a big-endian long, any extra
     * bytes are ignored, and shorter data is logged with its length and gives null.
     */
    public Long getLong() {
        Long fieldLong = null;
        DataInputStream dInputStream = null;
        dInputStream = new DataInputStream(new ByteArrayInputStream(
                this.fieldData));
        try {
            fieldLong = new Long(dInputStream.readLong());
        } catch (IOException e) {
            Trace.logInfo(decryptedStrings[46], decryptedStrings[47] + this.fieldData.length
                        + "");
            fieldLong = null;
        }
        return fieldLong;
    }

    /**
     * Returns the first byte as a signed value, so 0xFF comes back as -1; empty data is logged and
     * gives null rather than an index exception.
     */
    public Byte getByte() {
        if (this.fieldData.length < 1) {
            Trace.logInfo(decryptedStrings[40], decryptedStrings[41] + this.fieldData.length
                        + "");
            return null;
        }
        return new Byte(this.fieldData[0]);
    }

    /**
     * Decodes the whole array with the charset in entry 30 (UTF-8). This String constructor
     * replaces malformed sequences instead of rejecting them, so null comes back only when the
     * charset name is unsupported.
     */
    public String getUTF() {
        String returnString = null;

        try {
            returnString = new String(this.fieldData, decryptedStrings[30]);
        } catch (UnsupportedEncodingException e) {
            Trace.logInfo(decryptedStrings[32],
                    decryptedStrings[31]);
            return null;
        }
        return returnString;
    }

    /**
     * Parses the bytes with an X.509 CertificateFactory (entry 28). An unavailable factory type
     * and unparseable bytes both surface as CertificateException; either one is logged and gives
     * null.
     */
    public X509Certificate getX509Cert() {
        X509Certificate certificate = null;
        CertificateFactory cf = null;

        try {
            cf = CertificateFactory.getInstance(decryptedStrings[28]);
            certificate = (X509Certificate) cf
                    .generateCertificate(new ByteArrayInputStream(
                            this.fieldData));
            return certificate;
        } catch (CertificateException e) {
            Trace.logError(decryptedStrings[29], decryptedStrings[27],
                    e);
            return null;
        }
    }

    /**
     * Treats the bytes as an X.509 SubjectPublicKeyInfo encoding, the form
     * createMessageFieldPublicKey stores, and builds an RSA key from it (entry 14). A missing
     * algorithm and bytes that are not a valid RSA key spec are each logged and give null.
     */
    public PublicKey getX509PublicKey() {
        PublicKey publicKey = null;
        KeyFactory keyFactory = null;

        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(this.fieldData);
            keyFactory = KeyFactory.getInstance(decryptedStrings[14]);
            publicKey = keyFactory.generatePublic(keySpec);
            return publicKey;

        } catch (NoSuchAlgorithmException e) {
            Trace.logError(decryptedStrings[15],
                    decryptedStrings[11], e);
            return null;
        } catch (InvalidKeySpecException e) {
            Trace
                    .logError(decryptedStrings[13], decryptedStrings[12],
                            e);
            return null;
        }
    }

    /**
     * Unlike getX509PublicKey, this hands the bytes to RSAEncodedPublicKeySpec and feeds the
     * KeySpec it produces to an RSA KeyFactory (entry 38), so the expected byte layout is whatever
     * that class parses. KeyFactory failures are logged and give null.
     */
    public PublicKey getRSAPublicKey() {
        PublicKey publicKey = null;
        KeyFactory keyFactory = null;

        try {
            RSAEncodedPublicKeySpec keySpec = new RSAEncodedPublicKeySpec(
                    this.fieldData);
            keyFactory = KeyFactory.getInstance(decryptedStrings[38]);
            publicKey = keyFactory.generatePublic(keySpec.getKeySpec());
            return publicKey;

        } catch (NoSuchAlgorithmException e) {
            Trace.logError(decryptedStrings[36],
                    decryptedStrings[35], e);
            return null;
        } catch (InvalidKeySpecException e) {
            Trace.logError(decryptedStrings[39],
                    decryptedStrings[37], e);
            return null;
        }
    }

    /**
     * Decodes the bytes as PKCS#8 and builds an RSA private key (entry 20), reversing
     * createMessageFieldPrivateKey; errors from KeyFactory are logged and give null.
     */
    public PrivateKey getPrivateKey() {
        PrivateKey privateKey = null;
        KeyFactory keyFactory = null;

        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(this.fieldData);
            keyFactory = KeyFactory.getInstance(decryptedStrings[20]);
            privateKey = keyFactory.generatePrivate(keySpec);
            return privateKey;

        } catch (NoSuchAlgorithmException e) {
            Trace.logError(decryptedStrings[19],
                    decryptedStrings[18], e);
            return null;
        } catch (InvalidKeySpecException e) {
            Trace.logError(decryptedStrings[21],
                    decryptedStrings[22], e);
            return null;
        }
    }

    /**
     * Encodes the string with the charset in entry 8 (UTF-8). A null string is logged with the
     * field id and rejected before encoding, and an unsupported charset is likewise logged and
     * turned into ExceptionRequestFailed.
     */
    public static MessageField createMessageFieldUTF(int fieldId, String utf8String)
            throws ExceptionRequestFailed {
        MessageField mField = null;
        byte[] utf8Bytes = null;

        try {
            if (utf8String == null) {
                Trace.logError(decryptedStrings[7], decryptedStrings[6]
                            + fieldId + "");
                throw new ExceptionRequestFailed();
            }
            utf8Bytes = utf8String.getBytes(decryptedStrings[8]);
        } catch (UnsupportedEncodingException e) {
            Trace.logError(decryptedStrings[4],
                    decryptedStrings[5] + fieldId + "", e);
            throw new ExceptionRequestFailed();
        }
        mField = new MessageField(fieldId, utf8Bytes);
        return mField;
    }

    /**
     * Writes only the low 16 bits of dataShort big-endian, so the field is always two bytes and
     * higher bits are dropped. For example, 65538 (0x10002) is stored as {0x00, 0x02} and getShort
     * returns 2, while 40000 reads back as -25536.
     */
    public static MessageField createMessageFieldShort(int fieldId, int dataShort)
            throws ExceptionRequestFailed {
        ByteArrayOutputStream bo = null;
        DataOutputStream dOutputStream = null;

        bo = new ByteArrayOutputStream();
        dOutputStream = new DataOutputStream(bo);
        try {
            dOutputStream.writeShort(dataShort);
        } catch (IOException e) {
            Trace.logError(decryptedStrings[9],
                    decryptedStrings[10] + fieldId + "", e);
            throw new ExceptionRequestFailed();
        }
        return new MessageField(fieldId, bo.toByteArray());
    }

    /**
     * Always produces exactly eight big-endian bytes, the layout getLong reads back.
     */
    public static MessageField createMessageFieldLong(int fieldId, long dataLong)
            throws ExceptionRequestFailed {
        ByteArrayOutputStream bo = null;
        DataOutputStream dOutputStream = null;

        bo = new ByteArrayOutputStream();
        dOutputStream = new DataOutputStream(bo);
        try {
            dOutputStream.writeLong(dataLong);
        } catch (IOException e) {
            Trace.logError(decryptedStrings[16],
                    decryptedStrings[17] + fieldId + "", e);
            throw new ExceptionRequestFailed();
        }
        return new MessageField(fieldId, bo.toByteArray());
    }

    /**
     * Keeps only the low 8 bits of fieldByte, so 300 (0x12C) becomes the single byte 0x2C, and 200
     * reads back through getByte as -56.
     */
    public static MessageField createMessageFieldByte(int fieldId, int fieldByte)
            throws ExceptionRequestFailed {
        ByteArrayOutputStream bo = null;
        DataOutputStream dOutputStream = null;

        bo = new ByteArrayOutputStream();
        dOutputStream = new DataOutputStream(bo);
        try {
            dOutputStream.writeByte(fieldByte);
        } catch (IOException e) {
            Trace.logError(decryptedStrings[3],
                    decryptedStrings[2] + fieldId + "", e);
            throw new ExceptionRequestFailed();
        }
        return new MessageField(fieldId, bo.toByteArray());
    }

    /**
     * Stores the certificate's DER encoding from getEncoded, which getX509Cert parses back; an
     * encoding failure is logged with the field id and rethrown as ExceptionRequestFailed.
     */
    public static MessageField createMessageFieldX509Cert(int fieldId,
            X509Certificate cert) throws ExceptionRequestFailed {
        MessageField mField = null;

        try {
            mField = new MessageField(fieldId, cert.getEncoded());
        } catch (CertificateEncodingException e) {
            Trace.logError(decryptedStrings[26],
                    decryptedStrings[25] + fieldId + "", e);
            throw new ExceptionRequestFailed();
        }
        return mField;
    }

    /**
     * Accepts the key only when getFormat names PKCS#8 in either spelling from entries 0 and 1,
     * ignoring case, so getEncoded holds the bytes getPrivateKey expects. A key with any other
     * format, or none, is logged and rejected.
     */
    public static MessageField createMessageFieldPrivateKey(int fieldId,
            PrivateKey key) throws ExceptionRequestFailed {
        if (!isPrivateKeyFormat(key.getFormat())) {
            Trace.logError(decryptedStrings[45], decryptedStrings[44]);
            throw new ExceptionRequestFailed();
        }
        return new MessageField(fieldId, key.getEncoded());
    }

    /**
     * Accepts only keys whose format is X.509 or X509, ignoring case, so the stored bytes are the
     * SubjectPublicKeyInfo form that getX509PublicKey decodes.
     */
    public static MessageField createMessageFieldPublicKey(int fieldId,
            PublicKey key) throws ExceptionRequestFailed {
        if (!isPublicKeyFormat(key.getFormat())) {
            Trace.logError(decryptedStrings[34], decryptedStrings[33]);
            throw new ExceptionRequestFailed();
        }
        return new MessageField(fieldId, key.getEncoded());
    }

    /**
     * A null format means the key offers no encoding, which counts as no match.
     */
    private static boolean isPublicKeyFormat(String format) {

        if (format == null) {
            return false;
        }
        if (format.equalsIgnoreCase(decryptedStrings[23]) || 
            format.equalsIgnoreCase(decryptedStrings[24])) {
            return true;
        }
        return false;
    }

    /**
     * Same test as isPublicKeyFormat, against the two PKCS#8 spellings.
     */
    private static boolean isPrivateKeyFormat(String format) {

        if (format == null) {
            return false;
        }
        if (format.equalsIgnoreCase(decryptedStrings[1]) || 
            format.equalsIgnoreCase(decryptedStrings[0])) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns a fresh array, so xorDecode can change it in place without touching the literal.
     */
    private static char[] xorChars(final String obfuscated) {
        final char[] chars = obfuscated.toCharArray();
        if (chars.length == 1) {
            // strings shorter than two characters get an extra XOR on the first char
            chars[0] ^= 'D';
        }
        return chars;
    }
    
    // XORs each char with a 5-byte repeating key
    private static String xorDecode(final char[] chars) {
        // The key character depends only on the position modulo 5, so positions 0, 5 and 10 share
        // one key character. XOR is its own inverse, so running the same sequence twice restores
        // the input.
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= (i % 5 == 0) ? '(' :
                        (i % 5 == 1) ? '\177' :
                        (i % 5 == 2) ? '4' :
                        (i % 5 == 3) ? '\034' : 'D';
        }
        // Interning makes every table entry with equal text the same String object.
        return new String(chars).intern();
    }
}
// end of MessageField
