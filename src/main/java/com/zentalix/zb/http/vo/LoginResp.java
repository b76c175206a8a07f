/*
 * Reply VO exposing one token string, read-only.
 */
package com.zentalix.zb.http.vo;

public class LoginResp extends Resp {

    private String token;

    public String getToken() {
        return token;
    }
}
