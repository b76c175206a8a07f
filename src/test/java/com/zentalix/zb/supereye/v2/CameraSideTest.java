/*
 * Tests that talk to the device and the platform underneath the screens. send() runs a ReqService
 * request and waits for its success callback. dev0001() logs in, stores the token in the
 * application data and picks the DEV0001 row from the device list. request() fills an
 * RtspReq4Ndisp with a command and a callback that records the reply as text. The tests write
 * settings with setparam and read them back with getparam, check that a closed device port gives
 * 400, and drive PTZ over the socket that a playing PlayerCtrl opened.
 */
package com.zentalix.zb.supereye.v2;

import com.livepoly.player.LivepolyPlayer;
import com.livepoly.player.PlayerCtrl;
import com.zentalix.rock.utils.CallBack;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.vo.AlertConfigModel;
import com.zentalix.zb.defaulted.vo.DataSource;
import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.device.control.ControlUtil;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.ReqService;
import com.zentalix.zb.http.vo.DevicelistReq;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.http.vo.LoginReq;
import com.zentalix.zb.http.vo.LoginResp;
import com.zentalix.zb.http.vo.Req;
import com.zentalix.zb.http.xmlhandler.ResponseXmlHandler;
import com.zentalix.zb.ndsip.NdspUtil;
import com.zentalix.zb.ndsip.Rtsp4NdispTask;
import com.zentalix.zb.ndsip.RtspReq4Ndisp;
import com.zentalix.zb.ndsip.RtspRespI;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The camera side: NDISP requests to the device stand-in, and PTZ over the player's RTSP socket. */
public class CameraSideTest extends AppTestBase {

    private List send(Req vo, String cmd) throws Exception {
        // The callback may run off the test thread, so an AtomicReference carries the list back to
        // the waiting code.
        final AtomicReference<List> got = new AtomicReference<>();
        // Only the success callback is handled; a failed request leaves got null and the wait does
        // not end.
        new ReqService(vo, cmd, RuntimeEnvironment.getApplication(), null).setOnCallBackListener(new ReqService.CallBackListener() {
            @Override
            public void onSuccessCallBack(List datas) { got.set(datas); }
        });
        waitFor(cmd, () -> got.get() != null);
        return got.get();
    }

    /** The seeded DEV0001 row as the platform lists it to the top account. */
    private DevicelistResp dev0001() throws Exception {
        LoginReq login = new LoginReq();
        login.setUsername("13800000001");
        login.setPassword("123456");
        String token = ((LoginResp) send(login, HttpCmd.login.getValue()).get(0)).getToken();
        // The token is stored before the devicelist call so that this request runs as the
        // logged-in account.
        RockApplication.getInstance().getAppDatas().setToken(token);
        for (Object o : send(new DevicelistReq(), HttpCmd.devicelist.getValue())) {
            if ("DEV0001".equals(((DevicelistResp) o).getDeviceid())) return (DevicelistResp) o;
        }
        // Reached only when no listed row has the DEV0001 id.
        throw new AssertionError("DEV0001 not listed");
    }

    private static RtspReq4Ndisp request(RtspReq4Ndisp req, String cmd, final AtomicReference<String> reply) {
        // Every request here uses command type 2, and a null reply is recorded as the text null so
        // the waits still end.
        req.setCommandType(2);
        req.setNdispCmd(cmd);
        req.setCallback((RtspRespI resp) -> reply.set(resp == null ? "null" : resp.toString()));
        return req;
    }

