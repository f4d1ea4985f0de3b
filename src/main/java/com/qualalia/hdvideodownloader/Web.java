/*
 * Runs an in-app browser that watches pages for video links, stores the ones that pass a remote
 * check, and lets the user play, download or copy them. Links reach SaveVideoLink from two places:
 * a JavaScript scanner injected after each page load and again every two seconds, and a plain HTTP
 * re-fetch of the page HTML that is searched with a regex. The WebView's own download requests
 * take a separate path straight to a confirm dialog. Found videos and visited pages are kept as
 * JSON lists in default SharedPreferences under "video_logs" and "web_logs", appended oldest-first
 * and reversed in place by the adapters for display. Network checks and metadata reads run on
 * background threads, and their view updates are posted back through runOnUiThread or a
 * main-looper Handler.
 */
package com.qualalia.hdvideodownloader;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualalia.hdvideodownloader.holder.DownloadHolder;
import com.qualalia.hdvideodownloader.holder.WebHistoryHolder;
import com.qualalia.hdvideodownloader.untils.AppUntil;
import com.qualalia.hdvideodownloader.untils.DirectVideoLinkCheck;
import com.qualalia.hdvideodownloader.untils.UtilsTimeAgo;
import com.qualalia.hdvideodownloader.untils.VideoDetailHolder;
import com.qualalia.hdvideodownloader.untils.VideoUtils;

import es.dmoral.toasty.Toasty;

import im.delight.android.webview.AdvancedWebView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself as the AdvancedWebView listener in setupWebView, so onDownloadRequested,
 * onPageError and onExternalPageRequest below are called by the browser view.
 */
public class Web extends AppCompatActivity implements AdvancedWebView.Listener {

    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Request code for the file chooser started in EnhancedWebChromeClient.onShowFileChooser and
     * matched in onActivityResult.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    /**
     * Shares the value 100 with REQUEST_SELECT_FILE, but it is only checked in
     * onRequestPermissionsResult, a separate callback, so the two never meet.
     */
    private final static int PERMISSION_REQUEST_CODE = 100;
    RelativeLayout firstLayout, lastLayout;
    private AdvancedWebView browser;
    private Admob admob;
    private TextView linkText, titleText, downloadCountText;
    private AlertDialog noInternetDialog;
    private ImageView Back, Forward, close, Download, History, webImage;
    private ProgressBar progressBar;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending file-chooser callback from the page; it holds at most one request, is set in
     * onShowFileChooser and is cleared once answered in onActivityResult.
     */
    public ValueCallback<Uri[]> uploadMessage;
    private final ExecutorService executorService = Executors.newFixedThreadPool(4);
    private static final String TAG = "VideoExtractor";
    /**
     * Delay before the first scan and the period between repeated scans, in milliseconds.
     */
    private static final int VIDEO_CHECK_DELAY_MS = 2000;

    /**
     * Matched as substrings of a URL path by isVideoUrl and joined into one regex alternation by
     * extractVideoLinks, so a change here affects both detection paths.
     */
    private static final String[] VIDEO_EXTENSIONS = {
            ".3gp", ".avi", ".divx", ".flv", ".m2ts", ".m3u8", ".m4v",
            ".mkv", ".mov", ".mp4", ".mpeg", ".mpg", ".mts", ".nsv",
            ".ogg", ".ogv", ".rm", ".rmvb", ".ts", ".vob", ".webm",
            ".wmv", ".asf", ".f4v", ".drc", ".mxf", ".xvid", ".mpd"
    };

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper, where WebView calls such as evaluateJavascript have to run.
     */
    private final Handler videoCheckHandler = new Handler();
    /**
     * Reschedules itself after each run, giving a scan every two seconds until onDestroy removes
     * it; without that removal it would keep posting after the activity is gone.
     */
    private final Runnable videoCheckRunnable = new Runnable() {
        @Override
        public void run() {
            injectFullVideoScanner();
            videoCheckHandler.postDelayed(this, VIDEO_CHECK_DELAY_MS);
        }
    };
    private boolean Source = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Enable edge-to-edge mode
        EdgeToEdge.enable(this);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Hide system bars
        final WindowInsetsControllerCompat windowInsetsController =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        // Hides status and navigation bars; with transient-by-swipe behaviour a swipe shows them
        // briefly and they hide again.
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
        windowInsetsController.setSystemBarsBehavior(
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);


