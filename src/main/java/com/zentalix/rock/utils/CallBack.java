package com.zentalix.rock.utils;

import android.os.Handler;
import android.os.Looper;

/** Player events, delivered on the main thread (what 200: the stream ended). */
public class CallBack extends Handler {
    public CallBack() {
        super(Looper.getMainLooper());
    }
}
