/*
 * Reply VO describing one device: ids, name, group, status and online flags, ordering, channel,
 * stream url and type, connection type, device login name and password, MAC, authocode and owning
 * account. The int fields read 0 until assigned.
 */
package com.zentalix.zb.http.vo;

public class DevicelistResp extends Resp {

    private String deviceid;
    private String name;
    private String groupid;
    private int status;
    private int isonline;
    private int orderno;
    private int ch;
    private String seqid;
    private String url;
    private String tutk_uid;
    private String type;
    private int conntype;
    private String device_username;
    private String device_password;
    private String ipcammac;
    private String authocode;
    private String account;

    public String getDeviceid() {
        return deviceid;
    }

    public String getName() {
        return name;
    }

    /**
     * name, orderno and account are the only fields with setters, so they are the only ones
     * callers can change on this object.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getGroupid() {
        return groupid;
    }

    public int getStatus() {
        return status;
    }

    public int getIsonline() {
        return isonline;
    }

    public int getOrderno() {
        return orderno;
    }

    /**
     * Setting orderno changes only this object; nothing here sends the new order anywhere.
     */
    public void setOrderno(int orderno) {
        this.orderno = orderno;
    }

    public int getCh() {
        return ch;
    }

    public String getSeqid() {
        return seqid;
    }

    public String getUrl() {
        return url;
    }

    public String getTutk_uid() {
        return tutk_uid;
    }

    public String getType() {
        return type;
    }

    public int getConntype() {
        return conntype;
    }

    public String getDevice_username() {
        return device_username;
    }

    public String getDevice_password() {
        return device_password;
    }

    public String getIpcammac() {
        return ipcammac;
    }

    public String getAuthocode() {
        return authocode;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
