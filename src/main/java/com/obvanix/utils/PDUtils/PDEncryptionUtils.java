package com.obvanix.utils.PDUtils;

import java.security.MessageDigest;

public class PDEncryptionUtils {

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String getMd5Digest(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The 16-character middle of the MD5 hex (characters 8 to 23). */
    public static String encrypt16(String text) {
        return getMd5Digest(text).substring(8, 24);
    }
}
