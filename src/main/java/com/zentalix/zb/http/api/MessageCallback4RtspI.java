package com.zentalix.zb.http.api;

import com.zentalix.zb.ndsip.RtspRespI;

/** Called once per NDISP request, from a worker thread; resp is null when the request failed. */
public interface MessageCallback4RtspI {
    void callback4Rtsp(RtspRespI resp);
}
