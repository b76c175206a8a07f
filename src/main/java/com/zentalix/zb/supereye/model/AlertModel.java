/*
 * The actions one camera alarm triggers, as six boolean flags, all false on a new instance. It is
 * Serializable, so it can be written with Java serialization together with the alarm models that
 * hold it. Values are only stored and returned; nothing here reads or writes the device.
 */
package com.zentalix.zb.supereye.model;

import java.io.Serializable;

/** Actions of one camera alarm (read from the device's alarm config). */
public class AlertModel implements Serializable {
    /**
     * Unlike the other flags, emailsnap has only a setter.
     */
    private boolean emailsnap;
    private boolean sdrec;
    private boolean ftpsnap;
    private boolean ftprec;
    private boolean relay;
    private boolean ptz;

    public void setEmailsnap(boolean emailsnap) {
        this.emailsnap = emailsnap;
    }

    public boolean isSdrec() {
        return sdrec;
    }

    public void setSdrec(boolean sdrec) {
        this.sdrec = sdrec;
    }

    public boolean isFtpsnap() {
        return ftpsnap;
    }

    public void setFtpsnap(boolean ftpsnap) {
        this.ftpsnap = ftpsnap;
    }

    public boolean isFtprec() {
        return ftprec;
    }

    public void setFtprec(boolean ftprec) {
        this.ftprec = ftprec;
    }

    public boolean isRelay() {
        return relay;
    }

    public void setRelay(boolean relay) {
        this.relay = relay;
    }

    public boolean isPtz() {
        return ptz;
    }

    public void setPtz(boolean ptz) {
        this.ptz = ptz;
    }
}
