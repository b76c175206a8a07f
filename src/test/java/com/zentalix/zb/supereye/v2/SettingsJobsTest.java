/*
 * Walks the settings tab's jobs and the camera Wi-Fi set-up from a real login, using the platform
 * and camera device that the test base runs. The tests log in through the launcher, switch tabs
 * through the ButtomTabs LocalActivityManager, and open pages by clicking list rows found by their
 * visible text. Each page started is then taken with next(). Where a page fills itself
 * asynchronously, a test waits on a field or toast that only appears once the response has been
 * applied. The Wi-Fi tests drive Robolectric's WifiManager and ConnectivityManager shadows to
 * control scan results, enabled state and the connected network. The activities that the config
 * page only starts are built by hand from the captured Intent.
 */
package com.zentalix.zb.supereye.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.supereye.v2.definedwidget.SlipButton;
import com.zentalix.zb.supereye.v2.subview.ChangeAppId;
import com.zentalix.zb.supereye.v2.subview.Charge;
import com.zentalix.zb.supereye.v2.subview.IpcamWifiListActivity;
import com.zentalix.zb.supereye.v2.subview.IpcamWifiSettingActivity;
import com.zentalix.zb.supereye.v2.subview.SafeEventSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The settings tab's jobs and the cameras' Wi-Fi set-up, each from the launcher. */
public class SettingsJobsTest extends AppTestBase {
    /**
     * Set by every login helper, so tests can switch tabs or check that the tab host finished
     * after a logout.
     */
    private ButtomTabs tabs;

    /** Logs in and waits for the device list, the first tab, to load. */
    private ButtomTabs loggedIn(String account, String password) throws Exception {
        // The wait needs all three conditions: an adapter, at least one row and the base class's
        // reloaded(). Rows from a cached list alone do not count as loaded.
        tabs = login(account, password);
        final ListView devices = (ListView) tabs.getLocalActivityManager().getActivity("one").findViewById(R.id.group_list);
        waitFor("devices", () -> devices.getAdapter() != null && devices.getAdapter().getCount() > 0 && reloaded());
        return tabs;
    }

    private Setting settingTab(String account, String password) throws Exception {
        // The setting tab is the activity registered as "four" and is only created once its tab
        // has been clicked.
        loggedIn(account, password).findViewById(R.id.tab4).performClick();
        return (Setting) tabs.getLocalActivityManager().getActivity("four");
    }

