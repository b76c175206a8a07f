/*
 * Fills an NDISP request from a device's list entry and starts sending it. The RTSP and device
 * addresses come from the device url through ControlUtil; the channel, type, connection kind and
 * credentials come from the entry itself. The socket is connected on the calling thread, and the
 * exchange then runs as an Rtsp4NdispTask handed to HttpServices, which reports through the
 * request's callback.
 */
package com.zentalix.zb.ndsip;

import com.zentalix.zb.device.control.ControlUtil;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.util.Base64Util;

import java.net.InetSocketAddress;
import java.net.Socket;

/** Fills an NDISP request from a device row and sends it on a new socket to the device. */
public class NdspUtil {
    /**
     * One shared instance; it holds no state, so concurrent calls do not affect each other.
     */
    private static final NdspUtil INSTANCE = new NdspUtil();

    public static NdspUtil getInstance() {
        return INSTANCE;
    }

    /** Returns 200 once the request is handed to a worker (the callback follows), 400 on failure. */
    public int sendNdsp(DevicelistResp resp, RtspReq4Ndisp req) {
        try {
            // Only the address parts of the returned object are used; the rest of req comes from
            // resp.
            RtspReq4Ndisp addr = ControlUtil.getRtspReq4Ndisp(resp.getUrl());
            req.setRtspIp(addr.getRtspIp());
            req.setRtspPort(addr.getRtspPort());
            req.setDeviceId(addr.getDeviceId());
            req.setDeviceIp(addr.getDeviceIp());
            req.setDevicePort(addr.getDevicePort());
            req.setDeviceCh(resp.getCh());
            req.setTutk_uid(resp.getTutk_uid());
            req.setDeviceCpuType(resp.getType());
            // Built from the device user name and password joined by a colon and passed to
            // Base64Util.getBASE64.
            req.setAuthocode(Base64Util.getBASE64(resp.getDevice_username() + ":" + resp.getDevice_password()));
            req.setConntype(resp.getConntype());
            req.setDeviceUsername(resp.getDevice_username());
            req.setDevicePwd(resp.getDevice_password());
            Socket socket = new Socket();
            // Connects with a 10 s timeout and blocks the caller until then; a failed connect
            // returns 400 and the callback is never called.
            socket.connect(new InetSocketAddress(req.getRtspIp(), req.getRtspPort()), 10000);
            // From here the task owns the socket and closes it after its single exchange.
            HttpServices.getInstance().sendPtzByRtsp(new Rtsp4NdispTask(req, socket));
            // 200 only means the task was handed over; the device's answer arrives later through
            // the callback.
            return 200;
        } catch (Exception e) {
            e.printStackTrace();
            return 400;
        }
    }
}
