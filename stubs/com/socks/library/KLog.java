// Stand-in for the KLog logging library: writes to android.util.Log.
package com.socks.library;

import android.util.Log;

public class KLog {
    public static void i(Object msg) {
        Log.i("KLog", String.valueOf(msg));
    }
}
