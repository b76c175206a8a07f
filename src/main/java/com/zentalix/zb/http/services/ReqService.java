/*
 * Building a ReqService is what sends the request: the constructor picks the func, wraps the VO's
 * field map in a SaxXmlRequest and adds it to the app's request queue. Replies go to whatever
 * CallBackListener is stored when they arrive: status 200 to onSuccessCallBack, other parsed
 * statuses to notXml200Callback, and Volley errors to notHttp200Callback.
 */
package com.zentalix.zb.http.services;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SaxXmlRequest;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.definedwidget.LoadingProgressBar;
import com.zentalix.zb.http.vo.Req;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a request VO through Volley as soon as it is built; the listener set afterwards gets the
 * outcome on the main thread. callBackInfo goes on the wire under a func derived from the VO
 * class (AddBlindEmailReq -> addBlindEmail).
 */
public class ReqService {

    private final Context context;
    private final LoadingProgressBar loading;
    private CallBackListener listener;

    public ReqService(Req vo, String cmd, Context context, LoadingProgressBar loading) {
        this.context = context;
        this.loading = loading;
        String func = cmd;
        if (HttpCmd.callBackInfo.getValue().equals(cmd)) {
            String name = vo.getClass().getSimpleName();
            // Strips a trailing Req and lowercases the first letter, so AddBlindEmailReq gives
            // addBlindEmail; a name without the suffix, such as Foo, only becomes foo.
            name = name.endsWith("Req") ? name.substring(0, name.length() - 3) : name;
            func = Character.toLowerCase(name.charAt(0)) + name.substring(1);
        }
        Request<SaxXmlRequest.SaxResponse> request = new SaxXmlRequest(func, vo.getFieldMap(), null,
                new Response.Listener<SaxXmlRequest.SaxResponse>() {
                    @Override
                    public void onResponse(SaxXmlRequest.SaxResponse response) {
                        deliver(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // With no listener stored yet, a transport error is dropped silently.
                        if (listener != null) {
                            listener.notHttp200Callback(ReqService.this.context, ReqService.this.loading);
                        }
                    }
                });
        // Every request asks the platform, never the cache.
        request.setShouldCache(false);
        RockApplication.getInstance().getRequestQueue().add(request);
    }

    public void setOnCallBackListener(CallBackListener listener) {
        this.listener = listener;
    }

    private void deliver(SaxXmlRequest.SaxResponse response) {
        if (listener == null) {
            return;
        }
        // Copies the reply list, so the listener gets its own ArrayList, or an empty one when the
        // reply has none.
        List result = response.getList() != null ? new ArrayList(response.getList()) : new ArrayList();
        if (response.getStatus() == 200) {
            listener.onSuccessCallBack(result);
        } else {
            // The message is stored before the call because the default notXml200Callback reads it
            // from replyText.
            listener.replyText = response.getMessage();
            listener.notXml200Callback(result, context, loading, response.getStatus());
        }
    }

    public static abstract class CallBackListener {

        private String replyText;

        public abstract void onSuccessCallBack(List datas);

        /** SaxXmlRequest has already told the user that the network failed. */
        public void notHttp200Callback(Context context, LoadingProgressBar loading) {
        }

        public void notXml200Callback(List datas, Context context, LoadingProgressBar loading, int xmlcode) {
            // A null or empty message falls back to the fixed text, so status 500 with no message
            // shows that text followed by (500).
            String text = replyText != null && replyText.length() > 0 ? replyText : "请求失败";
            toast(context, text + "(" + xmlcode + ")");
        }

        private static void toast(Context context, String text) {
            // A null context falls back to the application context, so the toast can still be
            // shown.
            Context c = context != null ? context : RockApplication.getContext();
            Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
        }
    }
}
