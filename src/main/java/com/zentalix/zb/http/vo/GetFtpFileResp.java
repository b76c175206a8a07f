/*
 * Read-only reply VO for one file: its filepath, devicename and starttime strings.
 */
package com.zentalix.zb.http.vo;

public class GetFtpFileResp extends Resp {

    private String filepath;
    private String devicename;
    private String starttime;

    public String getFilepath() {
        return filepath;
    }

    public String getDevicename() {
        return devicename;
    }

    public String getStarttime() {
        return starttime;
    }
}
