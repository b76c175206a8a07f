package com.zentalix.zb.ndsip;

/** A request that renders itself as the text sent on an RTSP socket. */
public interface RtspReqI {
    String getReqString();
}
