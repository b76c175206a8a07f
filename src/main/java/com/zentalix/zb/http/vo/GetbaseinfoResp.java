/*
 * Reply VO with mobileUrl, applicationName and submitUrl strings. Unlike most replies here, each
 * field has both a getter and a setter, so callers may change them after the reply is read.
 */
package com.zentalix.zb.http.vo;

public class GetbaseinfoResp extends Resp {

    private String mobileUrl;
    private String applicationName;
    private String submitUrl;

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getSubmitUrl() {
        return submitUrl;
    }

    public void setSubmitUrl(String submitUrl) {
        this.submitUrl = submitUrl;
    }
}
