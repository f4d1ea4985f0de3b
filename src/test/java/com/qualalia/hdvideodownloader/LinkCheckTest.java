/*
 * Each test serves a site-shaped page and its files on the local server, starts the main screen,
 * types the link and waits for one of three outcomes: the video sheet filled in, the failure
 * toast, or the in-app browser started on the link. The helpers at the end wait for those
 * outcomes. They also read the saved history from default shared preferences and look through the
 * server's recorded requests.
 */
package com.qualalia.hdvideodownloader;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

/** Links checked from the main screen: direct videos and the site readers. */
public class LinkCheckTest extends AppTestSupport {
    /**
     * Compared exactly, line break included, with the latest toast's text.
     */
    private static final String FAILED = "Sorry, failed to fetch video URL.\nPlease try again.";

    @Test
    public void directVideoLink() {
        // 1048576 bytes is 1024 × 1024, shown as "1.00 MB"; the later tests use 2048, 3072, 4096,
        // 5120 and 6144 bytes for 2.00 to 6.00 KB.
        serve("/clip.mp4", "video/mp4", new byte[1048576]);
        String video = url("/clip.mp4");
        // The shadow retriever returns these values only for a data source equal to this one: the
        // same URL with an empty header map.
        DataSource source = DataSource.toDataSource(video, new HashMap<>());
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_DURATION, "65000");
        MainActivity activity = startMain();

        check(activity, video);
        Dialog sheet = videoSheet("clip.mp4", "1.00 MB");
        // 1280x720 metadata is labelled "720p (HD)".
        assertEquals("720p (HD) • 1280x720", text(sheet, R.id.qualityTxt));
        // 65000 ms is 65 seconds, shown as "01:05".
        assertEquals("01:05", text(sheet, R.id.video_duration));
        // The history is JSON text, so this checks the title and link appear side by side in that
        // order.
        assertTrue(history().contains("\"title\":\"clip.mp4\",\"link\":\"" + video + "\""));

