/*
 * External I/O alarm: a switch, a flag, an interval and the AlertModel of actions.
 */
package com.zentalix.zb.supereye.model;

import java.io.Serializable;

/** External I/O alarm of a camera. */
public class OutAlertModel implements Serializable {
    private boolean ioSwitch;
    private boolean flag;
    /**
     * Stays 0 until set.
     */
    private int interval;
    /**
     * Starts as a new AlertModel, so getAlertModel is never null unless null is set.
     */
    private AlertModel alertModel = new AlertModel();

    public boolean isIoSwitch() {
        return ioSwitch;
    }

    public void setIoSwitch(boolean ioSwitch) {
        this.ioSwitch = ioSwitch;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public AlertModel getAlertModel() {
        return alertModel;
    }

    public void setAlertModel(AlertModel alertModel) {
        this.alertModel = alertModel;
    }
}
