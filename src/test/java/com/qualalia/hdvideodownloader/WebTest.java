/*
 * Drives the in-app browser activity Web under Robolectric, checking how typed text becomes a
 * loaded page, how videos are detected and listed, how history is kept, how links are routed, and
 * how page download requests are handled. Each test opens the activity through open, which caches
 * the activity, its WebView and the view's shadow in fields that the later helpers read. Tests
 * then call the WebView's clients, listeners and JavaScript bridge directly, and assert on the
 * shadow, the default preferences, toasts, dialogs and started intents. Pages and videos come from
 * the server provided by AppTestSupport, and idle and waitUntil let queued work finish before an
 * assertion.
 */
package com.qualalia.hdvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.qualalia.hdvideodownloader.holder.DownloadHolder;
import com.qualalia.hdvideodownloader.holder.WebHistoryHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** In-app browser jobs (Web). */
public class WebTest extends AppTestSupport {
    /**
     * These three fields are set together by open and replaced on each call, so the helpers always
     * act on the most recently opened activity.
     */
    private Web web;
    private WebView view;
    private ShadowWebView shadow;

    /**
     * Builds and fully sets up a new Web activity with the text as the "url1" extra, then idles so
     * work queued during setup has run before the caller asserts.
     */
    private void open(String url1) {
        web = Robolectric.buildActivity(Web.class, new Intent().putExtra("url1", url1)).setup().get();
        view = web.findViewById(R.id.web);
        shadow = shadowOf(view);
        idle();
    }

    /**
     * The tests switch search engines through these preferences and read the saved "video_logs"
     * and "web_logs" JSON lists from them.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads the found-videos counter as text, such as "3"; results arrive after the report call,
     * so callers poll it with waitUntil.
     */
    private String counter() {
        return ((TextView) web.findViewById(R.id.txt_download)).getText().toString();
    }

    /**
     * Calls the object registered under the name "AndroidInterface", the same way page script
     * reporting a video link would.
     */
    private void found(String link) {
        ((Web.JavaScriptBridge) shadow.getJavascriptInterface("AndroidInterface")).onVideoFound(link);
    }

    /**
     * The body is 1536 bytes, which is why the size checks expect "1.5 KB" or "1.50 KB" (1536 /
     * 1024 = 1.5).
     */
    private void serveVideo(String path) {
        serve(path, "video/mp4", new byte[1536]);
    }

    /**
     * Returns the text of the first item of the current primary clip, which the copy action under
     * test must have set.
     */
    private static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Picks an entry of the long-press menu (an androidx AlertDialog list). */
    private static void choose(int which) {
        ((androidx.appcompat.app.AlertDialog) shownDialog()).getListView().performItemClick(null, which, which);
        // Lets the item's action run before the caller inspects the clipboard or the next dialog.
        idle();
    }

    /**
     * Casts to the framework AlertDialog, unlike choose, which expects the androidx one; the
     * confirmation dialogs the tests answer are of this kind.
     */
    private static AlertDialog alert() {
        return (AlertDialog) shownDialog();
    }

    /**
     * Takes a DialogInterface button constant, such as BUTTON_POSITIVE, clicks that button on the
     * shown alert and lets its action run.
     */
    private static void answer(int button) {
        alert().getButton(button).performClick();
        idle();
    }

    /**
     * String.valueOf turns a missing title into "null", so the equality check fails instead of
     * throwing.
     */
    private static String alertTitle() {
        return String.valueOf(shadowOf(alert()).getTitle());
    }

    /**
     * Waits until the activity has recorded a start request and then removes it, so successive
     * calls return the launched intents one by one in order.
     */
    private Intent nextStarted() {
        waitUntil(() -> shadowOf(web).peekNextStartedActivity() != null);
        return shadowOf(web).getNextStartedActivity();
    }

