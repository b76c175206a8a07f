/*
 * Request VO carrying an alerttype and a deviceid, both strings set through setters without
 * getters.
 */
package com.zentalix.zb.http.vo;

public class DeviceAlertinfoReq extends Req {

    private String alerttype;
    private String deviceid;

    public void setAlerttype(String alerttype) {
        this.alerttype = alerttype;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }
}
