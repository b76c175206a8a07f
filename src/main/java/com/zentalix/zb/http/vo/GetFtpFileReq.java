/*
 * Request VO for a page of a device's files between starttime and endtime, filtered by alertmodel.
 * Unlike AlterboxAlarminfoReq, pageno and pagesize are ints here, so both read 0 until set.
 */
package com.zentalix.zb.http.vo;

public class GetFtpFileReq extends Req {

    private String deviceid;
    private String starttime;
    private String endtime;
    private int pageno;
    private int pagesize;
    private int alertmodel;

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setPageno(int pageno) {
        this.pageno = pageno;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public void setAlertmodel(int alertmodel) {
        this.alertmodel = alertmodel;
    }
}
