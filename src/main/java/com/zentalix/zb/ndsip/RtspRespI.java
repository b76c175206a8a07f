package com.zentalix.zb.ndsip;

/** A device reply; toString() is the whole reply text, status line and headers, then the body. */
public interface RtspRespI {
    String toString();
}
