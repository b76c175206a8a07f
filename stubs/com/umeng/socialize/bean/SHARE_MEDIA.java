// Stand-in for the share SDK's platform list (the two the app offers).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    TENCENT, SINA
}
