/*
 * Request VO carrying an email and its validcode; both have setters and no getters.
 */
package com.zentalix.zb.http.vo;

public class AddBlindEmailReq extends Req {

    private String email;
    private String validcode;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setValidcode(String validcode) {
        this.validcode = validcode;
    }
}
