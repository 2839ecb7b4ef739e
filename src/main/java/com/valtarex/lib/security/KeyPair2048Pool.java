package com.valtarex.lib.security;

/** A cache of 2048-bit RSA key pairs. */
class KeyPair2048Pool extends KeyPairPool {
    KeyPair2048Pool() {
        super(2048);
    }
}
