/*
 * Reply VO for one safe event; account, operaDesc and operaTime have getters, while safeLevel has
 * none.
 */
package com.zentalix.zb.http.vo;

public class GetSafeEventResp extends Resp {

    private String account;
    private String operaDesc;
    private String operaTime;
    private String safeLevel;

    public String getAccount() {
        return account;
    }

    public String getOperaDesc() {
        return operaDesc;
    }

    public String getOperaTime() {
        return operaTime;
    }
}
