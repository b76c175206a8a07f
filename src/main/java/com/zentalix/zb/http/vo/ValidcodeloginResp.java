/*
 * Reply record whose password and token are set from same-named reply elements.
 */
package com.zentalix.zb.http.vo;

public class ValidcodeloginResp extends Resp {

    private String password;
    private String token;

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }
}
