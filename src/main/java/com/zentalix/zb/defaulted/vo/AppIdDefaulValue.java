/*
 * Bundles a typed app id with the resource ids of default values, as plain fields behind setters
 * and getters. It does no lookup or checking itself, so whoever receives it must resolve each id
 * against the app resources. An int that is never set stays 0, which Android never uses as a
 * resource id, so 0 marks a missing default.
 */
package com.zentalix.zb.defaulted.vo;

/** Input for PhoneUtil.setApplicationId4: the typed app id and the resource ids of the defaults. */
public class AppIdDefaulValue {
    /**
     * Kept exactly as typed; no trimming or empty check happens here.
     */
    private String input_app_id;
    /**
     * Each default_ field holds an id, not the text itself.
     */
    private int default_app_name;
    private int default_app_url;
    private int default_bop_ip;
    private int default_bop_port;
    private int default_ice_url;
    private int default_submit_url;
    private int default_app_operators;
    private int default_app_province;

    public String getInput_app_id() {
        return input_app_id;
    }

    public void setInput_app_id(String input_app_id) {
        this.input_app_id = input_app_id;
    }

    public int getDefault_app_name() {
        return default_app_name;
    }

    public void setDefault_app_name(int default_app_name) {
        this.default_app_name = default_app_name;
    }

    public int getDefault_app_url() {
        return default_app_url;
    }

    public void setDefault_app_url(int default_app_url) {
        this.default_app_url = default_app_url;
    }

    public void setDefault_bop_ip(int default_bop_ip) {
        this.default_bop_ip = default_bop_ip;
    }

    public void setDefault_bop_port(int default_bop_port) {
        this.default_bop_port = default_bop_port;
    }

    public void setDefault_ice_url(int default_ice_url) {
        this.default_ice_url = default_ice_url;
    }

    public int getDefault_submit_url() {
        return default_submit_url;
    }

    public void setDefault_submit_url(int default_submit_url) {
        this.default_submit_url = default_submit_url;
    }

    public void setDefault_app_operators(int default_app_operators) {
        this.default_app_operators = default_app_operators;
    }

    public void setDefault_app_province(int default_app_province) {
        this.default_app_province = default_app_province;
    }
}
