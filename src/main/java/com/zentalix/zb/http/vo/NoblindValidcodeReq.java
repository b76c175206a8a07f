/*
 * Request VO carrying only a phonenumber string.
 */
package com.zentalix.zb.http.vo;

public class NoblindValidcodeReq extends Req {

    private String phonenumber;

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }
}
