/*
 * Robolectric tests for a camera's alarm settings as a user reaches them: log in, open the video
 * tab's group list, expand the groups down to one camera and open its AlertConfig menu. The config
 * field holds that menu's controller. row() taps a menu entry and builds the screen it opens,
 * save() presses the title bar's right button and waits for the success toast, and back() finishes
 * the screen and cycles the controller so that AlertConfig reads the device settings again. Tests
 * then reopen the same entry to check that the saved values come back from the device, or stop the
 * device or the platform to check the failure toasts and dialogs.
 */
package com.zentalix.zb.supereye.v2;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentalix.zb.supereye.adapter.model.WeekSettingAdapterModel;
import com.zentalix.zb.supereye.v2.definedwidget.SlipButton;
import com.zentalix.zb.supereye.v2.subview.AddBlindActivity;
import com.zentalix.zb.supereye.v2.subview.AlertConfig;
import com.zentalix.zb.supereye.v2.subview.AlertReceiveSettingActivity;
import com.zentalix.zb.supereye.v2.subview.AlertSettingSupActivity;
import com.zentalix.zb.supereye.v2.subview.AlertTimeSettingActivity;
import com.zentalix.zb.supereye.v2.subview.MoveMonitorSetting;
import com.zentalix.zb.supereye.v2.subview.OutAlertSettingActivity;
import com.zentalix.zb.supereye.v2.subview.SensorIOSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CameraAlarmJobsTest extends AppTestBase {
    /**
     * Set by alertConfig() and replaced in the unreachable-camera test; row(), back() and
     * nextIntent() all read it, so alertConfig() must run first in every test that uses them.
     */
    private ActivityController<AlertConfig> config;

    /** Video tab, expand 家里 and 客厅, then the alert icon of 客厅摄像头 (DEV0001): AlertConfig after its getparam. */
    private AlertConfig alertConfig() throws Exception {
        ButtomTabs tabs = login("13800000001", "123456");
        tabs.findViewById(R.id.tab1).performClick();
        Grouplist groups = (Grouplist) tabs.getLocalActivityManager().getActivity("one");
        ListView rows = (ListView) groups.findViewById(R.id.group_list);
        // Also waiting for reloaded() keeps the taps from landing on rows that a pending reload
        // would replace.
        waitFor("groups", () -> rows.getChildCount() > 0 && reloaded());
        // Row positions follow the seeded data: row 0 expands the first group, row 1 then its
        // subgroup, and row 2 is then the camera.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        waitFor("家里", () -> rows.getChildCount() > 2);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        waitFor("客厅", () -> texts(rows).contains("客厅摄像头\n"));
        rows.getChildAt(2).findViewById(R.id.alert_set).performClick();
        // The intent the group list started is passed to buildActivity, so AlertConfig gets the
        // same extras a real tap would give it.
        config = Robolectric.buildActivity(AlertConfig.class, Shadows.shadowOf(groups).getNextStartedActivity()).setup();
        // The getparam request shows a dialog, and that dialog closing marks that the device's
        // settings have arrived.
        waitFor("getparam", () -> !ShadowDialog.getLatestDialog().isShowing());
        return config.get();
    }

    /** Taps a row of the AlertConfig menu and returns the screen it opens, loaded. */
    private <T extends Activity> T row(int i, Class<T> cls) throws Exception {
        ListView menu = (ListView) config.get().findViewById(R.id.alert_config_list);
        // Clicking through the shadow runs the ListView's item listener without needing a laid-out
        // child view.
        Shadows.shadowOf(menu).performItemClick(i);
        T screen = next(config.get(), cls);
        if (screen instanceof AlertSettingSupActivity) {
            // the receivers' listeners come with the message that closes the dialog
            waitFor("receivers", () -> ((AlertSettingSupActivity) screen).responseEvent && !ShadowDialog.getLatestDialog().isShowing());
        }
        return screen;
    }

    /** Back to AlertConfig, which reads getparam again after a change. */
    private void back(Activity screen) throws Exception {
        screen.finish();
        // Cycling the controller through pause, stop, restart, start and resume brings AlertConfig
        // back to the front, which is when it sends getparam again.
        config.pause().stop().restart().start().resume();
        // The latest dialog may be null when none was shown, so both null and a closed dialog end
        // the wait.
        waitFor("getparam again", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void save(Activity screen) throws Exception {
        screen.findViewById(R.id.btn_right).performClick();
        // Only the success toast ends this wait; a failure toast does not.
        waitFor("setparam", () -> "报警设置成功！".equals(toast()));
    }

    @Test
    public void alertConfigListsTheCamerasAlarmSettingsWithPir() throws Exception {
        String shown = texts(alertConfig().findViewById(R.id.alert_config_list));
        // Compared as one newline-joined string, so the order and the count of all five entries
        // matter.
        assertEquals("移动侦测设置\n外接报警设置\n报警时间设置\n报警接收设置\n人体感应报警设置\n", shown);
    }

    @Test
    public void motionSettingGoesOutAndItsReceiversComeBack() throws Exception {
        alertConfig();
        MoveMonitorSetting move = row(0, MoveMonitorSetting.class);
        SlipButton sw = (SlipButton) move.findViewById(R.id.slip_btn);
        // Both switches start on and the phone spinner shows the top account, as the device's
        // first state gives them.
        assertTrue(sw.isOn());
        assertTrue(((SlipButton) move.findViewById(R.id.push_switch_btn)).isOn());
        assertEquals("13800000001", ((Spinner) move.findViewById(R.id.phone_number)).getSelectedItem());
        // Turning the switch off changes the status text at once, before anything is saved.
        sw.performClick();
        assertEquals("报警已关闭", ((TextView) move.findViewById(R.id.move_vedio_status)).getText().toString());
        move.findViewById(R.id.ftp_photograph).performClick();
        save(move);
        // The WeChat switch saves through its own request with its own toast, not through save().
        move.findViewById(R.id.wechat_switch_btn).performClick();
        waitFor("setDeviceAlertinfo", () -> "报警邮箱设置成功！".equals(toast()));
        back(move);

        // Reopened after back(), the screen shows values read from the device again, so these
        // asserts prove both the setparam and the binding change reached it.
        MoveMonitorSetting again = row(0, MoveMonitorSetting.class);
        assertFalse(((SlipButton) again.findViewById(R.id.slip_btn)).isOn());
        assertTrue(((SlipButton) again.findViewById(R.id.ftp_photograph)).isOn());
        assertTrue(((SlipButton) again.findViewById(R.id.wechat_switch_btn)).isOn());
    }

    @Test
    public void unreachableCameraReportsSavesAndItsLoadAndKeepsItsAlarmSettingsClosed() throws Exception {
        alertConfig();
        // With the device stopped, requests to the camera fail while the platform still answers.
        device.stop();
        MoveMonitorSetting move = row(0, MoveMonitorSetting.class);
        // save() is not used here because the right button now leads to the failure toast.
        move.findViewById(R.id.btn_right).performClick();
        waitFor("failure", () -> "报警设置失败！".equals(toast()));
        OutAlertSettingActivity io = row(1, OutAlertSettingActivity.class);
        // Reset so that toast() below reports only this screen's result, not the earlier failure.
        ShadowToast.reset();
        io.findViewById(R.id.btn_right).performClick();
        // The wait ends on the dialog closing and the toast is checked afterwards, so the dialog
        // must close on failure too.
        waitFor("io failure", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("报警设置失败！", toast());

        // opened again, the camera's settings cannot be read: neither entry opens with made-up values
        config = Robolectric.buildActivity(AlertConfig.class, config.getIntent()).setup();
        waitFor("getparam", () -> "获取报警信息失败！".equals(toast()));
        ListView menu = (ListView) config.get().findViewById(R.id.alert_config_list);
        // Only the first two entries are tapped; each must show the failure toast and start no
        // screen.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            Shadows.shadowOf(menu).performItemClick(i);
            assertEquals("获取报警信息失败！", toast());
            assertNull(Shadows.shadowOf(config.get()).getNextStartedActivity());
        }
    }

    @Test
    public void alarmSettingsOpenWhenTheBindingsCannotBeRead() throws Exception {
        alertConfig();
        reseed(); // the new platform knows no session: the binding requests answer 401
        // When the bindings request is refused, the phone spinner falls back to its placeholder
        // entry.
        assertEquals("无", ((Spinner) row(0, MoveMonitorSetting.class).findViewById(R.id.phone_number)).getSelectedItem());
        platform.stop(); // no platform: the requests fail
        // The platform does not answer at all here, and the spinner shows the same fallback.
        assertEquals("无", ((Spinner) row(1, OutAlertSettingActivity.class).findViewById(R.id.phone_number)).getSelectedItem());
    }

    @Test
    public void externalInputGoesOutAndCanBeSwitchedOffAgain() throws Exception {
        alertConfig();
        OutAlertSettingActivity io = row(1, OutAlertSettingActivity.class);
        SlipButton trigger = (SlipButton) io.findViewById(R.id.touch_status);
        // The trigger starts off and the duration field shows 10, both from the device's first
        // state.
        assertFalse(trigger.isOn());
        assertEquals("10", ((EditText) io.findViewById(R.id.move_time_e)).getText().toString());
        ((EditText) io.findViewById(R.id.move_time_e)).setText("30");
        save(io);
        back(io);

        OutAlertSettingActivity again = row(1, OutAlertSettingActivity.class);
        assertEquals("30", ((EditText) again.findViewById(R.id.move_time_e)).getText().toString());
        assertFalse(((SlipButton) again.findViewById(R.id.touch_status)).isOn());
        ((Spinner) again.findViewById(R.id.email_name)).setSelection(1);
        waitFor("setDeviceAlertinfo", () -> "报警邮箱设置成功！".equals(toast()));
    }

    @Test
    public void pirSettingGoesOut() throws Exception {
        alertConfig();
        SensorIOSettingActivity pir = row(4, SensorIOSettingActivity.class);
        // All three switches start off and are flipped on, so the reopened screen must show all
        // three on.
        assertFalse(((SlipButton) pir.findViewById(R.id.slip_btn)).isOn());
        pir.findViewById(R.id.slip_btn).performClick();
        pir.findViewById(R.id.sd_video).performClick();
        pir.findViewById(R.id.ptz_slip).performClick();
        save(pir);
        back(pir);
        SensorIOSettingActivity again = row(4, SensorIOSettingActivity.class);
        assertTrue(((SlipButton) again.findViewById(R.id.slip_btn)).isOn());
        assertTrue(((SlipButton) again.findViewById(R.id.sd_video)).isOn());
        assertTrue(((SlipButton) again.findViewById(R.id.ptz_slip)).isOn());
    }

    @Test
    public void scheduleFillsTheWeekAndSendsSetalarm() throws Exception {
        alertConfig();
        AlertTimeSettingActivity week = row(2, AlertTimeSettingActivity.class);
        ListView days = (ListView) week.findViewById(R.id.week_list);
        // The days' fragments appear only after getalarm has answered, and the Sun tag marks the
        // first day's fragment.
        waitFor("getalarm", () -> week.getFragmentManager().findFragmentByTag("Sun") != null);
        // In the device's first state, Sunday (position 0) is not selected and Monday is.
        assertFalse(((WeekSettingAdapterModel) days.getItemAtPosition(0)).isSelected());
        assertTrue(((WeekSettingAdapterModel) days.getItemAtPosition(1)).isSelected());
        // Select-all, then a tap on day 6, which puts that day into the title.
        week.findViewById(R.id.text_all).performClick();
        Shadows.shadowOf(days).performItemClick(6);
        assertEquals("报警时间设置(星期六)", ((TextView) week.findViewById(R.id.text_top_show)).getText().toString());
        week.findViewById(R.id.btn_right).performClick();
        waitFor("setalarm", () -> "设置报警时间成功！".equals(toast()));
        // After select-all, Sunday's value in the JSON the device received is 24 characters, all
        // set to 1.
        assertTrue(device.alarmJson("DEV0001").contains("\"Sun\",\"Value\":\"111111111111111111111111\""));
    }

    @Test
    public void scheduleReportsAnUnreachableCameraAndClosesItsDialog() throws Exception {
        alertConfig();
        device.stop();
        AlertTimeSettingActivity week = row(2, AlertTimeSettingActivity.class);
        waitFor("failure", () -> "获取报警时间失败，请重试！".equals(toast()));
        // The load failure must leave the progress dialog closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        week.findViewById(R.id.text_all).performClick();
        week.findViewById(R.id.text_not_all).performClick();
        // Selecting all, then none, then pressing save still sends a request, which fails because
        // the device is stopped.
        week.findViewById(R.id.btn_right).performClick();
        waitFor("save failure", () -> "设置报警时间失败！".equals(toast()) && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void receiveSettingsDeleteAndAddBindings() throws Exception {
        alertConfig();
        // Built from the intent AlertConfig started for row 3, keeping the controller so the
        // screen can be cycled later.
        ActivityController<AlertReceiveSettingActivity> ctl = Robolectric.buildActivity(AlertReceiveSettingActivity.class,
                nextIntent(3)).setup();
        AlertReceiveSettingActivity recv = ctl.get();
        ListView mobiles = (ListView) recv.findViewById(R.id.blind_phone_number), emails = (ListView) recv.findViewById(R.id.blind_email);
        waitFor("bindings", () -> texts(emails).contains("user1@example.com"));
        assertTrue(texts(mobiles).startsWith("13800000001\n"));
        // button1 on the first phone row asks for confirmation, and the positive button then
        // deletes the binding.
        mobiles.getChildAt(0).findViewById(R.id.button1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the delete toast and an empty phone list must hold before going on.
        waitFor("deleted", () -> "删除成功".equals(toast()) && mobiles.getCount() == 0);

        recv.findViewById(R.id.btn_right).performClick();
        AddBlindActivity add = next(recv, AddBlindActivity.class);
        ((EditText) add.findViewById(R.id.blind)).setText("new@example.com");
        add.findViewById(R.id.btn_get_validecode).performClick();
        // The code the platform issued for the new address is read back from the platform and
        // typed in, so the bind request passes.
        waitFor("code", () -> platform.lastCode("new@example.com") != null);
        ((EditText) add.findViewById(R.id.validcode)).setText(platform.lastCode("new@example.com"));
        add.findViewById(R.id.btn_right).performClick();
        waitFor("bound", () -> add.isFinishing());
        // Cycling the controller brings the receive screen back to the front, where it loads its
        // bindings again.
        ctl.pause().stop().restart().start().resume();
        waitFor("reload", () -> texts(emails).contains("new@example.com"));
        // With no phone bound, the list shows its empty-state row.
        assertTrue(texts(mobiles).startsWith("暂无绑定手机号码！\n"));
    }

    @Test
    public void addBlindRejectsBoundOrMalformedAddressesAndAWrongCode() throws Exception {
        alertConfig();
        AlertReceiveSettingActivity recv = Robolectric.buildActivity(AlertReceiveSettingActivity.class, nextIntent(3)).setup().get();
        waitFor("bindings", () -> texts(recv.findViewById(R.id.blind_email)).contains("user1@example.com"));
        recv.findViewById(R.id.btn_right).performClick();
        AddBlindActivity add = next(recv, AddBlindActivity.class);
        EditText address = (EditText) add.findViewById(R.id.blind);
        address.setText("user1@example.com");
        add.findViewById(R.id.btn_get_validecode).performClick();
        // Checked without a wait: an address that is already bound is refused on the screen
        // itself.
        assertEquals("该邮箱已绑定", toast());
        address.setText("user1");
        add.findViewById(R.id.btn_get_validecode).performClick();
        // Input that is neither a phone number nor an email address is refused in the same way.
        assertEquals("请确认输入的手机号码或者邮箱是否正确！", toast());
        address.setText("13900000009");
        ((EditText) add.findViewById(R.id.validcode)).setText("000000");
        add.findViewById(R.id.btn_right).performClick();
        // A wrong code does reach the platform; its 403 answer shows in the toast and the screen
        // stays open.
        waitFor("refused", () -> "验证码错误(403)".equals(toast()));
        assertFalse(add.isFinishing());
    }

    /**
     * Taps a menu row and returns the intent it started without building the screen, so the caller
     * can keep its own controller.
     */
    private android.content.Intent nextIntent(int i) {
        ListView menu = (ListView) config.get().findViewById(R.id.alert_config_list);
        Shadows.shadowOf(menu).performItemClick(i);
        return Shadows.shadowOf(config.get()).getNextStartedActivity();
    }
}
