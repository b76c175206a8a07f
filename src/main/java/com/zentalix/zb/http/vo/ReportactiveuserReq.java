/*
 * Request VO reporting an active user: account, application, os, imsi, usernumber and ipaddress,
 * all strings set through setters with no getters, so this object only carries them out.
 */
package com.zentalix.zb.http.vo;

public class ReportactiveuserReq extends Req {

    private String account;
    private String application;
    private String os;
    private String imsi;
    private String usernumber;
    private String ipaddress;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setUsernumber(String usernumber) {
        this.usernumber = usernumber;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }
}
