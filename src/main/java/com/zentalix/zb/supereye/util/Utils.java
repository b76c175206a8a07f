/*
 * Looks up one manifest meta-data entry of this application by key and returns it as a string.
 */
package com.zentalix.zb.supereye.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {
    /** A <meta-data> value of the application element (e.g. "api_key"), or null. */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // An application without a meta-data bundle, or without that key, gives null.
            // Non-string values such as numbers come back through toString.
            Object value = ai.metaData == null ? null : ai.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the result is also null.
            return null;
        }
    }
}
