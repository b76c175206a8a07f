/*
 * isEmpty treats whitespace-only text as empty, so "  " gives true; getPackageName returns the
 * context's package.
 */
package com.zentalix.zb.util;

import android.content.Context;

public class StringUtil {
    /** True for null, "" or blanks only. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
