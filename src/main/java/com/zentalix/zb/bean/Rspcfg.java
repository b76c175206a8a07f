/*
 * Holds one sensor's response settings as text and int fields. Only mobile and email can be
 * changed here; the other fields stay as filled from outside the class, and are null or 0
 * otherwise.
 */
package com.zentalix.zb.bean;

import java.io.Serializable;

public class Rspcfg implements Serializable {

    private String sensor_id;
    private String rsp_type;
    private String time_value;
    private String week_value;
    private String mobile;
    private String email;
    private int status;
    private int isweek;
    private String time_cfg;

    public String getSensor_id() {
        return sensor_id;
    }

    public String getRsp_type() {
        return rsp_type;
    }

    public String getTime_value() {
        return time_value;
    }

    public String getWeek_value() {
        return week_value;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Stored as given, with no format check; StringUtil.isPhoneNumber is the check available.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getStatus() {
        return status;
    }

    public int getIsweek() {
        return isweek;
    }

    public String getTime_cfg() {
        return time_cfg;
    }
}
