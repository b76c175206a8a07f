/*
 * Request VO carrying only the mobile, through a setter with no getter.
 */
package com.zentalix.zb.http.vo;

public class DelBlindMobileReq extends Req {

    private String mobile;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
