/*
 * Request VO for a device's alert settings; Req.getFieldMap turns each non-null field into one
 * element of the request, in declaration order.
 */
package com.zentalix.zb.http.vo;

public class SetDeviceAlertinfoReq extends Req {

    private String deviceid;
    private String alerttype;
    private String mobile;
    private String email;
    /**
     * push and wechat are ints, so they are never null and are always sent, as 0 when their
     * setters were not called.
     */
    private int push;
    private int wechat;

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setAlerttype(String alerttype) {
        this.alerttype = alerttype;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPush(int push) {
        this.push = push;
    }

    public void setWechat(int wechat) {
        this.wechat = wechat;
    }
}
