/*
 * Request VO for a box sensor's response config: type, time and week values, contact mobile and
 * email, status, the isweek flag and time_cfg, all set through setters without getters.
 */
package com.zentalix.zb.http.vo;

public class AlterboxResponseCfgReq extends Req {

    private String box_id;
    /**
     * sensor_id is an int here, while the other box requests in this package hold it as a String.
     */
    private int sensor_id;
    private String rsp_type;
    private String time_value;
    private String week_value;
    private String mobile;
    private String email;
    /**
     * status and isweek are ints that stay 0 unless set.
     */
    private int status;
    private int isweek;
    private String time_cfg;

    public void setBox_id(String box_id) {
        this.box_id = box_id;
    }

    public void setSensor_id(int sensor_id) {
        this.sensor_id = sensor_id;
    }

    public void setRsp_type(String rsp_type) {
        this.rsp_type = rsp_type;
    }

    public void setTime_value(String time_value) {
        this.time_value = time_value;
    }

    public void setWeek_value(String week_value) {
        this.week_value = week_value;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIsweek(int isweek) {
        this.isweek = isweek;
    }

    public void setTime_cfg(String time_cfg) {
        this.time_cfg = time_cfg;
    }
}
