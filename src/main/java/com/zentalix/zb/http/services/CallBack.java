/*
 * Single-method hook that receives a parsed SaxXmlRequest reply.
 */
package com.zentalix.zb.http.services;

import com.android.volley.toolbox.SaxXmlRequest;

public interface CallBack {
    void onCallBack(SaxXmlRequest.SaxResponse response);
}
