/*
 * Motion-detection alarm: an on or off switch and the AlertModel of actions it triggers.
 */
package com.zentalix.zb.supereye.model;

import java.io.Serializable;

/** Motion-detection alarm of a camera. */
public class MoveAlertModel implements Serializable {
    private boolean mdSwitch;
    /**
     * Starts as a new AlertModel, so getAlertModel is never null unless null is set.
     */
    private AlertModel alertModel = new AlertModel();

    public boolean isMdSwitch() {
        return mdSwitch;
    }

    public void setMdSwitch(boolean mdSwitch) {
        this.mdSwitch = mdSwitch;
    }

    public AlertModel getAlertModel() {
        return alertModel;
    }

    public void setAlertModel(AlertModel alertModel) {
        this.alertModel = alertModel;
    }
}
