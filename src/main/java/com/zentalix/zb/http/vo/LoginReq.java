/*
 * Request VO carrying a username and password, both with setters and no getters.
 */
package com.zentalix.zb.http.vo;

public class LoginReq extends Req {

    private String username;
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
