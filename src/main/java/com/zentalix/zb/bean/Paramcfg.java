/*
 * Holds one configuration entry, a text code with an int value for a sensor; the value reads 0
 * when never filled.
 */
package com.zentalix.zb.bean;

import java.io.Serializable;

public class Paramcfg implements Serializable {

    private String cfg_code;
    private int cfg_value;
    private String sensor_id;

    public String getCfg_code() {
        return cfg_code;
    }

    public int getCfg_value() {
        return cfg_value;
    }

    public String getSensor_id() {
        return sensor_id;
    }
}
