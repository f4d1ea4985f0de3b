/*
 * Checks MainActivity's own screen: the launch header and offline dialog, links taken from the
 * field, clipboard and share intents, the settings sheet and its preferences, the menu buttons'
 * dialogs and intents, the bug report post and the update prompt at start. Results are read
 * through Robolectric shadows: the latest toast, the latest alert dialog and the queue of started
 * intents, which started and chosen pop one at a time. Tests that replace a static collaborator,
 * the report URL or the update manager, put it back in finally so later tests are unaffected.
 */
package com.qualalia.hdvideodownloader;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.qualalia.hdvideodownloader.untils.AppUpdateUtils;
import com.qualalia.hdvideodownloader.untils.ReportBugDialog;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Main screen jobs. */
public class MainScreenTest extends AppTestSupport {

    @Test
    public void launch() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is marked disconnected before start, so the activity opens the No Internet
        // dialog during launch.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        MainActivity activity = startMain();

        String header = ((TextView) activity.findViewById(R.id.cr1)).getText().toString();
        // The cr1 header must begin with today's date in exactly this pattern, pipes and spaces
        // included.
        assertTrue(header.startsWith(new SimpleDateFormat("| yyyy (MM-MMM) dd, EEEE |").format(new Date())));
        assertTrue(header.contains("HD Video Downloader"));
        String copyright = ((TextView) activity.findViewById(R.id.cr)).getText().toString();
        assertTrue(copyright.contains(" - " + new SimpleDateFormat("yyyy").format(new Date())));
        // On a fresh start both the download_info and videos views stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.download_info).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.videos).getVisibility());

        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offline.isShowing());
        assertEquals("No Internet", shadowOf(offline).getTitle().toString());

        // Connectivity comes back and every registered callback is told a network is available;
        // idle runs the posted work, after which the dialog is dismissed.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        idle();
        assertTrue(!offline.isShowing());
    }

    @Test
    public void checkTypedLink() {
        MainActivity a = startMain();
        EditText field = a.findViewById(R.id.link);
        // An empty field only produces a toast.
        check(a, "");
        assertEquals("Please enter a URL..", toast());
        // A short YouTube link is refused with a toast, and the field is emptied.
        check(a, "https://youtu.be/abc");
        assertTrue(toast().startsWith("Downloading content from YouTube is restricted"));
        assertEquals("", field.getText().toString());

        String link = url("/page");
        serveHtml("/page", "<html><body>page</body></html>");
        // Records each text put in the field: opening the browser clears it again afterwards.
        List<String> typed = new ArrayList<>();
        // The filter returns null, so text passes unchanged while each text written to the field
        // is recorded.
        field.setFilters(new InputFilter[]{(src, st, en, d, ds, de) -> { typed.add(src.toString()); return null; }});
        check(a, "look at " + link + " now");
        // A link buried in other words is first offered for confirmation.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm URL", shadowOf(confirm).getTitle().toString());
        confirm.getButton(BUTTON_POSITIVE).performClick();
        idle();
        // After confirming, the second text written into the field is the link alone, cut out of
        // the surrounding words.
        assertEquals(link, typed.get(1));
        // The last started intent (the launch's permission request came earlier): the browser.
        waitUntil(() -> {
            // peek leaves the queue untouched; started pops the intent once it carries url1.
            Intent last = shadowOf(a).peekNextStartedActivity();
            return last != null && last.hasExtra("url1");
        });
        assertEquals(link, started(a).getStringExtra("url1"));
    }

    @Test
    public void pasteButton() {
        MainActivity a = startMain();
        ClipboardManager cb = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Three clipboard states are tried in turn: a restricted link, a URI clip with no text,
        // and no clip at all, each with its own toast.
        cb.setPrimaryClip(ClipData.newPlainText("l", "https://www.youtube.com/watch?v=1"));
        tap(a, R.id.clip);
        assertTrue(toast().startsWith("Downloading content from YouTube is restricted"));
        cb.setPrimaryClip(ClipData.newRawUri("u", Uri.parse("content://media/1")));
        tap(a, R.id.clip);
        assertEquals("Link not found in clipboard.", toast());
        cb.clearPrimaryClip();
        tap(a, R.id.clip);
        assertEquals("Clipboard is empty", toast());
    }

    @Test
    public void sharedText() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Text shared from another app goes through the same restriction check; a non-text share
        // is rejected.
        startMain(send.putExtra(Intent.EXTRA_TEXT, "https://youtu.be/abc"));
        assertTrue(toast().startsWith("Downloading content from YouTube is restricted"));
        startMain(new Intent(Intent.ACTION_SEND).setType("image/png"));
        assertEquals("Shared content is not link.", toast());
    }

    @Test
    public void settings() throws Exception {
        MainActivity a = startMain();
        File inner = new File(a.getCacheDir(), "a.bin");
        // Writes 1024 bytes each to internal and external cache, which gives the 2 KB total shown.
        Files.write(inner.toPath(), new byte[1024]);
        File outer = new File(a.getExternalCacheDir(), "b.bin");
        Files.write(outer.toPath(), new byte[1024]);
        tap(a, R.id.settings);
        Dialog sheet = shownDialog();
        assertEquals("Total Cache: 2 KB", text(sheet, R.id.momery_txt));
        // Cleaning removes the files in both cache directories.
        click(sheet, R.id.clean_cache);
        assertFalse(inner.exists() || outer.exists());
        // After picking bing and then duckduckgo, only search_duck is true, so the engine choices
        // exclude each other; the switch sets data_saving_mode.
        click(sheet, R.id.bing);
        click(sheet, R.id.duckduckgo);
        click(sheet, R.id.switchDataSaving);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        assertFalse(prefs.getBoolean("search_google", true) || prefs.getBoolean("search_bing", true));
        assertTrue(prefs.getBoolean("search_duck", false) && prefs.getBoolean("data_saving_mode", false));
        click(sheet, R.id.close);
        // Reopening the sheet must show the saved preferences on the toggles.
        tap(a, R.id.settings);
        sheet = shownDialog();
        assertFalse(on(sheet, R.id.google) || on(sheet, R.id.bing));
        assertTrue(on(sheet, R.id.duckduckgo) && on(sheet, R.id.switchDataSaving));
    }

    @Test
    public void moreShareRateInfoExit() {
        MainActivity a = startMain();
        tap(a, R.id.more_app);
        // The first app entry opens a market details link.
        click(shownDialog(), R.id.layout_app1);
        assertEquals("market://details?id=com.qualalia.allchat", started(a).getDataString());
        tap(a, R.id.share);
        // Share goes through a chooser wrapping ACTION_SEND.
        assertEquals(Intent.ACTION_SEND, chosen(a).getAction());
        tap(a, R.id.rate);
        assertEquals("Rate Us", text(shownDialog(), R.id.title));
        // The rate dialog's red button opens this app's own market page.
        click(shownDialog(), R.id.btn_red);
        assertEquals("market://details?id=" + a.getPackageName(), started(a).getDataString());
        tap(a, R.id.info);
        assertEquals("App Info", text(shownDialog(), R.id.title));
        // The blue button offers an rfc822 mail to the support address through a chooser; the
        // middle button opens the website.
        click(shownDialog(), R.id.btn_blue);
        Intent mail = chosen(a);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@examplestudio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tap(a, R.id.info);
        click(shownDialog(), R.id.btn_middle);
        assertEquals("https://www.examplestudio.example", started(a).getDataString());

        // downloading is set directly: while it is true, exit only toasts and no dialog appears.
        a.downloading = true;
        tap(a, R.id.exit);
        assertEquals("📥 Downloading your video, please wait…", toast());
        assertNull(shownDialog());
        a.downloading = false;
        tap(a, R.id.exit);
        assertEquals("Do you want to exit ?", text(shownDialog(), R.id.title));
        // Confirming exit finishes the activity.
        click(shownDialog(), R.id.btn_red);
        assertTrue(a.isFinishing());
    }

    @Test
    public void reportBug() throws Exception {
        // REPORT_URL is a writable static; pointing it at the local server lets the post be
        // inspected, and finally restores it.
        String original = ReportBugDialog.REPORT_URL;
        ReportBugDialog.REPORT_URL = url("/report");
        try {
            MainActivity a = startMain();
            tap(a, R.id.reportBtn);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Report a Bug", shadowOf(dialog).getTitle().toString());
            View send = dialog.getButton(BUTTON_POSITIVE);
            // Sending an empty message shows a toast and keeps the dialog open.
            send.performClick();
            assertEquals("Please enter a message.", toast());
            assertTrue(dialog.isShowing());

            // The first real send meets a 500 and the dialog stays; after ok is served, the next
            // send dismisses it.
            fail("/report", 500);
            ((EditText) shadowOf(dialog).getView()).setText("It crashed");
            send.performClick();
            waitUntil(() -> "Failed to send report. Please try again later.".equals(toast()));
            assertTrue(dialog.isShowing());
            serve("/report", "text/plain", "ok".getBytes());
            send.performClick();
            waitUntil(() -> "Thank you! Your report has been sent.".equals(toast()));
            assertFalse(dialog.isShowing());
            // Drops the failed attempt's request; the next one holds the successful report as
            // URL-encoded form data.
            server.takeRequest();
            String body = URLDecoder.decode(server.takeRequest().getBody().readUtf8(), "UTF-8");
            assertTrue(body, body.contains("message=It crashed") && body.contains("brand=" + Build.BRAND + ","));
            // The country field is followed by the app version after a bar.
            assertTrue(body, body.contains("country=United States | Apk 1.0"));
        } finally {
            ReportBugDialog.REPORT_URL = original;
        }
    }

    @Test
    public void updateOnStart() {
        // A fake update manager reporting version code 2 is installed before launch, so the check
        // at start finds an update; cleanup runs in finally.
        FakeAppUpdateManager fake = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
        fake.setUpdateAvailable(2);
        AppUpdateUtils.setAppUpdateManager(fake);
        try {
            startMain();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("🚀 New Update Available", shadowOf(dialog).getTitle().toString());
            // Accepting the prompt starts the immediate update flow.
            dialog.getButton(BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(fake.isImmediateFlowVisible());
        } finally {
            AppUpdateUtils.cleanup();
        }
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void tap(MainActivity a, int id) {
        // Idles after the click so posted work, dialogs and toasts are in place before the caller
        // asserts.
        a.findViewById(id).performClick();
        idle();
    }

    private static Intent started(MainActivity a) {
        // Pops the next started intent; each call consumes one from the queue.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The intent offered in the next started chooser. */
    private static Intent chosen(MainActivity a) {
        Intent chooser = started(a);
        // Fails unless the next started intent is a chooser, then unwraps the intent it offers.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static boolean on(Dialog sheet, int id) {
        return ((CompoundButton) sheet.findViewById(id)).isChecked();
    }
}
