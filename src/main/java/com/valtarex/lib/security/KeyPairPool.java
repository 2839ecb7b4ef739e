package com.valtarex.lib.security;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.LinkedList;

/**
 * A cache of RSA key pairs (1024 bits), holding up to PKIHelper.getCacheSize()
 * pairs made with PKIHelper.getRandom().
 */
class KeyPairPool {
    private final int keySize;
    private final LinkedList<KeyPair> pairs = new LinkedList<KeyPair>();

    KeyPairPool() {
        this(1024);
    }

    KeyPairPool(final int keySize) {
        this.keySize = keySize;
    }

    /** Returns a cached key pair, or a new one when the cache is empty. */
    KeyPair getNewKeyPair() {
        synchronized (pairs) {
            if (!pairs.isEmpty()) {
                return pairs.removeFirst();
            }
        }
        try {
            final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(keySize, PKIHelper.getRandom());
            return generator.generateKeyPair();
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps a key pair for a later getNewKeyPair, while the cache has room. */
    void recycle(final KeyPair keyPair) {
        synchronized (pairs) {
            if (keyPair != null && pairs.size() < PKIHelper.getCacheSize()) {
                pairs.addLast(keyPair);
            }
        }
    }
}
