/*
 * Drives the launcher's login screen and the screens it opens under Robolectric, then checks what
 * the app shows, stores and plays, and what it prints as requests to the platform. Before each
 * test, System.out is teed into an in-memory buffer, and it is restored afterwards. This lets
 * sent() check for a "[platform] func " line, and lets tests that must send nothing search the
 * buffer, either whole or past a mark. Actions are clicks on real view ids and typed EditText
 * values. Results are read from Robolectric shadows (started activities, the latest dialog and
 * popup, the media player) and from the push tag set, with waitFor polling for work that finishes
 * later.
 */
package com.zentalix.zb.supereye.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.android.pushservice.PushManager;
import com.zentalix.zb.common.sqllite.DBUtil;
import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.supereye.v2.subview.ForgetPwd;
import com.zentalix.zb.supereye.v2.subview.SmsLogin;
import com.zentalix.zb.supereye.v2.vo.AlarmBoxAlertInfoPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Sign-in jobs from the launcher: start, login, code login, forgotten password, registration, the tab host, leaving. */
public class SignInJobsTest extends AppTestBase {
    /**
     * Holds every byte printed to System.out during one test; JUnit 4 builds a new test object per
     * test method, so each test starts with an empty buffer.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    /**
     * The console that was in place before the test; restoreConsole puts it back so the runner and
     * later tests print normally again.
     */
    private PrintStream out;

