/*
 * Request VO for account, validcode and imei; fields left null are not sent.
 */
package com.zentalix.zb.http.vo;

public class ValidcodeloginReq extends Req {

    private String account;
    private String validcode;
    private String imei;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setValidcode(String validcode) {
        this.validcode = validcode;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
