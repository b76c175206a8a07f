/*
 * Read-only reply VO with the safe level and four notification switches (email, SMS, push,
 * WeChat), all ints; it has getters only, so nothing here changes the values.
 */
package com.zentalix.zb.http.vo;

public class GetSafeEventSettingResp extends Resp {

    private int safeLevel;
    private int email_notify;
    private int sms_notify;
    private int push_notify;
    private int wechat_notify;

    public int getSafeLevel() {
        return safeLevel;
    }

    public int getEmail_notify() {
        return email_notify;
    }

    public int getSms_notify() {
        return sms_notify;
    }

    public int getPush_notify() {
        return push_notify;
    }

    public int getWechat_notify() {
        return wechat_notify;
    }
}
