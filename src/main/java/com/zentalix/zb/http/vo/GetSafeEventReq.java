/*
 * Request VO asking for an account's safe events between startdate and enddate, narrowed by type
 * and clientType; all five fields are strings with setters only.
 */
package com.zentalix.zb.http.vo;

public class GetSafeEventReq extends Req {

    private String account;
    private String startdate;
    private String enddate;
    private String type;
    private String clientType;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
