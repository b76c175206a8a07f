/*
 * Request VO for password recovery: account, validcode and newpassword strings, each with a setter
 * and no getter.
 */
package com.zentalix.zb.http.vo;

public class Findpwdv2Req extends Req {

    private String account;
    private String validcode;
    private String newpassword;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setValidcode(String validcode) {
        this.validcode = validcode;
    }

    public void setNewpassword(String newpassword) {
        this.newpassword = newpassword;
    }
}
