/*
 * Request VO holding a safe event's operaDesc, safeLevel, operaTime and account, all as strings
 * and all set through setters without getters.
 */
package com.zentalix.zb.http.vo;

public class AddSafeEventReq extends Req {

    private String operaDesc;
    private String safeLevel;
    private String operaTime;
    private String account;

    public void setOperaDesc(String operaDesc) {
        this.operaDesc = operaDesc;
    }

    public void setSafeLevel(String safeLevel) {
        this.safeLevel = safeLevel;
    }

    public void setOperaTime(String operaTime) {
        this.operaTime = operaTime;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
