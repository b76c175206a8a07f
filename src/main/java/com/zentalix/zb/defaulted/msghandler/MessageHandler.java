/*
 * Unpacks a reply message on the main thread into four fields that stay readable until the next
 * message overwrites them. A subclass reacts through the getters. The two handle methods show a
 * short toast built from the status and, for XML errors, from the server text of the last message.
 */
package com.zentalix.zb.defaulted.msghandler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.http.xmlhandler.ResponseXmlHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives a Task's result on the main thread: arg1 holds the HTTP status, obj the parsed reply
 * (a ResponseXmlHandler, or null when there was no readable reply). Subclasses call
 * super.handleMessage first and then read the getters.
 */
public class MessageHandler extends Handler {

    protected int httpRespStatus;
    private int xmlRespStatus;
    private List results = new ArrayList();
    private String respMessage;

    public MessageHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        httpRespStatus = msg.arg1;
        // Anything but a parsed reply clears the XML status to 0, the list to empty and the
        // message to null, so nothing from an earlier reply carries into this one.
        if (msg.obj instanceof ResponseXmlHandler) {
            ResponseXmlHandler reply = (ResponseXmlHandler) msg.obj;
            xmlRespStatus = reply.getXmlRespStatus();
            results = reply.getDatas();
            respMessage = reply.getMessage();
        } else {
            xmlRespStatus = 0;
            results = new ArrayList();
            respMessage = null;
        }
    }

    public int getHttpRespStatus() {
        return httpRespStatus;
    }

    public int getXmlRespStatus() {
        return xmlRespStatus;
    }

    public List getDatas() {
        return results;
    }

    public String getMessage() {
        return respMessage;
    }

    public void handleHttpNot200(int status) {
        Toast.makeText(RockApplication.getContext(), "网络请求失败(" + status + ")", Toast.LENGTH_SHORT).show();
    }

    public void handleXmlNot200(int status) {
        // Falls back to a fixed text when the last reply carried no message; for example, status 5
        // with no message shows the fallback followed by (5).
        String text = respMessage != null && respMessage.length() > 0 ? respMessage : "请求失败";
        Toast.makeText(RockApplication.getContext(), text + "(" + status + ")", Toast.LENGTH_SHORT).show();
    }
}
