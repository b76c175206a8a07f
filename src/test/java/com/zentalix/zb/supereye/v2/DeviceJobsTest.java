/*
 * Robolectric tests for the device jobs a user reaches from the tabs after login: the grouped
 * device list with its search, arrears and online marks, the device details editor, live view with
 * PTZ, sound, snapshot, share and local pictures, adding a device by QR scan, and choosing a media
 * server. deviceList() logs in and keeps the tab host in the tabs field, which tab() and the
 * revisit steps use. The row helpers build list rows straight from the adapter, so rows that are
 * off screen count too. Some tests reseed the platform's data with regex replacements before
 * logging in, and ask() posts raw requests to the platform to check what it stored.
 */
package com.zentalix.zb.supereye.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.livepoly.player.LivepolyPlayer;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.zentalix.rock.rtsp.cmd.udp.Session;
import com.zentalix.zb.defaulted.vo.AppDatas;
import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.supereye.v2.subview.DeviceInfo;
import com.zentalix.zb.supereye.v2.subview.EditorPage;
import com.zentalix.zb.supereye.v2.subview.LocalPictureActivity;
import com.zentalix.zb.supereye.v2.subview.MediaSettingActivity;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import standin.DeviceStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The device jobs: device list, device details, live view with PTZ, adding a device, media servers. */
public class DeviceJobsTest extends AppTestBase {
    /**
     * Set by every deviceList() call, so a second login replaces it.
     */
    private ButtomTabs tabs;

    private Grouplist deviceList(String account) throws Exception {
        tabs = login(account, "123456");
        Grouplist list = (Grouplist) tabs.getLocalActivityManager().getActivity("one");
        // the login's needFresh makes the list reload once it has loaded
        waitFor("device list", () -> lv(list, R.id.group_list).getAdapter() != null && reloaded());
        return list;
    }

    private static ListView lv(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    private static View row(ListView lv, int i) {
        // Built by the adapter with no recycled view, so any position works, including rows that
        // are not laid out.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        // Rows are trimmed and joined with |, giving strings such as 家里(共1个分组,1个设备)|公司(共1个设备)| for
        // the asserts.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) sb.append(texts(row(lv, i)).trim()).append('|');
        return sb.toString();
    }

    private static int find(ListView lv, String text) {
        // The first row containing the text wins; for example, 客厅 matches the subgroup row before
        // the 客厅摄像头 row.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) if (texts(row(lv, i)).contains(text)) return i;
        throw new AssertionError(text + " not in " + rows(lv));
    }

    private static View click(ListView lv, String text) {
        int i = find(lv, text);
        View v = row(lv, i);
        // Runs the list's item listener with the freshly built row, as a tap would.
        lv.performItemClick(v, i, i);
        return v;
    }

    private static boolean online(View row) {
        TextView title = (TextView) row.findViewById(R.id.ItemTitle);
        // A row counts as online only when its title uses the black colour; any other colour
        // counts as offline.
        return title.getCurrentTextColor() == title.getResources().getColor(R.color.black);
    }

    private static String startedName(Activity a) {
        // peek leaves the intent in place, so a later getNextStartedActivity still returns it.
        android.content.Intent i = shadowOf(a).peekNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName();
    }

    /** Pulls the list down, as the swipe gesture does, and waits for the reload. */
    private static void pull(Grouplist list) throws Exception {
        ListAdapter old = lv(list, R.id.group_list).getAdapter();
        SwipeRefreshLayout sw = (SwipeRefreshLayout) list.findViewById(R.id.swLv);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(sw, "mListener")).onRefresh();
        // A reload sets a new adapter, so a changed adapter reference marks the reload as done.
        waitFor("reload", () -> lv(list, R.id.group_list).getAdapter() != old);
    }

    /** The tab host goes to the background and comes back (another screen was on top). */
    private static void revisit(Activity a) {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // The lifecycle calls follow the order Android uses when another screen covers this one
        // and then uncovers it.
        in.callActivityOnPause(a);
        in.callActivityOnStop(a);
        in.callActivityOnRestart(a);
        in.callActivityOnStart(a);
        in.callActivityOnResume(a);
    }

