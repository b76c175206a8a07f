/*
 * Request VO carrying only the appid for the base info call.
 */
package com.zentalix.zb.http.vo;

public class GetbaseinfoReq extends Req {

    private String appid;

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
