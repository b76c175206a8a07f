/*
 * Request VO carrying the deviceid of the device to add.
 */
package com.zentalix.zb.http.vo;

public class AddDeviceReq extends Req {

    private String deviceid;

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }
}
