/*
 * Row data for one entry of the device tree, either a group or a device. It carries tree placement
 * (ID, parentID, level, expand), display names, status numbers and, for a device, its
 * DevicelistResp. Values are only stored and returned; no field is derived from another here.
 */
package com.zentalix.zb.supereye.adapter.model;

import com.zentalix.zb.http.vo.DevicelistResp;

/** A row of the device tree: type "group" or "device". */
public class GroupModel {
    /**
     * Compared as a String by whoever reads it; no check here that it is group or device.
     */
    private String type;
    private String ID;
    private String parentID;
    private String groupName;
    private String deviceName;
    /**
     * Starts false, so a new row is collapsed until set otherwise.
     */
    private boolean expand;
    /**
     * An int that stays 0 until set.
     */
    private int level;
    /**
     * A boolean here, while UserInfoResp carries deviceAlertControl as an int; the conversion
     * happens where rows are filled.
     */
    private boolean deviceAlertControl;
    /**
     * The device's list entry; it stays null unless setResp is called, for example on a group row.
     */
    private DevicelistResp resp;
    /**
     * These ints all stay 0 until set.
     */
    private int showable;
    private int isonline;
    private int orderNo;
    private int ch;
    private int status;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isDeviceAlertControl() {
        return deviceAlertControl;
    }

    public void setDeviceAlertControl(boolean deviceAlertControl) {
        this.deviceAlertControl = deviceAlertControl;
    }

    public DevicelistResp getResp() {
        return resp;
    }

    public void setResp(DevicelistResp resp) {
        this.resp = resp;
    }

    public void setShowable(int showable) {
        this.showable = showable;
    }

    public int getIsonline() {
        return isonline;
    }

    public void setIsonline(int isonline) {
        this.isonline = isonline;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public void setCh(int ch) {
        this.ch = ch;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
