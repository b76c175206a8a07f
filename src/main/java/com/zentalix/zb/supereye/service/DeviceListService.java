/*
 * Loads the device list for the signed-in account through a Volley queue and passes the parsed
 * response to one registered callback. execute builds a SaxXmlRequest from the request's field
 * map. When the response arrives, the listener reads the callback field. A callback set after
 * execute, but before the response comes back, is therefore still called.
 */
package com.zentalix.zb.supereye.service;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.SaxXmlRequest;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.http.services.CallBack;
import com.zentalix.zb.http.vo.DevicelistReq;
import com.zentalix.zb.http.vo.DevicelistResp;

import java.util.ArrayList;

/**
 * The account's device list (devicelist through Volley). Each row is tagged with the signed-in
 * account, which the local cache is keyed by. A failed request does not call back.
 */
public class DeviceListService {

    private final RequestQueue requestQueue;

    private CallBack callBack;

    public DeviceListService(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public void setCallBackListener(CallBack callBack) {
        this.callBack = callBack;
    }

    public void execute(DevicelistReq vo) {
        SaxXmlRequest request = new SaxXmlRequest(HttpCmd.devicelist.getValue(), vo.getFieldMap(), DevicelistResp.class,
                new Response.Listener<SaxXmlRequest.SaxResponse>() {
                    @Override
                    public void onResponse(SaxXmlRequest.SaxResponse response) {
                        // An empty list replaces a missing one, so the loop below and the callback
                        // never receive null.
                        if (response.getList() == null) {
                            response.setList(new ArrayList());
                        }
                        // The username is read when the response arrives, not when execute was
                        // called. Rows that are not DevicelistResp are passed on without an
                        // account.
                        String account = RockApplication.getInstance().getAppDatas().getUsername();
                        for (Object o : response.getList()) {
                            if (o instanceof DevicelistResp) {
                                ((DevicelistResp) o).setAccount(account);
                            }
                        }
                        // With no listener set, the response is parsed and tagged but then
                        // dropped.
                        if (callBack != null) {
                            callBack.onCallBack(response);
                        }
                    }
                }, null);
        // Every load asks the platform, never the cache.
        request.setShouldCache(false);
        requestQueue.add(request);
    }
}
