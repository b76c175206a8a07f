package com.zentalix.zb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.zentalix.zb.defaulted.callback.GetAppIdCallBack;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.defaulted.vo.AppIdDefaulValue;
import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.GetbaseinfoReq;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.http.vo.ReportactiveuserReq;

public class PhoneUtil {

    /** The subscriber id (IMSI); null without a SIM, "" when the app may not read it. */
    public static String getPhoneImsiWillNull(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The line-1 number, "" when unknown or not readable. */
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** Reports the active user to the platform (reportactiveuser); the reply is not read. */
    public static void submitPhoneInfo(Context context, SharedPreferences settings, String account, ReportactiveuserReq vo) {
        Task task = new Task();
        task.setCmd(HttpCmd.reportactiveuser.getValue());
        task.setReqVo(vo);
        task.setHttpClient(HttpClient.getInstance());
        HttpServices.getInstance().tasksQueues.put(task);
    }

    /**
     * Asks the platform at the default app URL for the base info of the app id typed in. On
     * success K_APP_ID is stored and the reply is called back with status 200; an id the platform
     * refuses gives status 0; no reply gives the defaults and the HTTP status (-1 when none).
     */
    public static void setApplicationId4(final Context context, final SharedPreferences settings,
                                         final AppIdDefaulValue value, final GetAppIdCallBack callBack) {
        final String appId = value.getInput_app_id();
        GetbaseinfoReq vo = new GetbaseinfoReq();
        vo.setAppid(appId);
        vo.setToken("");
        vo.setAccessUrl(context.getString(value.getDefault_app_url()));
        Task task = new Task();
        task.setCmd(HttpCmd.getbaseinfo.getValue());
        task.setReqVo(vo);
        task.setHttpClient(HttpClient.getInstance());
        task.setHandler(new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (getHttpRespStatus() != 200) {
                    callBack.callback(defaults(context, value), getHttpRespStatus() == 0 ? -1 : getHttpRespStatus());
                } else if (getXmlRespStatus() != 200 || getDatas().isEmpty()
                        || !(getDatas().get(0) instanceof GetbaseinfoResp)) {
                    callBack.callback(defaults(context, value), 0);
                } else {
                    GetbaseinfoResp baseinfo = (GetbaseinfoResp) getDatas().get(0);
                    settings.edit().putString("K_APP_ID", appId).commit();
                    RockApplication.getInstance().getAppDatas().setBaseinfo(baseinfo);
                    callBack.callback(baseinfo, 200);
                }
            }
        });
        HttpServices.getInstance().tasksQueues.put(task);
    }

    private static GetbaseinfoResp defaults(Context context, AppIdDefaulValue value) {
        GetbaseinfoResp baseinfo = new GetbaseinfoResp();
        baseinfo.setMobileUrl(context.getString(value.getDefault_app_url()));
        baseinfo.setSubmitUrl(context.getString(value.getDefault_submit_url()));
        if (value.getDefault_app_name() != 0) {
            baseinfo.setApplicationName(context.getString(value.getDefault_app_name()));
        }
        return baseinfo;
    }
}
