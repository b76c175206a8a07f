/*
 * Request VO with one field, account, sent only once it has been set.
 */
package com.zentalix.zb.http.vo;

public class ValidcodeReq extends Req {

    private String account;

    public void setAccount(String account) {
        this.account = account;
    }
}
