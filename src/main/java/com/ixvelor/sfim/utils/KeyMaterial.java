/*
 * Stretches a seed into the requested number of bytes by hashing it in blocks with SHA-256.
 */
package com.ixvelor.sfim.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives key bytes of a given length from seed bytes with SHA-256 (counter-chained when more
 * than 32 bytes are needed).
 */
public class KeyMaterial {

    public static byte[] fromSeed(byte[] seed, int length) {
        try {
            byte[] out = new byte[length];
            int filled = 0;
            int counter = 0;
            // Block 0 hashes the seed alone, and later blocks hash the seed followed by the
            // counter as one byte. For length 48, block 0 fills bytes 0–31 and the first 16 bytes
            // of SHA-256(seed, 1) fill bytes 32–47. A length of 0 returns an empty array.
            while (filled < length) {
                MessageDigest sha = MessageDigest.getInstance("SHA-256");
                sha.update(seed);
                if (counter > 0) {
                    sha.update((byte) counter);
                }
                byte[] block = sha.digest();
                int n = Math.min(block.length, length - filled);
                System.arraycopy(block, 0, out, filled, n);
                filled += n;
                counter++;
            }
            return out;
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide SHA-256, so this path is not expected.
            throw new IllegalStateException(e);
        }
    }
}
