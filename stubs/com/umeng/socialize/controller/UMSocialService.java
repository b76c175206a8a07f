// Stand-in for the share SDK service: keeps what would be shared in public fields a test can read; shares nothing.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
    public String shareContent;
    public String appWebSite;
    public UMImage shareMedia;
    public final SocializeConfig config = new SocializeConfig();
    public Activity lastOpenShareActivity;
    public int openShareCount;

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setAppWebSite(String url) {
        appWebSite = url;
    }

    public void setShareMedia(UMImage media) {
        shareMedia = media;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void openShare(Activity activity, boolean forceLogin) {
        lastOpenShareActivity = activity;
        openShareCount++;
    }
}
