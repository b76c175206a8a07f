/*
 * Request VO carrying one opcode string for the device list call.
 */
package com.zentalix.zb.http.vo;

public class DevicelistReq extends Req {

    private String opcode;

    public void setOpcode(String opcode) {
        this.opcode = opcode;
    }
}
