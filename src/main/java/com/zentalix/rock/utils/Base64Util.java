package com.zentalix.rock.utils;

public class Base64Util {
    /** The same encoding as com.zentalix.zb.util.Base64Util (e.g. for "user:password" auth codes). */
    public static String getBASE64(String s) {
        return com.zentalix.zb.util.Base64Util.getBASE64(s);
    }
}
