/*
 * Holds one sensor's int id and name, read-only; the id reads 0 when never filled.
 */
package com.zentalix.zb.bean;

import java.io.Serializable;

public class sensor implements Serializable {

    private int sensor_id;
    private String sensor_name;

    public int getSensor_id() {
        return sensor_id;
    }

    public String getSensor_name() {
        return sensor_name;
    }
}
