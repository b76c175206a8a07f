/*
 * Request VO setting one config parameter on a box sensor: box and sensor ids and cfg_code as
 * strings, and cfg_value, cfg_type and is_public as ints. Each int stays 0 unless its setter is
 * called, so an unset is_public reads as 0.
 */
package com.zentalix.zb.http.vo;

public class AlterboxParamCfgReq extends Req {

    private String box_id;
    private String sensor_id;
    private String cfg_code;
    private int cfg_value;
    private int cfg_type;
    private int is_public;

    public void setBox_id(String box_id) {
        this.box_id = box_id;
    }

    public void setSensor_id(String sensor_id) {
        this.sensor_id = sensor_id;
    }

    public void setCfg_code(String cfg_code) {
        this.cfg_code = cfg_code;
    }

    public void setCfg_value(int cfg_value) {
        this.cfg_value = cfg_value;
    }

    public void setCfg_type(int cfg_type) {
        this.cfg_type = cfg_type;
    }

    public void setIs_public(int is_public) {
        this.is_public = is_public;
    }
}
