/*
 * Reply record that ResponseXmlHandler builds from a child element named UserInfoResp, setting
 * each field from the same-named element inside it.
 */
package com.zentalix.zb.http.vo;

public class UserInfoResp extends Resp {

    private String cash_balance;
    private String grant_balance;
    private String isautopayment;
    private String istopaccount;
    /**
     * The int fields are parsed from their element text and stay 0 when the element is absent or
     * empty.
     */
    private int deviceAlertControl;
    private int isptz;

    public String getCash_balance() {
        return cash_balance;
    }

    public String getGrant_balance() {
        return grant_balance;
    }

    public String getIsautopayment() {
        return isautopayment;
    }

    public String getIstopaccount() {
        return istopaccount;
    }

    public int getDeviceAlertControl() {
        return deviceAlertControl;
    }

    public int getIsptz() {
        return isptz;
    }
}
