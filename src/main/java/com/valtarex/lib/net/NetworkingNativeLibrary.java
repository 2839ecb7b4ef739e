package com.valtarex.lib.net;

import com.valtarex.lib.debug.Trace;

/**
 * The base class for the <code>lib-networking</code> native library.
 */
public class NetworkingNativeLibrary {
    /** The name of the library. */
    public static final String NAME = "networking";

    /** The tracing context. */
    public static final String TRACE_CTXT = decodeString(decodeChars(""));

    /**
     * A flag indicating if the native library is loaded.
     */
    protected static boolean m_isLibraryLoaded = false;

    static {
        try {
            System.loadLibrary(NAME);
            m_isLibraryLoaded = true;
            Trace.logInfo(decodeString(decodeChars("")),
                    decodeString(decodeChars("")));
        } catch (UnsatisfiedLinkError e) {
            Trace.logError(decodeString(decodeChars("")),
                    decodeString(decodeChars("")), e);
            m_isLibraryLoaded = false;
        }
    }

    /**
     * Reports if the native library is loaded.
     * 
     * @return <code>true</code> if the native library is loaded,
     *         <code>false</code> otherwise.
     */
    public static boolean isLoaded() {
        return m_isLibraryLoaded;
    }
    
    /** First decoding step of an encoded string. */
    private static char[] decodeChars(String encoded) {
        char[] source = encoded.toCharArray();

        if (source.length == 1) {
            // a single character gets an extra xor
            source[0] ^=65;
        }
        return source;
    }

    /** Second decoding step: xor with a five-value repeating key. */
    private static String decodeString(char[] source) {
        int i = 0;
        int len = source.length;
        while (i < len) {
            char c = source[i];
            switch (i % 5) {
            case 0:
                c ^= 127;
                break;
            case 1:
                c ^= 44;
                break;
            case 2:
                c ^= 70;
                break;
            case 3:
                c ^= 121;
                break;
            default:
                c ^= 65;
                break;
            }
            source[i] = c;
            i++;
        }
        return new String(source).intern();
    }
}
