/*
 * Request VO asking for a box's alarm info between startDate and endDate, one page at a time;
 * every field, paging included, is a String.
 */
package com.zentalix.zb.http.vo;

public class AlterboxAlarminfoReq extends Req {

    private String box_id;
    private String startDate;
    private String endDate;
    private String pageNo;
    private String pageSize;

    public String getBox_id() {
        return box_id;
    }

    public void setBox_id(String box_id) {
        this.box_id = box_id;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * pageNo alone has a setter but no getter, so it cannot be read back from this object.
     */
    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
