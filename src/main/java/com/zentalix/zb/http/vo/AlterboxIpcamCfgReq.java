/*
 * Request VO carrying box_id, sensor_id and ipcamid strings and an int status, which stays 0
 * unless setStatus is called; it has setters and no getters.
 */
package com.zentalix.zb.http.vo;

public class AlterboxIpcamCfgReq extends Req {

    private String box_id;
    private String sensor_id;
    private String ipcamid;
    private int status;

    public void setBox_id(String box_id) {
        this.box_id = box_id;
    }

    public void setSensor_id(String sensor_id) {
        this.sensor_id = sensor_id;
    }

    public void setIpcamid(String ipcamid) {
        this.ipcamid = ipcamid;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
