/*
 * Fetches a camera's alert history and downloads an alert's recording. execute fills a
 * HistoryAlertReq, with defaults for anything the search leaves out. It answers from the Volley
 * cache when userOverDueCache is set and an entry exists; otherwise it queues a HistoryRequest,
 * first expiring the cached entry when reFreshNeed is set. Every path reaches the callback with a
 * non-null list, even on error. downVideoFile reports its result through the given Handler.
 */
package com.zentalix.zb.supereye.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SaxXmlRequest;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.http.services.CallBack;
import com.zentalix.zb.http.vo.HistoryAlertReq;
import com.zentalix.zb.http.vo.HistoryAlertResp;
import com.zentalix.zb.supereye.v2.vo.AlertSearchVo;
import com.zentalix.zb.util.DateUtil;
import com.zentalix.zb.util.FileUtil;
import com.zentalix.zb.util.StringUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Camera alert history (getHistoryAlert through Volley) and download of an alert's recording.
 */
public class AlertInfoService {

    /**
     * Used when there is no search or its count is 0 or below.
     */
    private static final int DEFAULT_COUNT = 100;

    /**
     * May be null; execute then uses the application's queue.
     */
    private final RequestQueue requestQueue;

    /**
     * May be null, and a reply is then dropped.
     */
    private CallBack callBack;

    /**
     * Both flags persist across calls until set again.
     */
    private boolean reFreshNeed;

    /**
     * When set and a cached entry exists, the cache is used even if reFreshNeed is also set.
     */
    private boolean userOverDueCache;

    public AlertInfoService(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * Uses the application's request queue at each execute.
     */
    public AlertInfoService() {
        this(null);
    }

    public void setCallBackListener(CallBack callBack) {
        this.callBack = callBack;
    }

    /** true: skip any cached reply and ask the platform. */
    public void setReFreshNeed(boolean reFreshNeed) {
        this.reFreshNeed = reFreshNeed;
    }

    /** true: answer with the cached reply to the same search even if expired (same list, same order). */
    public void setUserOverDueCache(boolean userOverDueCache) {
        this.userOverDueCache = userOverDueCache;
    }

    /** vo null: every device, up to today, the default count. */
    public void execute(AlertSearchVo vo) {
        HistoryAlertReq req = new HistoryAlertReq();
        // Missing values become empty strings for deviceid and sdate, today from DateUtil for
        // edate, and DEFAULT_COUNT for count; for example a search with count 0 and an empty edate
        // asks for 100 alerts up to today.
        req.setDeviceid(vo == null || vo.getDeviceid() == null ? "" : vo.getDeviceid());
        req.setSdate(vo == null || vo.getSdate() == null ? "" : vo.getSdate());
        req.setEdate(vo == null || StringUtil.isEmpty(vo.getEdate()) ? DateUtil.getyyyy_mm_dd() : vo.getEdate());
        req.setCount(vo == null || vo.getCount() <= 0 ? DEFAULT_COUNT : vo.getCount());
        final String cmd = HttpCmd.getHistoryAlert.getValue();
        final Response.Listener<SaxXmlRequest.SaxResponse> listener = new Response.Listener<SaxXmlRequest.SaxResponse>() {
            @Override
            public void onResponse(SaxXmlRequest.SaxResponse response) {
                // A reply without a list gets an empty one, so the callback never sees a null
                // list.
                if (response.getList() == null) {
                    response.setList(new ArrayList());
                }
                if (callBack != null) {
                    callBack.onCallBack(response);
                }
            }
        };
        // The fields come from Req.getFieldMap, so only non-null fields are sent, already
        // XML-escaped.
        HistoryRequest request = new HistoryRequest(cmd, req.getFieldMap(), listener);
        RequestQueue queue = requestQueue != null ? requestQueue : RockApplication.getInstance().getRequestQueue();
        // The same search gives the same cache key, so this finds the reply to an earlier
        // identical search, expired or not.
        Cache.Entry entry = queue.getCache().get(request.getCacheKey());
        if (userOverDueCache && entry != null) {
            // The cached bytes are parsed on this thread; the listener then runs later on the main
            // thread, as a network reply would.
            final SaxXmlRequest.SaxResponse cached = request.parseCached(entry);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onResponse(cached);
                }
            });
            // Nothing is queued, so no network request is made.
            return;
        }
        if (reFreshNeed && entry != null) {
            // Passing true fully expires the entry, so Volley fetches a new reply instead of
            // serving the cached one.
            queue.getCache().invalidate(request.getCacheKey(), true);
        }
        queue.add(request);
    }

    /**
     * Runs on a worker thread. Keeps the file in FileUtil.getFilePath(ctx)/video under the url's
     * name: what 200 = downloaded, 201 = already there, 400 = failed; obj = the local path.
     */
    public void downVideoFile(String url, Handler handler) {
        // The file name is the url's last path segment without its query, so a url ending in
        // clip.mp4?t=1 gives clip.mp4.
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (name.indexOf('?') >= 0) {
            name = name.substring(0, name.indexOf('?'));
        }
        String dir = FileUtil.getFilePath(RockApplication.getContext()) + "/video";
        String path = dir + "/" + name;
        Message msg = handler.obtainMessage();
        // A non-empty file already there counts as done with no download; File.length is 0 for a
        // missing file, and an empty name falls through to 400.
        if (name.length() > 0 && new File(path).length() > 0) {
            msg.what = 201;
            msg.obj = path;
        } else if (name.length() > 0 && FileUtil.downloadFile(url, dir, name) == HttpURLConnection.HTTP_OK) {
            msg.what = 200;
            msg.obj = path;
        } else {
            // On failure obj stays null.
            msg.what = 400;
        }
        // Exactly one message is sent on every path.
        handler.sendMessage(msg);
    }

    private static class HistoryRequest extends SaxXmlRequest {

        HistoryRequest(String cmd, Map<String, Object> fields, Response.Listener<SaxResponse> listener) {
            // No error listener is given; deliverError below routes errors to the same listener
            // instead.
            super(cmd, fields, HistoryAlertResp.class, listener, null);
        }

        /** The cached reply, parsed as if it had just arrived. */
        SaxResponse parseCached(Cache.Entry entry) {
            // Missing headers are replaced by an empty map, so the parsing always gets a header
            // map.
            Map<String, String> headers = entry.responseHeaders != null
                    ? entry.responseHeaders : new HashMap<String, String>();
            // The same parsing a network reply goes through, so cached and fresh replies give the
            // same SaxResponse.
            return parseNetworkResponse(new NetworkResponse(entry.data, headers)).result;
        }

        /** A failed request still reaches the caller, with an empty list. */
        @Override
        public void deliverError(VolleyError error) {
            super.deliverError(error);
            // An empty response follows the error, and the listener then gives the caller an empty
            // list rather than nothing.
            deliverResponse(new SaxResponse());
        }
    }
}
