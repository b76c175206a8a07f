/*
 * Serializable holder for an alert search filter, so it can be put into an Intent or Bundle extra.
 */
package com.zentalix.zb.supereye.v2.vo;

import java.io.Serializable;

/** Search filter: device id ("" = all), start and end date, page size. */
public class AlertSearchVo implements Serializable {
    /**
     * Plain fields with no checks: any value, including null, is stored as given, and a count
     * never set stays 0.
     */
    private String deviceid;
    private String sdate;
    private String edate;
    private int count;

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getSdate() {
        return sdate;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public String getEdate() {
        return edate;
    }

    public void setEdate(String edate) {
        this.edate = edate;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
