package com.ixvelor.sfim.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class AesHelperTest {

    @Test
    public void encryptedTextDecryptsBackWithEitherKey() {
        String plain = "{\"mobile\":\"13800000000\"}";
        String cipher = AesHelper.encrypt(plain);
        assertNotEquals(plain, cipher);
        assertEquals(plain, AesHelper.decrypt(cipher, false));
        assertEquals(plain, AesHelper.decrypt(AesHelper.encrypt(plain, true), true));
    }
}
