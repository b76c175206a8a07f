/*
 * Read-only reply VO: push and wechat as ints, mobile and email as strings, with getters and no
 * setters.
 */
package com.zentalix.zb.http.vo;

public class DeviceAlertinfoResp extends Resp {

    private int push;
    private int wechat;
    private String mobile;
    private String email;

    public int getPush() {
        return push;
    }

    public int getWechat() {
        return wechat;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }
}
