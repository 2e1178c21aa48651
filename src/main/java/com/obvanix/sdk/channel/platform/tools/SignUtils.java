package com.obvanix.sdk.channel.platform.tools;

import com.obvanix.utils.PDUtils.PDEncryptionUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SignUtils {

    /** The gateway sign: lower-case hex MD5 of params + appKey (UTF-8). */
    public static String createGatewaySign(String appKey, String params) throws Exception {
        return PDEncryptionUtils.getMd5Digest(params + appKey);
    }

    /** The top-level keys of a JSON object text; an empty map for null or bad JSON. */
    public static Map<String, Object> getMap(String json) {
        Map<String, Object> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
        } catch (Exception e) {
            PlatformLog.d("getMap: not a JSON object: " + json);
            map.clear();
        }
        return map;
    }
}
