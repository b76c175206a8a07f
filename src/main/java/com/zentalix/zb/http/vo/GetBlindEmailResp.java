/*
 * Reply VO exposing one email string, read-only.
 */
package com.zentalix.zb.http.vo;

public class GetBlindEmailResp extends Resp {

    private String email;

    public String getEmail() {
        return email;
    }
}
