/*
 * Request VO for a device's alerts between sdate and edate, with an int count that stays 0 unless
 * set.
 */
package com.zentalix.zb.http.vo;

public class HistoryAlertReq extends Req {

    private String deviceid;
    private String sdate;
    private String edate;
    private int count;

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public void setEdate(String edate) {
        this.edate = edate;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
