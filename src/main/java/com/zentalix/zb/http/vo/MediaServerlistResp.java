/*
 * Read-only reply VO for one media server: describe and ipaddress strings and an int port.
 */
package com.zentalix.zb.http.vo;

public class MediaServerlistResp extends Resp {

    private String describe;
    private String ipaddress;
    private int port;

    public String getDescribe() {
        return describe;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public int getPort() {
        return port;
    }
}
