/*
 * Sensor I/O alarm: a switch and the AlertModel of actions it triggers.
 */
package com.zentalix.zb.supereye.model;

import java.io.Serializable;

/** Sensor I/O alarm of a camera. */
public class SensorIOModel implements Serializable {
    private boolean sensorIOSwitch;
    /**
     * Unlike MoveAlertModel and OutAlertModel, this starts null, and getAlertModel returns null
     * until setAlertModel is called.
     */
    private AlertModel alertModel;

    public boolean isSensorIOSwitch() {
        return sensorIOSwitch;
    }

    public void setSensorIOSwitch(boolean sensorIOSwitch) {
        this.sensorIOSwitch = sensorIOSwitch;
    }

    public AlertModel getAlertModel() {
        return alertModel;
    }

    public void setAlertModel(AlertModel alertModel) {
        this.alertModel = alertModel;
    }
}
