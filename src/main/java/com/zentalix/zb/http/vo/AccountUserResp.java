/*
 * Reply VO exposing one string value, with no setter.
 */
package com.zentalix.zb.http.vo;

public class AccountUserResp extends Resp {

    private String value;

    public String getValue() {
        return value;
    }
}
