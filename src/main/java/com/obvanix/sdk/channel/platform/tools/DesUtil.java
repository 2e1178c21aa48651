package com.obvanix.sdk.channel.platform.tools;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decodes the platform replies that the "pdxv" header asked to be DES-encoded with the http key
 * (DES/ECB/PKCS5Padding, key = first 8 UTF-8 bytes of the key text, Base64 text).
 */
public class DesUtil {

    private static volatile String httpKey;

    /** Keeps the http key fetched by NetworkPlatform.checkForHttpKey. */
    public static void setHttpKey(String key) {
        httpKey = key;
    }

    public static String getHttpKey() {
        return httpKey;
    }

    /** @return s decoded with the http key, or s unchanged when it does not decode */
    public static String getPdxvReceiveString(String s) {
        String key = httpKey;
        if (s == null || key == null || key.isEmpty()) {
            return s;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.trim())), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
