/*
 * Reply VO for one group: groupid and name are read-only, while account also has a setter.
 */
package com.zentalix.zb.http.vo;

public class GrouplistResp extends Resp {

    private String groupid;
    private String name;
    private String account;

    public String getGroupid() {
        return groupid;
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
