/*
 * Encodes bytes to Base64 with NO_WRAP, so the output contains no line breaks.
 */
package com.obvanix.utils.PDUtils;

import android.util.Base64;

public class PDBase64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
