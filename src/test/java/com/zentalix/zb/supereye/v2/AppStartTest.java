/*
 * Resolves the package's launch intent the way the launcher does and checks that it targets
 * GdUnicomLoginPage. It then builds that activity from the intent and checks for the login title
 * and the account and password fields. The visible texts are printed to the test log.
 */
package com.zentalix.zb.supereye.v2;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Starts the app from its manifest's launcher, as the device would, and prints what the screen shows. */
public class AppStartTest extends AppTestBase {
    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // getLaunchIntentForPackage returns null when the package declares no launcher activity,
        // hence the assertion.
        Intent launch = pm.getLaunchIntentForPackage("com.zentalix.zb.supereye.v2");
        assertNotNull(launch);
        assertEquals(GdUnicomLoginPage.class.getName(), launch.getComponent().getClassName());
        GdUnicomLoginPage page = Robolectric.buildActivity(GdUnicomLoginPage.class, launch).setup().get();
        // Walks the whole window's view tree, so every visible text on screen is collected.
        String shown = texts(page.getWindow().getDecorView());
        System.out.println("--- " + page.getClass().getSimpleName() + " shows:\n" + shown);
        assertTrue(shown.contains("用户登录"));
        assertNotNull((EditText) page.findViewById(R.id.login_edit_account12));
        assertNotNull((EditText) page.findViewById(R.id.login_edit_pwd11));
    }
}
