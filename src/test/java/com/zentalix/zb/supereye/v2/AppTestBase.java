package com.zentalix.zb.supereye.v2;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import com.zentalix.zb.common.sqllite.DBUtil;
import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.util.ActivityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import standin.DeviceStandIn;
import standin.PlatformStandIn;

import static org.junit.Assert.fail;

/** Starts the platform and device stand-ins for each test and gives the waits that the app's async calls need. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestBase.ChildParent.class, AppTestBase.GroupParent.class})
public abstract class AppTestBase {
    /** The host's ShadowActivity answers getParent() with null and finishes a child on its own, even inside an
     *  ActivityGroup: give the real parent, and let a child's finish() go to it as the platform does. */
    @Implements(Activity.class)
    public static class ChildParent extends ShadowActivity {
        @RealObject private Activity self;

        @Implementation
        protected Activity getParent() {
            return ReflectionHelpers.getField(self, "mParent");
        }

        @Implementation
        protected void finish() {
            if (getParent() != null) getParent().finishFromChild(self);
            else super.finish();
        }
    }

    @Implements(ActivityGroup.class)
    public static class GroupParent extends ChildParent {
    }

    protected PlatformStandIn platform;
    protected DeviceStandIn device;

    @Before
    public void startStandIns() throws Exception {
        platform = PlatformStandIn.start(18080, "stubs/standin/platform-seed.xml");
        device = new DeviceStandIn();
        device.start("127.0.0.1", DeviceStandIn.NDISP_PORT, DeviceStandIn.AP_PORT, DeviceStandIn.ESPTOUCH_PORT);
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).edit()
                .putString("IPCAM_AP_ADDRESS", "127.0.0.1").putString("ESPTOUCH_HOST", "127.0.0.1").commit();
        // a fresh install: the saved-logins database, the open-screens list and the push tags outlive the host's application
        ReflectionHelpers.setStaticField(DBUtil.class, "instance", null);
        ReflectionHelpers.<List<?>>getStaticField(ActivityUtil.class, "activities").clear();
        PushManager.TAGS.clear();
        // ButtomTabs hosts its tabs with LocalActivityManager, whose launch path asks the SDK sandbox (which the host lacks)
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        // the host's media player plays what it knows: the app's two sounds
        for (int raw : new int[] {R.raw.login, R.raw.logout}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.zentalix.zb.supereye.v2/" + raw), new ShadowMediaPlayer.MediaInfo(150, 0));
        }
    }

    @After
    public void stopStandIns() {
        platform.stop();
        device.stop();
    }

    /** Restarts the platform on the seed with each regex removed/replaced (pairs: regex, replacement). */
    protected void reseed(String... edits) throws Exception {
        String seed = new String(Files.readAllBytes(Paths.get("stubs/standin/platform-seed.xml")), StandardCharsets.UTF_8);
        for (int i = 0; i < edits.length; i += 2) seed = seed.replaceAll(edits[i], edits[i + 1]);
        Path p = Files.createTempFile("seed", ".xml");
        Files.write(p, seed.getBytes(StandardCharsets.UTF_8));
        platform.stop();
        platform = PlatformStandIn.start(18080, p.toString());
    }

    /** No reload is pending: the screens have taken up the app-wide needFresh flag. */
    protected static boolean reloaded() {
        return !RockApplication.getInstance().getAppDatas().isNeedFresh();
    }

    /** Runs the main looper until the condition holds (network replies arrive on worker threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity that the given one started, created and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + cls.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Logs in through the launcher's form, as a user would, and returns the tab host it opens. */
    protected ButtomTabs login(String account, String password) throws Exception {
        final GdUnicomLoginPage page = Robolectric.buildActivity(GdUnicomLoginPage.class).setup().get();
        ((EditText) page.findViewById(R.id.login_edit_account12)).setText(account);
        ((EditText) page.findViewById(R.id.login_edit_pwd11)).setText(password);
        page.findViewById(R.id.login_btn_login).performClick();
        waitFor("login", () -> Shadows.shadowOf(page).peekNextStartedActivity() != null);
        return next(page, ButtomTabs.class);
    }

    /** Every text the view tree shows, one per line. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