        // A page with only a title has no video, so the link goes to the in-app browser; it is
        // still logged to history.
        serveHtml("/page.html", "<html><title>Page</title></html>");
        check(activity, url("/page.html"));
        webOpened(activity, url("/page.html"));
        assertTrue(history().contains("\"link\":\"" + url("/page.html") + "\""));
    }

    @Test
    public void facebookLink() throws InterruptedException {
        serve("/fb.mp4", "video/mp4", new byte[1048576]);
        serve("/fb.jpg", "image/jpeg", new byte[100]);
        // og:video names an unserved file, so the 1.00 MB size proves the HD JSON key won. Its
        // link has JSON-escaped slashes, and the og:image path is relative to the page.
        serveHtml("/www.facebook.com/reel/1", "<meta property=\"og:title\" content=\"Fb reel\">"
                + "<meta property=\"og:image\" content=\"/fb.jpg\"><meta property=\"og:video\" content=\"/other.mp4\">"
                + "<script>{\"browser_native_hd_url\":\"" + url("/fb.mp4").replace("/", "\\/") + "\"}</script>");
        MainActivity activity = startMain();

        check(activity, url("/www.facebook.com/reel/1"));
        videoSheet("Fb reel", "1.00 MB");
        // The relative og:image must have been resolved and fetched from the local server.
        assertTrue(requested("/fb.jpg"));
        assertTrue(history().contains("\"title\":\"Fb reel\""));

        serveHtml("/www.facebook.com/watch/2", "<title>No video</title>");
        check(activity, url("/www.facebook.com/watch/2"));
        webOpened(activity, url("/www.facebook.com/watch/2"));
    }

    @Test
    public void instagramLink() {
        serve("/ig.mp4", "video/mp4", new byte[2048]);
        serveHtml("/www.instagram.com/reel/1", "<title>Ig reel</title><script>{\"video_url\":\"" + url("/ig.mp4") + "\"}</script>");
        MainActivity activity = startMain();

        check(activity, url("/www.instagram.com/reel/1"));
        videoSheet("Ig reel", "2.00 KB");

        // A 404 leaves the reader without a video, which must end in the failure toast.
        fail("/www.instagram.com/reel/2", 404);
        check(activity, url("/www.instagram.com/reel/2"));
        waitUntil(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tiktokLink() {
        serve("/tt.mp4", "video/mp4", new byte[3072]);
        serveHtml("/www.tiktok.com/@a/video/1", "<title>TikTok</title><script>{\"desc\":\"Tt caption\",\"playAddr\":\""
                + url("/tt.mp4") + "\"}</script>");
        MainActivity activity = startMain();

        check(activity, url("/www.tiktok.com/@a/video/1"));
        videoSheet("Tt caption", "3.00 KB");

        serveHtml("/www.tiktok.com/@a/video/2", "<title>TikTok</title>");
        check(activity, url("/www.tiktok.com/@a/video/2"));
        waitUntil(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void twitterLink() {
        serve("/tw.mp4", "video/mp4", new byte[4096]);
        // The page has no video.twimg.com links, so the video comes from the generic og:video tag.
        serveHtml("/x.com/a/status/1", "<meta property=\"og:title\" content=\"A post on X\">"
                + "<meta property=\"og:video\" content=\"" + url("/tw.mp4") + "\">");
        MainActivity activity = startMain();

        check(activity, url("/x.com/a/status/1"));
        videoSheet("A post on X", "4.00 KB");

        // Unlike the readers above, a failed page here must open the in-app browser.
        fail("/www.twitter.com/a/status/2", 404);
        check(activity, url("/www.twitter.com/a/status/2"));
        webOpened(activity, url("/www.twitter.com/a/status/2"));
    }

    @Test
    public void teraboxLink() {
        serve("/tb.mp4", "video/mp4", new byte[5120]);
        serveHtml("/terafileshare.com/s/1", "<title>Tera file</title><script>{\"dlink\":\"" + url("/tb.mp4") + "\"}</script>");
        MainActivity activity = startMain();

        check(activity, url("/terafileshare.com/s/1"));
        videoSheet("Tera file", "5.00 KB");

        // A 500 makes the Terabox page load throw, which reaches the failure toast through
        // onError.
        fail("/terafileshare.com/s/2", 500);
        check(activity, url("/terafileshare.com/s/2"));
        waitUntil(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pinterestShortLink() {
        serve("/pin.mp4", "video/mp4", new byte[6144]);
        serveHtml("/www.pinterest.com/pin/1", "<meta property=\"og:title\" content=\"A pin\">"
                + "<meta property=\"og:video\" content=\"/pin.mp4\">");
        // The short link answers 302, so the relative og:video is resolved against the final
        // Pinterest page.
        redirect("/pin.it/abc", url("/www.pinterest.com/pin/1"));
        MainActivity activity = startMain();

        check(activity, url("/pin.it/abc"));
        videoSheet("A pin", "6.00 KB");
        // History keeps the short link as typed, not the redirect target.
        assertTrue(history().contains("\"title\":\"A pin\",\"link\":\"" + url("/pin.it/abc") + "\""));
    }

    /** Waits for the video sheet to finish loading and checks its title and size. */
    private static Dialog videoSheet(String title, String size) {
        // The sheet shows before its details load; the leading check mark in the info text marks
        // that loading has ended.
        waitUntil(() -> sheetWith(R.id.sizeTxt) && text(shownDialog(), R.id.info_txt).startsWith("✅"));
        Dialog sheet = shownDialog();
        assertEquals(title, text(sheet, R.id.title_txt));
        assertEquals(size, text(sheet, R.id.sizeTxt));
        return sheet;
    }

    /** Waits for the in-app browser to be started on the link (the permission request started first is passed over). */
    private static void webOpened(MainActivity activity, String link) {
        // A one-slot array carries the found intent out of the lambda, whose captured locals
        // cannot be reassigned.
        Intent[] web = new Intent[1];
        waitUntil(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Implicit intents have no component, so they are skipped.
            if (next != null && next.getComponent() != null) web[0] = next;
            return web[0] != null;
        });
        assertEquals(Web.class.getName(), web[0].getComponent().getClassName());
        assertEquals(link, web[0].getStringExtra("url1"));
    }

    /**
     * Empty string when nothing has been logged yet.
     */
    private static String history() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("message_logs", "");
    }

    private boolean requested(String path) throws InterruptedException {
        RecordedRequest request;
        // Takes recorded requests in arrival order, waiting up to 5 s for each; requests passed
        // over are consumed. Returns false once none arrives in time.
        while ((request = server.takeRequest(5, TimeUnit.SECONDS)) != null) {
            if (path.equals(request.getPath())) return true;
        }
        return false;
    }
}
