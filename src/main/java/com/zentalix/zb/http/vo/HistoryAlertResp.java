/*
 * Reply VO for one history alert: device id and name, stime, the alert type text and its AlertFile
 * list.
 */
package com.zentalix.zb.http.vo;

import java.util.ArrayList;
import java.util.List;

public class HistoryAlertResp extends Resp {

    private String deviceid;
    private String devicename;
    private String stime;
    private String alerttypeText;
    private List<AlertFile> alertFile = new ArrayList<AlertFile>();

    public String getDeviceid() {
        return deviceid;
    }

    public String getDevicename() {
        return devicename;
    }

    public String getStime() {
        return stime;
    }

    public String getAlerttypeText() {
        return alerttypeText;
    }

    /**
     * Returns the list itself, which starts empty, so changes to it alter this object.
     */
    public List<AlertFile> getAlertFile() {
        return alertFile;
    }
}
