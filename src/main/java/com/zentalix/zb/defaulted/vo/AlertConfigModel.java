/*
 * Carries one alarm-parameter set as text switches, with a type number and an interval. Each
 * switch starts as "off" and changes only through its setter. Setters store any string as given,
 * not only on or off, with no checking.
 */
package com.zentalix.zb.defaulted.vo;

/**
 * Alarm parameters sent by setparam. type: 1 motion detection, 2 external I/O, 3 sensor I/O.
 * Switches not set by the screen go out as "off".
 */
public class AlertConfigModel {
    /**
     * Defaults to 0, which none of the three listed types uses.
     */
    private int type;
    private String Switch = "off";
    /**
     * Emailsnap has no setter here, so it always reads "off".
     */
    private String Emailsnap = "off";
    private String Sdrec = "off";
    private String Ftpsnap = "off";
    private String Ftprec = "off";
    private String Relay = "off";
    private String Ptz = "off";
    private String Flag = "off";
    /**
     * Has no default and reads null until set.
     */
    private String Interval;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSwitch() {
        return Switch;
    }

    public void setSwitch(String s) {
        Switch = s;
    }

    public String getEmailsnap() {
        return Emailsnap;
    }

    public String getSdrec() {
        return Sdrec;
    }

    public void setSdrec(String sdrec) {
        Sdrec = sdrec;
    }

    public String getFtpsnap() {
        return Ftpsnap;
    }

    public void setFtpsnap(String ftpsnap) {
        Ftpsnap = ftpsnap;
    }

    public String getFtprec() {
        return Ftprec;
    }

    public void setFtprec(String ftprec) {
        Ftprec = ftprec;
    }

    public String getRelay() {
        return Relay;
    }

    public void setRelay(String relay) {
        Relay = relay;
    }

    public String getPtz() {
        return Ptz;
    }

    public void setPtz(String ptz) {
        Ptz = ptz;
    }

    public String getFlag() {
        return Flag;
    }

    public void setFlag(String flag) {
        Flag = flag;
    }

    public String getInterval() {
        return Interval;
    }

    public void setInterval(String interval) {
        Interval = interval;
    }

    /** No screen sets a sensitivity; null leaves it out of the request. */
    public String getSensitivity() {
        return null;
    }
}