    @Test
    public void setparamThenGetparamShowsTheNewSettings() throws Exception {
        DevicelistResp dev = dev0001();
        // setparam as the motion-detection screen sends it: switch off, FTP snapshot on, the rest off
        AtomicReference<String> set = new AtomicReference<>();
        // Built from the device's URL, so the request targets that device's RTSP address and port.
        RtspReq4Ndisp req = request(ControlUtil.getRtspReq4Ndisp(dev.getUrl()), "setparam", set);
        AlertConfigModel model = new AlertConfigModel();
        // Only ftpsnap is set on the model, so getparam below shows ftpsnap on and both the switch
        // and sdrec off.
        model.setType(1);
        model.setFtpsnap("on");
        req.setAlertConfigModel(model);
        // Sent on a new socket opened to the request's own address and port, not on a player's
        // socket.
        HttpServices.getInstance().sendPtzByRtsp(new Rtsp4NdispTask(req, new Socket(req.getRtspIp(), req.getRtspPort())));
        waitFor("setparam reply", () -> set.get() != null);
        // Any reply text other than null shows that the device answered.
        assertNotEquals("null", set.get());

        AtomicReference<String> get = new AtomicReference<>();
        // sendNdsp returns 200 when it could send the request; the reply itself still arrives
        // through the callback.
        assertEquals(200, NdspUtil.getInstance().sendNdsp(dev, request(new RtspReq4Ndisp(), "getparam", get)));
        waitFor("getparam reply", () -> get.get() != null);
        // The reply text can carry a header before the JSON, so parsing starts at the first brace.
        JSONObject md = new JSONObject(get.get().substring(get.get().indexOf('{'))).getJSONObject("MD");
        assertEquals("off", md.getString("switch"));
        assertEquals("on", md.getJSONObject("action").getString("ftpsnap"));
        assertEquals("off", md.getJSONObject("action").getString("sdrec")); // on in the device's first state
    }

    @Test
    public void sendNdspAnswers400WhenTheDevicePortIsClosed() throws Exception {
        // a device row as the platform sends it, whose URL names a port where nothing listens
        ResponseXmlHandler reply = new ResponseXmlHandler();
        // Parsed as the platform's devicelist reply, so the escaped ampersand in the URL becomes a
        // plain & in the row.
        reply.parse("<response func=\"devicelist\" status=\"200\" message=\"\"><DevicelistResp><deviceid>DEV0009</deviceid>"
                + "<ch>1</ch><url>rtsp://127.0.0.1:18559/DEV0009/1?ip=127.0.0.1&amp;port=18559</url></DevicelistResp></response>");
        DevicelistResp dev = (DevicelistResp) reply.getDatas().get(0);
        AtomicReference<String> got = new AtomicReference<>();
        // There is no wait on got: the 400 comes straight back from sendNdsp when the connection
        // fails.
        assertEquals(400, NdspUtil.getInstance().sendNdsp(dev, request(new RtspReq4Ndisp(), "getalarm", got)));
    }

    @Test
    public void ptzCommandReachesTheDeviceOnThePlayersSocket() throws Exception {
        DevicelistResp dev = dev0001();
        DataSource ds = new DataSource();
        ds.setRtspUrl(dev.getUrl());
        ds.setCh(dev.getCh());
        ds.setDeviceName(dev.getName());
        ds.setUsername(dev.getDeviceid());
        ds.setPassword("IPCAM$CNC");
        // Starting play with this DataSource opens the RTSP socket that the PTZ commands then
        // reuse.
        final PlayerCtrl player = new PlayerCtrl(new LivepolyPlayer(RuntimeEnvironment.getApplication()), new CallBack());
        player.startPlay(ds, null);
        waitFor("RTSP socket", () -> player.getRtspSocket() != null);

        RtspReq4Ndisp req = ControlUtil.getRtspReq4Ndisp(ds);
        req.setNdispCmd("uppr");
        // enablePtz is a static flag, so the finally block sets it back to false and stops the
        // player for later tests.
        try {
            ControlUtil.enablePtz = false; // a device without PTZ: nothing is sent
            ControlUtil.ptzCtrl(req, player.getRtspSocket());
            ControlUtil.enablePtz = true;
            ControlUtil.ptzCtrl(req, player.getRtspSocket());
            // The wait is for at least two commands because one press sends the move and then
            // stop.
            waitFor("uppr and stop", () -> device.ptzCommands().size() >= 2);
        } finally {
            ControlUtil.enablePtz = false;
            player.stopVideo();
        }
        // Exactly uppr then stop: the call made while PTZ was disabled sent nothing.
        assertEquals(Arrays.asList("uppr", "stop"), device.ptzCommands());
    }
}
