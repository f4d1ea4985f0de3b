/*
 * Drives MainActivity through Robolectric to check the video sheet's Save and Play buttons and the
 * three log lists. Those lists are kept as Gson JSON arrays in the default shared preferences
 * under download_logs, message_logs and video_logs. Tests seed preferences before startMain where
 * a list must exist, because the activity reads them from there. The helpers chain a served link
 * into a shown sheet, the sheet into a document-picker result, and that result into the bytes
 * captured in the saved stream. Each list button first shows a "Watch Ad to Continue" prompt,
 * which open accepts before returning the sheet.
 */
package com.qualalia.hdvideodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualalia.hdvideodownloader.holder.DownloadHolder;
import com.qualalia.hdvideodownloader.holder.HistoryHolder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Video sheet downloads and playback, and the history, downloads and web-videos lists. */
public class LogsAndDownloadTest extends AppTestSupport {
    /**
     * Body served for every mp4 path here; download compares it with what the picked document
     * received.
     */
    private static final byte[] BYTES = "fake mp4 bytes".getBytes();
    /**
     * Output stream registered for the picked document and never reset, so bytes from later saves
     * in the same test are appended; the content is only compared right after the first successful
     * save.
     */
    private final ByteArrayOutputStream saved = new ByteArrayOutputStream();
    /**
     * Activity under test, reassigned when a test starts it again with new extras; the instance
     * helpers read it.
     */
    private MainActivity a;

    /**
     * Runs before every test so the completion and failure notifications can be posted; download
     * later denies the permission partway through.
     */
    @Before
    public void allowNotifications() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void download() {
        a = startMain();
        // A playlist link is not written to a file: Save hands it to another app as an ACTION_VIEW
        // intent, which is the next started activity.
        serve("/v/live.m3u8", "application/vnd.apple.mpegurl", "#EXTM3U\n#EXTINF:4.0,\na.ts\n#EXT-X-ENDLIST\n".getBytes());
        click(sheet(url("/v/live.m3u8")), R.id.save);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url("/v/live.m3u8"), view.getDataString());

        // The picker's suggested title is the file name, a space and today's date in this pattern,
        // and it still ends in .mp4.
        String name = download("/v/clip.mp4", false);
        assertTrue(name, name.startsWith("clip.mp4 " + new SimpleDateFormat("yyyy MMM dd, EEE").format(new Date())));
        assertTrue(name.endsWith(".mp4"));
        assertArrayEquals(BYTES, saved.toByteArray());
        assertTrue(notified("✅ Download Complete"));

        // With failing set, the link answers 500 only after its sheet opened, so the check passes
        // and the save itself fails.
        download("/v/bad.mp4", true);
        assertTrue(notified("❌ Download Failed"));
        // A second attempt at a logged link adds no entry.
        download("/v/bad.mp4", true);
        // Only two entries exist, not three: the success for clip.mp4 at index 0 and one failure
        // for bad.mp4, whose info holds ❎ while its notification title used ❌.
        List<DownloadHolder> logs = json("download_logs", new TypeToken<List<DownloadHolder>>() {});
        assertEquals(2, logs.size());
        assertEquals("✅", logs.get(0).getInfo());
        assertEquals("❎", logs.get(1).getInfo());
        assertEquals(url("/v/bad.mp4"), logs.get(1).getLink());

        // Without notification permission the video is still saved.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // quiet.mp4 becomes the third log entry.
        download("/v/quiet.mp4", false);

