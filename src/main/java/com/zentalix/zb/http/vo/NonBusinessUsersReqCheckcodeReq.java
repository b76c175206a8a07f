/*
 * Request VO carrying only a userNumber string.
 */
package com.zentalix.zb.http.vo;

public class NonBusinessUsersReqCheckcodeReq extends Req {

    private String userNumber;

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }
}