        // Legacy flags repeat the full-screen, immersive-sticky setup through the older system UI
        // path; the insets controller above covers the same bars.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Order matters: views are bound before listeners use them, admob exists before any dialog
        // callback can call showAd, and the WebView is configured before the first URL loads.
        initializeViews();
        setupClickListeners();
        admob = new Admob(this);
        admob.loadAd();
        setupWebView();
        loadInitialUrl();
        setupSwipeRefresh();
        // The first scan starts two seconds in; videoCheckRunnable then repeats it.
        videoCheckHandler.postDelayed(videoCheckRunnable, VIDEO_CHECK_DELAY_MS);
    }

    /**
     * Binds every view field from activity_web; later methods use these fields without null
     * checks.
     */
    private void initializeViews() {
        firstLayout = findViewById(R.id.first);
        lastLayout = findViewById(R.id.last);
        titleText = findViewById(R.id.title);
        linkText = findViewById(R.id.link);
        webImage = findViewById(R.id.web_img);
        downloadCountText = findViewById(R.id.txt_download);
        Back = findViewById(R.id.btn_back);
        Forward = findViewById(R.id.btn_forward);
        Download = findViewById(R.id.btn_download);
        History = findViewById(R.id.btn_history);
        close = findViewById(R.id.btn_close);
        progressBar = findViewById(R.id.probar);
        browser = findViewById(R.id.web);
    }

    /**
     * Plays the shared press animation on the tapped view; each of the five toolbar buttons calls
     * it first.
     */
    private void BtnAnimation(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.btn_ani));
    }

    /**
     * Back and Forward move through WebView history and toast when there is none; close asks
     * before finishing.
     */
    private void setupClickListeners() {
        Back.setOnClickListener(v -> {
            BtnAnimation(v);
            if (browser.canGoBack()) {
                browser.goBack();
            } else {
                ShowInfo("No previous page in history.");
            }
        });

        Forward.setOnClickListener(v -> {
            BtnAnimation(v);
            if (browser.canGoForward()) {
                browser.goForward();
            } else {
                ShowInfo("No forward page in history.");
            }
        });

        Download.setOnClickListener(v -> {
            BtnAnimation(v);
            // The video and history sheets open only on API 24 and up; on older devices the tap
            // plays the animation and does nothing else.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                showVideoLogs();
            }
        });

        close.setOnClickListener(v -> {
            BtnAnimation(v);
            back();
        });

        History.setOnClickListener(v -> {
            BtnAnimation(v);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                showMessageLogs();
            }
        });
    }

    /**
     * JavaScript and DOM storage are on because the injected scanner and JavaScriptBridge run as
     * page script; file-URL access stays off.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        browser.setWebChromeClient(new WebChromeClient());
        browser.setListener(this, this);
        browser.setMixedContentAllowed(false);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setDomStorageEnabled(true);
        browser.getSettings().setAllowFileAccessFromFileURLs(false);
        browser.getSettings().setAllowUniversalAccessFromFileURLs(false);
        browser.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        browser.getSettings().setSupportZoom(true);
        browser.getSettings().setBuiltInZoomControls(true);
        browser.getSettings().setDisplayZoomControls(false);
        browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        browser.getSettings().setSupportMultipleWindows(true);
        // Needed for onCreateContextMenu to fire on long presses inside the page.
        registerForContextMenu(browser);
        // Exposes JavaScriptBridge to page scripts under the name AndroidInterface; the injected
        // scanner calls AndroidInterface.onVideoFound for each candidate link.
        browser.addJavascriptInterface(new JavaScriptBridge(), "AndroidInterface");
        // EnhancedWebViewClient adds URL routing and page-finished scanning on top of
        // AdBlockWebViewClient's request filtering.
        browser.setWebViewClient(new EnhancedWebViewClient());
        browser.setWebChromeClient(new EnhancedWebChromeClient());
    }

    /**
     * Picks the search engine from preferences: Google unless search_google is off, then Bing if
     * search_bing is on, else DuckDuckGo if search_duck is on, else Google again. For example
     * google=false, bing=false, duck=true gives the DuckDuckGo prefix, and all three false keeps
     * Google.
     */
    private void loadInitialUrl() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A default of true means a fresh install with no saved choice searches Google.
        boolean useGoogle = prefs.getBoolean("search_google", true);
        boolean useBing = prefs.getBoolean("search_bing", false);
        boolean useDuckDuckGo = prefs.getBoolean("search_duck", false);

        String searchEngineUrl = "https://www.google.com/search?q=";
        if (!useGoogle) {
            if (useBing) {
                searchEngineUrl = "https://www.bing.com/search?q=";
            } else if (useDuckDuckGo) {
                searchEngineUrl = "https://duckduckgo.com/?q=";
            }
        }


        // The caller passes either a full URL or search words in the url1 extra.
        String receivedIntentValue = getIntent().getStringExtra("url1");
        if (receivedIntentValue != null && !receivedIntentValue.trim().isEmpty()) {
            // Only an explicit http or https prefix counts as a URL; a bare host such as
            // example.com is treated as a search query.
            if (receivedIntentValue.startsWith("https://") || receivedIntentValue.startsWith("http://")) {
                browser.loadUrl(receivedIntentValue);
            } else {
                String encodedQuery = receivedIntentValue.replace(" ", "+");
                String finalUrl = searchEngineUrl + encodedQuery;
                browser.loadUrl(finalUrl);
            }
        } else {
            // With no extra, or a blank one, the Google home page opens whichever engine is
            // chosen.
            browser.loadUrl("https://www.google.com");
        }
    }

    /**
     * The spinner is stopped at once, and the progress dialog is shown and dismissed within the
     * same call, so it only flashes.
     */
    private void setupSwipeRefresh() {
        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Refresh App \n Please Wait..");
            pd.show();
            // When offline, isOnline has already shown the no-internet dialog; the NointernetShow
            // call below then adds none because of its isShowing guard.
            if (isOnline()) {
                pd.dismiss();
                browser.reload();
            } else {
                linkText.setText("No Internet Connection!");
                NointernetShow();
                pd.dismiss();
            }
        });
    }

    private void LoadUrl(WebView view, String url) {
        if (isSameDomain(browser.getUrl(), url)) {
            view.loadUrl(url);
            DelVideo();
            downloadCountText.setText("0");
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this, R.style.NK)
                    .setTitle("Popup Detected")
                    .setMessage("URL: " + url)  // ← this shows the full popup link
                    .setCancelable(false)
                    .setPositiveButton("Open", (dialogInterface, which) -> {
                        // Open loads without the host check and without clearing the video list.
                        WebView webView = findViewById(R.id.web);
                        webView.loadUrl(url);
                    })
                    .setNegativeButton("Close", (dialogInterface, which) -> {
                        // Close keeps the current page and only shows an interstitial.
                        admob.showAd();
                    })
                    .create();

            dialog.show();

            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);
            }
        }
    }

    /**
     * Drops the whole video_logs entry rather than writing an empty list; every reader falls back
     * to "[]" when the key is missing.
     */
    private void DelVideo() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.remove("video_logs");
        downloadCountText.setText("0");
        editor.apply();
    }

    /**
     * Compares hosts only, case-insensitively; scheme, port and path are ignored. A null host, as
     * for a mailto: link, or any parse failure, including a null current URL, returns false, which
     * sends LoadUrl to the popup dialog.
     */
    private boolean isSameDomain(String currentUrl, String clickedUrl) {
        try {
            URI currentUri = new URI(currentUrl);
            URI clickedUri = new URI(clickedUrl);

            String currentHost = currentUri.getHost();
            String clickedHost = clickedUri.getHost();

            if (currentHost == null || clickedHost == null) {
                return false;
            } else {
                return currentHost.equalsIgnoreCase(clickedHost);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the stored list, appends one DownloadHolder unless its downloadlink is already
     * present, and writes the whole list back. Only a new entry brings the count toast and counter
     * update; a duplicate returns silently. It touches downloadCountText, so it has to run on the
     * UI thread, which is why SaveVideoLink posts its calls with runOnUiThread.
     */
    private void SaveVideo(String name, String size, String link, String downloadlink, String Duration, String quality, String info) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();

        String json = sharedPreferences.getString("video_logs", "[]");
        Type type = new TypeToken<List<DownloadHolder>>() {
        }.getType();

        List<DownloadHolder> logs = gson.fromJson(json, type);
        if (logs == null) {
            logs = new ArrayList<>();
        }

        boolean isDuplicate = false;
        for (DownloadHolder log : logs) {
            if (log.getDownloadlink().equals(downloadlink)) {
                isDuplicate = true;
                break;
            }
        }

        if (!isDuplicate) {
            logs.add(new DownloadHolder(name, size, link, downloadlink, Duration, quality, info, ""));
            editor.putString("video_logs", gson.toJson(logs));
            editor.apply();

            int videoCount = logs.size();
            // Example: after the third distinct link logs.size() is 3 and the toast reads "3
            // Videos Found"; exactly one gives the singular.
            String message = videoCount + (videoCount == 1 ? " Video Found" : " Videos Found");
            ShowSuccess(message);
            downloadCountText.setText(String.valueOf(logs.size()));
        }
    }

    /**
     * Builds the found-videos sheet. DownloadAdapter reverses logs in place, so from then on this
     * same list is newest-first and list view positions index straight into it.
     */
    private void showVideoLogs() {
        List<DownloadHolder> logs = getDownloadLogs();

        if (logs.isEmpty()) {
            ShowInfo("No Video found!");
            admob.showAd();
            return;
        }

        View dialogView = getLayoutInflater().inflate(R.layout.download_layout, null);
        ListView listView = dialogView.findViewById(R.id.logs_list_view);

        DownloadAdapter adapter = new DownloadAdapter(this, logs);
        listView.setAdapter(adapter);

        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.bottom_dark);
        dialog.setContentView(dialogView);
        // Back and outside taps don't dismiss the sheet; the close button does, after an
        // interstitial.
        dialog.setCancelable(false);

        AdView adView = dialog.findViewById(R.id.adView);
        Button close = dialog.findViewById(R.id.close);
        Button del = dialog.findViewById(R.id.del);
        TextView txt_title = dialog.findViewById(R.id.title);

        // The AtomicInteger only serves as a mutable holder the reload lambda can change; its
        // string form is the plain number.
        AtomicInteger videoCount = new AtomicInteger(logs.size());
        txt_title.setText(videoCount + (videoCount.get() == 1 ? " Video Found" : " Videos Found"));

        Button Btn_reload = dialog.findViewById(R.id.reload);
        Btn_reload.setVisibility(View.VISIBLE);

        if (Btn_reload != null) {
            // Starts a fresh page scan and rereads the stored links. The scan reports back
            // asynchronously, so the reread shows only links saved before this tap; later finds
            // appear on a later reload or when the sheet is opened again.
            Btn_reload.setOnClickListener(v -> {
                txt_title.setText("Getting Videos...");

                Animation animationRight = AnimationUtils.loadAnimation(this, R.anim.rotate_right);
                Btn_reload.startAnimation(animationRight);

                injectFullVideoScanner();
                admob.showAd();
                ShowInfo("Refreshing video list...");

                List<DownloadHolder> freshLogs = getDownloadLogs();
                // The shared list is cleared and refilled rather than replaced, since the adapter
                // and the item listeners hold this same object.
                logs.clear();

                if (freshLogs != null && !freshLogs.isEmpty()) {
                    // Fresh data comes from storage oldest-first, so it is reversed to match the
                    // adapter's newest-first order.
                    Collections.reverse(freshLogs);
                    logs.addAll(freshLogs);
                    videoCount.set(logs.size());
                } else {
                    videoCount.set(0);
                }

                adapter.notifyDataSetChanged();

                String updatedTitle = videoCount + (videoCount.get() == 1 ? " Video Found" : " Videos Found");
                downloadCountText.setText(String.valueOf(videoCount));
                txt_title.setText(updatedTitle);

                ShowSuccess(updatedTitle);

                // The rotation is cleared after 800 ms whether or not it has finished.
                Btn_reload.postDelayed(() -> Btn_reload.clearAnimation(), 800);
            });
        }

        if (adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
        }

        if (close != null) {
            close.setOnClickListener(v -> {
                admob.showAd();
                dialog.dismiss();
            });
        }

        if (del != null) {
            del.setOnClickListener(v -> {
                // Passing the adapter and the shared list lets the delete confirm clear what this
                // sheet shows.
                DELDOWNLOADDATA(adapter, logs);
            });
        }

        // A tap opens the detail sheet, whose Save button hands off to MainActivity.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            DownloadHolder log = logs.get(position);
            ShowVideo(log.getName(), log.getDownloadlink(), log.getSize());
        });

        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            DownloadHolder selectedLog = logs.get(position);

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.NK);
            // Option indices must match the switch cases below: 0 play, 1 download, 2 copy page
            // link, 3 copy direct link.
            final String[] options = {
                    "▶️ Play Video",
                    "⬇️ Download Video",
                    "📋 Copy Link",
                    "📋 Copy DownloadLink"
            };

            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, options) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = view.findViewById(android.R.id.text1);
                    // Each option's text takes R.color.nk instead of the item layout's default
                    // color.
                    textView.setTextColor(getResources().getColor(R.color.nk));
                    return view;
                }
            };

            builder.setAdapter(adapter2, (dialog1, which) -> {
                switch (which) {
                    case 0:
                        CheckVideoLink(selectedLog.getName(), selectedLog.getDownloadlink());
                        break;
                    case 1:
                        ShowVideo(selectedLog.getName(), selectedLog.getDownloadlink(), selectedLog.getSize());
                        break;
                    case 2:
                        CopyLink(selectedLog.getLink());
                        break;
                    case 3:
                        CopyLink(selectedLog.getDownloadlink());
                        break;
                }
            });
            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();

            Window window = alertDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                WindowManager.LayoutParams params = window.getAttributes();
                // Width is in raw pixels, not dp, so the menu covers a different share of the
                // screen at different densities.
                params.width = 800;
                window.setAttributes(params);
            }


            // Returning true consumes the long press, so the tap listener does not fire as well.
            return true;
        });
        dialog.show();
    }

    /**
     * Returns a new list on each call, decoded from video_logs in stored oldest-first order; a
     * missing key decodes "[]", and a null result from Gson becomes an empty list, so callers
     * never get null.
     */
    private List<DownloadHolder> getDownloadLogs() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();

        String json = sharedPreferences.getString("video_logs", "[]");
        Type type = new TypeToken<List<DownloadHolder>>() {
        }.getType();
        List<DownloadHolder> videoLogs = gson.fromJson(json, type);

        if (videoLogs == null) {
            videoLogs = new ArrayList<>();
        }
        return videoLogs;
    }

    /**
     * Confirm sheet for wiping all found videos. Yes clears the shared list in place, removes the
     * preference key and resets the counter; No and close only dismiss after an interstitial.
     * Label and ad setup sit in a try whose exceptions are ignored.
     */
    private void DELDOWNLOADDATA(DownloadAdapter adapter, List<DownloadHolder> logs) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.bottom_dark);
        bottomSheetDialog.setContentView(R.layout.popup_all_menu);
        bottomSheetDialog.setCancelable(false);

        ImageView icon = bottomSheetDialog.findViewById(R.id.img);
        TextView title = bottomSheetDialog.findViewById(R.id.title);
        TextView subtitle = bottomSheetDialog.findViewById(R.id.subtitle);

        Button redButton = bottomSheetDialog.findViewById(R.id.btn_red);
        Button greenButton = bottomSheetDialog.findViewById(R.id.btn_blue);
        Button yellowButton = bottomSheetDialog.findViewById(R.id.btn_middle);
        AdView adView = bottomSheetDialog.findViewById(R.id.adView);
        Button close = bottomSheetDialog.findViewById(R.id.close);
        yellowButton.setVisibility(View.GONE);
        try {
            icon.setImageResource(R.drawable.del_24);
            title.setText("Delete All Data ?");
            subtitle.setText("Are you sure you want to delete all data?");
            redButton.setText("Yes");
            greenButton.setText("No");
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Exception ignored) {
        }

        redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                logs.clear();
                downloadCountText.setText("0");

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Web.this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove("video_logs");
                editor.apply();

                adapter.notifyDataSetChanged();
                admob.showAd();
                ShowSuccess("All data deleted successfully!");
            }
        });

        greenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admob.showAd();
                bottomSheetDialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admob.showAd();
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }

    /**
     * Completes the page's pending file request with the chooser result; parseResult yields null
     * when the user cancels. uploadMessage is then cleared so the next chooser request starts
     * clean.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_SELECT_FILE) {
            if (uploadMessage == null) {
                return;
            }
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            uploadMessage = null;
        }
    }

    /**
     * Runs on long press inside the WebView because setupWebView registered it for a context menu.
     * No menu items are added; the hit test result decides which dialog appears.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        WebView.HitTestResult hitTestResult = browser.getHitTestResult();
        int type = hitTestResult.getType();
        String extra = hitTestResult.getExtra();

        // For both image types getExtra holds the image URL; for SRC_ANCHOR_TYPE it holds the
        // link's href. Other hit types do nothing.
        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            handleImageLongClick(extra);
        } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            handleLinkLongClick(extra);
        }
    }

    /**
     * Asks first, then reuses the popup_image_view sheet for a still image: play button and
     * shimmer hidden, file name guessed from the URL, and Glide loading the picture.
     */
    private void handleImageLongClick(final String imageUrl) {
        if (!URLUtil.isValidUrl(imageUrl)) {
            ShowSuccess("Load failed..");
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.NK).setCancelable(false).setMessage("View Image?").setPositiveButton("Yes", (dialog12, which) -> {
            BottomSheetDialog dialog1 = new BottomSheetDialog(this, R.style.bottom_dark);
            dialog1.setContentView(R.layout.popup_image_view);
            dialog1.setCancelable(false);

            Button Btn_close = dialog1.findViewById(R.id.close);
            Button Btn_save = dialog1.findViewById(R.id.save);
            ImageView img = dialog1.findViewById(R.id.img2);
            AdView adView = dialog1.findViewById(R.id.adView);
            AdView adView1 = dialog1.findViewById(R.id.adView1);
            TextView Name = dialog1.findViewById(R.id.name);
            Button P_video = dialog1.findViewById(R.id.playvideo);
            ShimmerFrameLayout shimmerLayout = dialog1.findViewById(R.id.shimmer_view_container);
            P_video.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.GONE);

            Btn_close.setOnClickListener(view -> {
                admob.showAd();
                dialog1.dismiss();
            });

            Btn_save.setOnClickListener(view -> {
                try {
                    // Save does no download here; it hands the image URL to whatever app handles
                    // ACTION_VIEW for it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(imageUrl)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "No application can handle this request.", Toast.LENGTH_LONG).show();
                }
            });
            try {
                // guessFileName works from the URL alone because no content disposition or MIME
                // type is passed.
                String fileName = URLUtil.guessFileName(imageUrl, null, null);
                Name.setText(fileName);
                adView.loadAd(new AdRequest.Builder().build());
                adView1.loadAd(new AdRequest.Builder().build());
                Glide.with(this).load(imageUrl).into(img);
            } catch (Exception ignored) {
            }
            dialog1.show();
        }).setNegativeButton("No", (dialog13, which) -> {
            admob.showAd();
        }).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    /**
     * Offers to open a long-pressed link in this WebView; unlike LoadUrl it skips the host check
     * and keeps the stored video list.
     */
    private void handleLinkLongClick(final String url) {
        if (!URLUtil.isValidUrl(url)) {
            ShowError("Invalid link..");
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.NK).setCancelable(false).setTitle("Open Link ?").setMessage("Link :" + url).setPositiveButton("Yes", (dialog14, which) -> {
            WebView webView = findViewById(R.id.web);
            webView.loadUrl(url);
        }).setNegativeButton("No", (dialog15, which) -> {
            admob.showAd();
        }).create();
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    /**
     * Back walks page history first; only at the first page does it ask to exit.
     */
    @Override
    public void onBackPressed() {

        if (browser.canGoBack()) {
            browser.goBack();
        } else {
            back();
        }

    }

    /**
     * Exit confirmation shared by the back key and the close button; Cancel shows an interstitial
     * and stays.
     */
    private void back() {

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.NK).setTitle("Exit Web?").setMessage("Are you sure you want to exit?").setPositiveButton("Yes", (dialog16, which) -> {
            finish();
        }).setNegativeButton("Cancel", (dialog17, which) -> {
            admob.showAd();
        }).create();
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    /**
     * The dialog is kept in noInternetDialog only for the isShowing check; Open Setting opens the
     * wireless settings screen.
     */
    private void NointernetShow() {
        // One dialog at a time: a call while it is still showing adds none.
        if (noInternetDialog != null && noInternetDialog.isShowing()) return;
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.NK)
                .setTitle("No Internet connection!")
                .setMessage("Please Check Your Internet Connection!")
                .setPositiveButton("Open Setting", (dialog18, which) -> {
                    Intent inetent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivity(inetent);
                }).setNegativeButton("Cancel", null).create();
        noInternetDialog = dialog;
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }

    }

    /**
     * Needs an active network that reports both connected and available. It is not a pure check:
     * when offline it also shows the no-internet dialog.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
            return true;
        } else {
            NointernetShow();
            return false;
        }
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        String size = formatFileSize(contentLength);
        boolean Vidoelink = false;
        if (mimeType != null && mimeType.startsWith("video/")) {
            Vidoelink = true;
        } else if (url != null) {
            String lowercaseUrl = url.toLowerCase();
            // This list is kept apart from VIDEO_EXTENSIONS and is matched against the whole URL,
            // not only the path.
            if (lowercaseUrl.contains(".mp4") || lowercaseUrl.contains(".mkv") || lowercaseUrl.contains(".webm") || lowercaseUrl.contains(".avi") || lowercaseUrl.contains(".3gp") || lowercaseUrl.contains(".flv") || lowercaseUrl.contains(".mov") || lowercaseUrl.contains(".wmv") || lowercaseUrl.contains(".mpg") || lowercaseUrl.contains(".mpeg") || lowercaseUrl.contains(".ts") || lowercaseUrl.contains(".m4v") || lowercaseUrl.contains(".vob") || lowercaseUrl.contains(".f4v") || lowercaseUrl.contains(".ogv") || lowercaseUrl.contains(".m2ts") || lowercaseUrl.contains(".divx") || lowercaseUrl.contains(".asf")|| lowercaseUrl.contains(".m3u8") || lowercaseUrl.contains(".mpd")) {
                Vidoelink = true;
            }
        }
        if (Vidoelink) {
            ShowInfo("🎬 Video URL Detected");
        }

        // Copied to an effectively final variable so the dialog lambdas can read it.
        boolean finalVideo = Vidoelink;

        new AlertDialog.Builder(this, R.style.NK)
                .setIcon(R.drawable.save_24)
                .setCancelable(false)
                .setTitle(finalVideo ? "Download Video?" : "Download File?")
                .setMessage("Name: " + suggestedFilename + "\nType: " + mimeType + "\nSize: " + size)
                .setPositiveButton("Yes", (dialog, which) -> {
                    if (finalVideo) {
                        // The link check does network work, so it runs on a new thread and posts
                        // its result back with runOnUiThread.
                        new Thread(() -> {
                            DirectVideoLinkCheck.checkVideoLink(url, new DirectVideoLinkCheck.VideoCheckCallback() {
                                @Override
                                public void onSuccess(String finalUrl, String fileName) {
                                    runOnUiThread(() -> {
                                        // The detail sheet gets the original url, not the finalUrl
                                        // the check returned.
                                        ShowVideo(suggestedFilename, url, size);
                                    });
                                }

                                @Override
                                public void onError(String error) {
                                    runOnUiThread(() -> {
                                        ShowError("Invalid Video Link !");
                                        admob.showAd();
                                    });
                                }
                            });
                        }).start();
                    } else {
                        // Non-video downloads leave the app through openInExternalBrowser.
                        openInExternalBrowser(this, url);
                    }
                })
                .setNegativeButton("Copy Link", (dialog, which) -> CopyLink(url))
                .setNeutralButton("No", (dialog, which) -> {
                    dialog.dismiss();
                    admob.showAd();
                })
                .create()
                .show();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this work with a non-activity context too. If nothing can handle
     * the URI, the user gets an error toast and an interstitial.
     */
    private void openInExternalBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ShowError("No browser found to open link");
            admob.showAd();
        }
    }

    /**
     * Divides by 1024 while the value is strictly above 1024 and names the unit by how many
     * divisions happened. Example: 1536 becomes 1.5 after one division, giving "1.5 KB"; exactly
     * 1024 stays "1024 bytes" because the loop needs more than 1024. Zero or negative input skips
     * the loop and is formatted as bytes; five or more divisions fall to the default "0 bytes".
     */
    public static String formatFileSize(long bytes) {
        int unit = 1024;
        int exp = 0;
        double size = bytes;

        while (size > unit) {
            size /= unit;
            exp++;
        }

        // The pattern keeps at most two decimals and drops trailing zeros, so 2.50 prints as 2.5
        // and 3.00 as 3.
        DecimalFormat formatter = new DecimalFormat("#.##");

        switch (exp) {
            case 0:
                return formatter.format(size) + " bytes";
            case 1:
                return formatter.format(size) + " KB";
            case 2:
                return formatter.format(size) + " MB";
            case 3:
                return formatter.format(size) + " GB";
            case 4:
                return formatter.format(size) + " TB";
            default:
                return "0 bytes";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The repeating scan is removed first so it cannot reach evaluateJavascript on a destroyed
     * WebView; AdvancedWebView then releases its resources and the pool stops taking tasks.
     */
    @Override
    protected void onDestroy() {
        videoCheckHandler.removeCallbacks(videoCheckRunnable);
        browser.onDestroy();
        executorService.shutdown();
        super.onDestroy();
    }

    /**
     * The error description from AdvancedWebView is shown as an info toast.
     */
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        ShowInfo(description);
    }

    /**
     * External page requests go through the same host check as in-page links.
     */
    @Override
    public void onExternalPageRequest(String url) {
        LoadUrl(browser, url);
    }

    /**
     * Any denial, or an empty result from a cancelled request, opens a dialog pointing to
     * settings: the all-files access screen on Android 11 and up, the app details screen below
     * that.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            new AlertDialog.Builder(this).setCancelable(false).setMessage("You permanently declined the storage permission which is required to download files.").setPositiveButton("Settings", (dialog, which) -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }).setNegativeButton("Cancel", (dialog, which) -> {
            }).show();
            Toast.makeText(getApplicationContext(), "Permission Denied!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends a visited page to web_logs unless its link is already stored, so revisiting a URL
     * keeps the first entry and its title. onPageFinished calls it with the WebView's current
     * title and URL.
     */
    private void saveLog(String title, String link) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();

        String json = sharedPreferences.getString("web_logs", "[]");
        Type type = new TypeToken<List<WebHistoryHolder>>() {
        }.getType();

        List<WebHistoryHolder> logs = gson.fromJson(json, type);
        if (logs == null) {
            logs = new ArrayList<>();
        }

        boolean isDuplicate = false;
        for (WebHistoryHolder log : logs) {
            if (log.getLink().equals(link)) {
                isDuplicate = true;
                break;
            }
        }

        if (!isDuplicate) {
            logs.add(new WebHistoryHolder(title, link));
            editor.putString("web_logs", gson.toJson(logs));
            editor.apply();
        }
    }

    /**
     * Builds the history sheet. As with the video sheet, LogsAdapter reverses the loaded list in
     * place, so positions and the delete handlers work in newest-first order.
     */
    private void showMessageLogs() {
        List<WebHistoryHolder> logs = getMessageLogs();
        if (logs == null || logs.isEmpty()) {
            ShowInfo("No Web history found!");
            admob.showAd();
            return;
        }

        View dialogView = getLayoutInflater().inflate(R.layout.history_layout, null);
        ListView listView = dialogView.findViewById(R.id.logs_list_view);

        LogsAdapter adapter = new LogsAdapter(this, logs);
        listView.setAdapter(adapter);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.bottom_dark);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        AdView adView = dialog.findViewById(R.id.adView);
        Button close = dialog.findViewById(R.id.close);
        Button del = dialog.findViewById(R.id.del);
        try {
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Exception ignored) {
        }
        close.setOnClickListener(v -> {
            admob.showAd();
            dialog.dismiss();
        });
        // The history sheet is dismissed before the confirm sheet opens.
        del.setOnClickListener(v -> {
            dialog.dismiss();
            DELDATA(adapter, logs);
        });
        // A tap loads the stored link in this WebView directly, bypassing LoadUrl's host check.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            WebHistoryHolder log = logs.get(position);
            browser.loadUrl(log.getLink());
            dialog.dismiss();
        });
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.NK);
            final String[] options = {
                    "📋 Copy Link", "🗑️ Delete Item?",
            };

            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, options) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = view.findViewById(android.R.id.text1);
                    textView.setTextColor(getResources().getColor(R.color.nk));
                    return view;
                }
            };

            builder.setAdapter(adapter2, (dialog1, which) -> {
                switch (which) {
                    case 0:
                        CopyLink(logs.get(position).getLink());
                        break;
                    case 1:
                        // Passes the newest-first position; DelItem removes by this index and
                        // stores the rest back oldest-first.
                        DelItem(logs.get(position), logs, adapter, position);
                        break;
                }
            });

            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();

            Window window = alertDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                WindowManager.LayoutParams params = window.getAttributes();
                // Raw pixels, as in the video menu.
                params.width = 600;
                window.setAttributes(params);
            }
            return true;
        });
        dialog.show();
    }

    /**
     * Confirm sheet for one history entry, showing its date, a relative time and its link. Yes
     * deletes it, Open loads the link instead, and close only dismisses.
     */
    private void DelItem(WebHistoryHolder selectedLog, List<WebHistoryHolder> logs, Web.LogsAdapter adapter, int position) {
        String pastDateString = selectedLog.getDate();
        UtilsTimeAgo utilsTimeAgo = new UtilsTimeAgo();
        String timeAgoText = utilsTimeAgo.covertTimeToText(pastDateString);

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.bottom_dark);
        bottomSheetDialog.setContentView(R.layout.popup_all_menu);
        bottomSheetDialog.setCancelable(false);

        ImageView icon = bottomSheetDialog.findViewById(R.id.img);
        TextView title = bottomSheetDialog.findViewById(R.id.title);
        TextView subtitle = bottomSheetDialog.findViewById(R.id.subtitle);

        Button redButton = bottomSheetDialog.findViewById(R.id.btn_red);
        Button greenButton = bottomSheetDialog.findViewById(R.id.btn_blue);
        Button yellowButton = bottomSheetDialog.findViewById(R.id.btn_middle);
        AdView adView = bottomSheetDialog.findViewById(R.id.adView);
        Button close = bottomSheetDialog.findViewById(R.id.close);
        yellowButton.setVisibility(View.GONE);

        try {
            subtitle.setText(
                    "🗑️ Are you sure you want to delete this selected item?" +
                            "\n\n📅 Date: " + selectedLog.getDate() + "\n" + timeAgoText +
                            "\n\n📽️ Video Title : " + selectedLog.getTitle() + "\n\n🔗 Link : " + selectedLog.getLink());

            icon.setImageResource(R.drawable.del_24);
            title.setText("Delete This Item ?");
            redButton.setText("Yes");
            greenButton.setText("Open");
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Exception ignored) {
        }

        redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is removed from the shared, newest-first list; a copy turned back to the
                // stored oldest-first order is saved.
                logs.remove(position);
                List<WebHistoryHolder> stored = new ArrayList<>(logs);
                Collections.reverse(stored);

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Web.this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Gson gson = new Gson();
                editor.putString("web_logs", gson.toJson(stored));
                editor.apply();

                adapter.notifyDataSetChanged();
                admob.showAd();
                ShowSuccess("Item deleted successfully!");
                bottomSheetDialog.dismiss();
            }
        });

        greenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admob.showAd();
                browser.loadUrl(selectedLog.getLink());
                bottomSheetDialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admob.showAd();
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }

    /**
     * Wipes web history: Yes clears the shared list the adapter shows, then removes the web_logs
     * key entirely. No and close leave everything as it is.
     */
    private void DELDATA(LogsAdapter adapter, List<WebHistoryHolder> logs) {

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.bottom_dark);
        bottomSheetDialog.setContentView(R.layout.popup_all_menu);
        bottomSheetDialog.setCancelable(false);

        ImageView icon = bottomSheetDialog.findViewById(R.id.img);
        TextView title = bottomSheetDialog.findViewById(R.id.title);
        TextView subtitle = bottomSheetDialog.findViewById(R.id.subtitle);

        Button redButton = bottomSheetDialog.findViewById(R.id.btn_red);
        Button greenButton = bottomSheetDialog.findViewById(R.id.btn_blue);
        Button yellowButton = bottomSheetDialog.findViewById(R.id.btn_middle);
        AdView adView = bottomSheetDialog.findViewById(R.id.adView);
        Button close = bottomSheetDialog.findViewById(R.id.close);
        yellowButton.setVisibility(View.GONE);
        try {
            icon.setImageResource(R.drawable.del_24);
            title.setText("Delete All Data ?");
            subtitle.setText("Are you sure you want to delete all data?");
            redButton.setText("Yes");
            greenButton.setText("No");
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Exception ignored) {
        }

        redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                logs.clear();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Web.this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove("web_logs");
                editor.apply();
                adapter.notifyDataSetChanged();
                admob.showAd();
                ShowSuccess("All data deleted successfully!");
            }
        });

        greenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admob.showAd();
                bottomSheetDialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admob.showAd();
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }

    /**
     * Cuts to maxLength characters and appends two dots, so a 35-character title with maxLength 30
     * becomes 32 characters; null becomes an empty string and anything at or under the limit is
     * unchanged.
     */
    private String shortenText(String text, int maxLength) {
        if (text == null) return "";
        return text.length() <= maxLength ? text :
                text.substring(0, maxLength) + "..";
    }

    /**
     * Same decoding as getDownloadLogs, for web_logs: a new oldest-first list per call, empty
     * rather than null.
     */
    private List<WebHistoryHolder> getMessageLogs() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();

        String json = sharedPreferences.getString("web_logs", "[]");
        Type type = new TypeToken<List<WebHistoryHolder>>() {
        }.getType();
        List<WebHistoryHolder> logs = gson.fromJson(json, type);

        if (logs == null) {
            logs = new ArrayList<>();
        }
        return logs;
    }

    /**
     * Row adapter for the found-videos sheet. Its constructor reverses the caller's list in place,
     * so the caller must keep using that same list object and treat it as newest-first.
     */
    public class DownloadAdapter extends ArrayAdapter<DownloadHolder> {
        private Context context;
        private List<DownloadHolder> logs;

        public DownloadAdapter(Context context, List<DownloadHolder> logs) {
            super(context, 0, logs);
            this.context = context;
            // super already holds the same reference, so ArrayAdapter and this field both see the
            // one reversed list.
            Collections.reverse(logs);
            this.logs = logs;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; every field is set on each call so no old values show
            // through.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.video_list_item, parent, false);
            }
            DownloadHolder log = logs.get(position);

            TextView logTime = convertView.findViewById(R.id.log_date);
            TextView logMessage = convertView.findViewById(R.id.log_title);
            // The log_size view shows the size and log_link the page link; missing values get
            // placeholders.
            TextView logTitle = convertView.findViewById(R.id.log_size);
            TextView logType = convertView.findViewById(R.id.log_link);

            logMessage.setText(log.getName() != null ? log.getName() : "No Title");
            logType.setText(log.getLink() != null ? log.getLink() : "No Link");
            logTitle.setText(log.getSize() != null ? log.getSize() : "....");
            // UtilsTimeAgo turns the stored date into relative text; a null date shows two dashes.
            logTime.setText(log.getDate() != null ? new UtilsTimeAgo().covertTimeToText(log.getDate()) : "--");
            return convertView;
        }
    }

    /**
     * History row adapter; like DownloadAdapter it reverses the caller's list in place when
     * constructed.
     */
    public class LogsAdapter extends ArrayAdapter<WebHistoryHolder> {
        private Context context;
        private List<WebHistoryHolder> logs;

        public LogsAdapter(Context context, List<WebHistoryHolder> logs) {
            super(context, 0, logs);
            this.context = context;
            Collections.reverse(logs);
            this.logs = logs;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.app_web_history_list_item, parent, false);
            }
            WebHistoryHolder log = logs.get(position);
            TextView logTime = convertView.findViewById(R.id.log_date);
            TextView logTitle = convertView.findViewById(R.id.log_title);
            TextView logLink = convertView.findViewById(R.id.log_url);
            ImageView iconView = convertView.findViewById(R.id.log_icon);

            // Title and URL are cut to 30 characters by shortenText.
            logTitle.setText(shortenText(log.getTitle(), 30));
            logLink.setText(shortenText(log.getLink(), 30));
            logTime.setText(new UtilsTimeAgo().covertTimeToText(log.getDate()));
            return convertView;
        }
    }

    /**
     * Puts the link on the clipboard as plain text under the label "Video Link", whatever kind of
     * link it is; each outcome ends with an interstitial.
     */
    private void CopyLink(String link) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("Video Link", link);
                clipboard.setPrimaryClip(clip);
                ShowSuccess("Link copied to clipboard.");
                admob.showAd();
            } else {
                admob.showAd();
                ShowError("Clipboard not available.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            admob.showAd();
            ShowError("Failed to copy link.");
        }
    }

    /**
     * Hands name and link to MainActivity as name1 and downloadlink1 and finishes this activity,
     * so the browser is removed from the back stack.
     */
    private void OpenDownload(String name, String downloadlink) {
        Intent intent = new Intent(Web.this, MainActivity.class);
        intent.putExtra("name1", name);
        intent.putExtra("downloadlink1", downloadlink);
        startActivity(intent);
        finish();
    }

    private void ShowInfo(String msg) {
        Toasty.info(getApplicationContext(), msg).show();
    }

    private void ShowSuccess(String msg) {
        Toasty.success(getApplicationContext(), msg).show();
    }

    private void ShowError(String msg) {
        Toasty.error(getApplicationContext(), msg).show();

    }

    /**
     * Detail sheet for one video link: a shimmer while metadata loads, then name, size, quality
     * and duration plus a preview image. Save goes to OpenDownload and Play to CheckVideoLink.
     */
    private void ShowVideo(String name, String download_link, String size) {
        BottomSheetDialog dialog1 = new BottomSheetDialog(this, R.style.bottom_dark);
        dialog1.setContentView(R.layout.popup_image_view);
        dialog1.setCancelable(false);
        Button Btn_close = dialog1.findViewById(R.id.close);
        Button Btn_save = dialog1.findViewById(R.id.save);
        ImageView img = dialog1.findViewById(R.id.img2);
        AdView adView = dialog1.findViewById(R.id.adView);
        AdView adView1 = dialog1.findViewById(R.id.adView1);
        TextView Name = dialog1.findViewById(R.id.name);
        Button P_video = dialog1.findViewById(R.id.playvideo);
        ShimmerFrameLayout shimmerLayout = dialog1.findViewById(R.id.shimmer_view_container);
        // The shimmer runs and the name stays hidden until the metadata task posts back.
        shimmerLayout.startShimmer();
        Name.setVisibility(View.GONE);

        Btn_close.setOnClickListener(view -> {
            admob.showAd();
            dialog1.dismiss();
        });
        Btn_save.setOnClickListener(view -> {
            OpenDownload(name, download_link);
        });
        P_video.setOnClickListener(view -> {
            CheckVideoLink(name, download_link);
        });

        // Metadata is read off the main thread on a fresh single-thread executor, shut down once
        // its one task is done. The views are then updated through a main-looper Handler, because
        // views may only be touched on the UI thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            // These placeholders remain if getVideoDetails throws, so the sheet still fills in.
            String duration = "....";
            String sizeV = "....";
            String quality = "....";
            try {
                VideoDetailHolder details = VideoUtils.getVideoDetails(download_link);
                Log.e("MyApp", "Size: " + details.getSize());
                Log.e("MyApp", "Quality: " + details.getQuality());
                Log.e("MyApp", "Duration: " + details.getDuration());
                sizeV = details.getSize();
                quality = details.getQuality();
                duration = details.getDuration();
            } catch (Exception e) {
                Log.e("VideoInfo", "Metadata error: " + e.getMessage());
            }

            String finalDuration = duration;
            String finalSize = sizeV;
            String finalQuality = quality;
            handler.post(() -> {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                Name.setVisibility(View.VISIBLE);
                String Detail = "Video Name: " + name + "\nSize: " + finalSize + "\nQuality: " + finalQuality + "\nDuration: " + finalDuration;
                Name.setSelected(true);
                Name.setText(Detail);

                // This block runs on the main looper and reads the data-saving preference there.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                boolean dataSaver = sharedPreferences.getBoolean("data_saving_mode", false);

                // Decides whether to skip a frame preview. Example: "75.3 MB" parses to 75.3,
                // above 50, so large; "800 KB" is small; "1.2 GB" has neither unit and counts as
                // large, as does the "...." placeholder left when metadata failed. A null or blank
                // size stays small.
                boolean isLargeFile = false;

                if (finalSize != null && !finalSize.trim().isEmpty()) {
                    String lower = finalSize.trim().toLowerCase();
                    try {
                        if (lower.contains("mb")) {
                            String clean = lower.replace("mb", "").trim();
                            double sizeInMb = Double.parseDouble(clean);
                            isLargeFile = sizeInMb > 50;
                        } else if (lower.contains("kb")) {
                            isLargeFile = false;
                        } else {
                            isLargeFile = true;
                        }
                    } catch (NumberFormatException e) {
                        Log.e("DownloadAdapter", "Invalid file size: " + finalSize, e);
                        isLargeFile = true;
                    }
                }

                // Data-saving mode wins over size: no preview is fetched at all.
                if (dataSaver) {
                    img.setImageResource(R.drawable.data_saving);
                } else if (isLargeFile) {
                    img.setImageResource(R.drawable.big_video);
                } else {
                    try {
                        // Glide decodes the frame at 500000 microseconds, half a second in, scaled
                        // to 800 px wide at the original height, with a tenth-size thumbnail
                        // request alongside.
                        Glide.with(this).asBitmap().load(download_link).frame(500000).thumbnail(0.1f).override(800, Target.SIZE_ORIGINAL).placeholder(R.drawable.image_search_24).error(R.drawable.error_24).into(img);
                    } catch (Exception e) {
                        img.setImageResource(R.drawable.error_24);
                        Log.e("Thumbnail", "Glide error: " + e.getMessage());
                    }
                }
            });
        });
        // shutdown lets the one submitted task finish and then releases the thread.
        executor.shutdown();
        try {
            adView.loadAd(new AdRequest.Builder().build());
            adView1.loadAd(new AdRequest.Builder().build());
        } catch (Exception ignored) {
        }
        dialog1.show();
    }

    /**
     * Holds a progress dialog while DirectVideoLinkCheck probes the link on a new thread; success
     * opens the player with the finalUrl the check returns, failure shows an error and an
     * interstitial. The dialog is dismissed on both paths.
     */
    private void CheckVideoLink(String name, String download_link) {
        ProgressDialog dialog1 = new ProgressDialog(this, R.style.NK);
        dialog1.setMessage("Checking video url...");
        dialog1.setCancelable(false);
        dialog1.show();
        Window window = dialog1.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            window.setAttributes(layoutParams);
        }
        new Thread(() -> {
            DirectVideoLinkCheck.checkVideoLink(download_link, new DirectVideoLinkCheck.VideoCheckCallback() {
                @Override
                public void onSuccess(String finalUrl, String fileName) {
                    runOnUiThread(() -> {
                        dialog1.dismiss();
                        OpenVideo(name, finalUrl);
                    });
                }

                @Override
                public void onError(String error) {
                    runOnUiThread(() -> {
                        dialog1.dismiss();
                        ShowError("This is not a valid video stream link.");
                        admob.showAd();
                    });
                }
            });
        }).start();
    }

    /**
     * Starts VideoPlayerActivity on top of this one; unlike OpenDownload it leaves the browser
     * running.
     */
    private void OpenVideo(String name, String download_link) {
        Intent intent = new Intent(Web.this, VideoPlayerActivity.class);
        intent.putExtra("video_name", name);
        intent.putExtra("video_url", download_link);
        startActivity(intent);
    }

    /**
     * Routes navigation and drives per-page work; ad request filtering comes from
     * AdBlockWebViewClient.
     */
    private class EnhancedWebViewClient extends AdBlockWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            return handleUrl(view, url);
        }

        /**
         * Older WebView versions call the String overload; both end in handleUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(view, url);
        }

        /**
         * Checks are substring matches run in order, so a URL that mentions youtube.com anywhere,
         * even in a query, goes to an external app. Each handled case returns true, meaning the
         * WebView never loads the URL itself; ordinary links are loaded by LoadUrl. If starting an
         * intent throws, for example ActivityNotFoundException when no app handles it, false lets
         * the WebView try the URL.
         */
        private boolean handleUrl(WebView view, String url) {
            try {
                if (url.contains("play.google.com") || url.contains("youtube.com")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("tel:")) {
                    linkText.setText("Opening Phone..");
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.contains("maps.app.goo")) {
                    linkText.setText("Opening Google Maps..");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.contains("api.whatsapp.com")) {
                    linkText.setText("Opening WhatsApp App..");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    LoadUrl(view, url);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            progressBar.setVisibility(View.VISIBLE);
            // The favicon slot resets to the generic web icon until onReceivedIcon supplies the
            // page's own.
            Glide.with(Web.this).load(R.drawable.web_24).into(webImage);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Each finished load runs three things: the JavaScript scanner, a separate HTML fetch of
         * the same URL, and a history entry. This can fire more than once for one page, as with
         * redirects; duplicates are filtered later by link.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                browser.setVisibility(View.VISIBLE);
                linkText.setText(url);
                titleText.setText(view.getTitle());
                progressBar.setVisibility(View.GONE);
                // Inject the full video scanner
                injectFullVideoScanner();
                ReadPageSource(url);
                saveLog(browser.getTitle(), browser.getUrl());
            } catch (Exception r) {
                r.printStackTrace();
            }
            super.onPageFinished(view, url);
        }


        /**
         * The request-based overload reports errors for any resource, subresources included, so a
         * failed image also hides the progress bar and shows a toast.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            progressBar.setVisibility(View.GONE);
            // getDescription is available only from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ShowInfo(error.getDescription().toString());
            }
        }

        /**
         * Legacy overload, called by older WebView versions for main-frame errors.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            progressBar.setVisibility(View.GONE);
            ShowInfo(description);
        }
    }

    /**
     * Keeps the toolbar in step with load progress, shows the favicon and serves file inputs.
     */
    private class EnhancedWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // isOnline shows the no-internet dialog itself when offline; NointernetShow keeps it
            // to one dialog however many progress ticks arrive.
            if (isOnline()) {
                // Later in the same call the link text is set to the page URL, so "Loading n%" is
                // replaced at once; at 40 the bar shows 40 and the text ends as the current URL.
                linkText.setText("Loading " + progress + "%");
                if (progress == 100) {
                    linkText.setText("");
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    // At 100 the bar is set back to 0, leaving it empty once loading ends.
                    progressBar.setProgress(0);
                }
                titleText.setText(browser.getTitle());
                linkText.setText(browser.getUrl());
            } else {
                titleText.setText("No Internet Connection!");
                linkText.setText("Please Check Your Internet Connection !");
                NointernetShow();
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            if (icon != null) {
                webImage.setImageBitmap(icon);
            } else {
                Bitmap defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.web_24);
                webImage.setImageBitmap(defaultIcon);
            }
        }

        /**
         * WebView expects each file callback to be answered once, so an older pending one gets
         * null before the new one is stored. Returning false when no chooser app exists tells
         * WebView no chooser was shown.
         */
        @SuppressLint("InlinedApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
            }
            uploadMessage = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE);
                return true;
            } catch (ActivityNotFoundException e) {
                uploadMessage = null;
                return false;
            }
        }
    }

    class JavaScriptBridge {
        @JavascriptInterface
        public void onVideoFound(String url) {
            if (url != null && !url.isEmpty()) {
                checkVideoUrl(url);
            }
        }
    }

    /**
     * Injects a script that reports candidate media URLs to AndroidInterface.onVideoFound. It
     * scans the current DOM, watches added nodes with a MutationObserver, reads resource timing
     * entries after 1 s and then every 3 s, and after 2 s asks video.js players and hls instances
     * for their sources. Each call installs another observer and interval on the page, so with the
     * two-second loop they pile up until the page unloads; repeated reports are filtered on the
     * Java side by link.
     */
    private void injectFullVideoScanner() {
        // send drops non-strings, empty values and about:blank, and forwards only http(s), blob:,
        // data: or root-relative values, or any value mentioning .m3u8 or .mpd. Background images
        // count only when their url() contains a video extension. Cross-origin iframes throw on
        // contentDocument; the try keeps the rest of the scan going.
        String js =
                "javascript:(function() {" +
                        "function send(url) {" +
                        "  if (!url) return;" +
                        "  if (typeof url !== 'string') return;" +
                        "  url = url.trim();" +
                        "  if (url === '' || url === 'about:blank') return;" +
                        "  if (!url.match(/^(https?:\\/\\/|blob:|data:|\\/)/i) && !url.includes('.m3u8') && !url.includes('.mpd')) return;" +
                        "  try { AndroidInterface.onVideoFound(url); } catch(e) {}" +
                        "}" +

                        "function extractSrc(elem) {" +
                        "  if (!elem) return;" +
                        "  var attrs = ['src', 'currentSrc', 'data-src', 'data-lazy-src', 'data-original', 'data-video-src', 'data-href', 'data-url'];" +
                        "  attrs.forEach(function(attr) { send(elem[attr] || elem.getAttribute(attr)); });" +
                        "  if (elem.tagName === 'VIDEO' || elem.tagName === 'AUDIO') {" +
                        "    send(elem.currentSrc);" +
                        "    if (elem.srcObject && elem.srcObject instanceof MediaStream) { send('[MediaStream]'); }" +
                        "  }" +
                        "}" +

                        "function scanNode(node) {" +
                        "  if (!node) return;" +
                        "  try {" +
                        "    if (node.tagName === 'VIDEO' || node.tagName === 'AUDIO' || node.tagName === 'SOURCE') {" +
                        "      extractSrc(node);" +
                        "    }" +
                        "    var style = window.getComputedStyle(node);" +
                        "    var bg = style.backgroundImage;" +
                        "    if (bg && bg !== 'none') {" +
                        "      var match = bg.match(/url\\(['\"]?([^'\"\\)]+)['\"]?\\)/);" +
                        "      if (match && match[1].match(/\\.(mp4|webm|ogg|m3u8|mpd)/i)) {" +
                        "        send(match[1]);" +
                        "      }" +
                        "    }" +
                        "    if (node.style && node.style.backgroundImage) {" +
                        "      var inlineBg = node.style.backgroundImage;" +
                        "      var m = inlineBg.match(/url\\(['\"]?([^'\"\\)]+)['\"]?\\)/);" +
                        "      if (m && m[1].match(/\\.(mp4|webm|ogg|m3u8|mpd)/i)) send(m[1]);" +
                        "    }" +
                        "    var media = node.querySelectorAll ? node.querySelectorAll('video, audio, source') : [];" +
                        "    media.forEach(extractSrc);" +
                        "    if (node.tagName === 'IFRAME') {" +
                        "      try {" +
                        "        send(node.src);" +
                        "        var doc = node.contentDocument || node.contentWindow?.document;" +
                        "        if (doc) {" +
                        "          doc.querySelectorAll('video, audio, source').forEach(extractSrc);" +
                        "          var yt = doc.querySelector('iframe[src*=\"youtube.com\"], iframe[src*=\"youtu.be\"], iframe[src*=\"vimeo.com\"]');" +
                        "          if (yt) send(yt.src);" +
                        "        }" +
                        "      } catch(e) {}" +
                        "    }" +
                        "    if (node.shadowRoot) {" +
                        "      scanNode(node.shadowRoot);" +
                        "      node.shadowRoot.querySelectorAll('video, audio, source').forEach(extractSrc);" +
                        "    }" +
                        "  } catch(e) {}" +
                        "}" +

                        "scanNode(document);" +

                        "var observer = new MutationObserver(function(mutations) {" +
                        "  mutations.forEach(function(mutation) {" +
                        "    mutation.addedNodes.forEach(scanNode);" +
                        "  });" +
                        "});" +
                        "observer.observe(document.body || document.documentElement, { childList: true, subtree: true });" +

                        "setTimeout(function() {" +
                        "  try {" +
                        "    var entries = performance.getEntriesByType('resource');" +
                        "    entries.forEach(function(entry) {" +
                        "      var url = entry.name;" +
                        "      if (url && (" +
                        "        url.match(/\\.mp4|\\.webm|\\.ogg|\\.mov|\\.avi/i) ||" +
                        "        url.includes('.m3u8') || url.includes('.mpd') ||" +
                        "        url.includes('videoplayback') || url.includes('blob:')" +
                        "      )) {" +
                        "        send(url);" +
                        "      }" +
                        "    });" +
                        "  } catch(e) {}" +
                        "  setInterval(function() {" +
                        "    try {" +
                        "      var newEntries = performance.getEntriesByType('resource');" +
                        "      newEntries.forEach(function(entry) {" +
                        "        var url = entry.name;" +
                        "        if (url && url.match(/\\.mp4|\\.webm|\\.ogg|\\.m3u8|\\.mpd|videoplayback|blob:/i)) {" +
                        "          send(url);" +
                        "        }" +
                        "      });" +
                        "    } catch(e) {}" +
                        "  }, 3000);" +
                        "}, 1000);" +

                        "setTimeout(function() {" +
                        "  try {" +
                        "    if (window.videojs) {" +
                        "      videojs.getAllPlayers().forEach(function(player) {" +
                        "        send(player.currentSrc());" +
                        "      });" +
                        "    }" +
                        "    if (window.hls && window.hls.instances) {" +
                        "      window.hls.instances.forEach(function(hls) {" +
                        "        if (hls.url) send(hls.url);" +
                        "      });" +
                        "    }" +
                        "  } catch(e) {}" +
                        "}, 2000);" +

                        "})();";

        // A null callback discards the script's result. This must run on the UI thread, which the
        // handler loop, onPageFinished and the reload button all satisfy.
        browser.evaluateJavascript(js, null);
    }

    /**
     * Entry point for every scanner report, on the bridge thread. A candidate passes only if,
     * after normalizeUrl, it is a valid URL, not on the small ad blacklist, and its path contains
     * a video extension; then SaveVideoLink takes over. Any exception is logged and the candidate
     * dropped.
     */
    private void checkVideoUrl(String finalUrl) {
        Log.e(TAG, "found Url :" + finalUrl);
        String normalizedUrl = finalUrl;
        try {
            normalizedUrl = normalizeUrl(finalUrl);

            if (!isValidUrlForChecking(normalizedUrl))return;
            if (isBlacklistedDomain(normalizedUrl))return;
            if (!normalizedUrl.isEmpty() && isVideoUrl(normalizedUrl)) {
                SaveVideoLink(normalizedUrl);
            } else {
                Log.d(TAG, "URL is not a video or is invalid: " + normalizedUrl);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in checkVideoUrl for URL: " + normalizedUrl, e);
        }
    }

    private boolean isVideoUrl(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        try {
            URL parsedUrl = new URL(url);
            String urlPath = parsedUrl.getPath().toLowerCase();
            for (String ext : VIDEO_EXTENSIONS) {
                if (urlPath.contains(ext)) return true;
            }
        } catch (Exception e) {
            // Invalid URL
        }

        return false;
    }

    /**
     * Skips links already stored, then checks the link on a new thread. On success the size is
     * fetched and SaveVideo runs on the UI thread with the browser's title and URL at that moment.
     * If the size lookup fails, the file name from the check becomes the title and the size is
     * "....".
     */
    private void SaveVideoLink(String finalUrl) {
        Log.e(TAG, "Save For Check Url :" + finalUrl);
        boolean isVideoLinkSave = false;
        for (DownloadHolder video : getDownloadLogs()) {
            // Compared against the candidate URL; SaveVideo checks again against the validated
            // URL, which can differ after the check.
            if (video.getDownloadlink() != null && video.getDownloadlink().equals(finalUrl)) {
                isVideoLinkSave = true;
                break;
            }
        }

        if (!isVideoLinkSave) {
            new Thread(() -> {
                DirectVideoLinkCheck.checkVideoLink(finalUrl, new DirectVideoLinkCheck.VideoCheckCallback() {
                    @Override
                    public void onSuccess(String validUrl, String fileName) {
                        runOnUiThread(() -> {
                            // The callbacks are wrapped again in runOnUiThread so SaveVideo runs
                            // on the UI thread whichever thread AppUntil calls back on.
                            AppUntil.getFileSizeFromUrl(finalUrl, new AppUntil.FileSizeCallback() {
                                @Override
                                public void onResult(String size) {
                                    runOnUiThread(() -> {
                                        String title = browser.getTitle();
                                        String link = browser.getUrl();
                                        // Duration, quality and info are stored empty; ShowVideo
                                        // reads those details from the link itself when it opens.
                                        SaveVideo(title, size, link, validUrl, "", "", "");
                                    });
                                }

                                @Override
                                public void onError(Exception e) {
                                    runOnUiThread(() -> {
                                        String link = browser.getUrl();
                                        SaveVideo(fileName, "....", link, validUrl, "", "", "");
                                        Toast.makeText(Web.this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    });
                                }
                            });
                        });
                    }

                    @Override
                    public void onError(String error) {
                        // A failed check is only logged and nothing is stored, so a later report
                        // of the same URL is checked again.
                        runOnUiThread(() -> Log.e(TAG, "Video check failed "));
                    }
                });
            }).start();

        } else {
            Log.e(TAG, "Video already Save \nUrl :" + finalUrl);
        }
    }

    /**
     * URLUtil.isValidUrl accepts only URLs with a scheme it recognises; the startsWith checks
     * further reject non-HTTP schemes and embed-prefixed strings.
     */
    private boolean isValidUrlForChecking(String url) {
        return url != null && !url.isEmpty() && URLUtil.isValidUrl(url) && !url.startsWith("blob:") && !url.startsWith("data:") && !url.startsWith("chrome-extension:") && !url.startsWith("about:") && !url.startsWith("javascript:") && !url.startsWith("file:") && !url.startsWith("ws:") && !url.startsWith("wss:") && !url.startsWith("embed") && !url.startsWith("mms:") && !url.startsWith("rtmp:") && !url.startsWith("rtsp:") && !url.startsWith("ftp:");
    }

    /**
     * Substring match against the whole URL, so a listed host anywhere, even in a query, blocks
     * the candidate.
     */
    private boolean isBlacklistedDomain(String url) {
        String[] blacklist = {"doubleclick.net", "googleads.g.doubleclick.net", "adservice.google.com",};
        for (String domain : blacklist) {
            if (url.contains(domain)) return true;
        }
        return false;
    }

    private String normalizeUrl(String url) {
        if (url == null || url.trim().isEmpty()) return "";

        String normalized;
        try {
            // Only a link whose own "://" is encoded (%3A%2F%2F) is decoded; decoding any other
            // link would change its encoded query values.
            normalized = (url.toLowerCase().contains("%3a%2f%2f") ? URLDecoder.decode(url, "UTF-8") : url).replace("\\", "/");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 is a standard charset every Java platform must support; the fallback keeps the
            // undecoded link.
            normalized = url.replace("\\", "/");
        }
        normalized = normalized.replace("\\/", "/");

        if (normalized.startsWith("//")) normalized = "https:" + normalized;
        if (!normalized.startsWith("http://") && !normalized.startsWith("https://"))
            normalized = "https://" + normalized;

        return normalized.trim();
    }

    /**
     * Fetches the page again with a plain HttpURLConnection, separate from the WebView load, and
     * greps the HTML for video links. A new single-thread executor is created per call and shut
     * down after its one task.
     */
    private void ReadPageSource(String pageUrl) {
        // Runs off the UI thread because network I/O is not allowed there; results are posted back
        // with runOnUiThread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                URL url = new URL(pageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Ten-second limits on both connecting and reading keep a stalled host from
                // holding the thread.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);

                // An HTTP error status of 400 or above makes getInputStream throw, which lands in
                // the catch and is only logged.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line).append("\n");
                }
                reader.close();
                connection.disconnect();

                String htmlSource = result.toString();

                List<String> videoLinks = extractVideoLinks(htmlSource);

                // Each link goes to SaveVideoLink, which skips stored ones and runs its own check;
                // these links bypass checkVideoUrl's blacklist and path test.
                runOnUiThread(() -> {
                    if (videoLinks.isEmpty()) {
                        Log.e(TAG, "No video link found");
                    } else {
                        for (String link : videoLinks) {
                            Log.e(TAG, "Found Video Url on Source Code: " + link);
                            SaveVideoLink(link);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> Log.e(TAG, "Error reading page"));
            }
        });
        executor.shutdown();
    }

    private List<String> extractVideoLinks(String html) {
        List<String> videoLinks = new ArrayList<>();

        StringBuilder pattern = new StringBuilder();
        for (int i = 0; i < VIDEO_EXTENSIONS.length; i++) {
            if (pattern.length() > 0) pattern.append("|");
            pattern.append(Pattern.quote(VIDEO_EXTENSIONS[i]));
        }

        Pattern regex = Pattern.compile("(https?://[^\\s\"']+(?:" + pattern + ")(?:[^\\s\"']*)?)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = regex.matcher(html);
        while (matcher.find()) {
            String rawUrl = matcher.group(1);
            if (rawUrl != null && !rawUrl.trim().isEmpty()) {
                try {
                    // Decoding turns escapes such as %2F into / and also turns + into a space.
                    rawUrl = URLDecoder.decode(rawUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                rawUrl = rawUrl.replace("\\", "/").replace("\\/", "/");
                if (rawUrl.startsWith("//")) rawUrl = "https:" + rawUrl;
                if (!rawUrl.startsWith("http://") && !rawUrl.startsWith("https://")) rawUrl = "https://" + rawUrl;

                videoLinks.add(rawUrl);
            }
        }

        return videoLinks;
    }

    /**
     * Empty listener callbacks: page start and finish work is done in EnhancedWebViewClient.
     */
    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    /**
     * Blocks requests whose URL contains any listed ad host by answering with an empty text/plain
     * response instead of fetching. shouldInterceptRequest is called on a background thread, so
     * this check must stay free of view access.
     */
    public static class AdBlockWebViewClient extends WebViewClient {
        private static final List<String> AD_HOSTS = Arrays.asList("doubleclick.net", "googlesyndication.com", "adservice.google.com", "googleads.g.doubleclick.net", "pagead2.googlesyndication.com", "ads.yahoo.com", "ads.pubmatic.com", "adnxs.com", "adsafeprotected.com", "moatads.com", "criteo.com", "openx.net");

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (isAdUrl(url))
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));

            return super.shouldInterceptRequest(view, request);
        }

        private boolean isAdUrl(String url) {
            for (String host : AD_HOSTS) {
                // Substring match on the full URL: any URL naming one of these hosts, in the host,
                // path or query, is blocked.
                if (url.contains(host)) return true;
            }
            return false;
        }
    }
}