        // A video handed over by the browser is logged without a page link; later downloads still log.
        a = startMain(new Intent().putExtra("downloadlink1", video("/v/web.mp4")).putExtra("name1", "Web clip"));
        save(shownSheet(), false);
        download("/v/after.mp4", false);
        // Index 4 follows clip, bad, quiet and web, so after.mp4 being there shows that logging
        // went on after the browser entry.
        assertEquals(url("/v/after.mp4"), json("download_logs", new TypeToken<List<DownloadHolder>>() {}).get(4).getDownloadlink());
    }

    @Test
    public void playFromSheet() {
        a = startMain();
        click(sheet(video("/v/clip.mp4")), R.id.playvideo);
        // The player receives the link as video_url and the file name taken from the path as
        // video_name.
        assertEquals("clip.mp4", plays(url("/v/clip.mp4")).getStringExtra("video_name"));
    }

    @Test
    public void history() {
        String vid = video("/v/clip.mp4");
        // Stored oldest first; the list shows clip.mp4 at the top, so rows appear in reverse of
        // the stored order.
        seed("message_logs", new HistoryHolder("Old page", url("/old")), new HistoryHolder("clip.mp4", vid));
        a = startMain();

        ListView list = list(open(R.id.history));
        assertEquals("clip.mp4", row(list, 0, R.id.log_title));
        assertEquals("Just now", row(list, 0, R.id.log_date));
        assertEquals("Old page", row(list, 1, R.id.log_title));

        // Tapping a row checks its link again and shows the video sheet; the stored count is still
        // 2 afterwards, so the repeat check adds no entry.
        list.performItemClick(null, 0, 0);
        waitUntil(() -> sheetWith(R.id.save));
        assertEquals("clip.mp4", text(shownDialog(), R.id.title_txt));
        assertEquals(2, json("message_logs", new TypeToken<List<HistoryHolder>>() {}).size());

        // Reopening passes the ad prompt again. On the long-press menu, option 0 plays, 1 copies
        // the link and 2 deletes.
        Dialog sheet = open(R.id.history);
        list = list(sheet);
        option(list, 0, 0);
        plays(vid);
        option(list, 0, 1);
        assertEquals(vid, clipboard());
        // Displayed row 1 is the older page, so deleting it and confirming with btn_red leaves
        // only the video.
        option(list, 1, 2);
        click(shownDialog(), R.id.btn_red);
        List<HistoryHolder> left = json("message_logs", new TypeToken<List<HistoryHolder>>() {});
        assertEquals(1, left.size());
        assertEquals(vid, left.get(0).getLink());

        // Clearing removes the key itself, not just its items; a later open shows the toast and
        // open returns null.
        click(sheet, R.id.del);
        click(shownDialog(), R.id.btn_red);
        assertNull(prefs().getString("message_logs", null));
        assertNull(open(R.id.history));
        assertEquals("No history found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloads() {
        String vid = video("/v/clip.mp4");
        // The third constructor argument is the page link, which option 2 copies; the fourth is
        // the video link that is played.
        seed("download_logs", new DownloadHolder("old.mp4", "1 KB", url("/old"), url("/v/old.mp4"), "", "", "✅", ""),
                new DownloadHolder("clip.mp4", "14 B", url("/page"), vid, "", "", "✅", ""));
        a = startMain();

        Dialog sheet = open(R.id.download_view);
        ListView list = list(sheet);
        assertEquals("clip.mp4", row(list, 0, R.id.log_title));
        // A plain tap plays the stored video link straight away, while option 1 on the menu opens
        // the sheet.
        list.performItemClick(null, 0, 0);
        plays(vid);
        option(list, 0, 0);
        plays(vid);
        option(list, 0, 2);
        assertEquals(url("/page"), clipboard());
        option(list, 0, 1);
        waitUntil(() -> sheetWith(R.id.save));
        assertEquals("clip.mp4", text(shownDialog(), R.id.title_txt));

        // Row 1 is old.mp4, so option 3 deletes it and leaves clip.mp4.
        option(list, 1, 3);
        click(shownDialog(), R.id.btn_red);
        List<DownloadHolder> left = json("download_logs", new TypeToken<List<DownloadHolder>>() {});
        assertEquals(1, left.size());
        assertEquals(vid, left.get(0).getDownloadlink());

        click(sheet, R.id.del);
        click(shownDialog(), R.id.btn_red);
        assertNull(prefs().getString("download_logs", null));
        assertNull(open(R.id.download_view));
        assertEquals("No Downloads found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webVideos() {
        String vid = video("/v/clip.mp4");
        // The same video found twice is listed once.
        DownloadHolder found = new DownloadHolder("Found clip", "14 B", url("/page"), vid, "", "", "", "");
        // Two identical entries are stored, yet the title reads "1 Video Found"; the videos button
        // is visible because this key holds entries.
        seed("video_logs", found, found);
        a = startMain();
        assertEquals(View.VISIBLE, a.findViewById(R.id.videos).getVisibility());

        Dialog sheet = open(R.id.videos);
        assertEquals("1 Video Found", text(sheet, R.id.title));
        ListView list = list(sheet);
        list.performItemClick(null, 0, 0);
        waitUntil(() -> sheetWith(R.id.save));
        assertEquals("Found clip", text(shownDialog(), R.id.title_txt));

        click(sheet, R.id.del);
        click(shownDialog(), R.id.btn_red);
        assertNull(prefs().getString("video_logs", null));
        // Clearing this list confirms with a toast instead of the empty-list message used by the
        // other two.
        assertEquals("All data deleted successfully!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Serves BYTES at the path as video/mp4 and returns the full URL, so a check of that link
     * succeeds.
     */
    private String video(String path) {
        serve(path, "video/mp4", BYTES);
        return url(path);
    }

    /** Checks the link and waits for the video sheet's Save button. */
    private Dialog sheet(String link) {
        check(a, link);
        return shownSheet();
    }

    private static Dialog shownSheet() {
        // Polls for both a shown sheet holding a Save button and that button being visible before
        // handing back the dialog.
        waitUntil(() -> sheetWith(R.id.save) && shownDialog().findViewById(R.id.save).getVisibility() == View.VISIBLE);
        return shownDialog();
    }

    private String download(String path, boolean failing) {
        Dialog sheet = sheet(video(path));
        // The 500 response is registered after the sheet opened, so only the save request sees it.
        if (failing) fail(path, 500);
        return save(sheet, failing);
    }

    /** Save on the sheet, a file chosen in the picker; returns the name the picker was given. */
    private String save(Dialog sheet, boolean failing) {
        click(sheet, R.id.save);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
        // Cleared so that the wait below only reacts to the toast of this save.
        ShadowToast.reset();
        Uri doc = Uri.parse("content://documents/picked");
        shadowOf(a.getContentResolver()).registerOutputStream(doc, saved);
        // Answers the picker as if the user chose the content URI, whose writes land in saved.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(doc));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is the failure message; "Video saved successfully!" is expected exactly
        // when failing is false.
        assertEquals(ShadowToast.getTextOfLatestToast(), !failing, "Video saved successfully!".equals(ShadowToast.getTextOfLatestToast()));
        return pick.getStringExtra(Intent.EXTRA_TITLE);
    }

    private boolean notified(String title) {
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Scans every notification posted during the test, not only the latest one, comparing its
        // title extra as a string.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return true;
        }
        return false;
    }

    /** The video player started for the url once its check passes. */
    private Intent plays(String url) {
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it popped. The first started intent
        // is taken, and any intent that is not the player fails the component check instead of
        // being skipped.
        waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(next[0].toString(), new ComponentName(a, VideoPlayerActivity.class), next[0].getComponent());
        assertEquals(url, next[0].getStringExtra("video_url"));
        return next[0];
    }

    /** Presses a list button, then "Watch Ad"; returns the list sheet, or null when none opened. */
    private Dialog open(int button) {
        a.findViewById(button).performClick();
        // Idling after the click lets the prompt appear, and idling after accepting it lets the
        // sheet, or a toast when the list is empty, show up.
        idle();
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Watch Ad to Continue", shadowOf(ad).getTitle().toString());
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return shownDialog();
    }

    private static ListView list(Dialog sheet) {
        return sheet.findViewById(R.id.logs_list_view);
    }

    private static String row(ListView list, int i, int id) {
        // Builds a fresh row view from the adapter rather than reading a laid-out child, so it
        // works without layout passes.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    /** Long-presses a row and picks an option of the menu. */
    private static void option(ListView list, int row, int option) {
        // Calls the long-click listener directly, with row as both position and id; the menu it
        // opens is an androidx AlertDialog, whose list row is then clicked.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        idle();
        ListView menu = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getAdapter().getView(option, null, menu), option, option);
        idle();
    }

    private String clipboard() {
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void seed(String key, Object... entries) {
        // Stores the entries as one JSON array and uses commit, so the write is finished before
        // the activity starts and reads it.
        prefs().edit().putString(key, new Gson().toJson(Arrays.asList(entries))).commit();
    }

    private static <T> T json(String key, TypeToken<T> type) {
        // Gson returns null when the key is absent, because it gets a null string.
        return new Gson().fromJson(prefs().getString(key, null), type.getType());
    }
}
