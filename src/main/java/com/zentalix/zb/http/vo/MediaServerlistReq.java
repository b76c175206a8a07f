/*
 * Request VO carrying only the account whose media servers are listed.
 */
package com.zentalix.zb.http.vo;

public class MediaServerlistReq extends Req {

    private String account;

    public void setAccount(String account) {
        this.account = account;
    }
}
