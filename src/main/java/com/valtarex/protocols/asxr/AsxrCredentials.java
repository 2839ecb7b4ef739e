/*
 * Holds the host, client private key, client certificate chain and trusted certificates used for
 * an ASXR connection, all set once by the constructor and read back through getters. equals
 * compares all four values: host and key with null-aware equals, and the arrays element by element
 * with Arrays.equals. hashCode folds the same non-null values into a fixed seed, so equal
 * instances hash alike.
 */
package com.valtarex.protocols.asxr;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class AsxrCredentials {
  public AsxrCredentials(
      String host,
      PrivateKey clientKey,
      X509Certificate[] clientCertificateChain,
      X509Certificate[] trustedCertificates) {
    this.host = host;
    this.clientKey = clientKey;
    this.clientCertificateChain = clientCertificateChain;
    this.trustedCertificates = trustedCertificates;
  }

  @Override
  public boolean equals(Object o) {
    AsxrCredentials peer = (AsxrCredentials) o;

    boolean ret =
        (peer.host == null ? host == null : host != null && host.equals(peer.host))
            && Arrays.equals(clientCertificateChain, peer.clientCertificateChain)
            && Arrays.equals(trustedCertificates, peer.trustedCertificates)
            && (peer.clientKey == null ? clientKey == null : clientKey != null && clientKey.equals(peer.clientKey));

    return ret;
  }

  @Override
  public int hashCode() {
    // XOR does not depend on order, so a chain [a, b] hashes the same as [b, a] even though equals
    // treats them as different; that is still consistent, since only the hash collides.
    int magicNum = 0x43298073;

    if (host != null) {
      magicNum ^= host.hashCode();
    }

    if (clientKey != null) {
      magicNum ^= clientKey.hashCode();
    }

    if (clientCertificateChain != null) {
      for (int x = 0; x < clientCertificateChain.length; x++) {
        // Null elements and null arrays add nothing to the hash, so a null array and an empty
        // array give the same value.
        if (clientCertificateChain[x] != null) {
          magicNum ^= clientCertificateChain[x].hashCode();
        }
      }
    }

    if (trustedCertificates != null) {
      for (int x = 0; x < trustedCertificates.length; x++) {
        if (trustedCertificates[x] != null) {
          magicNum ^= trustedCertificates[x].hashCode();
        }
      }
    }

    return magicNum;
  }

  public String getHost() {
    return host;
  }

  public PrivateKey getClientKey() {
    return clientKey;
  }

  public X509Certificate[] getClientCertificateChain() {
    return clientCertificateChain;
  }

  public X509Certificate[] getTrustedCertificates() {
    return trustedCertificates;
  }

  private String host;
  private PrivateKey clientKey;
  private X509Certificate[] clientCertificateChain;
  private X509Certificate[] trustedCertificates;
}