    /** Clicks the row that shows the text, once the list has one. */
    private static void clickRow(final ListView lv, final String text) throws Exception {
        // Waits first because rows may arrive asynchronously. The index is looked up again after
        // the wait, since the first lookup only happened inside the predicate.
        waitFor("row " + text, () -> row(lv, text) >= 0);
        int i = row(lv, text);
        // A fresh view for the row is built and passed with the position as both position and id.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    private static int row(ListView lv, String text) {
        // Builds a new view for each row and matches on all of its text joined by texts(). It
        // returns the first match, or -1 when there is no adapter or no row holds the text.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            if (texts(lv.getAdapter().getView(i, null, lv)).contains(text)) return i;
        }
        return -1;
    }

    private static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when no alert dialog has been shown yet, so equals and
        // startsWith checks on it fail and waitFor keeps polling.
        return d == null ? "" : String.valueOf(Shadows.shadowOf(d).getMessage());
    }

    private static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    @Test
    public void accountPageShowsBalancesKeepsAutoRenewAndOpensRecharge() throws Exception {
        Setting setting = settingTab("13800000001", "123456");
        clickRow((ListView) setting.findViewById(R.id.setting), "个人资料");
        final AccountUser page = next(setting, AccountUser.class);
        // The page fills asynchronously. The bonus field reaching the seeded 20.00 marks the user
        // info as applied before the other fields are read.
        waitFor("user info", () -> "20.00".equals(text(page, R.id.zengkuan_charge).getText().toString()));
        assertEquals("58.50", text(page, R.id.balance).getText().toString());
        assertEquals("13800000001", text(page, R.id.username_charge).getText().toString());
        SlipButton renew = (SlipButton) page.findViewById(R.id.renew);
        assertFalse(renew.isOn());
        // Auto-renew starts off for the seeded account, and one click saves it on through the
        // platform.
        renew.performClick();
        waitFor("saved", () -> "保存成功！".equals(toast()));

        clickRow((ListView) setting.findViewById(R.id.setting), "个人资料");
        final AccountUser again = next(setting, AccountUser.class);
        waitFor("user info again", () -> "20.00".equals(text(again, R.id.zengkuan_charge).getText().toString()));
        // Opening the page again reloads from the platform. Seeing the switch on proves the change
        // was stored there, not just shown.
        assertTrue(((SlipButton) again.findViewById(R.id.renew)).isOn());
        again.findViewById(R.id.btn_right).performClick();
        final Charge charge = next(again, Charge.class);
        // Waits until the yearly product appears as the second row, at index 1, of the recharge
        // list.
        waitFor("products", () -> row((ListView) charge.findViewById(R.id.list_charge), "包年套餐 100元") == 1);
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNewOneLogsIn() throws Exception {
        Setting setting = settingTab("13800000001", "123456");
        clickRow((ListView) setting.findViewById(R.id.setting), "修改密码");
        EditPwd page = next(setting, EditPwd.class);
        ((EditText) page.findViewById(R.id.edtt_old_pwd)).setText("000000");
        ((EditText) page.findViewById(R.id.edtt_new_pwd)).setText("654321");
        ((EditText) page.findViewById(R.id.edtt_new_pwd2)).setText("654321");
        page.findViewById(R.id.btn_right).performClick();
        // Asserted right after the click with no wait, so the wrong old password is reported
        // within the click itself.
        assertEquals("旧密码输入错误!", toast());
        ((EditText) page.findViewById(R.id.edtt_old_pwd)).setText("123456");
        page.findViewById(R.id.btn_right).performClick();
        waitFor("changed", () -> dialogText().startsWith("更新用户密码成功"));
        // Logging in with the new password shows the platform now holds it.
        login("13800000001", "654321");
    }

    @Test
    public void trialAccountsMayNotChangePasswordEventsOrRecharge() throws Exception {
        // A trial account gets an immediate refusal toast for each of the three jobs.
        Setting setting = settingTab("demo_a", "PASSWORD_PLACEHOLDER");
        ListView rows = (ListView) setting.findViewById(R.id.setting);
        clickRow(rows, "修改密码");
        assertEquals("体验用户无法修改密码！", toast());
        clickRow(rows, "事件设置");
        assertEquals("体验账号无法设置！", toast());
        clickRow(rows, "个人资料");
        AccountUser page = next(setting, AccountUser.class);
        page.findViewById(R.id.btn_right).performClick();
        assertEquals("体验账号无法充值！", toast());
        // Recharge is refused before any activity is started.
        assertEquals(null, Shadows.shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void rechargeFollowsTheSignedInAccountNotAnEarlierOne() throws Exception {
        Setting top = settingTab("13800000001", "123456");
        // Logs the top account out first, so the second login must replace any account data still
        // held from the first.
        top.findViewById(R.id.btn_right).performClick();
        next(top, GdUnicomLoginPage.class);
        Setting setting = settingTab("13800000002", "123456");
        clickRow((ListView) setting.findViewById(R.id.setting), "个人资料");
        final AccountUser page = next(setting, AccountUser.class);
        // The balance of 5.00 belongs to the second, non-top account and shows its info has
        // replaced the earlier one.
        waitFor("user info", () -> "5.00".equals(text(page, R.id.balance).getText().toString()));
        page.findViewById(R.id.btn_right).performClick();
        assertEquals("只有顶级账号才能充值！", toast());
        assertEquals(null, Shadows.shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void videoModeIsKeptShownAndTakenByTheLiveView() throws Exception {
        final Setting setting = settingTab("13800000001", "123456");
        clickRow((ListView) setting.findViewById(R.id.setting), "视频模式");
        // Choosing the row opens the mode dialog directly, so it is taken as the latest alert
        // dialog without waiting.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) dialog.findViewById(R.id.radioUdp)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("row shows UDP", () -> row((ListView) setting.findViewById(R.id.setting), "UDP模式") == 2);
        // The pref is read with a default of true, so false here can only come from a value the
        // dialog stored.
        assertFalse(setting.getSharedPreferences("SETTING_Infos", 0).getBoolean("RTP_OVER_TCP", true));

        tabs.findViewById(R.id.tab1).performClick();
        Grouplist list = (Grouplist) tabs.getLocalActivityManager().getActivity("one");
        ListView lv = (ListView) list.findViewById(R.id.group_list);
        // Drills down from group to room to camera. Each click waits for its row to appear in the
        // same ListView.
        clickRow(lv, "家里");
        clickRow(lv, "客厅");
        clickRow(lv, "客厅摄像头");
        next(list, NewEnadlePtzAndPlayDevice.class);
        waitFor("PLAY", () -> !device.playTransports().isEmpty());
        // The camera device records the transports of each PLAY request. The first must not ask
        // for TCP, so the UDP choice reached the live view.
        assertFalse(device.playTransports().get(0).contains("TCP"));
    }

    @Test
    public void eventSettingsLoadSaveAndComeBack() throws Exception {
        Setting setting = settingTab("13800000001", "123456");
        clickRow((ListView) setting.findViewById(R.id.setting), "事件设置");
        final SafeEventSettingActivity page = next(setting, SafeEventSettingActivity.class);
        // The login-notify radio being checked marks the seeded settings as loaded, with email and
        // push on and SMS off.
        waitFor("loaded", () -> ((RadioButton) page.findViewById(R.id.rbtn_login_notify)).isChecked());
        assertTrue(((CheckBox) page.findViewById(R.id.cb_email_notify)).isChecked());
        assertTrue(((CheckBox) page.findViewById(R.id.cb_push_notify)).isChecked());
        assertFalse(((CheckBox) page.findViewById(R.id.cb_sms_notify)).isChecked());
        ((RadioButton) page.findViewById(R.id.rbtn_video_notify)).setChecked(true);
        ((CheckBox) page.findViewById(R.id.cb_sms_notify)).setChecked(true);
        page.findViewById(R.id.btn_right).performClick();
        waitFor("saved", () -> "设置成功".equals(toast()));

        clickRow((ListView) setting.findViewById(R.id.setting), "事件设置");
        final SafeEventSettingActivity again = next(setting, SafeEventSettingActivity.class);
        // After a save and reopen, the video-notify choice and SMS box come back from the
        // platform.
        waitFor("reloaded", () -> ((RadioButton) again.findViewById(R.id.rbtn_video_notify)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_sms_notify)).isChecked());
    }

    @Test
    public void changeAppIdKeepsTheBaseInfoAndRefusesAnUnknownId() throws Exception {
        Setting setting = settingTab("13800000001", "123456");
        clickRow((ListView) setting.findViewById(R.id.setting), "标识切换");
        ChangeAppId page = next(setting, ChangeAppId.class);
        ((EditText) page.findViewById(R.id.et_input_appid)).setText("100001");
        page.findViewById(R.id.submit_ok).performClick();
        waitFor("set", () -> "设置成功".equals(dialogText()));
        assertEquals("100001", page.getSharedPreferences("SETTING_Infos", 0).getString("K_APP_ID", ""));
        // Switching to a known id keeps the app's base info, and the mobile URL stays where it
        // was.
        assertEquals("视频监控", RockApplication.getInstance().getAppDatas().getBaseinfo().getApplicationName());
        assertEquals("http://127.0.0.1:18080/mobile", RockApplication.getInstance().getAppDatas().getMobileUrl());

        clickRow((ListView) setting.findViewById(R.id.setting), "标识切换");
        final ChangeAppId other = next(setting, ChangeAppId.class);
        // The reopened page shows the previously saved id in its first-id field.
        assertEquals("100001", ((EditText) other.findViewById(R.id.cb_first_appid)).getText().toString());
        ((EditText) other.findViewById(R.id.et_input_appid)).setText("999999");
        other.findViewById(R.id.submit_ok).performClick();
        waitFor("refused", () -> "此应用程序现已停止使用.".equals(dialogText()));
        // An unknown id brings up the stopped-app dialog, and the page finishes itself.
        assertTrue(other.isFinishing());
    }

    @Test
    public void logOutReturnsToTheLoginPageAndClosesTheTabs() throws Exception {
        Setting setting = settingTab("13800000001", "123456");
        setting.findViewById(R.id.btn_right).performClick();
        next(setting, GdUnicomLoginPage.class);
        assertTrue(tabs.isFinishing());
    }

    private Intent openCameraWifi() throws Exception {
        // Logs in again, even after an earlier login in the same test. The config page is the
        // "three" activity behind tab3, and only the Intent it starts is returned, not a running
        // activity.
        loggedIn("13800000001", "123456").findViewById(R.id.tab3).performClick();
        ConfigPage config = (ConfigPage) tabs.getLocalActivityManager().getActivity("three");
        clickRow((ListView) config.findViewById(R.id.config_list), "摄像机WiFi配置");
        return Shadows.shadowOf(config).getNextStartedActivity();
    }

    @Test
    public void cameraListAsksForWifiThenGivesTheChecklistWhenNoCameraIsFound() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off the page tells the user to switch it on. Refreshing after switching it on
        // gives the checklist, because no camera is among the scan results.
        wifi.setWifiEnabled(false);
        IpcamWifiListActivity list = Robolectric.buildActivity(IpcamWifiListActivity.class, openCameraWifi()).setup().get();
        assertEquals("请首先打开wifi，点击配置wifi", text(list, R.id.tips).getText().toString());
        wifi.setWifiEnabled(true);
        list.findViewById(R.id.btn_right).performClick();
        assertTrue(text(list, R.id.tips).getText().toString().startsWith("请检查以下情况"));
        // and again after Wi-Fi went off and on once more
        wifi.setWifiEnabled(false);
        list.findViewById(R.id.btn_right).performClick();
        wifi.setWifiEnabled(true);
        list.findViewById(R.id.btn_right).performClick();
        assertTrue(text(list, R.id.tips).getText().toString().startsWith("请检查以下情况"));
    }

    @Test
    public void cameraListEmptiesWhenWifiGoesOffAndSaysWhenTheCameraIsNotJoined() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // One scan result whose SSID has the camera prefix. It is reused later to bring the camera
        // back.
        List<ScanResult> camera = Arrays.asList(ShadowScanResult.newInstance("IPCAM_3d4e01", "0a:1b:2c:3d:4e:01", "[WPA2-PSK]", -40, 2412));
        Shadows.shadowOf(wifi).setScanResults(camera);
        IpcamWifiListActivity list = Robolectric.buildActivity(IpcamWifiListActivity.class, openCameraWifi()).setup().get();
        ListView aps = (ListView) list.findViewById(R.id.ipcam_wifi_listview);
        assertEquals(1, aps.getCount());
        wifi.setWifiEnabled(false);
        // Refreshing with Wi-Fi off clears the list from one row to none.
        list.findViewById(R.id.btn_right).performClick();
        assertEquals(0, aps.getCount());
        wifi.setWifiEnabled(true);
        Shadows.shadowOf(wifi).setScanResults(new ArrayList<>());
        list.findViewById(R.id.btn_right).performClick();
        // With no camera in range, the tips line shows the checklist, and clicking it starts no
        // activity.
        list.findViewById(R.id.tips).performClick(); // the checklist now shown is no link to the settings
        assertNull(Shadows.shadowOf(list).getNextStartedActivity());
        Shadows.shadowOf(wifi).setScanResults(camera);
        list.findViewById(R.id.btn_right).performClick();
        // the phone never reports the camera's network as joined: the wait ends after the twenty polls
        clickRow(aps, "IPCAM_3d4e01");
        // The progress dialog is private to the activity and is read by reflection.
        ProgressDialog wait = ReflectionHelpers.getField(list, "progressDialog");
        assertTrue(wait.isShowing());
        // The sleep covers the span of those polls before waitFor checks that the dialog has gone.
        Thread.sleep(20000);
        waitFor("given up", () -> !wait.isShowing());
        assertEquals("连接设备wifi失败，请重试", toast());
    }

    @Test
    public void cameraWifiSetUpSendsTheNetworkRebootsAndRefreshesTheList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ShadowWifiManager shadowWifi = Shadows.shadowOf(wifi);
        wifi.setWifiEnabled(true);
        // Two cameras and a home network are in range. The home network is also added as a
        // configured network, so the test can see it disabled and enabled again.
        shadowWifi.setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("IPCAM_3d4e01", "0a:1b:2c:3d:4e:01", "[WPA2-PSK]", -40, 2412),
                ShadowScanResult.newInstance("IPCAM_3d4e04", "0a:1b:2c:3d:4e:04", "[WPA2-PSK]", -60, 2412),
                ShadowScanResult.newInstance("HomeNet", "10:20:30:40:50:60", "[WPA2-PSK]", -50, 2437)));
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"HomeNet\"";
        int homeId = wifi.addNetwork(home);
        // Marks Wi-Fi as connected on the connectivity shadow.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));

        // Logs in as the plain account first so its camera's name is cached. The login inside
        // openCameraWifi then switches to the top account.
        loggedIn("13800000002", "123456"); // a plain account's camera (…3d4e04) is cached on this phone too
        Intent intent = openCameraWifi();
        assertEquals(IpcamWifiListActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<IpcamWifiListActivity> listCtl = Robolectric.buildActivity(IpcamWifiListActivity.class, intent).setup();
        final IpcamWifiListActivity list = listCtl.get();
        ListView aps = (ListView) list.findViewById(R.id.ipcam_wifi_listview);
        // Only the two camera SSIDs are listed. The top account's camera carries its device name,
        // and the other row has an empty name line.
        assertEquals(2, aps.getAdapter().getCount());
        assertEquals("客厅摄像头\nIPCAM_3d4e01\n", texts(aps.getAdapter().getView(0, null, aps)));
        assertEquals("\nIPCAM_3d4e04\n", texts(aps.getAdapter().getView(1, null, aps)));

        clickRow(aps, "IPCAM_3d4e01");
        waitFor("joined", () -> Shadows.shadowOf(list).peekNextStartedActivity() != null);
        // Joining uses the last enabled network's configuration. Its SSID and key are both quoted,
        // and the home network is disabled while the phone is on the camera's network.
        WifiConfiguration joined = shadowWifi.getWifiConfiguration(shadowWifi.getLastEnabledNetwork().first);
        assertEquals("\"IPCAM_3d4e01\" \"88888888\"", joined.SSID + " " + joined.preSharedKey);
        assertFalse(shadowWifi.isNetworkEnabled(homeId));
        final IpcamWifiSettingActivity setting = next(list, IpcamWifiSettingActivity.class);
        // The list activity is paused and stopped as it would be behind the setting page, so it
        // can be restarted at the end.
        listCtl.pause().stop();
        ListView nets = (ListView) setting.findViewById(R.id.listView);
        // the camera does not answer: the user is told so, and it is neither rebooted nor left
        device.stop();
        clickRow(nets, "Guest");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("not set", () -> "wifi设置失败，请重试".equals(toast()));
        assertFalse(setting.findViewById(R.id.tips).isShown());
        assertFalse(shadowWifi.isNetworkEnabled(homeId));
        device.start();
        clickRow(nets, "Office-2G");
        AlertDialog pwd = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(pwd).getView()).setText("pa&ss 1");
        pwd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("rebooted", () -> device.apReboots() == 1 && setting.findViewById(R.id.tips).isShown());
        assertEquals("wifi设置成功，设备正在重新启动...", toast());
        assertEquals("Office-2G", device.apSsid());
        assertEquals("pa&ss 1", device.apPassword());
        // Success re-enables the home network and sets the app's need-fresh flag.
        assertTrue(shadowWifi.isNetworkEnabled(homeId));
        assertTrue(RockApplication.getInstance().getAppDatas().isNeedFresh());

        setting.finish();
        // Restarting the list after the setting page closes fetches the devices again, and the
        // same two camera rows remain.
        listCtl.restart().resume();
        waitFor("list fetched again", () -> reloaded());
        assertEquals(2, aps.getAdapter().getCount());
    }
}

