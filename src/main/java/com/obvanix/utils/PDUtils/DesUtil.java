package com.obvanix.utils.PDUtils;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** DES/ECB/PKCS5Padding with the first 8 UTF-8 bytes of the key text; output Base64 (NO_WRAP). */
public class DesUtil {

    private final Cipher cipher;

    public DesUtil(String key) throws Exception {
        cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 8), "DES"));
    }

    public String encrypt(String text) throws Exception {
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
