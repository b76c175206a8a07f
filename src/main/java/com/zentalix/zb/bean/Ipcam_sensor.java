/*
 * Pairs a sensor id with a camera id as text; both are read-only and start null.
 */
package com.zentalix.zb.bean;

import java.io.Serializable;

public class Ipcam_sensor implements Serializable {

    private String sensor_id;
    private String ipcamid;

    public String getSensor_id() {
        return sensor_id;
    }

    public String getIpcamid() {
        return ipcamid;
    }
}
