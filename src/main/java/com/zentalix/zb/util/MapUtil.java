package com.zentalix.zb.util;

import java.util.Map;

public class MapUtil {
    /** The value under key as text, or null. */
    public static String getString(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? null : value.toString();
    }
}
