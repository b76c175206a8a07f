/*
 * Request VO for username, regPwd and validcode; any field left unset stays null and
 * Req.getFieldMap leaves it out of the request.
 */
package com.zentalix.zb.http.vo;

public class SyreguserReq extends Req {

    private String username;
    private String regPwd;
    private String validcode;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setRegPwd(String regPwd) {
        this.regPwd = regPwd;
    }

    public void setValidcode(String validcode) {
        this.validcode = validcode;
    }
}
