/*
 * Holds one alarm record as four text fields read through getters; with no setters, each stays
 * null unless filled from outside the class, for example by deserialization.
 */
package com.zentalix.zb.bean;

import java.io.Serializable;

public class AlarmInfo implements Serializable {

    private String box_id;
    private String alert_content;
    private String alter_time;
    private String ipcamAlarmInfo;

    public String getBox_id() {
        return box_id;
    }

    public String getAlert_content() {
        return alert_content;
    }

    public String getAlter_time() {
        return alter_time;
    }

    public String getIpcamAlarmInfo() {
        return ipcamAlarmInfo;
    }
}