    private Activity tab(int tabId, String id, int listId) throws Exception {
        // Clicking the tab first lets the tab host start the activity that is then looked up by
        // its id.
        tabs.findViewById(tabId).performClick();
        Activity a = tabs.getLocalActivityManager().getActivity(id);
        waitFor(id, () -> lv(a, listId).getAdapter() != null);
        return a;
    }

    private static String ask(String func) throws Exception {
        // Posts directly to the platform with the app's current token, outside the app's request
        // layer, to see what the platform has stored.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/mobile").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("<request func=\"" + func + "\" token=\"" + RockApplication.getInstance().getAppDatas().getToken()
                + "\"></request>").getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private NewEnadlePtzAndPlayDevice watch(Grouplist list, String group, String sub, String name) throws Exception {
        ListView lv = lv(list, R.id.group_list);
        click(lv, group);
        if (sub != null) click(lv, sub);
        click(lv, name);
        NewEnadlePtzAndPlayDevice live = next(list, NewEnadlePtzAndPlayDevice.class);
        // A non-null RTSP socket marks that playback has its connection.
        waitFor("PLAY", () -> live.getRtspSocket(null) != null);
        return live;
    }

    @Test
    public void deviceListLoadsGroupsAndOpensLiveView() throws Exception {
        Grouplist list = deviceList("13800000001");
        ListView lv = lv(list, R.id.group_list);
        // Collapsed, each group shows its counts; the three cached DevicelistResp rows for the
        // account show the list was also saved locally through LitePal.
        assertEquals("家里(共1个分组,1个设备)|公司(共1个设备)|", rows(lv));
        assertEquals(3, DataSupport.where("account = ?", "13800000001").find(DevicelistResp.class).size());
        click(lv, "家里");
        click(lv, "客厅");
        click(lv, "公司");
        assertEquals("家里(共1个分组,1个设备)|客厅(共1个设备)|客厅摄像头|车库摄像头(设备已欠费)|公司(共1个设备)|办公室摄像头|", rows(lv));
        assertTrue(online(row(lv, 2)));
        // In the expanded list above, row 2 is the online 客厅摄像头 and row 5 is the offline 办公室摄像头.
        assertFalse(online(row(lv, 5)));
        click(lv, "车库摄像头");
        assertEquals("设备已欠费，请续费后再进行观看！", toast());
        // A device in arrears shows a toast and starts no screen.
        assertNull(startedName(list));
        click(lv, "客厅摄像头");
        assertEquals(NewEnadlePtzAndPlayDevice.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        click(lv, "家里");
        // Tapping 家里 again collapses it and its subgroup while 公司 stays open.
        assertEquals("家里(共1个分组,1个设备)|公司(共1个设备)|办公室摄像头|", rows(lv));
    }

    @Test
    public void searchHitsKeepOnlineStateAndArrears() throws Exception {
        Grouplist list = deviceList("13800000001");
        ListView lv = lv(list, R.id.group_list);
        ((EditText) list.findViewById(R.id.device_search_text)).setText("DEV000");
        list.findViewById(R.id.search_device).performClick();
        // The search matches on device ids, lists cameras only, and keeps each row's online mark
        // and arrears suffix.
        assertEquals("客厅摄像头|办公室摄像头|车库摄像头(设备已欠费)|", rows(lv));
        assertTrue(online(row(lv, 0)));
        assertFalse(online(row(lv, 1)));
        click(lv, "车库摄像头");
        assertEquals("设备已欠费，请续费后再进行观看！", toast());
        assertNull(startedName(list));
    }

    @Test
    public void deviceWhoseGroupIsMissingShowsAtTopLevel() throws Exception {
        // The regex removes group 02's entry from the seeded data, so its device has no group and
        // shows at the top level.
        reseed("<GrouplistResp><groupid>02</groupid>.*?</GrouplistResp>", "");
        Grouplist list = deviceList("13800000001");
        assertEquals("家里(共1个分组,1个设备)|办公室摄像头|", rows(lv(list, R.id.group_list)));
    }

    @Test
    public void accountWithoutDevicesIsOfferedTheScanner() throws Exception {
        // Both regexes remove every group and every device, leaving the account with none.
        reseed("<GrouplistResp>.*?</GrouplistResp>", "", "<DevicelistResp>.*?</DevicelistResp>", "");
        Grouplist list = deviceList("13800000001");
        assertEquals(View.VISIBLE, list.findViewById(R.id.tips).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("暂无设备", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog button posted before the started intent
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MipcaActivityCapture.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    private String edit(DeviceInfo info, int rowId, String value) {
        info.findViewById(rowId).performClick();
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        EditorPage editor = Robolectric.buildActivity(EditorPage.class, started.intent).setup().get();
        EditText input = (EditText) editor.findViewById(R.id.input_text);
        // The hint is returned so the caller can check that the editor opened with the current
        // value.
        String hint = String.valueOf(input.getHint());
        input.setText(value);
        editor.findViewById(R.id.btn_right).performClick();
        // The editor's result is handed back to DeviceInfo by hand, as the framework would after
        // the editor finishes.
        shadowOf(info).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return hint;
    }

    @Test
    public void renameAndReorderDeviceReachesPlatformAndList() throws Exception {
        Grouplist list = deviceList("13800000001");
        ListView lv = lv(list, R.id.group_list);
        click(lv, "家里");
        click(lv, "客厅");
        row(lv, find(lv, "客厅摄像头")).findViewById(R.id.info_set).performClick();
        DeviceInfo info = next(list, DeviceInfo.class);
        assertEquals("客厅摄像头", edit(info, R.id.device_name_rel, "阳台摄像头"));
        // Counting toasts keeps the second edit's toast from being taken as this one.
        waitFor("rename", () -> ShadowToast.shownToastCount() == 1 && "修改成功".equals(toast()));
        assertEquals("1", edit(info, R.id.device_order_rel, "5"));
        waitFor("reorder", () -> ShadowToast.shownToastCount() == 2);
        info.finish();
        // DeviceInfo is finished and the tab host is revisited, which brings the list back to the
        // front.
        revisit(tabs);
        ((EditText) list.findViewById(R.id.device_search_text)).setText("摄像头");
        // Before the reload only the renamed row has changed, and the old order still holds.
        assertEquals("车库摄像头(设备已欠费)|办公室摄像头|阳台摄像头|", rows(lv));
        // DeviceInfo's needFresh: back in front, the list reloads in the platform's order
        waitFor("reload", () -> reloaded());
        ((EditText) list.findViewById(R.id.device_search_text)).setText("摄像头");
        // After the reload the platform's order applies, and with the new order number the renamed
        // camera is last.
        assertEquals("办公室摄像头|车库摄像头(设备已欠费)|阳台摄像头|", rows(lv));
        pull(list);
        lv = lv(list, R.id.group_list);
        ((EditText) list.findViewById(R.id.device_search_text)).setText("DEV0001");
        assertEquals("阳台摄像头|", rows(lv));
        // The raw devicelist reply confirms that the platform stored both the new name and order
        // number 5.
        assertTrue(ask("devicelist").contains("<name>阳台摄像头</name><groupid>0101</groupid><status>1</status><isonline>1</isonline><orderno>5</orderno>"));
    }

    @Test
    public void liveViewPlaysControlsPtzAndSavesSnapshot() throws Exception {
        // Storage is marked as mounted so the snapshot can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NewEnadlePtzAndPlayDevice live = watch(deviceList("13800000001"), "家里", "客厅", "客厅摄像头");
        assertEquals(18554, live.getRtspSocket(null).getPort());
        assertTrue(((LivepolyPlayer) live.findViewById(R.id.rock_view)).getText().startsWith("正在播放 客厅摄像头"));
        // Watching a camera shows up in the platform's getSafeEvent reply, read here through
        // ask().
        waitFor("safe event", () -> ask("getSafeEvent").contains("观看视频 客厅摄像头"));
        live.findViewById(R.id.rock_view).performClick();
        // The PTZ panel is the activity's private popupWindow field, and a tap on the video opens
        // it.
        PopupWindow ptz = ReflectionHelpers.getField(live, "popupWindow");
        assertTrue(ptz.isShowing());
        for (int id : new int[] {R.id.cloud_deck_up, R.id.cloud_deck_down, R.id.cloud_deck_left, R.id.cloud_deck_right,
                R.id.cloud_deck_big, R.id.cloud_deck_small}) ptz.getContentView().findViewById(id).performClick();
        // Six buttons give fourteen commands, each followed by stop; the expected list has the
        // zspr pair twice.
        waitFor("PTZ", () -> device.ptzCommands().size() >= 14);
        assertEquals(Arrays.asList("uppr", "stop", "dnpr", "stop", "ltpr", "stop", "rtpr", "stop", "zapr", "stop", "zspr", "stop",
                "zspr", "stop"), device.ptzCommands());
        // The voice state is read first so the test holds whichever way it starts.
        boolean voice = Session.getInstance().isPlayVoice();
        live.findViewById(R.id.btn_voice).performClick();
        assertEquals(!voice, Session.getInstance().isPlayVoice());
        assertEquals(voice ? "关闭声音！" : "开启声音！", toast());
        live.findViewById(R.id.btn_photo).performClick();
        assertEquals("保存图片成功！", toast());
        live.findViewById(R.id.btn_share).performClick();
        // The share service from the factory records how often the share panel opened and what it
        // was given.
        UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        assertEquals(1, share.openShareCount);
        assertTrue(share.shareContent.startsWith("为您分享客厅摄像头【"));
        assertNotNull(share.shareMedia);
        assertEquals(Arrays.asList(SHARE_MEDIA.TENCENT, SHARE_MEDIA.SINA), Arrays.asList(share.getConfig().platforms));
        live.findViewById(R.id.btn_file).performClick();
        LocalPictureActivity pictures = next(live, LocalPictureActivity.class);
        // Each poll advances the main looper by half a second so the picture list's delayed load
        // can run.
        waitFor("pictures", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return lv(pictures, R.id.check_file_list).getAdapter() != null;
        });
        // The one picture is the snapshot saved above.
        assertEquals(1, lv(pictures, R.id.check_file_list).getAdapter().getCount());
        // Opening the local pictures finishes the live view.
        assertTrue(live.isFinishing());
    }

    @Test
    public void cameraWithoutTypeOrCredentialsPlaysAndItsPtzPanelHidesAfterAHandClose() throws Exception {
        // Blanks the DEV0001 username and password in the seeded data.
        reseed("(DEV0001.*?)<device_username>admin</device_username><device_password>admin</device_password>",
                "$1<device_username></device_username><device_password></device_password>");
        NewEnadlePtzAndPlayDevice live = watch(deviceList("13800000001"), "家里", "客厅", "客厅摄像头");
        View video = live.findViewById(R.id.rock_view);
        PopupWindow ptz = ReflectionHelpers.getField(live, "popupWindow");
        video.performClick();
        video.performClick(); // closed by hand before its countdown ends
        assertFalse(ptz.isShowing());
        ReflectionHelpers.setField(live, "timing", 11); // the countdown runs out
        // The sleep gives the countdown time to see the new value, and idling the looper then runs
        // what it posted.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        video.performClick();
        // Closing the panel by hand must not stop it from opening again.
        assertTrue(ptz.isShowing());
        ReflectionHelpers.setField(live, "timing", 11);
        // With the countdown set to end again, the open panel hides without a tap.
        waitFor("PTZ panel hidden", () -> !ptz.isShowing());
    }

    @Test
    public void ptzIsRefusedWithoutIsptzAfterAnotherAccount() throws Exception {
        // The first account logs in first, so the second login must replace its PTZ permission,
        // and the store camera's account has no isptz.
        deviceList("13800000001");
        NewEnadlePtzAndPlayDevice live = watch(deviceList("13800000002"), "门店", null, "门店摄像头");
        live.findViewById(R.id.btn_right).performClick();
        assertEquals("该账号不支持云台控制！", toast());
        assertFalse(((PopupWindow) ReflectionHelpers.getField(live, "popupWindow")).isShowing());
    }

    private static byte[] qrFrame(String text, int size) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 holds a full-size luma plane and a half-size chroma plane, so the size is
        // size*size*3/2, and chroma is filled with the neutral value 128.
        byte[] nv21 = new byte[size * size * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        // Dark modules become luma 0 and light ones 255, so the scanner sees black on white.
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) nv21[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
        return nv21;
    }

    @Test
    public void scannedDeviceIsRegisteredAndListed() throws Exception {
        Grouplist list = deviceList("13800000001");
        Activity config = tab(R.id.tab3, "three", R.id.config_list);
        click(lv(config, R.id.config_list), "添加设备");
        MipcaActivityCapture scanner = next(config, MipcaActivityCapture.class);
        // A 240 by 240 frame is decoded directly, with no camera involved.
        assertEquals("DEV0009", scanner.handleDecode(qrFrame("DEV0009", 240), 240, 240));
        // The scanner finishes once the platform has added the device.
        waitFor("addDevice", scanner::isFinishing);
        assertEquals("设备DEV0009添加成功", toast());
        tabs.findViewById(R.id.tab1).performClick();
        ListView lv = lv(list, R.id.group_list);
        // The new device has no group, so after the reload it shows at the top level.
        waitFor("reload", () -> rows(lv).equals("家里(共1个分组,1个设备)|公司(共1个设备)|DEV0009|"));
        click(lv, "家里");
        assertEquals("家里(共1个分组,1个设备)|客厅(共1个设备)|车库摄像头(设备已欠费)|公司(共1个设备)|DEV0009|", rows(lv));
    }

    @Test
    public void onlyTopAccountsAreOfferedToAddDevices() throws Exception {
        for (String[] user : new String[][] {{"13800000002", "123456"}, {"demo_a", "PASSWORD_PLACEHOLDER"}}) {
            tabs = login(user[0], user[1]);
            String shown = rows(lv(tab(R.id.tab3, "three", R.id.config_list), R.id.config_list));
            // Both a sub-account and a named account see the media server entry but not the
            // add-device entry.
            assertTrue(shown, shown.contains("流媒体服务器") && !shown.contains("添加设备"));
        }
    }

    @Test
    public void chosenMediaServerIsWhereTheLiveViewPlays() throws Exception {
        // The seeded port becomes 18555, where the DeviceStandIn started below listens.
        reseed("<port>18554</port>", "<port>18555</port>");
        DeviceStandIn media = new DeviceStandIn();
        media.start("127.0.0.1", 18555, -1, -1);
        try {
            deviceList("13800000001");
            Grouplist list = deviceList("13800000001");
            Activity config = tab(R.id.tab3, "three", R.id.config_list);
            click(lv(config, R.id.config_list), "流媒体服务器");
            MediaSettingActivity servers = next(config, MediaSettingActivity.class);
            ListView lv = lv(servers, R.id.list_media);
            // Only one media server is listed.
            assertEquals("本地媒体服务器|", rows(lv));
            AppDatas app = RockApplication.getInstance().getAppDatas();
            click(lv, "本地媒体服务器");
            // Choosing the server puts its address into the application data.
            assertEquals("127.0.0.1:18555", app.getMediaIP() + ":" + app.getMediaPort());
            servers.findViewById(R.id.lin_default).performClick();
            // The default entry resets the address to an empty IP and port 0.
            assertEquals(":0", app.getMediaIP() + ":" + app.getMediaPort());
            // Chosen again so that the live view below uses it.
            click(lv, "本地媒体服务器");
            servers.finish();
            tabs.findViewById(R.id.tab1).performClick();
            // The RTSP socket's port shows that playback went to the chosen server.
            assertEquals(18555, watch(list, "家里", "客厅", "客厅摄像头").getRtspSocket(null).getPort());
        } finally {
            // The extra server is stopped even when an assertion fails.
            media.stop();
        }
    }
}
