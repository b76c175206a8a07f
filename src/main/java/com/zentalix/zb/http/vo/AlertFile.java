/*
 * Serializable, read-only record of one alert file: an int model, its url and modelText;
 * HistoryAlertResp holds a list of these.
 */
package com.zentalix.zb.http.vo;

import java.io.Serializable;

public class AlertFile implements Serializable {

    private int model;
    private String url;
    private String modelText;

    public int getModel() {
        return model;
    }

    public String getUrl() {
        return url;
    }

    public String getModelText() {
        return modelText;
    }
}