    /**
     * A full URL is loaded as given. Any other text becomes a search on the engine whose
     * preference flag is set, with spaces encoded as '+'. Each switch clears the previous flag, so
     * only one flag is set at a time.
     */
    @Test
    public void openLinkOrSearch() {
        String page = url("/page");
        open(page);
        assertEquals(page, shadow.getLastLoadedUrl());
        open("cat videos");
        assertEquals("https://www.google.com/search?q=cat+videos", shadow.getLastLoadedUrl());
        prefs().edit().putBoolean("search_google", false).putBoolean("search_bing", true).commit();
        open("cat");
        assertEquals("https://www.bing.com/search?q=cat", shadow.getLastLoadedUrl());
        prefs().edit().putBoolean("search_bing", false).putBoolean("search_duck", true).commit();
        open("cat");
        assertEquals("https://duckduckgo.com/?q=cat", shadow.getLastLoadedUrl());
        // With no "url1" extra the activity loads the Google home page. Only shadow is replaced
        // here; web and view still point at the previous activity until the next open.
        shadow = shadowOf((WebView) Robolectric.buildActivity(Web.class).setup().get().findViewById(R.id.web));
        assertEquals("https://www.google.com", shadow.getLastLoadedUrl());

        // Offline, page progress shows one no-internet dialog however often it ticks.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app is made to see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        open(url("/page"));
        shadow.getWebChromeClient().onProgressChanged(view, 10);
        shadow.getWebChromeClient().onProgressChanged(view, 20);
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && "No Internet connection!".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) shown++;
        }
        // Two progress ticks while offline still leave exactly one showing dialog with that title.
        assertEquals(1, shown);
    }

    /**
     * Five links are reported, but together with the video in the page source the counter reaches
     * only 3: inSource, reported and signed. The ad-host link, the blob: form and the data: URI
     * add no further entries.
     */
    @Test
    public void videoDetection() throws Exception {
        String page = url("/page"), inSource = url("/v/a.mp4"), reported = url("/v/b.mp4"), ad = url("/doubleclick.net/ad.mp4");
        // An encoded query value is kept as it is.
        String signed = url("/v/c.mp4?sig=a%2Bb%3D");
        serveHtml("/page", "<html><video src=\"" + inSource + "\"></video></html>");
        serveVideo("/v/a.mp4");
        serveVideo("/v/b.mp4");
        serveVideo("/v/c.mp4?sig=a%2Bb%3D");
        serveVideo("/doubleclick.net/ad.mp4");
        open(page);

        found(ad);
        found("blob:" + reported);
        found("data:video/mp4;base64,AAAA");
        found(reported);
        found(signed);
        // inSource appears only in the served page's HTML, so it is found from the page only after
        // this call.
        shadow.getWebViewClient().onPageFinished(view, page);
        waitUntil(() -> counter().equals("3"));
        assertEquals("3 Videos Found", ShadowToast.getTextOfLatestToast());

        DownloadHolder[] saved = new Gson().fromJson(prefs().getString("video_logs", null), DownloadHolder[].class);
        assertEquals(3, saved.length);
        Set<String> links = new HashSet<>();
        for (DownloadHolder video : saved) {
            links.add(video.getDownloadlink());
            // Each saved size comes from the 1536-byte body, shown here to one decimal place, and
            // each entry is stored under the page it was found on.
            assertEquals("1.5 KB", video.getSize());
            assertEquals(page, video.getLink());
        }
        assertEquals(new HashSet<>(Arrays.asList(inSource, reported, signed)), links);
        // Drains every recorded request; a path containing the ad host would mean the ad link was
        // fetched.
        for (int i = server.getRequestCount(); i > 0; i--) {
            assertFalse(server.takeRequest().getPath().contains("doubleclick"));
        }

        // The browser's own requests to ad hosts are answered empty.
        WebResourceRequest adRequest = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> Uri.parse("https://googleads.g.doubleclick.net/pagead/ads"));
        // The proxy answers every method with the ad Uri, which covers getUrl. A first read() of
        // -1 shows that the returned body has no bytes.
        assertEquals(-1, shadow.getWebViewClient().shouldInterceptRequest(view, adRequest).getData().read());
    }

    /**
     * Reload refreshes the open list's title and rows. A row opens a preview sheet, the long-press
     * menu copies the link, and delete-all clears the stored list. Saving from the still-open
     * preview then hands the page and link to MainActivity and finishes Web.
     */
    @Test
    public void foundVideosList() {
        String page = url("/page"), first = url("/v/a.mp4"), second = url("/v/b.mp4");
        serveVideo("/v/a.mp4");
        serveVideo("/v/b.mp4");
        open(page);
        found(first);
        waitUntil(() -> counter().equals("1"));

        web.findViewById(R.id.btn_download).performClick();
        idle();
        Dialog list = shownDialog();
        // With one video the title uses the singular "Video".
        assertEquals("1 Video Found", text(list, R.id.title));
        found(second);
        waitUntil(() -> counter().equals("2"));
        // Reload makes the open dialog re-read the list, so the second video reported after it
        // opened shows up.
        click(list, R.id.reload);
        assertEquals("2 Videos Found", text(list, R.id.title));
        ListView items = list.findViewById(R.id.logs_list_view);
        assertEquals(2, items.getAdapter().getCount());

        // Newest first: the top row is the second video.
        items.performItemClick(null, 0, 0);
        idle();
        Dialog preview = shownDialog();
        assertTrue(sheetWith(R.id.img2));
        waitUntil(() -> text(preview, R.id.name).startsWith("Video Name: "));
        // The name is the page URL the video was found on. The size here has two decimals, unlike
        // the one-decimal form stored in the list.
        assertEquals("Video Name: " + page + "\nSize: 1.50 KB\nQuality: Unknown\nDuration: Unknown", text(preview, R.id.name));

        click(preview, R.id.playvideo);
        Intent play = nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(second, play.getStringExtra("video_url"));

        items.getOnItemLongClickListener().onItemLongClick(items, null, 0, 0);
        idle();
        // Entry 3 of the long-press menu copies the video link.
        choose(3);
        assertEquals(second, clip());

        click(list, R.id.del);
        // Delete-all asks for confirmation, and btn_red confirms it.
        click(shownDialog(), R.id.btn_red);
        assertNull(prefs().getString("video_logs", null));
        assertEquals(0, items.getAdapter().getCount());
        assertEquals("All data deleted successfully!", ShadowToast.getTextOfLatestToast());

        // The preview still holds the second video after the list was cleared, so saving works
        // from it.
        click(preview, R.id.save);
        Intent save = nextStarted();
        assertEquals(MainActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(page, save.getStringExtra("name1"));
        assertEquals(second, save.getStringExtra("downloadlink1"));
        assertTrue(web.isFinishing());

        // The main screen opened with the saved intent shows a sheet whose title text is the page
        // URL passed as "name1".
        startMain(save);
        assertTrue(sheetWith(R.id.title_txt));
        assertEquals(page, text(shownDialog(), R.id.title_txt));
    }

    /**
     * Each onPageFinished call stores one entry in "web_logs", and the dialog lists the entries
     * newest first. In the long-press menu, entry 0 copies the link and entry 1 deletes it after
     * confirmation. A tap loads the page and closes the dialog, and delete-all removes the
     * preference.
     */
    @Test
    public void browserHistory() {
        String first = url("/p1"), second = url("/p2");
        serveHtml("/p1", "<html></html>");
        serveHtml("/p2", "<html></html>");
        open(first);
        WebViewClient client = shadow.getWebViewClient();
        client.onPageFinished(view, first);
        // loadUrl on the shadow only records the URL; the second history entry comes from the
        // explicit onPageFinished call that follows.
        view.loadUrl(second);
        client.onPageFinished(view, second);
        assertEquals(2, new Gson().fromJson(prefs().getString("web_logs", null), WebHistoryHolder[].class).length);

        web.findViewById(R.id.btn_history).performClick();
        idle();
        Dialog list = shownDialog();
        ListView items = list.findViewById(R.id.logs_list_view);
        assertEquals(2, items.getAdapter().getCount());

        // Newest first: the top row is the second page.
        items.getOnItemLongClickListener().onItemLongClick(items, null, 0, 0);
        idle();
        choose(0);
        assertEquals(second, clip());

        items.getOnItemLongClickListener().onItemLongClick(items, null, 0, 0);
        idle();
        choose(1);
        click(shownDialog(), R.id.btn_red);
        assertEquals("Item deleted successfully!", ShadowToast.getTextOfLatestToast());
        WebHistoryHolder[] left = new Gson().fromJson(prefs().getString("web_logs", null), WebHistoryHolder[].class);
        assertEquals(1, left.length);
        assertEquals(first, left[0].getLink());

        // Only the first page is left, so it is now row 0.
        items.performItemClick(null, 0, 0);
        idle();
        assertEquals(first, shadow.getLastLoadedUrl());
        assertFalse(list.isShowing());

        web.findViewById(R.id.btn_history).performClick();
        idle();
        click(shownDialog(), R.id.del);
        click(shownDialog(), R.id.btn_red);
        assertNull(prefs().getString("web_logs", null));
        assertEquals("All data deleted successfully!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Back shows a toast when there is no history and calls goBack otherwise. A same-host link
     * loads in place, while another host first needs a "Popup Detected" confirmation. Phone, maps,
     * WhatsApp and Play Store links leave the app through a dial or view intent.
     */
    @Test
    public void navigation() throws Exception {
        String local = "http://127.0.0.1:" + server.getPort();
        open(local + "/p1");
        shadow.setCanGoBack(false);
        web.findViewById(R.id.btn_back).performClick();
        assertEquals("No previous page in history.", ShadowToast.getTextOfLatestToast());
        shadow.setCanGoBack(true);
        web.findViewById(R.id.btn_back).performClick();
        assertEquals(1, shadow.getGoBackInvocations());

        WebViewClient client = shadow.getWebViewClient();
        String sameHost = local + "/p2";
        assertTrue(client.shouldOverrideUrlLoading(view, sameHost));
        assertEquals(sameHost, shadow.getLastLoadedUrl());
        String otherHost = "http://localhost:" + server.getPort() + "/x";
        assertTrue(client.shouldOverrideUrlLoading(view, otherHost));
        idle();
        assertEquals("Popup Detected", alertTitle());
        // Until the alert is answered, the other host is not loaded.
        assertEquals(sameHost, shadow.getLastLoadedUrl());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(otherHost, shadow.getLastLoadedUrl());

        String[][] outside = {{"tel:123", Intent.ACTION_DIAL}, {"https://maps.app.goo.gl/x", Intent.ACTION_VIEW},
                {"https://api.whatsapp.com/send?phone=1", Intent.ACTION_VIEW}, {"https://play.google.com/store/apps", Intent.ACTION_VIEW}};
        for (String[] link : outside) {
            assertTrue(client.shouldOverrideUrlLoading(view, link[0]));
            Intent intent = nextStarted();
            assertEquals(link[1], intent.getAction());
            assertEquals(link[0], intent.getDataString());
        }

        // SwipeRefreshLayout keeps its listener in this private field; reading it by reflection
        // fires the refresh callback without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(web.findViewById(R.id.refreshLayout))).onRefresh();
        idle();
        assertEquals(1, shadow.getReloadInvocations());

        web.findViewById(R.id.btn_close).performClick();
        idle();
        assertEquals("Exit Web?", alertTitle());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming the exit dialog finishes the activity.
        assertTrue(web.isFinishing());
    }

    /**
     * After confirmation, a video download request opens the preview sheet. A file of another type
     * offers opening in another app (positive) or copying its link (negative). A long press on an
     * image offers a viewer sheet, and on a link offers to load it.
     */
    @Test
    public void pageDownloadRequests() {
        String video = url("/v/a.mp4"), file = url("/f/doc.pdf"), image = url("/i/p.png"), link = url("/p2");
        serveVideo("/v/a.mp4");
        open(url("/p1"));

        shadow.getDownloadListener().onDownloadStart(video, "UA", null, "video/mp4", 1536);
        idle();
        assertEquals("Download Video?", alertTitle());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> sheetWith(R.id.img2));
        Dialog preview = shownDialog();
        // The name is the last path segment of the video URL, and the size comes from the served
        // 1536 bytes.
        waitUntil(() -> text(preview, R.id.name).startsWith("Video Name: a.mp4\nSize: 1.50 KB"));

        shadow.getDownloadListener().onDownloadStart(file, "UA", null, "application/pdf", 100);
        idle();
        assertEquals("Download File?", alertTitle());
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(file, outside.getDataString());

        shadow.getDownloadListener().onDownloadStart(file, "UA", null, "application/pdf", 100);
        idle();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(file, clip());

        // The hit test result set on the shadow decides which question onCreateContextMenu asks.
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        web.onCreateContextMenu(null, view, null);
        idle();
        assertEquals("View Image?", String.valueOf(shadowOf(alert()).getMessage()));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(sheetWith(R.id.img2));
        assertEquals("p.png", text(shownDialog(), R.id.name));

        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        web.onCreateContextMenu(null, view, null);
        idle();
        assertEquals("Open Link ?", alertTitle());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(link, shadow.getLastLoadedUrl());
    }
}
