/*
 * Runs one request synchronously: it picks a URL, posts the request XML built from cmd, parses a
 * successful reply and posts the outcome to the handler. setCmd and setReqVo must be called before
 * run; the client and the handler are optional.
 */
package com.zentalix.zb.http.services;

import android.os.Handler;

import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.http.vo.Req;
import com.zentalix.zb.http.xmlhandler.ResponseXmlHandler;

/**
 * One platform request: posts the request VO as XML to its access URL (or the mobile URL) and
 * hands the HTTP status and the parsed reply to the handler (see MessageHandler).
 */
public class Task implements Runnable {

    private String cmd;
    private Req reqVo;
    private HttpClient httpClient;
    private Handler handler;

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setReqVo(Req reqVo) {
        this.reqVo = reqVo;
    }

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        String url = reqVo.getAccessUrl();
        // A null or empty access URL falls back to the app's mobile URL.
        if (url == null || url.length() == 0) {
            url = RockApplication.getInstance().getAppDatas().getMobileUrl();
        }
        HttpClient client = httpClient != null ? httpClient : HttpClient.getInstance();
        HttpClient.Result result = client.post(url, reqVo.getReqXml(cmd));
        ResponseXmlHandler reply = null;
        // Only a 200 with a non-blank body is parsed; any other outcome sends a null reply.
        if (result.status == 200 && result.body != null && result.body.trim().length() > 0) {
            reply = new ResponseXmlHandler();
            if (!reply.parse(result.body)) {
                reply = null;
            }
        }
        if (handler != null) {
            // Message what is 0, arg1 is the HTTP status and obj is the parsed reply or null.
            handler.sendMessage(handler.obtainMessage(0, result.status, 0, reply));
        }
    }
}
