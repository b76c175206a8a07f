/*
 * Drives the app's two request paths against the local platform that the test base runs, and
 * checks where each kind of failure lands. One path builds a ReqService and waits on a listener.
 * The other queues a Task on HttpServices and waits on a MessageHandler. The tests log in through
 * the first path and reuse the token on the second. They check that a platform status other than
 * 200 goes to the xml branch and that a stopped platform goes to the http branch. One test sends
 * callBackInfo and reads the change back through devicelist, and the last exercises LitePal's
 * conditional find and delete.
 */
package com.zentalix.zb.supereye.v2;

import android.content.Context;
import android.os.Message;

import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.definedwidget.LoadingProgressBar;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.ReqService;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.DevicelistReq;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.http.vo.GrouplistResp;
import com.zentalix.zb.http.vo.LoginReq;
import com.zentalix.zb.http.vo.LoginResp;
import com.zentalix.zb.http.vo.Req;
import com.zentalix.zb.http.vo.Resp;
import com.zentalix.zb.http.vo.UpdatedeviceReq;
import com.zentalix.zb.http.vo.UserInfoReq;
import com.zentalix.zb.http.vo.UserInfoResp;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Both request paths to the platform stand-in, their failure branches, the callBackInfo naming and the LitePal replacement. */
public class RequestLayerTest extends AppTestBase {

    /** What a ReqService listener was told. */
    static class Outcome extends ReqService.CallBackListener {
        /**
         * The three fields are volatile because waitFor polls them while the request's callback
         * writes them, and the two may run on different threads.
         */
        volatile List datas;
        /**
         * Zero means no xml callback yet. The wait in send treats any non-zero status as an
         * outcome, so a platform status of 0 would not end it.
         */
        volatile int xmlStatus;
        volatile boolean httpFailed;

        @Override
        public void onSuccessCallBack(List d) { datas = d; }

        @Override
        public void notHttp200Callback(Context c, LoadingProgressBar l) { super.notHttp200Callback(c, l); httpFailed = true; }

        @Override
        public void notXml200Callback(List d, Context c, LoadingProgressBar l, int status) { super.notXml200Callback(d, c, l, status); xmlStatus = status; }
    }

    /** A MessageHandler that notes that the Task's result arrived. */
    static class Handled extends MessageHandler {
        /**
         * Only set after the superclass has handled the message. When it is seen, the status and
         * data getters on this handler are already filled.
         */
        volatile boolean done;

        @Override
        public void handleMessage(Message msg) { super.handleMessage(msg); done = true; }
    }

    /**
     * The listener is attached only after the ReqService has been built with a null progress bar.
     * The wait ends on whichever of the three outcomes is reported first.
     */
    private Outcome send(Req vo, String cmd) throws Exception {
        final Outcome o = new Outcome();
        new ReqService(vo, cmd, RuntimeEnvironment.getApplication(), null).setOnCallBackListener(o);
        waitFor(cmd, () -> o.datas != null || o.xmlStatus != 0 || o.httpFailed);
        return o;
    }

    /**
     * The Task is given the shared HttpClient and this handler, then put on HttpServices' queue.
     * Whatever takes it from there reports back through the handler.
     */
    private Handled task(Req vo, String cmd) throws Exception {
        final Handled h = new Handled();
        Task task = new Task();
        task.setCmd(cmd);
        task.setReqVo(vo);
        task.setHttpClient(HttpClient.getInstance());
        task.setHandler(h);
        HttpServices.getInstance().tasksQueues.put(task);
        waitFor(cmd + " task", () -> h.done);
        return h;
    }

    private Outcome loginReq(String user, String password) throws Exception {
        LoginReq vo = new LoginReq();
        vo.setUsername(user);
        vo.setPassword(password);
        return send(vo, HttpCmd.login.getValue());
    }

    @Test
    public void loginThroughReqServiceGivesTheSeededAccountsTokenForTheTaskPath() throws Exception {
        // Logs in with the seeded account's correct password, so data arrives and is not null.
        Outcome login = loginReq("13800000001", "123456");
        String token = ((LoginResp) login.datas.get(0)).getToken();
        assertTrue(token != null && token.length() > 0);

        UserInfoReq vo = new UserInfoReq();
        vo.setToken(token);
        // The token from the ReqService path must be accepted on the Task path, which shows both
        // paths reach the same session store.
        Handled h = task(vo, HttpCmd.userinfo.getValue());
        assertEquals(200, h.getHttpRespStatus());
        assertEquals(200, h.getXmlRespStatus());
        UserInfoResp info = (UserInfoResp) h.getDatas().get(0);
        assertEquals("1", info.getIstopaccount()); // the seed's top account
        assertEquals("58.50", info.getCash_balance());
    }

