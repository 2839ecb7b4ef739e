/*
 * Vets the server host key during an SSH2 key exchange. The transport calls kexAuthenticateHost
 * with the server's signature; that method stores the key and accepts the host only if it is an
 * RSA key. Afterwards, getPublicKey lets the caller read the stored key.
 */
package com.valtarex.protocols.socket;

import com.valtarex.lib.debug.Trace;
import com.mindbright.ssh2.SSH2Signature;
import com.mindbright.ssh2.SSH2Transport;
import com.mindbright.ssh2.SSH2TransportEventAdapter;

import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

public class HelperSSH2TransportEventAdapter extends SSH2TransportEventAdapter
{
    /**
     * Set during key exchange; null until kexAuthenticateHost has run, and kept even when the key
     * is rejected for not being RSA.
     */
    PublicKey hostKey;

    /**
     * Returns false when the key cannot be read from the signature or is not an RSA key, and true
     * otherwise; the result tells the transport whether to accept the host.
     */
    public boolean kexAuthenticateHost(SSH2Transport transport, SSH2Signature sig)
    {
        Trace.logFine(strings[7], strings[5]);

        try
        {
            hostKey = sig.getPublicKey();
        }
        catch (Exception pce)
        {
            Trace.logError(strings[2], strings[3], pce);
            // Logged with the exception and the host refused; because the assignment never
            // happened, hostKey keeps any earlier value.
            return false;
        }

        try
        {
            if(hostKey instanceof RSAPublicKey)
            {
                Trace.logFine(strings[0], strings[1]);
            }
            else
            {
                Trace.logFine(strings[6], strings[4]);
                return false;
            }
        }
        catch(Exception e)
        {
            // Any exception from the check is passed on to the transport unchanged.
            throw e;
        }

        return true;
    }

    public PublicKey getPublicKey()
    {
        return hostKey;
    }

    private static final String[] strings =
    {
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
    };

    private static char[] toCharBuffer(String s)
    {
        char[] buffer = s.toCharArray();
        // single-character strings get an extra XOR
        if (buffer.length == 1)
        {
            buffer[0] ^= 86;
        }
        return buffer;
    }

    private static String decodeString(char[] buffer)
    {
        for (int i = 0, length = buffer.length; i < length; i++)
        {
            // XOR each character with a five-byte repeating key
            buffer[i] ^= (i % 5) == 0 ? 69 : (i % 5) == 1 ? 96 : (i % 5) == 2 ? 100 : (i % 5) == 3 ? 120 : 86;
        }
        return new String(buffer).intern();
    }
}
