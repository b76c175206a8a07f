/*
 * Robolectric tests for shared pieces that the screen tests build on: the local login table in the
 * app database, the extras IntentUtil puts on started screens, DateUtil's date strings under a
 * default locale with non-ASCII digits, and the shared title bar and button-row layouts. Each test
 * builds its own objects from the application context or from a freshly set-up login activity. The
 * date test changes the JVM default locale and puts it back in a finally block, so later tests in
 * the same JVM keep the original locale.
 */
package com.zentalix.zb.supereye.v2;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentalix.zb.common.sqllite.DBUtil;
import com.zentalix.zb.supereye.adapter.ImageTextBtn;
import com.zentalix.zb.supereye.adapter.model.ImageTextBtnModel;
import com.zentalix.zb.util.DateUtil;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.MapUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The base layer's rules that the jobs rest on: saved logins, screen extras, request dates, the title bar. */
public class BaseLayerTest extends AppTestBase {

    @Test
    public void savedLoginsReadBackUpperCaseNewestFirst() throws Exception {
        // Rows go in with lower-case column keys, but the asserts below read them with upper-case
        // keys, which pins that query results come back keyed in upper case.
        DBUtil db = DBUtil.bopDB(RuntimeEnvironment.getApplication());
        // written as the login page writes them: lower-case keys, lastTime from DateUtil
        for (String[] row : new String[][] {{"13800000001", "p1", "2024-05-01 09:00:00"}, {"13800000002", "p2", "2024-05-02 09:00:00"}}) {
            ContentValues cv = new ContentValues();
            cv.put("account", row[0]);
            cv.put("password", row[1]);
            // The date is parsed with a fixed pattern and then reformatted by DateUtil, so
            // lastTime holds DateUtil's text form, which runs from year down to second, so a text
            // sort is also a time sort.
            cv.put("lastTime", DateUtil.getFormatString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(row[2])));
            db.insert("USERLOGIN", cv);
        }
        // Example: rows dated 05-01 and 05-02 sort with 05-02 first, so row 0 is the second
        // account.
        List<Map<String, Object>> rows = db.query("SELECT * FROM USERLOGIN ORDER BY lastTime DESC ", null);
        assertEquals("13800000002", MapUtil.getString(rows.get(0), "ACCOUNT"));
        assertEquals("p2", MapUtil.getString(rows.get(0), "PASSWORD"));

        // a later login of the first account updates its row (the login page's where clause) and brings it to the top
        ContentValues cv = new ContentValues();
        // new Date() is later than both seeded times, so after this update the first account sorts
        // to the top.
        cv.put("lastTime", DateUtil.getFormatString(new Date()));
        cv.put("password", "p1new");
        // Updating by account instead of inserting keeps two rows, which the size check below
        // proves.
        db.update("USERLOGIN", cv, " account = ?  ", new String[] {"13800000001"});
        rows = db.query("SELECT * FROM USERLOGIN ORDER BY lastTime DESC ", null);
        assertEquals(2, rows.size());
        assertEquals("13800000001", MapUtil.getString(rows.get(0), "ACCOUNT"));
        // The upper-case column name in the WHERE clause still matches, since SQLite column names
        // are case-insensitive.
        Map<String, Object> one = db.queryOne("SELECT * FROM USERLOGIN WHERE ACCOUNT = ? ", new String[] {"13800000001"});
        assertEquals("p1new", MapUtil.getString(one, "PASSWORD"));
    }

    @Test
    public void screensStartWithTheCallerUnderFromAndItsBundle() {
        // setup() drives the activity through create, start and resume, so its views and click
        // listeners exist before the click.
        GdUnicomLoginPage page = Robolectric.buildActivity(GdUnicomLoginPage.class).setup().get();
        // the launcher's right button starts the sign-up screen through IntentUtil
        page.findViewById(R.id.btn_right).performClick();
        // getNextStartedActivity consumes the intent, so the later call returns only the screen
        // started after it.
        Intent started = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(Register.class.getName(), started.getComponent().getClassName());
        assertEquals(GdUnicomLoginPage.class.getName(), started.getStringExtra("from"));

        // a caller's bundle without "from" (as the alert lists pass to AlertDetailInfoPage) keeps its entries
        Bundle bundle = new Bundle();
        bundle.putInt("bunble1", 3);
        // The bundle has no from key; the asserts check both that its own int survives and that
        // from is still added.
        IntentUtil.switchIntent(page, AlertDetailInfoPage.class, bundle);
        started = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(3, started.getIntExtra("bunble1", -1));
        assertEquals(GdUnicomLoginPage.class.getCanonicalName(), started.getStringExtra("from"));
    }

    @Test
    public void requestDatesUseTheirFormatsInAnyLocale() throws Exception {
        // Saved first so the finally block can restore it even when an assertion fails.
        Locale saved = Locale.getDefault();
        Locale.setDefault(new Locale("ar", "EG")); // a locale whose digits are not ASCII
        try {
            String stamp = DateUtil.getTimestamp();
            // Fourteen ASCII digits show the timestamp was formatted with Latin digits even though
            // the default locale would render others.
            assertTrue(stamp, stamp.matches("\\d{14}"));
            long at = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(stamp).getTime();
            // Parsing with Locale.US and checking that the result is within a minute of now shows
            // the digits are the current time, not only well-formed.
            assertTrue(stamp, Math.abs(System.currentTimeMillis() - at) < 60000);
            assertTrue(DateUtil.getYYYYMMDDHHMMSS().matches("\\d{14}"));
            assertTrue(DateUtil.getyyyy_mm_dd().matches("\\d{4}-\\d{2}-\\d{2}"));
            assertTrue(DateUtil.getyyyy_MM_dd_HH_mm_ss().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
            Date d = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse("20240102030405");
            // A fixed date of 2024-01-02 03:04:05 checks field order and zero padding exactly.
            assertEquals("2024-01-02 03:04:05", DateUtil.getFormatString(d));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void titleBarAndButtonRowsInflateWithCommittedIdsAndBackFinishes() {
        // Inflating with a null parent only checks that the layout's ids exist with the expected
        // widget types.
        View bar = View.inflate(RuntimeEnvironment.getApplication(), R.layout.include_top_title, null);
        assertTrue(bar.findViewById(R.id.back_text) instanceof Button);
        assertTrue(bar.findViewById(R.id.text_top_show) instanceof TextView);
        assertTrue(bar.findViewById(R.id.btn_right) instanceof Button);
        // One default model is enough for the adapter to build row 0.
        View row = new ImageTextBtn(RuntimeEnvironment.getApplication(), Arrays.asList(new ImageTextBtnModel()), null).getView(0, null, null);
        assertTrue(row.findViewById(R.id.btn_adapter_itb) instanceof Button);

        GdUnicomLoginPage page = Robolectric.buildActivity(GdUnicomLoginPage.class).setup().get();
        page.findViewById(R.id.btn_right).performClick();
        Register register = next(page, Register.class);
        TextView title = (TextView) register.findViewById(R.id.text_top_show);
        assertNotNull(title);
        assertEquals("用户注册", title.getText().toString());
        Button back = (Button) register.findViewById(R.id.back_text);
        assertEquals(View.VISIBLE, back.getVisibility());
        // Pressing back must finish the screen, which isFinishing reports.
        back.performClick();
        assertTrue(register.isFinishing());
    }
}
