/*
 * Builds an addSafeEvent request that describes a video view of a named device, stamps it with
 * safety level "2", the current time and the session username, and hands it to ReqService.
 */
package com.zentalix.zb.supereye.service;

import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.vo.AppDatas;
import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.http.services.ReqService;
import com.zentalix.zb.http.vo.AddSafeEventReq;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.util.DateUtil;

import java.util.List;

/**
 * Records platform safe events for the signed-in account.
 */
public class SafeEventService {

    /** "Watched the video of a device" event; ReqService posts it to the session's platform URL. */
    public void addSafeEvent(GetbaseinfoResp baseinfo, String deviceName) {
        AppDatas appDatas = RockApplication.getInstance().getAppDatas();
        AddSafeEventReq vo = new AddSafeEventReq();
        // The device name follows a fixed label and one space. A null name becomes the text "null"
        // through string concatenation.
        vo.setOperaDesc("观看视频 " + deviceName);
        vo.setSafeLevel("2");
        vo.setOperaTime(DateUtil.getyyyy_MM_dd_HH_mm_ss());
        vo.setAccount(appDatas.getUsername());
        // No further call is made on the service and the success listener is empty, so no result
        // or error reaches the caller of addSafeEvent.
        ReqService service = new ReqService(vo, HttpCmd.addSafeEvent.getValue(), RockApplication.getContext(), null);
        service.setOnCallBackListener(new ReqService.CallBackListener() {
            @Override
            public void onSuccessCallBack(List datas) {
            }
        });
    }
}
