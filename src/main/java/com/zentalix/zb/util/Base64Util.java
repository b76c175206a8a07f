package com.zentalix.zb.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Util {
    /** Base64 of the UTF-8 bytes, on one line; null stays null. */
    public static String getBASE64(String s) {
        if (s == null) {
            return null;
        }
        return Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
