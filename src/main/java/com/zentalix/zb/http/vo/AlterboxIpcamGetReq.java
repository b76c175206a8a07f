/*
 * Request VO carrying only the box_id whose ipcams are asked for.
 */
package com.zentalix.zb.http.vo;

public class AlterboxIpcamGetReq extends Req {

    private String box_id;

    public void setBox_id(String box_id) {
        this.box_id = box_id;
    }
}
