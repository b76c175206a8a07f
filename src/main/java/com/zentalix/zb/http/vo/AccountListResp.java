/*
 * Read-only reply VO exposing the account and selfaccount strings.
 */
package com.zentalix.zb.http.vo;

public class AccountListResp extends Resp {

    private String account;
    private String selfaccount;

    public String getAccount() {
        return account;
    }

    public String getSelfaccount() {
        return selfaccount;
    }
}
