/*
 * Holds the signed-in user's session state and reads and writes a few lasting settings.
 * Credentials, token, the refresh flag and base info are plain fields, so they vanish with the
 * process. The platform URL and the media address go through SharedPreferences and survive
 * restarts. Base info is built lazily from string resources the first time it is asked for, unless
 * a value was set before.
 */
package com.zentalix.zb.defaulted.vo;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.cfg.TestUser;

/**
 * Session data. Account, password and token live in memory; the platform URL and the chosen
 * media server are kept in SharedPreferences "SETTING_Infos".
 */
public class AppDatas {
    private static final String K_MOBILE_URL = "MOBILE_URL";
    private static final String K_MEDIA_IP = "MEDIA_IP";
    private static final String K_MEDIA_PORT = "MEDIA_PORT";

    private final Context context;
    private final SharedPreferences prefs;
    private String username;
    private String password;
    private String token;
    private boolean needFresh;
    private GetbaseinfoResp baseinfo;

    public AppDatas(Context context) {
        this.context = context.getApplicationContext();
        // Mode 0 keeps the preferences file private to the app.
        this.prefs = this.context.getSharedPreferences("SETTING_Infos", 0);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobileUrl() {
        // Falls back to the default_app_url string resource until a URL has been saved.
        return prefs.getString(K_MOBILE_URL, context.getString(R.string.default_app_url));
    }

    public void setMobileUrl(String mobileUrl) {
        // commit writes to disk before returning and blocks the caller meanwhile.
        prefs.edit().putString(K_MOBILE_URL, mobileUrl).commit();
    }

    public boolean isDefaultUser() {
        return TestUser.getInstance().isTestUser(username);
    }

    public boolean isNeedFresh() {
        return needFresh;
    }

    public void setNeedFresh(boolean needFresh) {
        this.needFresh = needFresh;
    }

    public synchronized GetbaseinfoResp getBaseinfo() {
        // Synchronized with setBaseinfo so the lazy default is built once; setting null makes the
        // next read rebuild the defaults.
        if (baseinfo == null) {
            baseinfo = new GetbaseinfoResp();
            baseinfo.setMobileUrl(context.getString(R.string.default_app_url));
            baseinfo.setSubmitUrl(context.getString(R.string.default_submit_url));
            baseinfo.setApplicationName(context.getString(R.string.app_name));
        }
        return baseinfo;
    }

    public synchronized void setBaseinfo(GetbaseinfoResp baseinfo) {
        this.baseinfo = baseinfo;
    }

    public String getMediaIP() {
        return prefs.getString(K_MEDIA_IP, "");
    }

    public void serMediaIP(String ip) {
        // null is stored as an empty string, the same value getMediaIP returns when nothing was
        // saved.
        prefs.edit().putString(K_MEDIA_IP, ip == null ? "" : ip).commit();
    }

    public int getMediaPort() {
        // 0 means no port has been saved.
        return prefs.getInt(K_MEDIA_PORT, 0);
    }

    public void serMediaPort(int port) {
        prefs.edit().putInt(K_MEDIA_PORT, port).commit();
    }
}
