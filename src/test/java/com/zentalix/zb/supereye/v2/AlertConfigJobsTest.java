/*
 * Drives the app's "更多" tab end to end against the local platform server at port 18080, covering
 * local and platform pictures and recordings, the safe-event log and its search page, the help
 * page and recharge. Each test logs in, opens a row of the config list through config, then works
 * the opened page the way a finger would and waits for the asynchronous result with waitFor. The
 * helper keep puts server files into the app's picture or video folder the way a download would.
 * reseed, stop and restart of the shared platform field change what the server answers before or
 * during a test.
 */
package com.zentalix.zb.supereye.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;
import android.webkit.WebView;

import com.zentalix.zb.supereye.v2.subview.CheckPicture2Video;
import com.zentalix.zb.supereye.v2.subview.Charge;
import com.zentalix.zb.supereye.v2.subview.FtpPictureActivity;
import com.zentalix.zb.supereye.v2.subview.FtpRecordActivity;
import com.zentalix.zb.supereye.v2.subview.LocalPictureActivity;
import com.zentalix.zb.supereye.v2.subview.LocalRecordActivity;
import com.zentalix.zb.supereye.v2.subview.PlayRecordActivity;
import com.zentalix.zb.supereye.v2.subview.SearchLogActivity;
import com.zentalix.zb.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;

import static com.zentalix.zb.supereye.v2.AlertJobsTest.later;
import static com.zentalix.zb.supereye.v2.AlertJobsTest.searchThisMonth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The "更多" tab's pictures and recordings, safe events, help and recharge. */
public class AlertConfigJobsTest extends AppTestBase {

    /**
     * Base of the server's plain file download path; keep appends a file name to it, so the server
     * must be running before keep is called.
     */
    private static final String FILES = "http://127.0.0.1:18080/files/";