    @Before
    public void teeConsole() {
        out = System.out;
        // Each byte goes both to the previous console and to the buffer, so output stays visible
        // while being captured; the true argument turns on autoflush.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                out.write(b);
                console.write(b);
            }
        }, true));
    }

    @After
    public void restoreConsole() {
        System.setOut(out);
    }

    /** What the platform got: its console lines "[platform] func ...". */
    private synchronized boolean sent(String func) {
        // The name must be followed by a space, so sent("findpwd") would not match a "findpwdv2"
        // line; the search covers everything printed since the test began, not just since the last
        // call.
        return console.toString().contains("[platform] " + func + " ");
    }

    private static GdUnicomLoginPage launcher() {
        // setup() takes the activity through create, start and resume to visible, so views and
        // click listeners are ready when it returns.
        return Robolectric.buildActivity(GdUnicomLoginPage.class).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        // Null while no dialog has been shown; a ProgressDialog also passes the cast because it is
        // a subclass of AlertDialog, which is why the waits below exclude it.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** OK on the latest dialog; the dialog hands the click to its listener through the main looper. */
    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks queued on the main looper so the button's listener has finished before
        // the caller's next assertion.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitStarted(final Activity a) throws Exception {
        // peek leaves the recorded intent in place, so next() can still read the same started
        // screen afterwards.
        waitFor("next screen", () -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
    }

    private void waitToast(final String text) throws Exception {
        // Written as text.equals(toast()) so a missing toast (null) simply counts as not yet
        // shown.
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    @Test
    public void startFillsTheLastAccountAndThePopupPicksASavedOne() throws Exception {
        DBUtil db = DBUtil.bopDB(RuntimeEnvironment.getApplication());
        // The rows go in before the launcher is built so it can read them when created; the second
        // row has the later lastTime and is the one expected in the fields at start, though it was
        // inserted last.
        for (String[] row : new String[][] {{"13800000002", "pw2", "2024-01-01 08:00:00"}, {"13800000001", "pw1", "2024-01-02 08:00:00"}}) {
            ContentValues cv = new ContentValues();
            cv.put("account", row[0]);
            cv.put("password", row[1]);
            cv.put("lastTime", row[2]);
            db.insert("USERLOGIN", cv);
        }
        GdUnicomLoginPage page = launcher();
        assertEquals("13800000001", text(page, R.id.login_edit_account12));
        assertEquals("pw1", text(page, R.id.login_edit_pwd11));

        page.findViewById(R.id.showuserloginButton).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.userlogin_list);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        // Position 1 is the older account, so the list puts the most recent login first.
        View second = adapter.getView(1, null, list);
        assertEquals("13800000002\n", texts(second));
        // Clicking a row fills both fields from that saved account and dismisses the popup.
        second.findViewById(R.id.LinearLayout_pop).performClick();
        assertEquals("13800000002", text(page, R.id.login_edit_account12));
        assertEquals("pw2", text(page, R.id.login_edit_pwd11));
        assertFalse(popup.isShowing());
    }

    @Test
    public void loginKeepsTheTokenSavesTheAccountAndOpensTheDeviceList() throws Exception {
        GdUnicomLoginPage page = launcher();
        type(page, R.id.login_edit_account12, "13800000001");
        type(page, R.id.login_edit_pwd11, "123456");
        page.findViewById(R.id.login_btn_login).performClick();
        waitStarted(page);
        ButtomTabs tabs = next(page, ButtomTabs.class);
        // The launcher finishes itself once the tabs screen is started.
        assertTrue(page.isFinishing());
        assertNotNull(RockApplication.getInstance().getAppDatas().getToken());
        // addSafeEvent is already printed when the next screen starts, while reportactiveuser may
        // be printed later, hence the wait.
        assertTrue(sent("addSafeEvent"));
        waitFor("reportactiveuser", () -> sent("reportactiveuser"));
        // The typed password was saved for the account; the row's keys are read in upper case
        // ("PASSWORD").
        Map<String, Object> row = DBUtil.bopDB(page).queryOne("SELECT * FROM USERLOGIN WHERE ACCOUNT = ?", new String[] {"13800000001"});
        assertEquals("123456", row.get("PASSWORD"));
        // The player is read from the page's private field "music"; the checks are that it was
        // given the raw login sound and was started.
        ShadowMediaPlayer sound = Shadows.shadowOf((MediaPlayer) ReflectionHelpers.getField(page, "music"));
        assertEquals(DataSource.toDataSource("android.resource://" + page.getPackageName() + "/" + R.raw.login), sound.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());

        // Tab "one" hosts the device list through the LocalActivityManager, and its list fills
        // only after a later load, so the test waits for a non-empty adapter.
        final Grouplist devices = (Grouplist) tabs.getLocalActivityManager().getActivity("one");
        waitFor("device list", () -> {
            ListView l = (ListView) devices.findViewById(R.id.group_list);
            return l.getAdapter() != null && l.getAdapter().getCount() > 0;
        });
    }

    @Test
    public void aWrongPasswordShowsThePlatformsMessageAndEmptyFieldsSendNothing() throws Exception {
        GdUnicomLoginPage page = launcher();
        type(page, R.id.login_edit_account12, "13800000001");
        type(page, R.id.login_edit_pwd11, "bad");
        page.findViewById(R.id.login_btn_login).performClick();
        waitToast("用户名或密码错误(500)");
        assertNull(Shadows.shadowOf(page).peekNextStartedActivity());
        assertFalse(page.isFinishing());

        // Marks the buffer size before the empty-field checks: the wrong-password attempt above
        // did print a request, so only output after the mark must be free of "[platform]".
        final int mark = console.size();
        type(page, R.id.login_edit_account12, "");
        type(page, R.id.login_edit_pwd11, "123456");
        page.findViewById(R.id.login_btn_login).performClick();
        waitToast("用户帐号不能为空!");
        type(page, R.id.login_edit_account12, "13800000002");
        type(page, R.id.login_edit_pwd11, "");
        page.findViewById(R.id.login_btn_login).performClick();
        waitToast("密码不能为空!");
        // Gives any worker thread 300 ms to print a request before the absence is checked;
        // checking at once could pass while a call was still on its way.
        Thread.sleep(300);
        assertFalse(console.toString().substring(mark).contains("[platform]"));
    }

    @Test
    public void codeLoginOpensTheTabsAndAWrongCodeIsRefused() throws Exception {
        GdUnicomLoginPage page = launcher();
        page.findViewById(R.id.text_sms_login).performClick();
        SmsLogin sms = next(page, SmsLogin.class);
        type(sms, R.id.text_phone_number, "13800000002");
        sms.findViewById(R.id.get_auth_code).performClick();
        waitToast("验证码已发送到您的手机上，请注意查收！");
        String code = platform.lastCode("13800000002");

        // Picks a code sure to differ from the issued one: 000000, or 111111 when 000000 is the
        // issued code.
        type(sms, R.id.auth_code, code.equals("000000") ? "111111" : "000000");
        sms.findViewById(R.id.btn_sms_login).performClick();
        waitToast("验证码输入有误，请重新输入！");
        assertNull(Shadows.shadowOf(sms).peekNextStartedActivity());

        type(sms, R.id.auth_code, code);
        sms.findViewById(R.id.btn_sms_login).performClick();
        waitStarted(sms);
        next(sms, ButtomTabs.class);
        assertTrue(sent("addSafeEvent"));
        assertEquals("13800000002", RockApplication.getInstance().getAppDatas().getUsername());
        // The app data holds the password "123456" though no password was typed on the code
        // screen.
        assertEquals("123456", RockApplication.getInstance().getAppDatas().getPassword());
    }

    @Test
    public void aSafeEventThePlatformRefusesHoldsBackNeitherLogin() throws Exception {
        // trial accounts whose shared data is gone: the platform logs them in but refuses their safe event
        reseed("shares=\"demo_a\"", "shares=\"gone\"");
        // Neither login has an assertion of its own; the test passes only if both reach the tab
        // screen.
        login("demo_b", "PASSWORD_PLACEHOLDER");
        SmsLogin sms = next(clickThrough(R.id.text_sms_login), SmsLogin.class);
        type(sms, R.id.text_phone_number, "demo_c");
        sms.findViewById(R.id.get_auth_code).performClick();
        // Instead of waiting for the sent-code toast, this waits until the platform has issued a
        // code for the trial account.
        waitFor("code", () -> platform.lastCode("demo_c") != null);
        type(sms, R.id.auth_code, platform.lastCode("demo_c"));
        sms.findViewById(R.id.btn_sms_login).performClick();
        waitStarted(sms);
        next(sms, ButtomTabs.class);
    }

    @Test
    public void forgottenPasswordSetsANewOneThatLogsIn() throws Exception {
        GdUnicomLoginPage page = launcher();
        page.findViewById(R.id.forget_pwd).performClick();
        ForgetPwd forget = next(page, ForgetPwd.class);
        type(forget, R.id.phone_number, "13800000002");
        forget.findViewById(R.id.get_auth_code).performClick();
        waitToast("验证码已发送到您的手机，请注意查收！");
        type(forget, R.id.auth_code, platform.lastCode("13800000002"));
        type(forget, R.id.new_password, "654321");
        type(forget, R.id.re_new_password, "654321");
        forget.findViewById(R.id.next_step).performClick();
        // Waits for a shown AlertDialog that is not a ProgressDialog, i.e. the result dialog
        // rather than a progress one.
        waitFor("dialog", () -> dialog() != null && !(dialog() instanceof ProgressDialog) && dialog().isShowing());
        assertTrue(sent("findpwdv2"));
        confirm();
        // Confirming the dialog reopens the login page and finishes the password screen.
        next(forget, GdUnicomLoginPage.class);
        assertTrue(forget.isFinishing());
        // The new password is accepted by a normal login, which returns the tabs screen.
        assertNotNull(login("13800000002", "654321"));
    }

    @Test
    public void forgottenPasswordFormChecksSendNothing() throws Exception {
        ForgetPwd forget = next(clickThrough(R.id.forget_pwd), ForgetPwd.class);
        // Each row holds phone, code, new password, repeat, then the expected toast; each row
        // fails exactly one check in form order, the last one by mismatched passwords.
        String[][] cases = {
            {"", "1", "a", "a", "手机号码不能为空！"},
            {"13800000002", "", "a", "a", "验证码不能为空！"},
            {"13800000002", "1", "", "a", "新密码不能为空！"},
            {"13800000002", "1", "a", "", "重复密码不能为空！"},
            {"13800000002", "1", "a", "b", "两次密码输入不一致，请重新输入！"}};
        for (String[] c : cases) {
            type(forget, R.id.phone_number, c[0]);
            type(forget, R.id.auth_code, c[1]);
            type(forget, R.id.new_password, c[2]);
            type(forget, R.id.re_new_password, c[3]);
            forget.findViewById(R.id.next_step).performClick();
            waitToast(c[4]);
        }
        type(forget, R.id.phone_number, "");
        // Asking for a code with no phone number is refused with the same toast.
        forget.findViewById(R.id.get_auth_code).performClick();
        waitToast("手机号码不能为空！");
        Thread.sleep(300);
        // The whole buffer is searched, since nothing in this test may print a platform request.
        assertFalse(console.toString().contains("[platform]"));
    }

    /**
     * Returns the launcher after the click so next() can read the screen it started.
     */
    private GdUnicomLoginPage clickThrough(int id) {
        GdUnicomLoginPage page = launcher();
        page.findViewById(id).performClick();
        return page;
    }

    @Test
    public void registrationConfirmedLogsInAndOpensTheScanner() throws Exception {
        Register reg = next(clickThrough(R.id.btn_right), Register.class);
        type(reg, R.id.phone_number, "13900000009");
        reg.findViewById(R.id.get_auth_code).performClick();
        waitToast("验证码已发送到您的手机上，请注意查收！");
        type(reg, R.id.auth_code, platform.lastCode("13900000009"));
        type(reg, R.id.password, "abc123");
        type(reg, R.id.repassowrd, "abc123");
        reg.findViewById(R.id.next_step).performClick();
        waitFor("dialog", () -> dialog() != null && !(dialog() instanceof ProgressDialog) && dialog().isShowing());
        // The dialog message shown after registration succeeds.
        assertEquals("立即登录", Shadows.shadowOf(dialog()).getMessage().toString());
        confirm();
        waitStarted(reg);
        // Confirming logs the new account in and opens the scanner screen rather than the tabs.
        next(reg, MipcaActivityCapture.class);
        assertEquals("13900000009", RockApplication.getInstance().getAppDatas().getUsername());
        assertNotNull(RockApplication.getInstance().getAppDatas().getToken());
    }

    @Test
    public void theTabsSwitchTheirPagesTagThePushAndBackTwiceLeaves() throws Exception {
        ButtomTabs tabs = login("13800000001", "123456");
        // A normal login adds both an account tag and an app tag to the push tags.
        assertTrue(PushManager.TAGS.contains("acc_13800000001"));
        assertTrue(PushManager.TAGS.contains("app_100001"));
        // Each step: the button to click, the id of the hosted activity expected afterwards, and
        // its class; btn2 and btn1 switch the alarm tab between "twotwo" and "two".
        Object[][] steps = {{R.id.tab2, "two", AlertInfoListPage.class}, {R.id.btn2, "twotwo", AlarmBoxAlertInfoPage.class},
            {R.id.btn1, "two", AlertInfoListPage.class}, {R.id.tab3, "three", ConfigPage.class},
            {R.id.tab4, "four", Setting.class}, {R.id.tab1, "one", Grouplist.class}};
        for (Object[] s : steps) {
            tabs.findViewById((Integer) s[0]).performClick();
            Activity shown = tabs.getLocalActivityManager().getActivity((String) s[1]);
            assertEquals(s[2], shown.getClass());
            // The hosted activity's decor view must be the container's first child, proving that
            // page is the one on screen and not just created.
            assertSame(shown.getWindow().getDecorView(), ((ViewGroup) tabs.findViewById(R.id.container)).getChildAt(0));
        }
        assertEquals(View.GONE, tabs.findViewById(R.id.lv_alarm).getVisibility());

        // Only ACTION_DOWN events are dispatched; the first press shows a toast and keeps the
        // screen, the second finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        tabs.dispatchKeyEvent(back);
        assertEquals("再按一次返回键退出程序！", toast());
        assertFalse(tabs.isFinishing());
        tabs.dispatchKeyEvent(back);
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void anotherAccountsLoginDeletesThePreviousAccountsTagAndATrialOneGetsNone() throws Exception {
        login("13800000002", "123456");
        assertTrue(PushManager.TAGS.contains("acc_13800000002"));
        login("demo_a", "PASSWORD_PLACEHOLDER");
        // The trial login removed the previous account's tag and added none, leaving only the app
        // tag.
        assertEquals("[app_100001]", PushManager.TAGS.toString());
    }

    @Test
    public void backOnTheLoginPageAsksAndLeavingClosesEveryScreen() throws Exception {
        GdUnicomLoginPage page = clickThrough(R.id.text_sms_login);
        SmsLogin sms = next(page, SmsLogin.class);
        // Back goes to the login page even though the code-login screen is above it; the page
        // answers with a confirmation dialog and stays open.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("确定要退出程序吗？", Shadows.shadowOf(dialog()).getMessage().toString());
        assertFalse(page.isFinishing());
        confirm();
        // Confirming finishes the login page and also the code-login screen it started.
        assertTrue(page.isFinishing());
        assertTrue(sms.isFinishing());
    }
}
