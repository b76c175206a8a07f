/*
 * Robolectric tests drive the alarm-box screens from login onward against the server held in the
 * base class's platform field. They check toasts, dialogs and values after a reload. boxList and
 * sensors are the shared routes into the box list and the first box's sensor rows. App requests
 * run one at a time on a request thread fed by HttpServices.tasksQueues: onRequestThread slips
 * code between those requests, hold pauses the thread so a test can act while requests wait, and
 * release frees it after each test. result hands a finished child screen's result back to its
 * caller.
 */
package com.zentalix.zb.supereye.v2;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.supereye.v2.esptouch.demo_activity.EsptouchDemoActivity;
import com.zentalix.zb.supereye.v2.subview.AddBlindActivity;
import com.zentalix.zb.supereye.v2.subview.AlarmBoxInfo;
import com.zentalix.zb.supereye.v2.subview.AlarmBoxReceiveActivity;
import com.zentalix.zb.supereye.v2.subview.AlarmSettingRelatedEquipment;
import com.zentalix.zb.supereye.v2.subview.AlarmTimeSettingActivity;
import com.zentalix.zb.supereye.v2.subview.BoxAlarmSettingTwo;
import com.zentalix.zb.supereye.v2.subview.EditorPage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.PlatformStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AlarmBoxJobsTest extends AppTestBase {
    /**
     * Box list screen opened by boxList; later steps start their child screens from it.
     */
    private AlarmBoxList list;
    /**
     * Latch of the current hold; counting it down lets the request thread go on.
     */
    private CountDownLatch hold;

    /** Config tab, then the "报警盒管理" row: the box list with its two boxes. */
    private ListView boxList() throws Exception {
        // Logs in and returns the tabbed home screen; tab3 is the config tab, hosted under the id
        // "three".
        ButtomTabs tabs = login("13800000001", "123456");
        tabs.findViewById(R.id.tab3).performClick();
        ConfigPage config = (ConfigPage) tabs.getLocalActivityManager().getActivity("three");
        ListView rows = (ListView) config.findViewById(R.id.config_list);
        // The rows may fill in later, so the test waits for at least one before scanning them.
        waitFor("config rows", () -> rows.getCount() > 0);
        for (int i = 0; i < rows.getCount(); i++) {
            // The row is matched by title, so row order does not matter.
            if ("报警盒管理".equals(config.configDatas.get(i).get("ItemTitle"))) rows.performItemClick(rows.getChildAt(i), i, i);
        }
        list = next(config, AlarmBoxList.class);
        ListView boxes = (ListView) list.findViewById(R.id.alarm_box_list);
        // Counting two rows confirms that the boxes themselves loaded, not just the screen.
        waitFor("boxes", () -> boxes.getChildCount() == 2);
        return boxes;
    }

    /** The first box's settings screen (BoxAlarmSettingTwo) from the list's alert icon, with its sensor rows. */
    private ListView sensors(ListView boxes) throws Exception {
        boxes.getChildAt(0).findViewById(R.id.alert_set).performClick();
        BoxAlarmSettingTwo box = next(list, BoxAlarmSettingTwo.class);
        ListView rows = (ListView) box.findViewById(R.id.warning_list);
        // Three sensor rows are expected; later tests use row 2 as the smoke sensor, whose id is
        // 301.
        waitFor("sensors", () -> rows.getChildCount() == 3);
        return rows;
    }

    private static void result(Activity caller, Activity callee) {
        // Robolectric does not deliver setResult to the caller on its own, so the callee's code
        // and intent are passed back by hand.
        Shadows.shadowOf(caller).receiveResult(callee.getIntent(), Shadows.shadowOf(callee).getResultCode(), Shadows.shadowOf(callee).getResultIntent());
    }

    /** Runs r on the app's request thread, after the requests queued so far. */
    private static void onRequestThread(Runnable r) {
        // Only a Task can enter the queue, so r is wrapped in one whose run calls it.
        HttpServices.getInstance().tasksQueues.put(new Task() {
            @Override
            public void run() {
                r.run();
            }
        });
    }

    /** Holds the request thread (at most 20 s) until hold is counted down. */
    private void hold() throws Exception {
        // held tells the test that the request thread has reached the blocking task; hold is saved
        // in the field so that the test and release can free it.
        CountDownLatch held = new CountDownLatch(1), hold = this.hold = new CountDownLatch(1);
        onRequestThread(() -> {
            held.countDown();
            try {
                // Interruption is ignored; the wait simply ends and the thread goes on.
                hold.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        });
        // Returns only once the thread is blocked, so every request made afterwards waits behind
        // it.
        held.await();
    }

    @After
    public void release() {
        // Frees a thread a test left held, so requests in later tests are not stuck behind it.
        if (hold != null) hold.countDown();
    }

    /**
     * Edits one field of the box info screen through EditorPage and returns the typed value to
     * that screen.
     */
    private void edit(AlarmBoxInfo info, int row, String value) throws Exception {
        info.findViewById(row).performClick();
        EditorPage editor = next(info, EditorPage.class);
        ((EditText) editor.findViewById(R.id.input_text)).setText(value);
        editor.findViewById(R.id.btn_right).performClick();
        result(info, editor);
    }

    @Test
    public void boxListRefreshesAndTheInfoScreenRenamesAndReordersABox() throws Exception {
        ListView boxes = boxList();
        // Both seeded box names appear, in list order.
        assertTrue(texts(boxes).contains("客厅报警盒\n仓库报警盒"));
        list.findViewById(R.id.btn_right).performClick();
        // The list's right button reloads it.
        waitFor("refresh", () -> "刷新成功".equals(toast()));

        boxes.getChildAt(0).findViewById(R.id.info_set).performClick();
        AlarmBoxInfo info = next(list, AlarmBoxInfo.class);
        TextView name = (TextView) info.findViewById(R.id.text_device_name), order = (TextView) info.findViewById(R.id.text_device_order);
        assertEquals("客厅报警盒", name.getText().toString());
        edit(info, R.id.device_name_rel, "大厅报警盒");
        waitFor("rename", () -> "大厅报警盒".equals(name.getText().toString()));
        edit(info, R.id.device_order_rel, "5");
        waitFor("reorder", () -> "5".equals(order.getText().toString()));
        assertEquals("修改成功", toast());
        // A non-numeric order is refused on the spot: the message appears and the shown order
        // stays 5.
        edit(info, R.id.device_order_rel, "五");
        assertEquals("排序号必须是数字", toast());
        assertEquals("5", order.getText().toString());

        // A new reload must show the new name, so the rename reached the platform and not just the
        // screen.
        list.findViewById(R.id.btn_right).performClick();
        waitFor("renamed row", () -> texts(boxes).contains("大厅报警盒"));
    }

    @Test
    public void wifiProvisioningSendsTheNetworkToTheBox() throws Exception {
        ListView boxes = boxList();
        boxes.getChildAt(0).findViewById(R.id.wifi).performClick();
        next(list, EsptouchDemoActivity.class).findViewById(R.id.btnConfirm).performClick();
        assertTrue(provisioned().startsWith("配置失败")); // no Wi-Fi, no network name: no box answers
        // Gives the shadow WifiManager a joined network; a network id other than -1 makes onResume
        // treat it as connected.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(wifi).setSSID("HomeNet");
        Shadows.shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:ff");
        Shadows.shadowOf(wifi).setNetworkId(1);
        Shadows.shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        boxes.getChildAt(0).findViewById(R.id.wifi).performClick();
        // A new screen is needed, because the Wi-Fi values are read in onResume.
        EsptouchDemoActivity esp = next(list, EsptouchDemoActivity.class);
        assertEquals("HomeNet", ((TextView) esp.findViewById(R.id.tvApSsid)).getText().toString());
        ((EditText) esp.findViewById(R.id.edtApPassword)).setText("secret88");
        esp.findViewById(R.id.btnConfirm).performClick();
        String shown = provisioned();
        // The success text lists the answering box by its BSSID, and the device received the same
        // SSID and password.
        assertTrue(shown, shown.startsWith("配置成功") && shown.contains("18fe34a1b2c3"));
        assertEquals("HomeNet", device.espSsid());
        assertEquals("secret88", device.espPassword());
    }

    /** The message of the dialog that follows the provisioning's progress dialog. */
    private static String provisioned() throws Exception {
        // The array lets the lambda keep the last message for the return.
        String[] shown = {""};
        // Both outcome messages start with 配置, while the progress dialog's text starts with 正在, so
        // the wait passes over it.
        waitFor("reply", () -> (shown[0] = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()).startsWith("配置"));
        return shown[0];
    }

    @Test
    public void boxSettingsGoOutAndComeBackOnReload() throws Exception {
        ListView boxes = boxList(), rows = sensors(boxes);
        // The row list's context is the settings activity itself.
        BoxAlarmSettingTwo box = (BoxAlarmSettingTwo) rows.getContext();
        CheckBox run = (CheckBox) box.findViewById(R.id.run_model);
        Spinner buzzer = (Spinner) box.findViewById(R.id.sp_time);
        // Seeded state: run mode on, buzzer time 3, smoke sensor off.
        assertTrue(run.isChecked());
        assertEquals("3", buzzer.getSelectedItem());
        assertEquals(View.VISIBLE, box.findViewById(R.id.text).getVisibility());
        CheckBox smoke = (CheckBox) rows.getChildAt(2).findViewById(R.id.order_switch);
        assertFalse(smoke.isChecked());
        run.performClick();
        waitFor("run mode", () -> "配置成功".equals(toast()));
        buzzer.setSelection(6);
        // Position 6 holds "7"; idling the main looper delivers the spinner's selection callback.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        smoke.performClick();
        waitFor("sensor", () -> "配置成功".equals(toast()));

        // Opening the settings again reloads them, and all three changes must come back.
        ListView again = sensors(boxes);
        BoxAlarmSettingTwo reloaded = (BoxAlarmSettingTwo) again.getContext();
        assertFalse(((CheckBox) reloaded.findViewById(R.id.run_model)).isChecked());
        assertEquals("7", ((Spinner) reloaded.findViewById(R.id.sp_time)).getSelectedItem());
        CheckBox smoke2 = (CheckBox) again.getChildAt(2).findViewById(R.id.order_switch);
        assertTrue(smoke2.isChecked());
        platform.stop(); // the change cannot reach the platform: the switch goes back
        smoke2.performClick();
        waitFor("refused", () -> "配置失败".equals(toast()));
        // After the refusal the switch must show the stored value again.
        assertTrue(smoke2.isChecked());
    }

    @Test
    public void boxSettingsTellOfAFailedFetchAndCloseTheDialog() throws Exception {
        ListView boxes = boxList();
        // Pauses requests so the platform can be stopped between two of the screen's requests.
        hold();
        boxes.getChildAt(0).findViewById(R.id.alert_set).performClick();
        next(list, BoxAlarmSettingTwo.class);
        onRequestThread(platform::stop); // after the box list, before the sensors' parameters
        // Lets the queued requests run: the first succeeds and the next finds the platform down.
        hold.countDown();
        waitFor("parameters failed", () -> "获取数据有误，请检查网络是否通畅！".equals(toast()));

        platform = PlatformStandIn.start(18080, "stubs/standin/platform-seed.xml"); // the session is gone: no boxes
        boxes.getChildAt(0).findViewById(R.id.alert_set).performClick();
        next(list, BoxAlarmSettingTwo.class);
        // Even with no boxes, the screen must close its progress dialog.
        waitDialogsClosed();
    }

    private static void waitDialogsClosed() throws Exception {
        // Also passes when no dialog was ever shown.
        waitFor("dialog closed", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sensorReceiveSettingsSaveAndANewBindingShowsAfterAddBlind() throws Exception {
        ListView rows = sensors(boxList());
        rows.getChildAt(0).findViewById(R.id.lv_setting).performClick();
        AlarmBoxReceiveActivity recv = next((Activity) rows.getContext(), AlarmBoxReceiveActivity.class);
        Spinner mobiles = (Spinner) recv.findViewById(R.id.mobile);
        // The mobile spinner gets its adapter only once the settings have loaded.
        waitFor("receive settings", () -> mobiles.getAdapter() != null);
        CheckBox wechat = (CheckBox) recv.findViewById(R.id.slip_wechat);
        assertTrue(((CheckBox) recv.findViewById(R.id.slip_mobile)).isChecked() && ((CheckBox) recv.findViewById(R.id.slip_email)).isChecked());
        assertTrue(((CheckBox) recv.findViewById(R.id.slip_client)).isChecked() && !wechat.isChecked());
        // The preselected entries are the account's own number and address.
        assertEquals("13800000001", mobiles.getSelectedItem());
        Spinner emails = (Spinner) recv.findViewById(R.id.e_mail);
        assertEquals("user1@example.com", emails.getSelectedItem());
        // WeChat on and email set to position 1 are saved before the binding.
        wechat.performClick();
        emails.setSelection(1);
        recv.findViewById(R.id.save).performClick();
        waitDialogsClosed();

        recv.findViewById(R.id.btn_right).performClick();
        AddBlindActivity add = next(recv, AddBlindActivity.class);
        ((EditText) add.findViewById(R.id.blind)).setText("13900000009");
        add.findViewById(R.id.btn_get_validecode).performClick();
        waitFor("code", () -> "验证码已发送".equals(toast()));
        ((EditText) add.findViewById(R.id.validcode)).setText(platform.lastCode("13900000009"));
        add.findViewById(R.id.btn_right).performClick();
        waitFor("bound", () -> add.isFinishing());
        assertEquals("绑定手机号码成功！", toast());
        // Unchecked on screen before the result is returned: the reload after binding must restore
        // the saved value, which proves the values are read back.
        wechat.setChecked(false);
        result(recv, add);
        // Three numbers after binding, with the new one second.
        waitFor("reload", () -> mobiles.getCount() == 3);
        assertEquals("13900000009", mobiles.getItemAtPosition(1));
        assertTrue(wechat.isChecked());
        // The saved email choice survives the reload, not the default address.
        assertEquals("不绑定", emails.getSelectedItem());
    }

    @Test
    public void sensorLinksACameraOfTheAccount() throws Exception {
        ListView rows = sensors(boxList());
        Activity box = (Activity) rows.getContext();
        waitDialogsClosed();
        View smoke = rows.getAdapter().getView(2, rows.getChildAt(0), rows); // bound through a reused row
        assertEquals("烟感", ((TextView) smoke.findViewById(R.id.text_change)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no SENSOR_STATUS for the row's former sensor
        smoke.findViewById(R.id.lv_relation).performClick();
        // The tap uses the sensor id of position 2, not that of the reused row's former sensor.
        assertEquals("301", Shadows.shadowOf(box).getNextStartedActivity().getStringExtra("sensorId"));
        rows.getChildAt(1).findViewById(R.id.lv_relation).performClick();
        AlarmSettingRelatedEquipment rel = next(box, AlarmSettingRelatedEquipment.class);
        ListView cams = (ListView) rel.findViewById(R.id.list_equipment);
        // Three cameras of the account are listed; radio2 checked means there is no link yet.
        waitFor("cameras", () -> cams.getChildCount() == 3 && ((RadioButton) rel.findViewById(R.id.radio2)).isChecked());
        assertTrue(texts(cams).contains("办公室摄像头(DEV0002)"));
        // Picks the second camera and turns linking on with radio1.
        cams.getChildAt(1).findViewById(R.id.radio_btn).performClick();
        rel.findViewById(R.id.radio1).performClick();
        rel.findViewById(R.id.btn_right).performClick();
        waitFor("saved", () -> "设置成功".equals(toast()));

        rows.getChildAt(1).findViewById(R.id.lv_relation).performClick();
        AlarmSettingRelatedEquipment again = next(box, AlarmSettingRelatedEquipment.class);
        ListView cams2 = (ListView) again.findViewById(R.id.list_equipment);
        waitFor("link", () -> cams2.getChildCount() == 3 && ((RadioButton) again.findViewById(R.id.radio1)).isChecked());
        // The link is shown: radio1 is checked and the chosen camera is marked, not the first.
        assertTrue(((RadioButton) cams2.getChildAt(1).findViewById(R.id.radio_btn)).isChecked());
        assertFalse(((RadioButton) cams2.getChildAt(0).findViewById(R.id.radio_btn)).isChecked());
        again.findViewById(R.id.radio2).performClick(); // no camera row tapped: the link stays
        // Clears the earlier 设置成功 toast, so the wait sees only the new one.
        ShadowToast.reset();
        again.findViewById(R.id.btn_right).performClick();
        waitFor("saved", () -> "设置成功".equals(toast()));
        rows.getChildAt(1).findViewById(R.id.lv_relation).performClick();
        AlarmSettingRelatedEquipment third = next(box, AlarmSettingRelatedEquipment.class);
        ListView cams3 = (ListView) third.findViewById(R.id.list_equipment);
        // After saving with radio2, the screen opens with radio2 while the second camera stays
        // marked.
        waitFor("kept", () -> cams3.getChildCount() == 3 && ((RadioButton) third.findViewById(R.id.radio2)).isChecked());
        assertTrue(((RadioButton) cams3.getChildAt(1).findViewById(R.id.radio_btn)).isChecked());
    }

    @Test
    public void cameraLinkWaitsForTheLookupAndListsTheCamerasWhenItFails() throws Exception {
        ListView rows = sensors(boxList());
        waitDialogsClosed();
        // Held so the camera lookup cannot be answered before the save tap.
        hold();
        rows.getChildAt(1).findViewById(R.id.lv_relation).performClick();
        AlarmSettingRelatedEquipment rel = next((Activity) rows.getContext(), AlarmSettingRelatedEquipment.class);
        rel.findViewById(R.id.btn_right).performClick(); // before the camera lookup: nothing is sent
        // Saving before the lookup shows 获取不到数据 at once.
        assertEquals("获取不到数据", toast());
        // Two of the screen's requests wait behind the held task, which left the queue when it
        // started.
        waitFor("lookup queued", () -> HttpServices.getInstance().tasksQueues.size() == 2);
        platform.stop(); // the session ends before the lookup is answered
        platform = PlatformStandIn.start(18080, "stubs/standin/platform-seed.xml");
        hold.countDown();
        ListView cams = (ListView) rel.findViewById(R.id.list_equipment);
        // After the failed lookup, the three cameras are still listed.
        waitFor("cameras", () -> cams.getChildCount() == 3);
    }

    @Test
    public void sensorWithoutAStoredConfigOpensItsScreensAndSavesNothingOfIt() throws Exception {
        // Removes sensor 301's stored config for box B0001 from the platform data before anything
        // loads.
        reseed("<Rspcfg box=\"B0001\"><sensor_id>301</sensor_id>.*?</Rspcfg>", "");
        ListView rows = sensors(boxList());
        Activity box = (Activity) rows.getContext();
        String failed = "获取设备数据失败，请检查网络是否通畅！";
        // Row 2 is sensor 301.
        rows.getChildAt(2).findViewById(R.id.lv_setting).performClick();
        AlarmBoxReceiveActivity recv = next(box, AlarmBoxReceiveActivity.class);
        waitFor("receive settings", () -> failed.equals(toast()));
        // Reset so that the save's message is seen as a new toast.
        ShadowToast.reset();
        recv.findViewById(R.id.save).performClick();
        // Saving without loaded settings is refused at once, with the same message.
        assertEquals(failed, toast());

        rows.getChildAt(2).findViewById(R.id.lv_relation).performClick();
        AlarmSettingRelatedEquipment rel = next(box, AlarmSettingRelatedEquipment.class);
        ListView cams = (ListView) rel.findViewById(R.id.list_equipment);
        waitFor("cameras", () -> cams.getChildCount() == 3 && ((RadioButton) rel.findViewById(R.id.radio2)).isChecked());
        rel.findViewById(R.id.btn_right).performClick();
        // The cameras are listed, but a save for the sensor without config fails.
        waitFor("not saved", () -> "设置失败".equals(toast()));

        rows.getChildAt(2).findViewById(R.id.lv_time).performClick();
        AlarmTimeSettingActivity times = next(box, AlarmTimeSettingActivity.class);
        waitDialogsClosed();
        times.findViewById(R.id.btn_right).performClick();
        // The time screen refuses to save for the same reason.
        assertEquals(failed, toast());
    }

    @Test
    public void sensorAlarmTimesSaveByDayWithTheirWindows() throws Exception {
        ListView rows = sensors(boxList());
        Activity box = (Activity) rows.getContext();
        rows.getChildAt(0).findViewById(R.id.lv_time).performClick();
        AlarmTimeSettingActivity times = next(box, AlarmTimeSettingActivity.class);
        TextView end1 = (TextView) times.findViewById(R.id.tv_time_2);
        // Waiting for the first window's end of 12:00 confirms that the times loaded.
        waitFor("times", () -> "12:00".equals(end1.getText().toString()));
        ListView days = (ListView) times.findViewById(R.id.list_alarm_day);
        TextView all = (TextView) times.findViewById(R.id.btn_all);
        // Week mode is on at first, and one tap turns 全选 into 全不选.
        assertTrue(((RadioButton) times.findViewById(R.id.btn_week)).isChecked());
        assertEquals("全选", all.getText().toString());
        all.performClick();
        assertEquals("全不选", all.getText().toString());
        all.performClick();
        // The second tap clears every day; idling runs the pending UI work before row 0 is tapped.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Only the first day is checked.
        days.getChildAt(0).findViewById(R.id.cb_is_check).performClick();
        end1.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Moves the first window's end to 11:30, which is after its start, so it is accepted.
        picker.updateTime(11, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("11:30", end1.getText().toString());
        // Day mode is chosen and the third window is turned off before saving.
        times.findViewById(R.id.btn_day).performClick();
        times.findViewById(R.id.rad_time3).performClick();
        times.findViewById(R.id.btn_right).performClick();
        waitFor("saved", () -> "设置成功".equals(toast()));

        rows.getChildAt(0).findViewById(R.id.lv_time).performClick();
        AlarmTimeSettingActivity again = next(box, AlarmTimeSettingActivity.class);
        // Reopening reloads everything: the end time, the one checked day, day mode and the third
        // window all come back as saved.
        waitFor("reload", () -> "11:30".equals(((TextView) again.findViewById(R.id.tv_time_2)).getText().toString()));
        ListView days2 = (ListView) again.findViewById(R.id.list_alarm_day);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) days2.getChildAt(0).findViewById(R.id.cb_is_check)).isChecked());
        assertFalse(((CheckBox) days2.getChildAt(1).findViewById(R.id.cb_is_check)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.btn_day)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.rad_time3)).isChecked());
    }

    @Test
    public void alarmTimesRefuseAnEndBeforeItsStart() throws Exception {
        ListView rows = sensors(boxList());
        rows.getChildAt(0).findViewById(R.id.lv_time).performClick();
        AlarmTimeSettingActivity times = next((Activity) rows.getContext(), AlarmTimeSettingActivity.class);
        TextView end1 = (TextView) times.findViewById(R.id.tv_time_2);
        waitFor("times", () -> "12:00".equals(end1.getText().toString()));
        end1.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 07:45 is before the first window's start, so the end is refused and stays 12:00.
        picker.updateTime(7, 45);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("结束时间必须大于开始时间", toast());
        assertEquals("12:00", end1.getText().toString());
    }
}