    @Before
    public void sdCardIn() {
        // Runs before every test, so each page that reads or writes the picture and video folders
        // sees a mounted card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Taps the "更多" tab's row with that title and returns the page it opens. */
    private <T extends Activity> T config(ButtomTabs tabs, String title, Class<T> cls) throws Exception {
        // Switches to the third tab first, because the config page is only looked up by its tab id
        // "three" after that tab has been shown.
        tabs.findViewById(R.id.tab3).performClick();
        ConfigPage page = (ConfigPage) tabs.getLocalActivityManager().getActivity("three");
        final ListView rows = (ListView) page.findViewById(R.id.config_list);
        // The rows arrive asynchronously, so configDatas is only searched once the list has at
        // least one row.
        waitFor("config rows", () -> rows.getCount() > 0);
        for (int i = 0; i < page.configDatas.size(); i++) {
            if (title.equals(page.configDatas.get(i).get("ItemTitle"))) {
                // Clicks by position with no child view; the position and id are both the index
                // whose ItemTitle matched.
                rows.performItemClick(null, i, i);
                return next(page, cls);
            }
        }
        // fail always throws, so the return below only satisfies the compiler; a title absent for
        // this account, such as recharge for a sub-account, ends the test here.
        fail(title + " not offered");
        return null;
    }

    private <T extends Activity> T filesPage(int entry, Class<T> cls) throws Exception {
        // Always logs in as the top account and enters the "图片/录像" menu; entry is the menu button
        // id, and cls the page it is expected to open.
        CheckPicture2Video menu = config(login("13800000001", "123456"), "图片/录像", CheckPicture2Video.class);
        menu.findViewById(entry).performClick();
        return next(menu, cls);
    }

    /** A platform file kept in the app's picture or video folder, as a download leaves it. */
    private static File keep(String folder, String name) throws Exception {
        // The file lands in the same folder the app lists, built from FileUtil.getFilePath plus
        // "picture" or "video", so a listing page shows it as a local file.
        File f = new File(FileUtil.getFilePath(RuntimeEnvironment.getApplication()) + "/" + folder, name);
        f.getParentFile().mkdirs();
        // REPLACE_EXISTING lets a test keep the same name twice without an exception; the stream
        // is closed even if the copy fails.
        try (InputStream in = new URL(FILES + name).openStream()) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }

    private static void ok(AlertDialog d) {
        // Confirms a dialog, then idles the main looper so work the button posts, such as the
        // delete and its toast, has run before the caller asserts.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown dialog with the big picture (a progress dialog may be on top). */
    /** Pull to refresh on a picture page; the row marks come from the picture folder's scan. */
    private static void refreshRowsOf(FtpPictureActivity page, ListView rows) throws Exception {
        // onRefresh only starts the reload; rows come back later through waitFor.
        page.onRefresh();
        // Without a layout the ListView creates no child views, so getChildCount would stay 0 and
        // the wait could never end.
        rows.layout(0, 0, 480, 800);
        // Three rows with the third showing "下载" again means the list was rebuilt from a fresh
        // scan of the picture folder and that row counts as not downloaded.
        waitFor("listed again", () -> rows.getChildCount() == 3 && texts(rows.getChildAt(2)).contains("下载\n"));
    }

    private static AlertDialog bigPicture() {
        // Takes the first shown dialog that both is still showing and has a big_picture view, so
        // dismissed dialogs and ones without the image are skipped.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.big_picture) != null) return (AlertDialog) d;
        }
        throw new AssertionError("no picture shown");
    }

    private static String playing(PlayRecordActivity player) {
        // Reads the path handed to the player's VideoView through its shadow, which records it
        // without playing anything.
        return shadowOf((VideoView) player.findViewById(R.id.play_video)).getVideoPath();
    }

    @Test
    public void localPicturesViewSelectAndDeleteTheMarkedOnly() throws Exception {
        // Two local pictures; a is the one that must go, b must survive.
        File a = keep("picture", "a.jpg"), b = keep("picture", "b.jpg");
        final LocalPictureActivity page = filesPage(R.id.local_alert_pictrue, LocalPictureActivity.class);
        final ListView rows = (ListView) page.findViewById(R.id.check_file_list);
        waitFor("local pictures", () -> later() && rows.getChildCount() == 2);
        // Tapping a row opens the big-picture dialog for that row's file.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AlertDialog big = bigPicture();
        assertTrue(((ImageView) big.findViewById(R.id.big_picture)).getDrawable() != null);
        big.dismiss();

        CheckBox all = (CheckBox) page.findViewById(R.id.checkbox_all_choose);
        // The first tap on the select-all box marks every row; the second tap at 137 clears every
        // mark again.
        all.performClick();
        waitFor("all marked", () -> ((CheckBox) rows.getChildAt(0).findViewById(R.id.checkbox_delete)).isChecked()
                && ((CheckBox) rows.getChildAt(1).findViewById(R.id.checkbox_delete)).isChecked());
        all.performClick();
        waitFor("none marked", () -> !((CheckBox) rows.getChildAt(0).findViewById(R.id.checkbox_delete)).isChecked());
        // Finds the row showing a.jpg whatever the list order is: if row 1 shows a.jpg then marked
        // is 1, otherwise 0.
        int marked = ((TextView) rows.getChildAt(1).findViewById(R.id.adapter_text1_itt)).getText().toString().equals("a.jpg") ? 1 : 0;
        rows.getChildAt(marked).findViewById(R.id.checkbox_delete).performClick();
        // Only that one row is marked, so the confirmed delete must remove a.jpg alone, leaving
        // one row in the adapter.
        page.findViewById(R.id.btn_delete).performClick();
        ok((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("文件删除成功", toast());
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertEquals(1, rows.getAdapter().getCount());
    }

    /** Marks the first row, scrolls to the last, deletes: the first row's file alone goes. */
    private static void deleteFirstAfterScrolling(Activity page, String folder) throws Exception {
        // The folder is counted before the delete so the check after it can expect exactly one
        // file fewer.
        File[] files = new File(FileUtil.getFilePath(page) + "/" + folder).listFiles();
        final ListView rows = (ListView) page.findViewById(R.id.check_file_list);
        waitFor("rows", () -> later() && rows.getChildCount() > 0);
        rows.getChildAt(0).findViewById(R.id.checkbox_delete).performClick();
        // Scrolls eight row heights; with sixteen files the first row leaves the screen and its
        // view is reused, so the mark has to survive outside the row view.
        for (int i = 0; i < 8; i++) rows.scrollListBy(rows.getChildAt(0).getHeight());
        later();
        // Proves the marked row is really scrolled away before deleting.
        assertTrue(rows.getFirstVisiblePosition() > 0);
        page.findViewById(R.id.btn_delete).performClick();
        ok((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(files.length - 1, new File(FileUtil.getFilePath(page) + "/" + folder).listFiles().length);
        // f14 carries the newest time stamp and was the first row, so the listing is newest first
        // and that file alone must be gone.
        assertFalse(new File(FileUtil.getFilePath(page) + "/" + folder, "f14." + (folder.equals("video") ? "mp4" : "jpg")).exists());
    }

    @Test
    public void deleteKeepsTheMarksOfRowsScrolledAway() throws Exception {
        File pic = keep("picture", "a.jpg"), rec = keep("video", "alert_DEV0001_2.mp4");
        for (int i = 0; i < 15; i++) {
            for (File f : new File[] {pic, rec}) {
                // Copy names keep two digits and the source extension: i 3 gives "f03.jpg" and
                // "f03.mp4", i 14 gives "f14.jpg" and "f14.mp4".
                File copy = new File(f.getParentFile(), "f" + (i < 10 ? "0" : "") + i + f.getName().substring(f.getName().lastIndexOf('.')));
                Files.copy(f.toPath(), copy.toPath());
                // Each copy is one second newer than the one before, 1700000000000 plus i times
                // 1000, so f14 is newest.
                copy.setLastModified(1700000000000L + i * 1000);
            }
        }
        // The two originals are set far older than every copy, so they sort last and are never the
        // first row.
        pic.setLastModified(1600000000000L);
        rec.setLastModified(1600000000000L);
        CheckPicture2Video menu = config(login("13800000001", "123456"), "图片/录像", CheckPicture2Video.class);
        menu.findViewById(R.id.local_alert_pictrue).performClick();
        // The same menu is reused: after the picture check, its local video button opens the
        // recording list for the same check on the video folder.
        deleteFirstAfterScrolling(next(menu, LocalPictureActivity.class), "picture");
        menu.findViewById(R.id.local_video).performClick();
        deleteFirstAfterScrolling(next(menu, LocalRecordActivity.class), "video");
    }

    @Test
    public void localRecordingsListAndPlay() throws Exception {
        File rec = keep("video", "alert_DEV0001_2.mp4");
        final LocalRecordActivity page = filesPage(R.id.local_video, LocalRecordActivity.class);
        final ListView rows = (ListView) page.findViewById(R.id.check_file_list);
        waitFor("local recordings", () -> later() && rows.getChildCount() == 1);
        assertEquals("alert_DEV0001_2.mp4", ((TextView) rows.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Tapping a local recording opens the player on that file's own path.
        assertEquals(rec.getPath(), playing(next(page, PlayRecordActivity.class)));
    }

    @Test
    public void platformPicturesDownloadViewAndStepThroughTheList() throws Exception {
        final FtpPictureActivity page = filesPage(R.id.ftp_piciture, FtpPictureActivity.class);
        final ListView rows = (ListView) page.findViewById(R.id.check_file_list);
        waitFor("platform pictures", () -> rows.getChildCount() == 3);
        // A row's text is the camera name, the time and the operator label, which reads "下载" until
        // the file is on the card.
        assertEquals("客厅摄像头\n2024-05-03 09:30:12\n下载\n", texts(rows.getChildAt(0)));
        rows.getChildAt(0).findViewById(R.id.operator).performClick();
        // After the download the operator label turns into "打开" and the file exists with data in
        // the picture folder.
        waitFor("downloaded", () -> texts(rows.getChildAt(0)).contains("打开"));
        assertTrue(new File(FileUtil.getFilePath(page) + "/picture/ftp_DEV0001_1.jpg").length() > 0);

        // Viewing the second row, which is not downloaded, fetches its picture; the drawable
        // appears once the fetch ends.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        final AlertDialog view = bigPicture();
        final ImageView big = (ImageView) view.findViewById(R.id.big_picture);
        waitFor("second picture", () -> big.getDrawable() != null);
        Object second = big.getDrawable();
        view.findViewById(R.id.btn_next).performClick();
        // The next button shows the third picture, seen as a different drawable object.
        waitFor("third picture", () -> big.getDrawable() != second);
        // From the last of three pictures, next only answers with the "last picture" toast.
        view.findViewById(R.id.btn_next).performClick();
        assertEquals("已经是最后一张图了！", toast());
        view.dismiss();

        // the downloaded picture opens from its row's "打开"; next and previous walk the whole list
        rows.getChildAt(0).findViewById(R.id.operator).performClick();
        AlertDialog open = bigPicture();
        ImageView shown = (ImageView) open.findViewById(R.id.big_picture);
        Object first = shown.getDrawable();
        open.findViewById(R.id.btn_next).performClick();
        assertNotSame(first, shown.getDrawable());
        // Back from the second picture reaches the first; the second back press at the first gives
        // the "first picture" toast.
        open.findViewById(R.id.btn_last).performClick();
        open.findViewById(R.id.btn_last).performClick();
        assertEquals("这是第一张图，无法再显示上一张！", toast());
        // A search limited to this month finds nothing, which empties the list.
        searchThisMonth(page);
        waitFor("no picture this month", () -> later() && rows.getCount() == 0);
    }

    @Test
    public void platformRecordingsDownloadAndPlay() throws Exception {
        final FtpRecordActivity page = filesPage(R.id.ftp_video, FtpRecordActivity.class);
        final ListView rows = (ListView) page.findViewById(R.id.check_file_list);
        waitFor("platform recordings", () -> rows.getChildCount() == 2);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // A recording that is not on the card yet is not played; the row only asks for a download
        // first.
        assertEquals("请先下载录像文件后再播放！", toast());
        rows.getChildAt(0).findViewById(R.id.operator).performClick();
        waitFor("downloaded", () -> texts(rows.getChildAt(0)).contains("打开"));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        String path = playing(next(page, PlayRecordActivity.class));
        // After the download the player gets the file in the video folder, and it holds data.
        assertTrue(path.endsWith("/video/ftp_DEV0001_1.mp4") && new File(path).length() > 0);
        searchThisMonth(page);
        waitFor("no recording this month", () -> later() && rows.getCount() == 0);
    }

    @Test
    public void safeEventsListAndSearchBySubAccount() throws Exception {
        ButtomTabs tabs = login("13800000001", "123456");
        final QuerySafeEvent page = config(tabs, "系统安全事件", QuerySafeEvent.class);
        final ListView rows = (ListView) page.findViewById(R.id.query_safe_event_listView);
        // The account has three events, which include a client login and a camera viewing.
        waitFor("events", () -> rows.getAdapter().getCount() == 3);
        String shown = texts(rows);
        assertTrue(shown, shown.contains("登录视频监控客户端安卓客户端\n13800000001\n") && shown.contains("观看视频 客厅摄像头"));

        page.findViewById(R.id.btn_right).performClick();
        final SearchLogActivity search = next(page, SearchLogActivity.class);
        // The search page fills its sub-account spinner only after its account list arrives.
        waitFor("sub-accounts", () -> search.findViewById(R.id.client_type_spi2) != null);
        Spinner sub = (Spinner) search.findViewById(R.id.client_type_spi2);
        // Two entries, the second being the sub-account; choosing it narrows the log to that
        // account's events.
        assertEquals(2, sub.getCount());
        assertEquals("13800000002", sub.getItemAtPosition(1));
        sub.setSelection(1);
        search.findViewById(R.id.btn_right).performClick();
        // Feeds the search page's result back into the event page as an activity result, since the
        // test framework does not deliver it by itself.
        shadowOf(page).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitFor("sub-account events", () -> rows.getAdapter().getCount() == 1);
        assertTrue(texts(rows).contains("13800000002"));

        // the dates and the client type select among the account's own events
        page.findViewById(R.id.btn_right).performClick();
        final SearchLogActivity byDate = next(page, SearchLogActivity.class);
        waitFor("sub-accounts", () -> byDate.findViewById(R.id.client_type_spi2) != null);
        ((EditText) byDate.findViewById(R.id.start_date)).setText("2024-05-01");
        ((EditText) byDate.findViewById(R.id.end_date)).setText("2024-05-01");
        ((Spinner) byDate.findViewById(R.id.client_type_spi)).setSelection(1);
        // The chosen day and the second client type leave exactly one login event of the top
        // account.
        byDate.findViewById(R.id.btn_right).performClick();
        shadowOf(page).receiveResult(byDate.getIntent(), shadowOf(byDate).getResultCode(), shadowOf(byDate).getResultIntent());
        waitFor("events of that day from that client", () -> texts(rows).equals("登录视频监控安卓客户端\n13800000001\n2024-05-01 08:00:00\n"));

        // the app's own viewing (公司's camera) is a video event
        Activity devices = tabs.getLocalActivityManager().getActivity("one");
        ListView groups = (ListView) devices.findViewById(R.id.group_list);
        // Opens the second group and then a device in it, which starts the player, so the app
        // itself causes a viewing of that camera.
        groups.performItemClick(null, 1, 1);
        groups.performItemClick(null, 2, 2);
        next(devices, NewEnadlePtzAndPlayDevice.class);
        page.findViewById(R.id.btn_right).performClick();
        final SearchLogActivity videos = next(page, SearchLogActivity.class);
        waitFor("sub-accounts", () -> videos.findViewById(R.id.radio2) != null);
        // Chooses the second radio option; the result must list the viewing just made on the
        // office camera.
        videos.findViewById(R.id.radio2).performClick();
        videos.findViewById(R.id.btn_right).performClick();
        shadowOf(page).receiveResult(videos.getIntent(), shadowOf(videos).getResultCode(), shadowOf(videos).getResultIntent());
        waitFor("video events", () -> texts(rows).contains("观看视频 办公室摄像头"));
    }

    @Test
    public void searchLogShowsTheStatusCodeOfAFailedAccountList() throws Exception {
        QuerySafeEvent page = config(login("13800000001", "123456"), "系统安全事件", QuerySafeEvent.class);
        // Restarts the server from its seed file; after that the account list request of the
        // search page answers with status 401, which the page shows as a toast.
        platform.stop();
        platform = standin.PlatformStandIn.start(18080, "stubs/standin/platform-seed.xml");
        page.findViewById(R.id.btn_right).performClick();
        next(page, SearchLogActivity.class);
        waitFor("status toast", () -> "401".equals(toast()));
    }

    @Test
    public void helpShowsTheShippedPage() throws Exception {
        HelpPage help = config(login("13800000001", "123456"), "使用帮助", HelpPage.class);
        WebView web = (WebView) help.findViewById(R.id.webview);
        // The help page loads a page shipped in the app's assets, and that asset really is an HTML
        // page.
        assertEquals("file:///android_asset/supereye_v2_help.html", shadowOf(web).getLastLoadedUrl());
        try (Scanner in = new Scanner(help.getAssets().open("supereye_v2_help.html"), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("<html"));
        }
    }

    @Test
    public void rechargeOpensTheBillingPageOfTheProduct() throws Exception {
        Charge charge = config(login("13800000001", "123456"), "账号充值", Charge.class);
        final ListView rows = (ListView) charge.findViewById(R.id.list_charge);
        waitFor("products", () -> rows.getChildCount() == 2);
        assertEquals("包月套餐 10元\n包年套餐 100元\n", texts(rows));
        // Tapping the second product opens the billing web page for that product.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        ShowWeb web = next(charge, ShowWeb.class);
        String url = shadowOf((WebView) web.findViewById(R.id.showWeb)).getLastLoadedUrl();
        // The URL carries the logged-in account, the product id of the tapped row, the type and an
        // order code whose prefix is fixed; the page it loads reports the order as unpaid.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/pay?account=13800000001&productid=P002&type=2&from=MOBILE&code=I"));
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("unpaid"));
        }
    }

    @Test
    public void rechargeIsOfferedToTopAccountsOnly() throws Exception {
        ButtomTabs tabs = login("13800000002", "123456");
        // Opening help first guarantees the config rows are loaded before the list text is read.
        config(tabs, "使用帮助", HelpPage.class);
        ConfigPage page = (ConfigPage) tabs.getLocalActivityManager().getActivity("three");
        // A sub-account's config list has no recharge row.
        assertFalse(texts(page.findViewById(R.id.config_list)).contains("账号充值"));
    }

    @Test
    public void platformDownloadsThatFailCanBeTappedAgain() throws Exception {
        CheckPicture2Video menu = config(login("13800000001", "123456"), "图片/录像", CheckPicture2Video.class);
        menu.findViewById(R.id.ftp_piciture).performClick();
        final ListView pics = (ListView) next(menu, FtpPictureActivity.class).findViewById(R.id.check_file_list);
        menu.findViewById(R.id.ftp_video).performClick();
        final ListView recs = (ListView) next(menu, FtpRecordActivity.class).findViewById(R.id.check_file_list);
        waitFor("lists", () -> pics.getChildCount() == 3 && recs.getChildCount() == 2);
        // With the server down, the first download taps fail and each row shows "下载失败"; the
        // operator stays tappable, so after the restart the same rows download and show "打开".
        platform.stop(); // the first taps fail, the second ones download
        pics.getChildAt(0).findViewById(R.id.operator).performClick();
        recs.getChildAt(0).findViewById(R.id.operator).performClick();
        waitFor("failed", () -> texts(pics.getChildAt(0)).contains("下载失败") && texts(recs.getChildAt(0)).contains("下载失败"));
        platform = standin.PlatformStandIn.start(18080, "stubs/standin/platform-seed.xml");
        pics.getChildAt(0).findViewById(R.id.operator).performClick();
        recs.getChildAt(0).findViewById(R.id.operator).performClick();
        waitFor("downloaded", () -> texts(pics.getChildAt(0)).contains("打开") && texts(recs.getChildAt(0)).contains("打开"));
    }

    /** A finger drags the list up and lifts; the list stops with its last row shown. */
    private static boolean drag(ListView rows) {
        later();
        // Three events down, move 40 up and up, at times 0, 1000 and 2000, starting just above the
        // bottom of the first row.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int y = rows.getChildAt(0).getBottom() - 1;
        for (int i = 0; i < 3; i++) rows.dispatchTouchEvent(MotionEvent.obtain(0, i * 1000, actions[i], 50, i == 0 ? y : y - 40, 0));
        // Always true so a drag can run inside a waitFor condition, as in the final page check.
        return true;
    }

    /** An empty month shows the tip; then May, 2 files a page, found by two searches and a refresh, is paged to its end. */
    private static void pageThroughMay(Activity page, int firstPage, int all) throws Exception {
        final ListView rows = (ListView) page.findViewById(R.id.check_file_list);
        final View tips = page.findViewById(R.id.tips);
        // The first listing must arrive before searching, otherwise its late rows could be taken
        // for the search result.
        waitFor("list", () -> rows.getCount() > 0);
        searchThisMonth(page);
        waitFor("tip", () -> later() && rows.getCount() == 0 && tips.getVisibility() == View.VISIBLE);
        // The first two rounds start paging over through a search, the third through a pull to
        // refresh; each round must begin at page 1 again.
        for (int i = 0; i < 3; i++) {
            if (i < 2) {
                AlertJobsTest.search(page, 0, 2);
            } else {
                ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
                rows.layout(0, 0, 480, 800); // the list lays out while the refresh is on its way
            }
            // Page 1 shows firstPage rows and hides the tip; more pages are added by dragging to
            // the list end, until all rows are shown.
            waitFor("page 1", () -> rows.getCount() == firstPage && tips.getVisibility() == View.GONE);
            drag(rows);
            waitFor("page 2", () -> rows.getCount() == all);
            drag(rows);
            // Once the loading dialog is gone, a further drag reaches the empty third page and the
            // list reports that everything is loaded.
            waitFor("empty page 3", () -> !ShadowDialog.getLatestDialog().isShowing() && drag(rows) && "数据已全部加载完毕！".equals(toast()));
        }
    }

    /** A file that is no picture or recording follows the first (for recordings: each camera's first) file. */
    private CheckPicture2Video filesWithOthers() throws Exception {
        // Each GetFtpFileResp whose path ends in ftp_DEV0001_1.jpg or any ftp_DEV000<digit>_1.mp4
        // is kept and followed by a copy pointing at x.txt in the same folder:
        // ".../a/ftp_DEV0001_1.jpg" is followed by ".../a/x.txt".
        reseed("(<GetFtpFileResp[^>]*><filepath>[^<]*/)(ftp_DEV0001_1\\.jpg|ftp_DEV000\\d_1\\.mp4)(</filepath>.*?</GetFtpFileResp>)", "$1$2$3$1x.txt$3");
        return config(login("13800000001", "123456"), "图片/录像", CheckPicture2Video.class);
    }

    @Test
    public void platformPicturesPageByTheFilesSentAfterEmptyPagesSearchesAndRefreshes() throws Exception {
        CheckPicture2Video menu = filesWithOthers();
        menu.findViewById(R.id.ftp_piciture).performClick();
        // Pictures show 1 row on the first page and 3 rows in all; recordings at 401 show 1 and
        // then 2.
        pageThroughMay(next(menu, FtpPictureActivity.class), 1, 3);
    }

    @Test
    public void platformRecordingsPageByTheFilesSentAfterEmptyPagesSearchesAndRefreshes() throws Exception {
        CheckPicture2Video menu = filesWithOthers();
        menu.findViewById(R.id.ftp_video).performClick();
        pageThroughMay(next(menu, FtpRecordActivity.class), 1, 2);
    }

    /** A touch with one pointer at each x, all at y 100. */
    private static MotionEvent touch(int action, float... xs) {
        // Pointer i gets id i and x xs[i]; every pointer sits at y 100.
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xs[i];
            c[i].y = 100;
        }
        // One event with all pointers at time 0, no meta or button state, unit precision and no
        // device, edge flags, source or flags.
        return MotionEvent.obtain(0, 0, action, xs.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void localPictureThatDoesNotDecodeOpensAndAZoomPastTheLimitKeepsItsScale() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: data that is no picture decodes to null
        File a = keep("picture", "a.jpg"), bad = new File(a.getParentFile(), "bad.jpg");
        Files.write(bad.toPath(), "not a picture".getBytes());
        // bad.jpg is a second newer than a.jpg, so it lists first and row 0 opens the picture that
        // does not decode.
        bad.setLastModified(a.lastModified() + 1000);
        final LocalPictureActivity page = filesPage(R.id.local_alert_pictrue, LocalPictureActivity.class);
        final ListView rows = (ListView) page.findViewById(R.id.check_file_list);
        waitFor("local pictures", () -> later() && rows.getChildCount() == 2);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AlertDialog big = bigPicture();
        ImageView image = (ImageView) big.findViewById(R.id.big_picture);
        big.findViewById(R.id.btn_next).performClick();
        later();
        // The next picture, a.jpg, still decodes to a real bitmap after the failed one.
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        // two fingers 100 apart spread to 200 (2x), then on past 10x, and lift; a drag then keeps 2x
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 100, 200));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 250));
        // The fingers end 2300 apart, 23 times the starting 100.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -1000, 1300));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, -1000, 1300));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -1000));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110));
        float[] m = new float[9];
        image.getImageMatrix().getValues(m);
        // m[0] is the matrix's x scale, which must still be the 2 reached before the spread past
        // the limit.
        assertEquals(2f, m[0], 0.01f);
    }

    @Test
    public void platformPictureWithNoDataIsFetchedAgainAndOneWhoseFileIsGoneOpens() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: data that is no picture decodes to null
        // The seed's name for the third picture is replaced, so that row's fetch brings data that
        // does not decode.
        reseed("ftp_DEV0002_1", "empty_DEV0002_1");
        final FtpPictureActivity page = filesPage(R.id.ftp_piciture, FtpPictureActivity.class);
        final ListView rows = (ListView) page.findViewById(R.id.check_file_list);
        waitFor("platform pictures", () -> rows.getChildCount() == 3);
        // Two taps, each with a reset toast, show that a failed fetch is tried again instead of
        // being reused.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            rows.performItemClick(rows.getChildAt(2), 2, 2);
            waitFor("fetched", () -> "抱歉，解析图片失败！".equals(toast()));
        }
        bigPicture().dismiss();
        // nothing of the fetch with no data is kept: listed again, the row is still to be downloaded, and its own download fails
        refreshRowsOf(page, rows);
        rows.getChildAt(2).findViewById(R.id.operator).performClick();
        waitFor("no data", () -> texts(rows.getChildAt(2)).contains("下载失败"));
        refreshRowsOf(page, rows);
        rows.getChildAt(0).findViewById(R.id.operator).performClick();
        waitFor("downloaded", () -> texts(rows.getChildAt(0)).contains("打开"));
        // The downloaded file is removed behind the app's back; tapping "打开" must still open the
        // picture dialog.
        assertTrue(new File(FileUtil.getFilePath(page) + "/picture/ftp_DEV0001_1.jpg").delete());
        rows.getChildAt(0).findViewById(R.id.operator).performClick();
        assertTrue(bigPicture().isShowing());
    }
}
