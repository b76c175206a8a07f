package com.zentalix.zb.defaulted.callback;

import com.zentalix.zb.http.vo.GetbaseinfoResp;

/** Answer of PhoneUtil.setApplicationId4; status 0 means the app id is disabled. */
public interface GetAppIdCallBack {
    void callback(GetbaseinfoResp baseinfo, int status);
}
