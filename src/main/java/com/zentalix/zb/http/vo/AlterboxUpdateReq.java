/*
 * Request VO carrying a box's boxId, boxName and an int orderNo, which stays 0 unless set.
 */
package com.zentalix.zb.http.vo;

public class AlterboxUpdateReq extends Req {

    private String boxId;
    private String boxName;
    private int orderNo;

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public void setBoxName(String boxName) {
        this.boxName = boxName;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }
}
