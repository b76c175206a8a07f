/*
 * Request VO for a device update; its non-null fields become request elements in declaration
 * order.
 */
package com.zentalix.zb.http.vo;

public class UpdatedeviceReq extends Req {

    /**
     * ch is an int, so it is always sent, as 0 when unset, while the String fields are sent only
     * once set.
     */
    private int ch;
    private String deviceid;
    private String devicename;
    private String orderno;

    public void setCh(int ch) {
        this.ch = ch;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }
}
