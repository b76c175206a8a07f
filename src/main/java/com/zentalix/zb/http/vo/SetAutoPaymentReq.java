/*
 * Request VO with one field, isautopayment, which Req.getFieldMap sends as an element only once it
 * has been set.
 */
package com.zentalix.zb.http.vo;

public class SetAutoPaymentReq extends Req {

    private String isautopayment;

    public void setIsautopayment(String isautopayment) {
        this.isautopayment = isautopayment;
    }
}
