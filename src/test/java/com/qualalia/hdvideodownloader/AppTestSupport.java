package com.qualalia.hdvideodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Shared set-up for the job tests: a local HTTP server whose paths serve pages, videos and
 * redirects, the app's activities started as Android starts them, and a wait that runs the main
 * looper while background threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected MockWebServer server;
    /**
     * Concurrent because the dispatcher reads it on the server's threads while tests keep adding
     * routes.
     */
    private final Map<String, MockResponse> routes = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws IOException {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The path includes any query string, so the route must match it exactly.
                MockResponse response = routes.get(request.getPath());
                if (response == null) {
                    return new MockResponse().setResponseCode(404).setBody("not found");
                }
                // Non-HEAD requests and bodiless routes, such as redirects and failures, get the
                // stored response unchanged.
                if (!"HEAD".equals(request.getMethod()) || response.getBody() == null) {
                    return response;
                }
                // HEAD: the same headers, no body.
                return new MockResponse().setResponseCode(200).setHeaders(response.getHeaders())
                        .setHeader("Content-Length", response.getBody().size());
            }
        });
        // Port 0 lets the system pick a free port; url() can only build links after this call.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    /** A link on the local server, e.g. url("/www.tiktok.com/@a/video/1"). */
    protected String url(String path) {
        return server.url(path).toString();
    }

    protected void serve(String path, String contentType, byte[] body) {
        routes.put(path, new MockResponse().setHeader("Content-Type", contentType).setBody(new Buffer().write(body)));
    }

    protected void serveHtml(String path, String html) {
        serve(path, "text/html; charset=utf-8", html.getBytes());
    }

    protected void redirect(String path, String to) {
        // The client follows this redirect, so the reader receives the target page and its final
        // URL.
        routes.put(path, new MockResponse().setResponseCode(302).setHeader("Location", to));
    }

    protected void fail(String path, int code) {
        routes.put(path, new MockResponse().setResponseCode(code));
    }

    protected static MainActivity startMain() {
        return startMain(new Intent(Intent.ACTION_MAIN));
    }

    protected static MainActivity startMain(Intent intent) {
        // setup() runs the activity through create, start and resume, as a launch does.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Types a link into the field and presses Check, as a user does. */
    protected static void check(MainActivity activity, String link) {
        EditText field = activity.findViewById(R.id.link);
        field.setText(link);
        activity.findViewById(R.id.b1).performClick();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, 100 ms of its clock at a time, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The 20 s limit is measured in real time, while the looper's clock is advanced separately
        // below.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Advancing the paused looper's clock runs delayed posts; the short real sleep gives
            // background threads time to post results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The latest dialog shown (AlertDialog, ProgressDialog or BottomSheetDialog), if still showing. */
    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has already been dismissed counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Whether the latest dialog is showing and holds the given view id. */
    protected static boolean sheetWith(int id) {
        Dialog dialog = shownDialog();
        // The view id tells which sheet is showing, because several dialog kinds can be the
        // latest.
        return dialog != null && dialog.findViewById(id) != null;
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static void click(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        view.performClick();
        idle();
    }
}