    @Test
    public void platformStatusGoesToTheXmlBranch() throws Exception {
        // With a wrong password the platform still answers over HTTP but with status 500. This
        // lands in notXml200Callback, and datas stays null.
        Outcome wrong = loginReq("13800000001", "wrong");
        assertEquals(500, wrong.xmlStatus);
        assertNull(wrong.datas);
        assertTrue(toast(), toast().contains("用户名或密码错误"));

        UserInfoReq vo = new UserInfoReq();
        vo.setToken("no-such-token");
        // With an unknown token the HTTP status is 200 but the xml status is 401, and the
        // handler's data list is empty rather than null.
        Handled h = task(vo, HttpCmd.userinfo.getValue());
        assertEquals(200, h.getHttpRespStatus());
        assertEquals(401, h.getXmlRespStatus());
        assertTrue(h.getDatas().isEmpty());
    }

    @Test
    public void stoppedPlatformGoesToTheHttpBranch() throws Exception {
        // With the platform down, ReqService reports only httpFailed, and xmlStatus keeps its
        // initial 0.
        platform.stop();
        Outcome o = loginReq("13800000001", "123456");
        assertTrue(o.httpFailed);
        assertNull(o.datas);
        assertEquals(0, o.xmlStatus);

        // The request carries no token, but it never reaches a server. Any HTTP status other than
        // 200 is accepted here.
        Handled h = task(new UserInfoReq(), HttpCmd.userinfo.getValue());
        assertNotEquals(200, h.getHttpRespStatus());
        assertTrue(h.getDatas().isEmpty());
    }

    @Test
    public void callBackInfoIsSentUnderTheVosName() throws Exception {
        String token = ((LoginResp) loginReq("13800000001", "123456").datas.get(0)).getToken();
        // The UpdatedeviceReq below is given no token of its own, so the login's token is put into
        // the application's shared data first.
        RockApplication.getInstance().getAppDatas().setToken(token);
        UpdatedeviceReq vo = new UpdatedeviceReq();
        vo.setCh(1);
        vo.setDeviceid("DEV0001");
        vo.setDevicename("阳台摄像头");
        vo.setOrderno("1");
        Outcome o = send(vo, HttpCmd.callBackInfo.getValue());
        assertEquals("修改成功", ((Resp) o.datas.get(0)).getInfo());

        // the platform applied it as "updatedevice": the device list shows the new name
        for (Object d : send(new DevicelistReq(), HttpCmd.devicelist.getValue()).datas) {
            if ("DEV0001".equals(((DevicelistResp) d).getDeviceid())) assertEquals("阳台摄像头", ((DevicelistResp) d).getName());
        }
    }

    @Test
    public void dataSupportFindsAndDeletesByCondition() {
        // Three rows are saved, two for one account and one for another. The conditional find
        // returns 2, the conditional delete leaves 1, and the unconditional delete leaves 0.
        GrouplistResp a = new GrouplistResp(), b = new GrouplistResp(), c = new GrouplistResp();
        a.setAccount("13800000001");
        b.setAccount("13800000001");
        c.setAccount("13800000002");
        DataSupport.saveAll(Arrays.asList(a, b, c));
        assertEquals(2, DataSupport.where("account = ?", "13800000001").find(GrouplistResp.class).size());

        DataSupport.deleteAll(GrouplistResp.class, "account = ?", "13800000001");
        List<GrouplistResp> left = DataSupport.findAll(GrouplistResp.class);
        assertEquals(1, left.size());
        assertEquals("13800000002", left.get(0).getAccount());
        assertTrue(DataSupport.where("account = ?", "13800000001").find(GrouplistResp.class).isEmpty());

        DataSupport.deleteAll(GrouplistResp.class);
        assertTrue(DataSupport.findAll(GrouplistResp.class).isEmpty());
    }
}
