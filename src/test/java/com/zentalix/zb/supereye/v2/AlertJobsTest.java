/*
 * Drives the Alerts tab end to end under Robolectric. Each test logs in through the login form,
 * opens the tab host's second tab or its alarm-box sub-tab, and waits for the list to fill from
 * the seeded platform. It then searches, opens a detail, zooms a picture or plays a video. The
 * helpers find the list, pick dates in a DatePickerDialog, and hand the search page's result back
 * to its caller by hand. Waits run the main looper until network replies have been handled.
 */
package com.zentalix.zb.supereye.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.supereye.v2.subview.PlayRecordActivity;
import com.zentalix.zb.supereye.v2.vo.AlarmBoxAlertInfoPage;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alerts tab: camera alerts, their search and detail; the alarm-box alerts. */
public class AlertJobsTest extends AppTestBase {

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.alert_list);
    }

    /**
     * Clicks tab2 first in every case, then the given button only when it differs, so tab2 is
     * never clicked twice. The page is looked up by its LocalActivityManager id, such as "two" or
     * "twotwo". It is returned only once its list holds exactly rows entries; otherwise waitFor
     * fails after 15 s.
     */
    private Activity alertTab(ButtomTabs tabs, int tab, String id, int rows) throws Exception {
        tabs.findViewById(R.id.tab2).performClick();
        if (tab != R.id.tab2) tabs.findViewById(tab).performClick();
        final Activity page = tabs.getLocalActivityManager().getActivity(id);
        waitFor("alerts", () -> list(page).getCount() == rows);
        return page;
    }

    /** Picks a date in the dialog that a tap on the field opens. */
    private static void pick(Activity a, int field, int y, int m, int d) {
        a.findViewById(field).performClick();
        // The tap must have shown a DatePickerDialog, since the latest dialog is cast to one.
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so m = 4 means May.
        dlg.updateDate(y, m, d);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the date listener, so the caller reads the updated field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, for messages posted with a delay. */
    static boolean later() {
        // When a waitFor condition calls this, each poll moves the clock on by 200 ms. It always
        // returns true so it can lead an && chain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return true;
    }

    /** The page the pager shows. */
    private static View shown(AlertDetailInfoPage detail) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            // The fragment with the user-visible hint is the pager's current page. A fragment
            // without a view yet is skipped, and null tells polling callers that no page is ready.
            if (f.getUserVisibleHint() && f.getView() != null) return f.getView();
        }
        return null;
    }

    /** Opens "查询", picks May 2024, the spinner entry and the count, searches, and hands the result back. */
    static void search(Activity caller, int entry, int count) throws Exception {
        caller.findViewById(R.id.btn_right).performClick();
        AlertSearchPage s = next(caller, AlertSearchPage.class);
        pick(s, R.id.startDate, 2024, 4, 1);
        // Picking 1 May as the start fills the end with that month's last day.
        assertEquals("2024-05-31", ((TextView) s.findViewById(R.id.endDate)).getText().toString());
        ((Spinner) s.findViewById(R.id.devices)).setSelection(entry);
        ((SeekBar) s.findViewById(R.id.seekBar)).setProgress(count);
        s.findViewById(R.id.btn_search).performClick();
        // Searching must finish the page. Its result code and intent are then passed to the
        // caller's result handler explicitly.
        assertTrue(s.isFinishing());
        shadowOf(caller).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    @Test
    public void alertListShowsSearchesRefreshesAndOpensTheDetail() throws Exception {
        ButtomTabs tabs = login("13800000001", "123456");
        final AlertInfoListPage page = (AlertInfoListPage) alertTab(tabs, R.id.tab2, "two", 3);
        String shown = texts(list(page));
        // Each row shows the device name, the alert type and the time, one after another.
        assertTrue(shown.startsWith("客厅摄像头\n移动侦测报警\n2024-05-03 09:30:12\n办公室摄像头\nIO报警"));
        View first = list(page).getChildAt(0), second = list(page).getChildAt(1);
        // The first row carries a video thumbnail; the second has only a picture.
        assertNotNull(((ImageView) first.findViewById(R.id.image_video)).getDrawable());
        assertNull(((ImageView) second.findViewById(R.id.image_video)).getDrawable());
        assertNotNull(((ImageView) second.findViewById(R.id.image_pic)).getDrawable());

        // Waits for the saved devices so that the spinner position can be worked out from them.
        waitFor("devices kept", () -> DataSupport.findAll(DevicelistResp.class).size() == 3);
        int office = 1;
        while (!"DEV0002".equals(DataSupport.findAll(DevicelistResp.class).get(office - 1).getDeviceid())) office++;
        search(page, office, 20);
        waitFor("search result", () -> list(page).getCount() == 1);
        assertTrue(texts(list(page)).startsWith("办公室摄像头\nIO报警"));

        // Opening the single searched row must show DEV0002, not the first row of the full list.
        list(page).performItemClick(list(page).getChildAt(0), 0, 0);
        AlertDetailInfoPage detail = next(page, AlertDetailInfoPage.class);
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.alert_viewpager);
        waitFor("detail pages", () -> pager.getAdapter() != null && pager.findViewById(R.id.text_deviceid) != null);
        assertEquals("DEV0002", ((TextView) pager.findViewById(R.id.text_deviceid)).getText().toString());

        // Refreshing drops the search and brings back all 3 alerts.
        page.onRefresh();
        waitFor("refreshed list", () -> list(page).getCount() == 3);
    }

    @Test
    public void searchPageKeepsTheRangeWithinOneMonth() throws Exception {
        AlertInfoListPage page = (AlertInfoListPage) alertTab(login("13800000001", "123456"), R.id.tab2, "two", 3);
        page.findViewById(R.id.btn_right).performClick();
        AlertSearchPage s = next(page, AlertSearchPage.class);
        TextView end = (TextView) s.findViewById(R.id.endDate);
        pick(s, R.id.startDate, 2024, 4, 10);
        // An end date of 9 May before a start of 10 May is refused with a toast.
        pick(s, R.id.endDate, 2024, 4, 9);
        assertEquals("结束日期必须在开始日期之后", toast());
        // Month 5 is June, outside the start's month, so it is refused and the end stays at
        // 2024-05-31.
        pick(s, R.id.endDate, 2024, 5, 2);
        assertEquals("必须选择同一月份", toast());
        assertEquals("2024-05-31", end.getText().toString());
        // February: the end dialog opens in the picked month, so accepting it keeps the range
        pick(s, R.id.startDate, 2023, 1, 3);
        assertEquals("2023-02-28", end.getText().toString());
        end.performClick();
        assertEquals(1, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMonth());
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(end.getText().toString().startsWith("2023-02-"));
    }

    @Test
    public void alertDetailLoadsPicturesZoomsAndPlaysTheVideo() throws Exception {
        AlertInfoListPage page = (AlertInfoListPage) alertTab(login("13800000001", "123456"), R.id.tab2, "two", 3);
        list(page).performItemClick(list(page).getChildAt(0), 0, 0);
        AlertDetailInfoPage detail = next(page, AlertDetailInfoPage.class);
        waitFor("detail page", () -> shown(detail) != null);
        final View pager = shown(detail);
        assertEquals("DEV0001", ((TextView) pager.findViewById(R.id.text_deviceid)).getText().toString());
        final ImageView image = (ImageView) pager.findViewById(R.id.image0);
        // The picture arrives asynchronously. Each poll first advances the clock, then requires a
        // decoded bitmap 160 px wide.
        waitFor("picture from the platform", () -> later() && image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 160);

        image.performClick();
        AlertDialog zoom = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        // The zoom dialog shows the very same drawable as the thumbnail.
        assertEquals(image.getDrawable(), ((ImageView) zoom.findViewById(R.id.big_picture)).getDrawable());
        zoom.dismiss();

        pager.findViewById(R.id.play_video).performClick();
        // Playback starts only after the video is fetched, so the test polls for the started
        // player.
        waitFor("player", () -> shadowOf(detail).peekNextStartedActivity() != null);
        PlayRecordActivity player = next(detail, PlayRecordActivity.class);
        String path = player.getIntent().getStringExtra("path");
        // The path names the alert's device, DEV0001. The file behind it must be non-empty, and
        // the VideoView is given that same path.
        assertTrue(path.endsWith("/video/alert_DEV0001_1.mp4"));
        assertTrue(new File(path).length() > 0);
        assertEquals(path, shadowOf((VideoView) player.findViewById(R.id.play_video)).getVideoPath());
    }

    @Test
    public void detailOfASearchedRowShowsThatAlert() throws Exception {
        final AlertInfoListPage page = (AlertInfoListPage) alertTab(login("13800000001", "123456"), R.id.tab2, "two", 3);
        waitFor("devices kept", () -> DataSupport.findAll(DevicelistResp.class).size() == 3);
        int office = 1;
        while (!"DEV0002".equals(DataSupport.findAll(DevicelistResp.class).get(office - 1).getDeviceid())) office++;
        search(page, office, 20);
        waitFor("search result", () -> list(page).getCount() == 1);
        list(page).performItemClick(list(page).getChildAt(0), 0, 0);
        AlertDetailInfoPage detail = next(page, AlertDetailInfoPage.class);
        waitFor("detail page", () -> shown(detail) != null);
        // the detail pages are the searched list's, not the whole list's
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.alert_viewpager)).getAdapter().getCount());
        assertEquals("DEV0002", ((TextView) shown(detail).findViewById(R.id.text_deviceid)).getText().toString());
    }

    @Test
    public void alarmBoxAlertsListSearchAndDetail() throws Exception {
        StringBuilder more = new StringBuilder("$1");
        // Builds 127 further B0001 alarms dated 20 May 2024.
        for (int i = 0; i < 127; i++) more.append("<AlarmInfo><box_id>B0001</box_id><alert_content>烟感报警</alert_content><alter_time>2024-05-20 08:00:00</alter_time></AlarmInfo>");
        // The non-greedy match takes each B0002 AlarmInfo element, and $1 keeps it in place with
        // the 127 extra elements after it. The seed has one such element, as the B0002 search
        // below finds one row, so 3 + 127 = 130.
        reseed("(<AlarmInfo><box_id>B0002</box_id>.*?</AlarmInfo>)", more.toString());
        // Only 100 of the 130 alarms show on opening.
        final AlarmBoxAlertInfoPage page = (AlarmBoxAlertInfoPage) alertTab(login("13800000001", "123456"), R.id.btn2, "twotwo", 100);
        assertTrue(texts(list(page)).startsWith("客厅报警盒\n门磁报警\n2024-05-03 10:15:00\n客厅报警盒\n红外探测器报警"));
        // 130 alarms in the month: the count is split into pages of 100, the last one empty
        search(page, 0, 250);
        waitFor("130 alarms", () -> list(page).getCount() == 130);

        // Entry 2 selects box B0002 here.
        search(page, 2, 20);
        waitFor("box B0002 alarms", () -> list(page).getCount() == 1);
        assertTrue(texts(list(page)).startsWith("仓库报警盒\n窗磁报警"));

        list(page).performItemClick(list(page).getChildAt(0), 0, 0);
        AlertDetailInfoPage detail = next(page, AlertDetailInfoPage.class);
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.alert_viewpager);
        waitFor("detail page", () -> pager.findViewById(R.id.tv_box_name) != null);
        assertEquals("仓库报警盒", ((TextView) pager.findViewById(R.id.tv_box_name)).getText().toString());
        assertEquals("窗磁报警", ((TextView) pager.findViewById(R.id.tv_box_details)).getText().toString());
    }

    /** Searches with the search page's defaults: this month, where the seed has nothing. */
    static void searchThisMonth(Activity caller) {
        // No dates are picked, so the search page's default range is sent.
        caller.findViewById(R.id.btn_right).performClick();
        AlertSearchPage s = next(caller, AlertSearchPage.class);
        s.findViewById(R.id.btn_search).performClick();
        shadowOf(caller).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    @Test
    public void alarmBoxSearchWithoutMatchesEmptiesTheList() throws Exception {
        final AlarmBoxAlertInfoPage page = (AlarmBoxAlertInfoPage) alertTab(login("13800000001", "123456"), R.id.btn2, "twotwo", 3);
        searchThisMonth(page);
        // The platform's empty answer shows this toast.
        waitFor("no-data answer", () -> "暂无数据".equals(toast()));
        // The list is laid out before its count is read, so any pending layout pass has run.
        list(page).layout(0, 0, 480, 800);
        assertEquals(0, list(page).getCount());
    }
}
