/*
 * Row data for a picture or recording list. It holds the display texts, the start time, the file
 * name, the device name, a remote path and a local path. It also holds two flags that start false:
 * download and delete. Every field except deviceName has a getter and a setter, and nothing is
 * computed, so each value is exactly what the code filling the row set.
 */
package com.zentalix.zb.supereye.adapter.model;

/** A platform (or local) picture/recording row. */
public class CheckFtpPictureAdapterModel {
    private String text1;
    private String text2;
    private String startTime;
    private String fileName;
    private String deviceName;
    private String path;
    private String localPath;
    /**
     * download and delete start false for each new row.
     */
    private boolean download;
    private boolean delete;

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
