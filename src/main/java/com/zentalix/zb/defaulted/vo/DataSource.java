/*
 * Carries one camera's stream settings to the player and to ControlUtil. It is a mutable bean with
 * no checking. ControlUtil.getRtspReq4Ndisp reads the URL, channel, uid, CPU type, MAC, connection
 * type, auth code and the username and password pair from it to build a device request.
 */
package com.zentalix.zb.defaulted.vo;

import java.net.InetSocketAddress;

/** What the player needs to open a camera stream. */
public class DataSource {
    private String rtspUrl;
    private String tutk_uid;
    /**
     * When a request is built, this channel replaces the one in the URL path.
     */
    private int ch;
    private String deviceName;
    private String ipcammac;
    private int conntype;
    private String authocode;
    private String cpuType;
    private String useraccount;
    private String userpassword;
    /**
     * username and password, not useraccount and userpassword, are the pair copied into the device
     * request.
     */
    private String username;
    private String password;
    /**
     * The array is stored as passed, so later changes made by the caller show through.
     */
    private InetSocketAddress[] rtspServers;
    /**
     * Defaults to false until set.
     */
    private boolean streamUsingTCP;

    public String getRtspUrl() {
        return rtspUrl;
    }

    public void setRtspUrl(String rtspUrl) {
        this.rtspUrl = rtspUrl;
    }

    public String getTutk_uid() {
        return tutk_uid;
    }

    public void setTutk_uid(String tutk_uid) {
        this.tutk_uid = tutk_uid;
    }

    public int getCh() {
        return ch;
    }

    public void setCh(int ch) {
        this.ch = ch;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIpcammac() {
        return ipcammac;
    }

    public void setIpcammac(String ipcammac) {
        this.ipcammac = ipcammac;
    }

    public int getConntype() {
        return conntype;
    }

    public void setConntype(int conntype) {
        this.conntype = conntype;
    }

    public String getAuthocode() {
        return authocode;
    }

    public void setAuthocode(String authocode) {
        this.authocode = authocode;
    }

    public String getCpuType() {
        return cpuType;
    }

    public void setCpuType(String cpuType) {
        this.cpuType = cpuType;
    }

    public void setUseraccount(String useraccount) {
        this.useraccount = useraccount;
    }

    public void setUserpassword(String userpassword) {
        this.userpassword = userpassword;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRtspServers(InetSocketAddress[] rtspServers) {
        this.rtspServers = rtspServers;
    }

    public boolean isStreamUsingTCP() {
        return streamUsingTCP;
    }

    public void setStreamUsingTCP(boolean streamUsingTCP) {
        this.streamUsingTCP = streamUsingTCP;
    }
}
