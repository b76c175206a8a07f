/*
 * Request VO carrying an account and its newpassword, both with setters and no getters.
 */
package com.zentalix.zb.http.vo;

public class EditPwdReq extends Req {

    private String account;
    private String newpassword;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setNewpassword(String newpassword) {
        this.newpassword = newpassword;
    }
}
