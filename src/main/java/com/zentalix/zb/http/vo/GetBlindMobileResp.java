/*
 * Reply VO exposing one mobile string, read-only.
 */
package com.zentalix.zb.http.vo;

public class GetBlindMobileResp extends Resp {

    private String mobile;

    public String getMobile() {
        return mobile;
    }
}
