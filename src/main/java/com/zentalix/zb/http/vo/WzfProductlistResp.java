/*
 * Reply record with four String fields, each set by ResponseXmlHandler from a same-named element,
 * so several records can appear in one reply's list.
 */
package com.zentalix.zb.http.vo;

public class WzfProductlistResp extends Resp {

    private String productid;
    private String type;
    private String submitwzfurl;
    private String name;

    public String getProductid() {
        return productid;
    }

    public String getType() {
        return type;
    }

    public String getSubmitwzfurl() {
        return submitwzfurl;
    }

    public String getName() {
        return name;
    }
}
