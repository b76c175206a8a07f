/*
 * Request VO carrying a mobile and its validcode; both have setters and no getters.
 */
package com.zentalix.zb.http.vo;

public class AddBlindMobileReq extends Req {

    private String mobile;
    private String validcode;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setValidcode(String validcode) {
        this.validcode = validcode;
    }
}
