/*
 * Starts app-wide services when the process starts and exposes them through a static instance.
 * onCreate stores the instance, initializes LitePal and creates the session data, and the Volley
 * queue is built on first use.
 */
package com.zentalix.zb.defaulted.vo;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import org.litepal.LitePalApplication;

/** Application base: LitePal, the session data (AppDatas) and the Volley queue. */
public class RockApplication extends Application {
    private static RockApplication instance;
    private AppDatas appDatas;
    private RequestQueue requestQueue;

    public static RockApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        // Only valid after onCreate has run; before that, instance is null and this throws.
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePalApplication.initialize(this);
        appDatas = new AppDatas(this);
    }

    public AppDatas getAppDatas() {
        return appDatas;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Synchronized so concurrent first calls share one queue; HurlStack sends through
            // HttpURLConnection.
            requestQueue = Volley.newRequestQueue(this, new HurlStack());
        }
        return requestQueue;
    }
}
