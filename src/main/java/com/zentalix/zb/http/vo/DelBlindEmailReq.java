/*
 * Request VO carrying only the email, through a setter with no getter.
 */
package com.zentalix.zb.http.vo;

public class DelBlindEmailReq extends Req {

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
