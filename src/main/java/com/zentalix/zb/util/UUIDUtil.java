package com.zentalix.zb.util;

import java.util.UUID;

public class UUIDUtil {
    /** A random UUID without dashes (32 hex digits). */
    public static String uuid_Format() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
