/*
 * Runs the app's single main screen. A link typed, pasted or shared in is matched against host
 * names. It then goes to a platform fetcher or to a direct-link check, and the stream URL that
 * comes back is shown in a details sheet. From there the user can play it or save it to a document
 * they pick, with progress shown in notifications and on screen. Fetchers run on plain threads and
 * post results back to the UI thread, where the loading sheet, the isLoadingStopped flag and
 * lastVideoId tie the steps together. Three JSON lists in the default shared preferences keep
 * state between runs: message_logs holds checked links, download_logs holds finished or failed
 * downloads, and video_logs is only read and cleared here. The other methods build bottom-sheet
 * menus for history, settings, app info, rating, sharing and exit.
 */
package com.qualalia.hdvideodownloader;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualalia.hdvideodownloader.holder.DownloadHolder;
import com.qualalia.hdvideodownloader.holder.HistoryHolder;
import com.qualalia.hdvideodownloader.untils.AppUpdateUtils;
import com.qualalia.hdvideodownloader.untils.DirectVideoLinkCheck;
import com.qualalia.hdvideodownloader.untils.ReportBugDialog;
import com.qualalia.hdvideodownloader.untils.TitleUtils;
import com.qualalia.hdvideodownloader.untils.UtilClearCache;
import com.qualalia.hdvideodownloader.untils.UtilsTimeAgo;
import com.qualalia.hdvideodownloader.untils.VideoDataHolder;
import com.qualalia.hdvideodownloader.untils.VideoDetailHolder;
import com.qualalia.hdvideodownloader.untils.VideoUtils;
import com.qualalia.hdvideodownloader.videodatauntil.Facebook;
import com.qualalia.hdvideodownloader.videodatauntil.Instagram;
import com.qualalia.hdvideodownloader.videodatauntil.Terabox;
import com.qualalia.hdvideodownloader.videodatauntil.Tiktok;
import com.qualalia.hdvideodownloader.videodatauntil.Twitter;
import com.qualalia.hdvideodownloader.videodatauntil.WebToVideoLink;

import es.dmoral.toasty.Toasty;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.imaginativeworld.oopsnointernet.callbacks.ConnectionCallback;
import org.imaginativeworld.oopsnointernet.dialogs.signal.DialogPropertiesSignal;
import org.imaginativeworld.oopsnointernet.dialogs.signal.NoInternetDialogSignal;

/**
 * All view work in this activity happens on the main thread. Background threads reach the views
 * only through runOnUiThread or a Handler on the main looper, and any new fetch path has to follow
 * the same rule.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * These view fields are bound in onCreate right after setContentView. Every click listener and
     * fetch callback below dereferences them without null checks, so none of them may run before
     * onCreate has finished binding.
     */
    ImageView historyButton, shareButton, Rate, Close, MoreApp, App_Settings, Info, clipButton, WebVideo, Download_View, reportBtn;
    LinearLayout Nointernet;
    Button checkButton;
    EditText InputLink;
    TextView headerText, copyrightText;
    private static final String TAG = "MainActivity";
    /**
     * ShowLoading resets this flag to false and StopLoading sets it to true. The delayed status
     * texts and the 15-second retry prompt both check it, so once a fetch has ended they leave the
     * sheet alone.
     */
    private boolean isLoadingStopped = false;
    /**
     * Set to true when downloadVideo starts and back to false in resetDownloadUI. ExitApp reads it
     * and shows a toast instead of the exit sheet while it is true.
     */
    boolean downloading = false;
    LinearLayout downloadInfoLayout;
    TextView downloadTitleText, downloadInfoText;
    ProgressBar downloadProgressBar;
    // Progress dialog [start]
    private BottomSheetDialog loadingDialog;
    /**
     * Content view of the most recently opened loading sheet. Every fetch callback writes its
     * status text into this view's info field, so the text always lands on the newest sheet, even
     * if a later fetch has replaced the sheet that the callback's own fetch opened.
     */
    private View loadingDialogView;
    // Video Urls [start]
    private String VideoDownloadurl, VideoDuration, VideoQuality, VideoImg, VideoInputurl, VideoGetTitle, VideoSize;
    // video Urls [end]
    private RequestQueue requestQueue;
    /**
     * Created once in onCreate before any listener can fire. Nearly every close, cancel and
     * empty-result path calls showAd on it. The three locked list buttons call loadRewardedAd when
     * their prompt opens and showRewardedAd when the user confirms.
     */
    private Admob admob;
    /**
     * Holds the URL of the details sheet that GetVideo opened last. A second GetVideo call with
     * the same URL only calls showAd and returns. The field is cleared when that sheet is closed
     * with Yes, or when Save goes on to the file picker.
     */
    private String lastVideoId = null;

    /**
     * Binds the views, sets up the no-internet dialog, ads and notification permission, and wires
     * every button. It ends by handling text shared in through ACTION_SEND. CheckWebvideo and the
     * shared-text branch both run here, so a launch intent can open a details sheet or start a
     * link check before the user taps anything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Hide Android ActionBar...
        setContentView(R.layout.activity_main);
        // The layout supplies its own header, so the support action bar is hidden whenever the
        // theme provides one.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        //Main_Coder[start]
        //------------------- WindowInsetsController [start]
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            // Edge-to-edge drawing is switched on just above, so without this listener the root
            // layout would sit under the system bars. The listener pads the root by the current
            // bar heights and runs again whenever the insets change. For example, a 63 px status
            // bar and a 126 px navigation bar give top padding 63 and bottom padding 126.
            View rootView = findViewById(R.id.root_layout);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
                int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                int navBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                v.setPadding(0, statusBarHeight, 0, navBarHeight);
                // The insets are returned unconsumed, so child views that read insets still
                // receive them after the root has been padded.
                return insets;
            });

        // Set Android Settings.
        getWindow().setStatusBarColor(0x00000000);
        // Both bars are fully transparent, so the padded root's own background shows behind the
        // status and navigation bars.
        getWindow().setNavigationBarColor(0x00000000);
        // FLAG_KEEP_SCREEN_ON stops the display from sleeping while this activity is in front,
        // including during a long download with no touches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //------------------- WindowInsetsController [End]

        // video detail [start]
        checkButton = findViewById(R.id.b1);
        InputLink = findViewById(R.id.link);
        MoreApp = findViewById(R.id.more_app);
        App_Settings = findViewById(R.id.settings);
        clipButton = findViewById(R.id.clip);
        shareButton = findViewById(R.id.share);
        historyButton = findViewById(R.id.history);
        Info = findViewById(R.id.info);
        Rate = findViewById(R.id.rate);
        Close = findViewById(R.id.exit);
        WebVideo = findViewById(R.id.videos);
        reportBtn = findViewById(R.id.reportBtn);
        // The saved-web-videos button stays hidden until CheckWebSaveVideos finds at least one
        // parsed entry under video_logs.
        WebVideo.setVisibility(View.GONE);
        Download_View = findViewById(R.id.download_view);
        copyrightText = findViewById(R.id.cr);
        headerText = findViewById(R.id.cr1);
        Nointernet = findViewById(R.id.no_internet);
        downloadInfoLayout = findViewById(R.id.download_info);
        // The progress panel and its three children start hidden. updateDownloadProgress reveals
        // them on the first progress tick, and resetDownloadUI hides them again when a download
        // ends.
        downloadInfoLayout.setVisibility(View.GONE);
        downloadTitleText = findViewById(R.id.title_txt);
        downloadTitleText.setVisibility(View.GONE);
        downloadInfoText = findViewById(R.id.info_txt);
        downloadInfoText.setVisibility(View.GONE);
        downloadProgressBar = findViewById(R.id.pro_bar);
        downloadProgressBar.setVisibility(View.GONE);

        // Get Date, Day, Year
        Calendar calendar = Calendar.getInstance();
        // The pattern puts a literal bar on each side. Between them come the year, the month as a
        // number and as a short name in brackets, the day, and the full weekday, all in the
        // default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("| yyyy (MM-MMM) dd, EEEE |");
        String date = sdf.format(calendar.getTime());

        // Set end text
        headerText.setText(date + "\n \uD83C" + "\uDFA5 HD Video Downloader - Fast & Easy Downloading \uD83D" + "\uDCE5" + "\nEnjoy your favorite videos offline, anytime, anywhere! \uD83D" + "\uDCF2 \n Thank You ");

        // Get Date, Day, Year
        Calendar calendar2 = Calendar.getInstance();
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy");
        String date2 = sdf2.format(calendar2.getTime());

        copyrightText.setText("Copyright \u00A9" + " 2024" + " - " + date2 + " \n Example Studio \n All Rights Reserved.");

        // The builder is tied to this activity's lifecycle, so the no-internet dialog it produces
        // follows the activity. The properties set below are only applied when build() runs, so
        // every setter has to come before that call.
        NoInternetDialogSignal.Builder builder = new NoInternetDialogSignal.Builder(
                this,
                getLifecycle()
        );

        DialogPropertiesSignal properties = builder.getDialogProperties();

        // The connection callback is left empty. Loss of connectivity is shown only by the
        // library's own dialog, and this activity keeps no flag of its own for it.
        properties.setConnectionCallback(
                new ConnectionCallback() { // Optional
                    @Override
                    public void hasActiveConnection(boolean hasActiveConnection) {
                    }
                }
        );

        // With cancelable off, the user cannot dismiss the no-internet dialog while offline. Only
        // the Wi-Fi, mobile-data or airplane-mode buttons configured below offer a way out.
        properties.setCancelable(false); // Optional
        properties.setNoInternetConnectionTitle("No Internet");
        properties.setNoInternetConnectionMessage("Please Check your Internet connection and try again");
        properties.setShowInternetOnButtons(true);
        properties.setPleaseTurnOnText("Please turn on");
        properties.setWifiOnButtonText("Wi-Fi");
        properties.setMobileDataOnButtonText("Mobile data");

        properties.setOnAirplaneModeTitle("No Internet");
        properties.setOnAirplaneModeMessage("You have turned on the airplane mode.");
        properties.setPleaseTurnOffText("Please turn off");
        properties.setAirplaneModeOffButtonText("Airplane mode");
        properties.setShowAirplaneModeOffButtons(true);

        // build() comes after every property setter so all the custom titles, messages and button
        // texts are in place when the dialog is created.
        builder.build();

        // Initialize Admob
        admob = new Admob(this);
        admob.loadAd();

        // Check Web Video
        CheckWebvideo();

        // Check saved web videos
        CheckWebSaveVideos();

        // Request notification permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {  // Android 13+
            // POST_NOTIFICATIONS only exists as a runtime permission from API 33. On older
            // versions notifications need no grant, so the request is skipped.
            setupPermissions();
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // load banner ads..
        loadbanerads();

        // Handling Action Buttons with Animation.
        //Buttons Code[Start]

        // Paste Button
        clipButton.setOnClickListener(view -> {
            // The field is cleared before the clipboard is read, so a paste that finds no text
            // leaves an empty box rather than the old link.
            BtnAnimation(view);
            InputLink.setText(null);
            // getPrimaryClip can return null when the clipboard is empty or the app may not read
            // it. The check below treats null and zero items the same way.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            // getText is null for non-text clips such as a Uri; those read as no link.
            if (clip != null && clip.getItemCount() > 0) {
                ClipData.Item item = clip.getItemAt(0);
                String pasteData = item.getText() != null ? item.getText().toString() : null;

                // Check if data is not null before setting it
                if (pasteData != null) {
                    InputLink.setText(pasteData);

                    // Check receives the whole clipboard text, not just a link. Check then finds
                    // the first http or https URL in it and asks the user to confirm when the text
                    // contains more than that URL.
                    Check(InputLink.getText().toString().trim());
                    extractLink(pasteData);
                } else {
                    admob.showAd();
                    Toasty.info(getApplicationContext(), "Link not found in clipboard.").show();
                }
            } else {
                admob.showAd();
                Toasty.info(getApplicationContext(), "Clipboard is empty").show();
            }
        });

        // log data backup system..
        historyButton.setOnClickListener(view -> {
            // The rewarded ad starts loading as soon as the prompt opens, which gives it the time
            // the user spends reading the prompt to finish loading before Watch Ad is pressed.
            BtnAnimation(view);
            admob.loadRewardedAd();
            // Create the dialog asking to watch an ad
            AlertDialog.Builder builder2 = new AlertDialog.Builder(
                    MainActivity.this, R.style.NK);
            builder2.setTitle("Watch Ad to Continue")
                    .setIcon(R.drawable.lock_24)
                    .setCancelable(false)
                    .setMessage("Watch a short ad to unlock !")
                    .setPositiveButton("Watch Ad", (dialog1, which) -> {
                        // The history list opens right after showRewardedAd is called, without
                        // waiting for any result from the ad, so it appears whether or not an ad
                        // is actually shown.
                        admob.showRewardedAd();
                        showMessageLogs();
                    })
                    .setNegativeButton("Close", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        admob.showAd();
                    });

            // Show the dialog
            AlertDialog dialog2 = builder2.create();
            dialog2.show();

            // Place the dialog at the bottom
            Window window = dialog2.getWindow();
            if (window != null) {
                // Gravity pins the prompt to the bottom centre. The attributes are read and
                // written back unchanged, which keeps the default width.
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                WindowManager.LayoutParams params = window.getAttributes();
                window.setAttributes(params);
            }
        });

        // Video Downloader Logs...
        Download_View.setOnClickListener(view -> {
            // Same locked-prompt flow as the history button, but confirming opens the download log
            // list instead.
            BtnAnimation(view);
            admob.loadRewardedAd();
            // Create the dialog asking to watch an ad
            AlertDialog.Builder builder1 = new AlertDialog.Builder(
                    MainActivity.this, R.style.NK);
            builder1.setTitle("Watch Ad to Continue")
                    .setIcon(R.drawable.lock_24)
                    .setCancelable(false)
                    .setMessage("Watch a short ad to unlock !")
                    .setPositiveButton("Watch Ad", (dialog, which) -> {
                        admob.showRewardedAd();
                        // As with history, the list opens immediately after showRewardedAd is
                        // called and does not depend on the ad's outcome.
                        showDownloadLogs();
                    })
                    .setNegativeButton("Close", (dialog, i) -> {
                        dialog.dismiss();
                        admob.showAd();
                    });

            // Show the dialog
            AlertDialog dialog1 = builder1.create();
            dialog1.show();
            Window window = dialog1.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                WindowManager.LayoutParams params = window.getAttributes();
                window.setAttributes(params);
            }
        });

        // Share link ...
        shareButton.setOnClickListener(view -> {
            BtnAnimation(view);
            Sharelink();
        });

        // Rate us ...
        Rate.setOnClickListener(view -> {
            BtnAnimation(view);
            RateApp();
        });

        // Exit App ...
        Close.setOnClickListener(view -> {
            BtnAnimation(view);
            ExitApp();
        });

        // App info ...
        Info.setOnClickListener(view -> {
            BtnAnimation(view);
            showAppInfoDialog();
        });

        // other app's
        MoreApp.setOnClickListener(view -> {
            BtnAnimation(view);
            More_App();
        });

        // Settings and Cleaning caches
        App_Settings.setOnClickListener(view -> {
            BtnAnimation(view);
            App_Settings_Menu();
        });

        // Report bug and feedback
        reportBtn.setOnClickListener(view -> {
            BtnAnimation(view);
            // Device text, country name and app version are gathered at tap time and passed to the
            // report dialog, so each report reflects the current device state.
            String device1 = getDevice();
            String country = getCountrySafe();
            String apkInfo = " | Apk " + getAppVersion();

            ReportBugDialog.showReportDialog(MainActivity.this, device1, country, apkInfo);
        });

        // Intent View [Start]...

        Intent intent = getIntent();
        // Only an ACTION_SEND intent with a MIME type is handled here. Other launch intents,
        // including those that CheckWebvideo reads, pass through untouched.
        if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType() != null) {
            if ("text/plain".equals(intent.getType())) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    // Handle shared text (e.g., URL or plain text)
                    InputLink.setText(sharedText);
                    // Shared text goes through the same Check path as typed text, so a message
                    // with extra words around a link triggers the same confirm-URL dialog.
                    Check(InputLink.getText().toString().trim());
                } else {
                    admob.showAd();
                    Toasty.info(getApplicationContext(), "No shared text found.").show();
                }
            } else {
                admob.showAd();
                Toasty.info(getApplicationContext(), "Shared content is not link.").show();
            }
        }

        // Intent View [End]...

        // Check Button
        checkButton.setOnClickListener(view -> {
            BtnAnimation(view);
            // The keyboard is hidden before Check runs, so the confirm dialog and the loading
            // sheet are not covered by it.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE
            );
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        view.getWindowToken(), 0);
            }
            Check(InputLink.getText().toString().trim());
        });
    }

    // button animation
    private void BtnAnimation(View view){
        // Plays the button animation resource on the tapped view. It is only visual and does not
        // delay the action that follows.
        view.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.btn_ani));
    }

    // Check Web Save Videos..
    private void CheckWebSaveVideos() {
        // Visibility is decided in two steps. First the raw string is tested for missing or empty.
        // Then the parsed, de-duplicated list is tested, so a stored value of "[]" also hides the
        // button.
        SharedPreferences dprefs = PreferenceManager.getDefaultSharedPreferences(this);
        String jsons = dprefs.getString("video_logs", null);
        if (jsons == null || jsons.isEmpty()) {
            WebVideo.setVisibility(View.GONE);
        } else {
            if (getWebVideos().isEmpty()) {
                WebVideo.setVisibility(GONE);
            } else {
                WebVideo.setVisibility(VISIBLE);

                // The click listener is only attached on API 24 and up. On earlier versions the
                // button can be visible but has no listener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    WebVideo.setOnClickListener(view -> {
                        admob.loadRewardedAd();
                        // Create the dialog asking to watch an ad
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(
                                MainActivity.this, R.style.NK);
                        builder1.setTitle("Watch Ad to Continue")
                                .setIcon(R.drawable.lock_24)
                                .setCancelable(false)
                                .setMessage("Watch a short ad to unlock!")
                                .setPositiveButton("Watch Ad", (dialog, which) -> {
                                    admob.showRewardedAd();
                                    // showVideoLogs re-reads video_logs, so the list reflects
                                    // storage at the moment Watch Ad is pressed, not when the
                                    // button was made visible.
                                    showVideoLogs();
                                })
                                .setNegativeButton("Close", (dialog, i) -> {
                                    dialog.dismiss();
                                    admob.showAd();
                                });

                        // Show the dialog
                        AlertDialog dialog1 = builder1.create();
                        dialog1.show();
                        Window window = dialog1.getWindow();
                        if (window != null) {
                            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                            WindowManager.LayoutParams params = window.getAttributes();
                            window.setAttributes(params);
                        }
                    });
                }
            }
        }
    }

    // Show Video Data Holder
    private void showVideoLogs() {
        // getWebVideos returns entries de-duplicated by download link with the newest first. An
        // empty result shows a toast and an ad instead of the sheet.
        List<DownloadHolder> logs = getWebVideos();
        // if data is empty then show toast[start]
        if (logs.isEmpty()) {
            ShowInfo("No Video found!");
            admob.showAd();
            return;
        }

        // Create the alert dialog[start]
        View dialogView = getLayoutInflater().inflate(R.layout.download_layout, null);

        // List view set
        ListView logsListView = dialogView.findViewById(R.id.logs_list_view);
        // This adapter keeps the given order, so list positions match the indexes in logs used by
        // both click handlers below.
        WebVideoAdapter logsAdapter = new WebVideoAdapter(this, logs);
        logsListView.setAdapter(logsAdapter);

        // Create a BottomSheetDialog // Show the BottomSheetDialog
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        bottomSheetDialog.setContentView(dialogView);
        bottomSheetDialog.setCancelable(false);

        // bottom sheet dialog set
        AdView adView = bottomSheetDialog.findViewById(R.id.adView);
        Button closeButton = bottomSheetDialog.findViewById(R.id.close);
        Button delButton = bottomSheetDialog.findViewById(R.id.del);
        TextView title = bottomSheetDialog.findViewById(R.id.title);

        // After getting all logs
        int total = logs.size();
        // Java assert statements are not evaluated on Android by default. A missing view therefore
        // shows up as a NullPointerException on the next call, not as an assertion failure.
        assert title != null;
        // The title is singular only for exactly one entry: one list gives "1 Video Found" and
        // three give "3 Videos Found".
        title.setText(total + (total == 1 ? " Video Found" : " Videos Found"));

        Button AutoButton = bottomSheetDialog.findViewById(R.id.reload);
        assert AutoButton != null;
        // The layout is shared with the download log list, and neither list uses the reload
        // button, so it is hidden.
        AutoButton.setVisibility(GONE);

        //---------------- Load ads [start]
        if (adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
        }
        //---------------- Load ads [End]

        // Set OnClickListener for the "Back" button
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> {
                admob.showAd();
                bottomSheetDialog.dismiss();
            });
        }

        // Set OnClickListener for the "Del" button
        if (delButton != null) {
            delButton.setOnClickListener(v -> {
                // The adapter's static type picks the WebVideoAdapter overload of DELDOWNLOADDATA,
                // which clears video_logs rather than download_logs.
                DELDOWNLOADDATA(logsAdapter, logs);
            });
        }
        // Set OnItemClickListener to open the selected video
        logsListView.setOnItemClickListener((parent, view, position, id) -> {
            // Get the selected item from the logs list
            DownloadHolder selectedItem = logs.get(position);
            // A tap opens the details sheet straight from the stored download link. Because it
            // goes through GetVideo, tapping the entry whose sheet was last opened, and not yet
            // closed with Yes, only triggers an ad.
            String name = selectedItem.getName();
            String downloadlink = selectedItem.getDownloadlink();
            GetVideo(name, downloadlink, "");
        });
        // Set OnItemLongClickListener to show options dialog
        logsListView.setOnItemLongClickListener((parent, view, position, id) -> {
            DownloadHolder selectedItem = logs.get(position);

            // Custom dialog with AlertDialog
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.NK);
            // The order of these labels must match the case numbers in the switch below, because
            // the dialog reports the tapped index.
            String[] options = {
                    "▶️ Play Video",
                    "⬇️ Download Video",
                    "📋 Copy Link",
                    "📋 Copy DownloadLink",
            };

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, options) {
                @NonNull
                @Override
                public View getView(int pos, View convertView, @NonNull ViewGroup parent) {
                    // super.getView builds the standard single-line row, and only its text colour
                    // is changed to the app colour.
                    View v = super.getView(pos, convertView, parent);
                    TextView tv = v.findViewById(android.R.id.text1);

                    // Use the app's theme color for the option text
                    tv.setTextColor(getResources().getColor(R.color.nk));

                    return v;
                }
            };

            builder.setAdapter(adapter, (dialog, which) -> {
                switch (which) {
                    case 0: // Play Video
                        CheckVideoPlayOrNot(selectedItem.getName(), selectedItem.getDownloadlink());
                        break;
                    case 1: // Download Video
                        // Unlike a plain tap, Download first re-checks the stored download link
                        // through CheckDownloadLinkValidOrNot. It also passes the page link so the
                        // later download log records it.
                        CheckDownloadLinkValidOrNot(selectedItem.getName(), selectedItem.getLink(), selectedItem.getDownloadlink(), "");
                        break;
                    case 2: // Copy Link
                        CopyLink(selectedItem.getLink());
                        break;
                    case 3: // Copy DownloadLink
                        CopyLink(selectedItem.getDownloadlink());
                        break;
                }
            });

            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();

            Window window = alertDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // The width is a fixed 800 pixels, not density-independent units, so it covers a
                // different share of the screen on different densities.
                layoutParams.width = 800;
                window.setAttributes(layoutParams);
            }

            // Returning true marks the long press as handled, so the item-click listener does not
            // fire as well when the finger lifts.
            return true; // Consume the event
        });
        // Show the BottomSheetDialog
        bottomSheetDialog.show();
    }

    /**
     * Confirmation sheet for clearing the saved web videos. Yes empties the list object in place,
     * which is the same list the adapter holds, so notifyDataSetChanged empties the open sheet
     * too. It then removes the video_logs key entirely, and later reads fall back to their
     * defaults.
     */
    private void DELDOWNLOADDATA(WebVideoAdapter adapter, List<DownloadHolder> logs) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        bottomSheetDialog.setContentView(R.layout.popup_all_menu);
        bottomSheetDialog.setCancelable(false);

        // Get references to the views inside the dialog
        ImageView dialogImageView = bottomSheetDialog.findViewById(R.id.img);
        TextView title = bottomSheetDialog.findViewById(R.id.title);
        TextView subtitle = bottomSheetDialog.findViewById(R.id.subtitle);

        Button positive = bottomSheetDialog.findViewById(R.id.btn_red);
        Button negative = bottomSheetDialog.findViewById(R.id.btn_blue);
        AdView ad = bottomSheetDialog.findViewById(R.id.adView);
        Button close = bottomSheetDialog.findViewById(R.id.close);
        Button btnMiddle = bottomSheetDialog.findViewById(R.id.btn_middle);
        assert btnMiddle != null;
        btnMiddle.setVisibility(GONE);

        try {
            // Set the values for the dialog
            assert dialogImageView != null;
            dialogImageView.setImageResource(R.drawable.del_24);
            title.setText("Delete All Data ?");
            subtitle.setText("Are you sure you want to delete all data?");
            assert positive != null;
            positive.setText("Yes");
            assert negative != null;
            negative.setText("No");

            // An exception anywhere in this block, including a missing view, silently skips the
            // rest of the text and ad setup. The listeners below are still attached.
            ad.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
        }
        // Set OnClickListeners for buttons
        assert positive != null;
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed first, then memory and storage are cleared, and the
                // adapter is notified last so the list redraws from the already-emptied list.
                bottomSheetDialog.dismiss();
                // Clear the data from ArrayList
                logs.clear();

                // Remove data from SharedPreferences
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("video_logs");
                editor.apply();

                // Notify adapter to refresh the list
                adapter.notifyDataSetChanged();
                admob.showAd();

                ShowSuccess("All data deleted successfully!");
            }
        });

        assert negative != null;
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admob.showAd();
                bottomSheetDialog.dismiss();  // Close the dialog
            }
        });

        assert close != null;
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admob.showAd();
                bottomSheetDialog.dismiss();  // Close the dialog
            }
        });
        // Show the dialog
        bottomSheetDialog.show();
    }

    // Get saved web videos, de-duplicated by download link, most recent first
    private List<DownloadHolder> getWebVideos() {
        // Reads video_logs, keeps one entry per download link and returns them newest first.
        // Example: stored [A(link1), B(link2), C(link1)] becomes a map {link1: C, link2: B},
        // giving the list [C, B], which is reversed to [B, C].
        SharedPreferences dprefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // DownloadHolder objects. With a raw List type it would produce generic maps instead.
        Type type = new TypeToken<List<DownloadHolder>>() {
        }.getType();
        // The default "[]" covers a missing key. Gson can still return null for stored content
        // such as the literal null, so the check below replaces null with an empty list.
        String jsons = dprefs.getString("video_logs", "[]");
        List<DownloadHolder> logs = gson.fromJson(jsons, type);
        if (logs == null) {
            logs = new ArrayList<>();
        }

        // Remove duplicates using Map (using the download link as the unique key)
        Map<String, DownloadHolder> uniqueLogs = new LinkedHashMap<>();
        for (DownloadHolder log : logs) {
            // LinkedHashMap.put on a key that already exists keeps that key's first position but
            // replaces its value. Each link therefore sits where it first appeared and carries its
            // last stored entry. A null download link is a valid key and is kept once.
            uniqueLogs.put(log.getDownloadlink(), log);
        }
        logs = new ArrayList<>(uniqueLogs.values());

        // Reverse so the most recent entries come first
        Collections.reverse(logs);
        return logs;
    }

    private void ShowInfo(String message) {
        // The application context lets these toasts outlive the activity or a sheet that is
        // closing.
        Toasty.info(getApplicationContext(), message).show();
    }

    private void ShowSuccess(String message) {
        Toasty.success(getApplicationContext(), message).show();
    }

    private void ShowError(String message) {
        Toasty.error(getApplicationContext(), message).show();
    }

    // Open a video link passed in with the launch intent
    private void CheckWebvideo() {
        // Reads the downloadlink1 and name1 extras from the launching intent. Only a non-empty
        // link opens the details sheet, and a missing or empty name becomes "Unknown".
        Intent intent = getIntent();
        if (intent != null) {
            String downloadLink = intent.getStringExtra("downloadlink1");
            String videoName = intent.getStringExtra("name1");

            // Handle possible null or empty values
            if (downloadLink != null && !downloadLink.isEmpty()) {
                if (videoName == null || videoName.isEmpty()) {
                    videoName = "Unknown";  // Default name if not provided
                }

                // Log the received values for debugging
                Log.d("WebVideo", "URL: " + downloadLink + ", Name: " + videoName);

                // Call the method to get/download the video with the received data
                GetVideo(videoName, downloadLink, "");
            }
        }
    }

    // App Settings App menu [Start]
    private void App_Settings_Menu() {
        // Builds the settings sheet with the cache size, cache cleaning, one of three search
        // engines and data saving mode. Each switch writes its preference as soon as it changes,
        // so there is no save button.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        bottomSheetDialog.setContentView(R.layout.popup_app_settings);
        bottomSheetDialog.setCancelable(false);

        // Find views within the bottom sheet
        TextView cacheText = bottomSheetDialog.findViewById(R.id.momery_txt);
        // The cache size is computed once when the sheet opens. After Clean is pressed the label
        // keeps showing this earlier value.
        String cacheInfo = "Total Cache: " + UtilClearCache.getReadableCacheSize(MainActivity.this);
        cacheText.setText(cacheInfo);

        AdView adView = bottomSheetDialog.findViewById(R.id.adView);
        Button close = bottomSheetDialog.findViewById(R.id.close);
        LinearLayout cache = bottomSheetDialog.findViewById(R.id.clean_cache);
        // Switches
        SwitchCompat switchGoogle = bottomSheetDialog.findViewById(R.id.google);
        SwitchCompat switchBing = bottomSheetDialog.findViewById(R.id.bing);
        SwitchCompat switchDuck = bottomSheetDialog.findViewById(R.id.duckduckgo);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Initialize states
        switchGoogle.setChecked(prefs.getBoolean("search_google", true));
        switchBing.setChecked(prefs.getBoolean("search_bing", false));
        switchDuck.setChecked(prefs.getBoolean("search_duck", false));

        // Set listeners (only one can be active)
        switchGoogle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Turning one engine on switches the other two off, and their listeners then write
            // false for their own keys. Example: turning Bing on writes search_bing true, then
            // clearing Google writes search_google false. Turning the active switch off leaves all
            // three off.
            prefs.edit().putBoolean("search_google", isChecked).apply();
            if (isChecked) {
                switchBing.setChecked(false);
                switchDuck.setChecked(false);
            }
        });

        switchBing.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefs.edit().putBoolean("search_bing", isChecked).apply();
            if (isChecked) {
                switchGoogle.setChecked(false);
                switchDuck.setChecked(false);
            }
        });

        switchDuck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefs.edit().putBoolean("search_duck", isChecked).apply();
            if (isChecked) {
                switchGoogle.setChecked(false);
                switchBing.setChecked(false);
            }
        });

        // Data Saving Mode Switch
        SwitchCompat switchDataSaving = bottomSheetDialog.findViewById(R.id.switchDataSaving);

        // Initialize data saving mode state
        boolean isDataSavingEnabled = prefs.getBoolean("data_saving_mode", false);
        // data_saving_mode is read by loadVideoDetails and DownloadAdapter. When it is true they
        // show a fixed image instead of loading thumbnails over the network.
        switchDataSaving.setChecked(isDataSavingEnabled);

        // Listen for changes
        switchDataSaving.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefs.edit().putBoolean("data_saving_mode", isChecked).apply();
        });

        // Dialog set [end]

        //---------------- Load ads [start]
        try {
            // Any failure while loading the banner, including a missing adView, is swallowed so
            // the rest of the sheet still works.
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
        }
        //---------------- Load ads [End]

        // Set up click listener for the cleaning button
        cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admob.showAd();
                // The cache is cleared through the application context, and the sheet stays open
                // afterwards.
                UtilClearCache.clearCache(getApplicationContext());
            }
        });

        // Set OnClickListener for the "Back" button
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admob.showAd();
                bottomSheetDialog.dismiss();  // Close the dialog
            }
        });
        // Show the dialog
        bottomSheetDialog.show();
    }

    // App Settings App menu [End]

    // More App menu [Start]
    private void More_App() {
        // Bottom sheet with three fixed entries. Each opens a store page for a hard-coded package
        // ID and then closes the sheet.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        bottomSheetDialog.setContentView(R.layout.popup_more_app);
        bottomSheetDialog.setCancelable(false);

        // Find views within the bottom sheet
        AdView adView = bottomSheetDialog.findViewById(R.id.adView);
        Button close = bottomSheetDialog.findViewById(R.id.close);
        LinearLayout app1 = bottomSheetDialog.findViewById(R.id.layout_app1);
        LinearLayout app2 = bottomSheetDialog.findViewById(R.id.layout_app2);
        LinearLayout app3 = bottomSheetDialog.findViewById(R.id.layout_app3);

        // Dialog set [end]

        //---------------- Load ads [start]
        try {
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
        }
        //---------------- Load ads [End]

        // Set up click listeners that open the other apps' store pages
        app1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = "com.qualalia.allchat";
                // The package ID is handed to OpenPlayLink, which tries the store app first and
                // the web store page second.
                OpenPlayLink(address);
                bottomSheetDialog.dismiss();
            }
        });

        app2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = "com.qualalia.networkspeedtest";
                OpenPlayLink(address);
                bottomSheetDialog.dismiss();
            }
        });

        app3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = "com.qualalia.inchcalculator";
                OpenPlayLink(address);
                bottomSheetDialog.dismiss();
            }
        });

        // Set OnClickListener for the "Back" button
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admob.showAd();
                bottomSheetDialog.dismiss();  // Close the dialog
            }
        });
        // Show the dialog
        bottomSheetDialog.show();
    }

    /**
     * The market scheme opens the store app when one is installed. If no activity can handle it,
     * ActivityNotFoundException falls back to the https store page in a browser.
     */
    private void OpenPlayLink(String ExternalLink) {
        String address = ExternalLink;
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=" + address));
            startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + address));
            startActivity(i);
        }
    }
    // More App menu [End]

    // Check Input Url [start]
    private void Check(String input) {
        // A null, empty or whitespace-only input stops here with an error toast and an ad, before
        // anything is posted or logged.
        if (input == null || input.trim().isEmpty()) {
            Toasty.error(getApplicationContext(), "Please enter a URL..").show();
            admob.showAd();
            return;
        }

        input.trim();
        // VideoInputurl keeps the page link for a later download log entry. It is set before any
        // fetch starts, so a download reached from this check records the page the user entered.
        VideoInputurl = input;
        // PostUrl runs on every call, before URL extraction. An input that needs confirmation is
        // therefore posted once as entered and again when Check runs on the confirmed URL.
        PostUrl(input);
        // Use a regular expression to extract the URL
        Pattern pattern = Pattern.compile("(https?://[^\\s]+)");
        Matcher matcher = pattern.matcher(input);
        String extractedUrl = input;
        if (matcher.find()) {
            extractedUrl = matcher.group(1);  // Extracted URL
        }

        // Check if extracted URL differs from the original input
        if (!extractedUrl.equals(input)) {
            final String finalExtractedUrl = extractedUrl;

            // Create the message to be shown in the dialog
            String message = "You entered:\n" + input
                    + "\n\nDetected URL:\n" + finalExtractedUrl
                    + "\n\nDo you want to continue with this URL?";

            // Show dialog to confirm the extracted URL
            new AlertDialog.Builder(MainActivity.this, R.style.NK)
                    .setTitle("Confirm URL")
                    .setIcon(R.drawable.error_24)
                    .setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton("Yes", (dialog, which) -> {
                        admob.showAd();
                        InputLink.setText(finalExtractedUrl);
                        // The recursive Check gets the extracted URL. That URL now equals its own
                        // extraction, so the call skips the dialog and reaches the routing branch.
                        Check(finalExtractedUrl);
                    })
                    .setNegativeButton("No", (dialog, which) -> {
                        dialog.dismiss();
                        admob.showAd();
                    })
                    .show();
        } else {
            // Continue with the input URL if not a YouTube link
            if (input.contains("youtube.com") || input.contains("youtu.be")) {
                // Any link whose text contains youtube.com or youtu.be stops here with an info
                // toast, and the input box is cleared.
                ShowInfo("Downloading content from YouTube is restricted due to their terms of service.\nPlease use another URL.\nThank You.");
                InputLink.setText(null);
                admob.showAd();
                return;
            }

            // Hide the soft keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden through whichever view has focus. When nothing is focused,
            // the call is skipped.
            View view = getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // Load content based on the URL domain
            if (input.contains("facebook.com")) {
                loadFacebook(input);
            } else if (input.contains("twitter.com") || input.contains("x.com")) {
                twit(input);
            } else if (input.contains("instagram.com")) {
                loadInstagram(input);
            } else if (input.contains("terafileshare.com")) {
                tera(input);
            } else if (input.contains("tiktok.com")) {
                loadTiktok(input);
            } else if (input.contains("pin.it")) {
                Pinterest(input);
            } else {
                // Check and fetch the video directly for other URLs
                ProgressDialog progressDialog = new ProgressDialog(MainActivity.this, R.style.NK);
                progressDialog.setMessage("Checking URL...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                Window window = progressDialog.getWindow();
                if (window != null) {
                    window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(params);
                }

                // checkVideoLink runs on a new thread. Each callback moves to the UI thread with
                // runOnUiThread, which runs at once if the callback is already on that thread.
                new Thread(() -> {
                    DirectVideoLinkCheck.checkVideoLink(input, new DirectVideoLinkCheck.VideoCheckCallback() {
                        @Override
                        public void onSuccess(String directVideoUrl, String message) {
                            // On success the link is logged with the message from the check as its
                            // title, and StopLoading opens the details sheet for the direct URL
                            // with no thumbnail.
                            runOnUiThread(() -> {
                                // Dismiss the progress dialog
                                progressDialog.dismiss();
                                // Save the link in the history
                                saveLog(message, input);
                                // Open the video dialog for the direct video URL
                                StopLoading(message, directVideoUrl, "");
                            });
                        }

                        @Override
                        public void onError(String errorMessage) {
                            // On failure the link is logged under the platform name taken from its
                            // host, and the page opens in the in-app web view instead.
                            runOnUiThread(() -> {
                                // Dismiss the progress dialog
                                progressDialog.dismiss();
                                // Save the link in the history
                                saveLog(formatFromUrl(input), input);
                                // Fall back to the in-app web view
                                OpenWeb(input);
                            });
                        }
                    });
                }).start();
            }
        }
    }

    private void OpenWeb(String url) {
        final AtomicBoolean clicked = new AtomicBoolean(false);
        if (clicked.get()) {
            return;
        }
        clicked.set(true);

        // A short progress dialog covers the 700 ms before the web activity starts.
        ProgressDialog progressDialog = new ProgressDialog(MainActivity.this, R.style.NK);
        progressDialog.setMessage("Opening Web...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Window window = progressDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            WindowManager.LayoutParams params = window.getAttributes();
            window.setAttributes(params); // Default size
        }

        // The no-argument Handler binds to the calling thread's looper. Every caller of OpenWeb
        // runs on the UI thread, so the delayed block runs there too.
        new Handler().postDelayed(() -> {
            progressDialog.dismiss();
            // saveLog skips links that are already stored, so when the link is already in history
            // its earlier title is kept rather than being replaced by "Unknown Title".
            saveLog("Unknown Title", url);
            Intent intent = new Intent(MainActivity.this, Web.class);
            intent.putExtra("url1", url);
            startActivity(intent);
            clicked.set(false);
        }, 700);
        // The input box is cleared at once, before the 700 ms delay, not when the web activity
        // opens.
        InputLink.setText(null);
    }

    private void initVolley() {
        // The queue is created lazily on first use and then reused. It uses the application
        // context, so the queue holds no reference to this activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
    }

    /**
     * Sends the checked link, device text and country to a fixed remote endpoint as a form POST.
     * The response and any error are only logged, and nothing in the UI depends on them.
     */
    private void PostUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            Log.e("Volley", "Input URL is empty");
            return;
        }
        initVolley();

        String device = getDevice();
        String country = getCountrySafe();

        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://www.examplestudio.example/myapp_email/video_url.php",
                response -> Log.d("Volley", "Success: " + response),
                error -> Log.e("Volley", "Error: " + error.toString())
        ) {
            // Volley calls getParams when it builds the request body, so the date prefix is taken
            // at send time. The url value is the formatted year, short month and day, then a bar,
            // then the trimmed link.
            @Override
            protected Map<String, String> getParams() {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy MMM dd | ");
                String date = sdf.format(calendar.getTime());
                Map<String, String> params = new HashMap<>();
                params.put("url", date + url.trim());
                params.put("brand", device);
                // The country field also carries the app version, separated by the same " | Apk "
                // marker that the report button uses.
                params.put("country", country + " | Apk " + getAppVersion());
                return params;
            }
        };

        // Sets a 5000 ms initial timeout and keeps Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Joins brand and model with a comma, then adds the release and the API level. For example,
     * brand B, model M, release 14 and API 34 give "B,M|V:14|A:34".
     */
    private String getDevice() {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String Version = Build.VERSION.RELEASE;
        int androidVersion = Build.VERSION.SDK_INT;
        return brand + "," + model + "|V:" + Version + "|A:" + androidVersion;
    }

    /**
     * Tries the network country code, then the SIM country code, then the default locale's
     * country. The first non-blank code is turned into a display name, for example "us" becomes
     * "United States" in an English locale. Any failure of the telephony calls is logged and the
     * next source is tried. If every source is blank, the result is "Unknown".
     */
    public String getCountrySafe() {
        String countryCode = null;

        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                countryCode = tm.getNetworkCountryIso();
                if (countryCode == null || countryCode.trim().isEmpty()) {
                    countryCode = tm.getSimCountryIso();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (countryCode == null || countryCode.trim().isEmpty()) {
            countryCode = Locale.getDefault().getCountry();
        }

        if (countryCode == null || countryCode.trim().isEmpty()) {
            return "Unknown";
        }

        // The code is upper-cased with Locale.US, so a default locale with different casing rules
        // cannot change the letters before the country lookup.
        Locale locale = new Locale("", countryCode.toUpperCase(Locale.US));
        return locale.getDisplayCountry();
    }

    // pinterest video finder [start]
    private void Pinterest(String url) {
        // Fetches through WebToVideoLink on a new thread and handles the result on the UI thread.
        // On success the details sheet opens with no thumbnail. On failure the link is still
        // logged under its platform name.
        ShowLoading();

        new Thread(() -> {
            VideoDataHolder data = WebToVideoLink.fetchVideoVideoUrl(url);
            String videoUrl = data.videoUrl;
            String videoName = data.videoTitle;

            runOnUiThread(() -> {
                if (videoUrl != null) {
                    if (loadingDialogView != null) {
                        TextView infoTextView = loadingDialogView.findViewById(R.id.info);
                        if (infoTextView != null) {
                            infoTextView.setText("Video Link Successfully Fetched");
                        }
                    }
                    // Two StopLoading calls are posted with the same 700 ms delay. Messages due at
                    // the same time run in the order they were posted, so the one with the video
                    // runs first and opens GetVideo. The empty one that follows only closes the
                    // sheet again and clears the input.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        StopLoading(videoName, videoUrl, "");
                    }, 700);
                    // On success the fetched title goes into history. Because saveLog skips links
                    // already stored, a link seen before keeps its older title.
                    saveLog(videoName, url);
                    Toasty.success(this, "Video URL fetched successfully!", Toast.LENGTH_SHORT).show();
                    InputLink.setText(null);
                } else {
                    saveLog(formatFromUrl(url), url);
                    if (loadingDialogView != null) {
                        TextView infoTextView = loadingDialogView.findViewById(R.id.info);
                        if (infoTextView != null) {
                            infoTextView.setText("Sorry, failed to fetch video URL.");
                        }
                    }
                    // On failure the sheet is not closed at once. It shows the failure text until
                    // the shared 700 ms StopLoading below runs.
                    admob.showAd();
                    Toasty.error(this, "Sorry, failed to fetch video URL.\nPlease try again.", Toast.LENGTH_SHORT).show();
                }
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    StopLoading("", "", "");
                }, 700);
            });
        }).start();
    }
    // pinterest video finder [end]

    // Tiktok video finder [start]
    private void loadTiktok(String url) {
        // Same flow as Pinterest, but the TikTok fetcher also returns a thumbnail URL, which is
        // passed to StopLoading and on to the details sheet.
        ShowLoading();

        new Thread(() -> {
            VideoDataHolder data = Tiktok.fetchTiktokVideoUrl(url);
            String videoUrl = data.videoUrl;
            String videoName = data.videoTitle;
            String imgUrl = data.img;

            runOnUiThread(() -> {
                if (videoUrl != null) {
                    if (loadingDialogView != null) {
                        TextView infoTextView = loadingDialogView.findViewById(R.id.info);
                        if (infoTextView != null) {
                            infoTextView.setText("Video Link Successfully Fetched");
                        }
                    }
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        StopLoading(videoName, videoUrl, imgUrl);
                    }, 700);
                    if (!(videoName == null) && !videoName.trim().isEmpty()) {
                        saveLog(videoName, url);
                    } else {
                        saveLog(formatFromUrl(url), url);
                    }
                    Toasty.success(this, "Video URL fetched successfully!", Toast.LENGTH_SHORT).show();
                    InputLink.setText(null);
                } else {
                    saveLog(formatFromUrl(url), url);
                    if (loadingDialogView != null) {
                        TextView infoTextView = loadingDialogView.findViewById(R.id.info);
                        if (infoTextView != null) {
                            infoTextView.setText("Sorry, failed to fetch video URL.");
                        }
                    }
                    admob.showAd();
                    Toasty.error(this, "Sorry, failed to fetch video URL.\nPlease try again.", Toast.LENGTH_SHORT).show();
                }
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    StopLoading("", "", "");
                }, 700);
            });
        }).start();
    }
    // Tiktok video finder [end]

    // Terabox video finder [start]
    private void tera(String url) {
        // The page title is fetched on the background thread first. The Terabox fetch is then
        // started from the main looper with a callback, and the callbacks write straight into the
        // loading view.
        ShowLoading();

        new Thread(() -> {
            try {
                String videoTitle = TitleUtils.getPageTitle(url);
                new Handler(Looper.getMainLooper()).post(() -> {
                    Terabox.fetchTeraboxVideoUrl(url, new Terabox.VideoUrlCallback() {
                        @Override
                        public void onSuccess(String videoUrl) {
                            if (loadingDialogView != null) {
                                TextView infoTextView = loadingDialogView.findViewById(R.id.info);
                                if (infoTextView != null) {
                                    infoTextView.setText("Video link successfully fetched");
                                }
                            }

                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                // Success passes the page title, which was fetched earlier on the
                                // background thread, as the sheet title, with no thumbnail.
                                StopLoading(videoTitle, videoUrl, "");
                            }, 700);

                            saveLog(videoTitle, url);
                            Toasty.success(MainActivity.this, "Video URL fetched successfully!", Toast.LENGTH_SHORT).show();
                            InputLink.setText(null);

                            Log.d("MainActivity", "Fetched video URL: " + videoUrl);
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e("MainActivity", "Failed to load video URL", e);

                            saveLog(formatFromUrl(url), url);

                            if (loadingDialogView != null) {
                                TextView infoTextView = loadingDialogView.findViewById(R.id.info);
                                if (infoTextView != null) {
                                    infoTextView.setText("Failed to fetch video URL");
                                }
                            }

                            admob.showAd();

                            // The failure path closes the loading sheet after 1000 ms rather than
                            // the 700 ms used elsewhere, with an empty URL so no details sheet
                            // opens.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                StopLoading("", "", "");
                            }, 1000);
                            Toasty.error(MainActivity.this, "Sorry, failed to fetch video URL.\nPlease try again.", Toast.LENGTH_SHORT).show();
                        }
                    });
                });
            } catch (Exception e) {
                // This catch only covers exceptions thrown while fetching the title or starting
                // the fetch. Exceptions inside the Terabox callbacks happen later and are not
                // caught here.
                Log.e("MainActivity", "Unexpected error while fetching title or initiating fetch", e);

                new Handler(Looper.getMainLooper()).post(() -> {
                    if (loadingDialogView != null) {
                        TextView infoTextView = loadingDialogView.findViewById(R.id.info);
                        if (infoTextView != null) {
                            infoTextView.setText("An unexpected error occurred");
                        }
                    }
                    // The sheet is closed at once here with an empty URL, so no details sheet
                    // opens.
                    StopLoading("", "", "");
                    Toasty.error(MainActivity.this, "Something went wrong. Try again.", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }
    // Terabox video finder [end]

    // Instagram video finder [start]
    private void loadInstagram(String url) {
        // Same flow as TikTok, using the Instagram fetcher, which also supplies a thumbnail URL.
        ShowLoading();

        new Thread(() -> {
            VideoDataHolder data = Instagram.fetchInstagramVideoUrl(url);
            String videoUrl = data.videoUrl;
            String videoName = data.videoTitle;
            String imgUrl = data.img;

            runOnUiThread(() -> {
                if (videoUrl != null) {
                    if (loadingDialogView != null) {
                        TextView infoTextView = loadingDialogView.findViewById(R.id.info);
                        if (infoTextView != null) {
                            infoTextView.setText("Video Link Successfully Fetched");
                        }
                    }
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        StopLoading(videoName, videoUrl, imgUrl);
                    }, 700);
                    // Unlike the TikTok path, the title is logged as returned, even when it is
                    // null or blank.
                    saveLog(videoName, url);
                    Toasty.success(this, "Video URL fetched successfully!", Toast.LENGTH_SHORT).show();
                    InputLink.setText(null);
                } else {
                    saveLog(formatFromUrl(url), url);
                    if (loadingDialogView != null) {
                        TextView infoTextView = loadingDialogView.findViewById(R.id.info);
                        if (infoTextView != null) {
                            infoTextView.setText("Sorry, failed to fetch video URL.");
                        }
                    }
                    admob.showAd();
                    Toasty.error(this, "Sorry, failed to fetch video URL.\nPlease try again.", Toast.LENGTH_SHORT).show();
                }
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    StopLoading("", "", "");
                }, 700);
            });
        }).start();
    }
    // Instagram video finder [end]

    // Twitter video finder [start]
    private void twit(String url) {
        // The page title and the video URL are fetched one after the other on the same background
        // thread before anything is shown.
        ShowLoading();

        new Thread(() -> {
            String videoName = TitleUtils.getPageTitle(url);
            String videoUrl = Twitter.fetchTwitterVideoUrl(url);

            runOnUiThread(() -> {
                if (videoUrl != null) {
                    if (loadingDialogView != null) {
                        TextView infoTextView = loadingDialogView.findViewById(R.id.info);
                        if (infoTextView != null) {
                            infoTextView.setText("Video Link Successfully Fetched");
                        }
                    }
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        StopLoading(videoName, videoUrl, "");
                    }, 700);
                    saveLog(videoName, url);
                    Toasty.success(this, "Video URL fetched successfully!", Toast.LENGTH_SHORT).show();
                    InputLink.setText(null);
                } else {
                    saveLog(formatFromUrl(url), url);
                    // On failure, as long as the loading view still exists, the link falls back to
                    // the in-app web view. The loading sheet is closed by the delayed StopLoading,
                    // and OpenWeb runs its own 700 ms progress dialog.
                    if (loadingDialogView != null) {
                        TextView infoTextView = loadingDialogView.findViewById(R.id.info);
                        if (infoTextView != null) {
                            infoTextView.setText("Sorry, failed to fetch video URL.");
                            saveLog(formatFromUrl(url), url);
                            OpenWeb(url);
                        }
                    }
                }
                // The input is cleared on both paths, so the next check starts from an empty box.
                InputLink.setText(null);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    StopLoading("", "", "");
                }, 700);
            });
        }).start();
    }
    // Twitter video finder [end]

    // Facebook video finder [start]
    private void loadFacebook(String url) {
        // Same flow as Instagram, using the Facebook fetcher. On failure it falls back to the web
        // view the way twit does.
        ShowLoading();

        new Thread(() -> {
            VideoDataHolder data = Facebook.fetchFacebookVideoUrl(url);
            String videoUrl = data.videoUrl;
            String videoName = data.videoTitle;
            String imgUrl = data.img;

            runOnUiThread(() -> {
                if (videoUrl != null) {
                    if (loadingDialogView != null) {
                        TextView infoTextView = loadingDialogView.findViewById(R.id.info);
                        if (infoTextView != null) {
                            infoTextView.setText("Video Link Successfully Fetched");
                        }
                    }
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The success path does not clear the input here. The StopLoading that runs
                    // 700 ms later clears it.
                    handler.postDelayed(() -> StopLoading(videoName, videoUrl, imgUrl), 700);
                    saveLog(videoName, url);
                    Toasty.success(this, "Video URL fetched successfully!", Toast.LENGTH_SHORT).show();
                } else {
                    saveLog(formatFromUrl(url), url);
                    if (loadingDialogView != null) {
                        TextView infoTextView = loadingDialogView.findViewById(R.id.info);
                        if (infoTextView != null) {
                            infoTextView.setText("Sorry, failed to fetch video URL.");
                            saveLog(formatFromUrl(url), url);
                            OpenWeb(url);
                        }
                    }
                    InputLink.setText(null);
                }
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    StopLoading("", "", "");
                }, 700);
            });
        }).start();
    }
    // Facebook video finder [end]

    // Platform name derived from the URL's host
    private static String formatFromUrl(String url) {
        try {
            java.net.URL link = new java.net.URL(url);
            String host = link.getHost().toLowerCase();

            if (host.startsWith("www.")) {
                host = host.substring(4);
            }

            if (host.equals("x.com")) {
                return "X.com";
            }
            if (host.contains("vt") || host.contains("tiktok")) {
                return "Tiktok";
            }

            // Only the part before the first dot is kept, so "m.facebook.com" becomes "M".
            if (host.contains(".")) {
                host = host.substring(0, host.indexOf('.'));
            }

            return host.isEmpty() ? "Unknown" : capitalize(host);
        } catch (Exception e) {
            return "Unknown Title";
        }
    }

    private static String capitalize(String str) {
        // Needs a non-empty string, because charAt(0) would throw on an empty one. The only caller
        // checks for emptiness first.
        return Character.toUpperCase(str.charAt(0)) + str.substring(1).toLowerCase();
    }

    /**
     * Opens a fresh loading sheet for each fetch and resets isLoadingStopped. It also schedules
     * the status texts and a 15-second retry prompt. The new sheet replaces loadingDialog and
     * loadingDialogView, so any earlier sheet is no longer referenced from these fields.
     */
    private BottomSheetDialog ShowLoading() {
        isLoadingStopped = false; // make sure we're running
        loadingDialog = new BottomSheetDialog(this, R.style.bottom_dark);
        // thisLoading remembers which sheet this call opened. The timeout compares it with
        // loadingDialog, so a stale timer cannot act after a newer fetch has opened its own sheet.
        BottomSheetDialog thisLoading = loadingDialog;
        // The view is inflated with no parent, so the root's layout parameters in the XML are not
        // applied until the sheet sets its content view.
        loadingDialogView = LayoutInflater.from(this).inflate(R.layout.popup_loading_dialog, null);
        loadingDialog.setContentView(loadingDialogView);

        TextView infoTextView = loadingDialogView.findViewById(R.id.info);
        ProgressBar progressBar = loadingDialogView.findViewById(R.id.progressbar_loading);

        // The status texts below change at 500, 1000 and 3800 ms. Each one is skipped once
        // StopLoading has run.
        infoTextView.setText("Initializing...");

        // Animate progress bar
        new CountDownTimer(4000, 40) {
            // Progress is elapsed time divided by 40, so the bar moves from 0 to 100 over the 4
            // seconds. For example, with 2000 ms left, (4000 - 2000) / 40 gives 50. The timer
            // keeps running even after the sheet is dismissed.
            public void onTick(long millisUntilFinished) {
                int progress = (int) ((4000 - millisUntilFinished) / 40);
                progressBar.setProgress(progress);
            }

            public void onFinish() {
                // The last tick can arrive slightly before 4000 ms and show 99, so onFinish sets
                // 100 explicitly.
                progressBar.setProgress(100);
            }
        }.start();

        Handler handler1 = new Handler(Looper.getMainLooper());
        handler1.postDelayed(() -> {
            if (!isLoadingStopped) {
                infoTextView.setText("Getting Title...");
            }
        }, 500);
        Handler handler2 = new Handler(Looper.getMainLooper());
        handler2.postDelayed(() -> {
            if (!isLoadingStopped) {
                infoTextView.setText("Getting Video URL...");
            }
        }, 1000);
        Handler handler3 = new Handler(Looper.getMainLooper());
        handler3.postDelayed(() -> {
            if (!isLoadingStopped) {
                infoTextView.setText("Almost Done. Please wait...");
            }
        }, 3800);

        // Offer a retry if loading is still running after the timeout
        Handler handler = new Handler(Looper.getMainLooper());
        // This runs after 15 seconds only if StopLoading has not set isLoadingStopped and no later
        // fetch has opened its own loading dialog. It offers to re-run Check on the text still in
        // the input box.
        handler.postDelayed(() -> {
            // Acts only if the fetch has not finished and no newer ShowLoading has replaced this
            // sheet. Both conditions are needed, because isLoadingStopped is shared by every
            // fetch.
            if (!isLoadingStopped && loadingDialog == thisLoading) {
                // The link is read before StopLoading runs, because StopLoading clears the input
                // box on the next line.
                String inputUrl = InputLink.getText().toString().trim();
                StopLoading("", "", "");
                infoTextView.setText("Sorry, Try Again ");
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        MainActivity.this, R.style.NK);
                builder.setTitle("HD Video Downloader")
                        .setMessage("Would you like to try again?")
                        .setIcon(R.drawable.logo)
                        .setPositiveButton("Yes", (dialog, which) -> {
                            // Yes puts the link back in the box and runs the full Check again,
                            // which also posts and routes it again. No just closes the dialog.
                            InputLink.setText(inputUrl);
                            Check(inputUrl);
                        })
                        .setNegativeButton("No", (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .setCancelable(false);

                // Create and show the alert dialog
                AlertDialog dialog = builder.show();
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams params = window.getAttributes();
                    window.setAttributes(params);
                }
            }
        }, 15000);

        // The sheet cannot be cancelled with the back button, so it closes only through
        // StopLoading.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Marks loading as finished, clears the input and closes the current loading sheet if it is
     * showing. It then opens the details sheet only for a non-empty URL. For example, ("", "", "")
     * only closes the sheet, while ("  ", url, img) opens GetVideo titled "Unknown Title".
     */
    private void StopLoading(String name, String url, String img) {
        isLoadingStopped = true;
        InputLink.setText(null);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (loadingDialogView != null) {
                loadingDialog.dismiss();
            }
        }
        // Set default values if video_name or video_url is null or empty
        String videoName = (name == null || name.trim().isEmpty()) ? "Unknown Title" : name;
        String videoUrl = url;

        if (videoUrl != null && !videoUrl.equals("")) {
            GetVideo(videoName, videoUrl, img);
        }
    }

    /**
     * Opens the details sheet for a stream URL. A repeat of lastVideoId only triggers an ad.
     * Metadata loads on a single-thread executor, and Save and Play stay hidden until it comes
     * back.
     */
    private void GetVideo(String name, String url, String img) {
        // If the last video ID is the same as the current one, show an ad and return
        if (url != null && url.equals(lastVideoId)) {
            admob.showAd();
            return;
        }
        // lastVideoId is updated before the null check, so a null URL also resets it to null.
        lastVideoId = url;
        if (url == null) {
            Toasty.error(this, "Invalid video url.", Toast.LENGTH_SHORT).show();
            return;
        }

        admob.showAd();
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        bottomSheetDialog.setContentView(R.layout.popup_download_open);
        bottomSheetDialog.setCancelable(false);

        AdView adView = bottomSheetDialog.findViewById(R.id.adView);

        TextView title = bottomSheetDialog.findViewById(R.id.title_txt);
        TextView duration = bottomSheetDialog.findViewById(R.id.video_duration);
        TextView quality = bottomSheetDialog.findViewById(R.id.qualityTxt);
        TextView size = bottomSheetDialog.findViewById(R.id.sizeTxt);

        ProgressBar progressBar = bottomSheetDialog.findViewById(R.id.loading_indicator);

        Button closeButton = bottomSheetDialog.findViewById(R.id.close);
        Button save = bottomSheetDialog.findViewById(R.id.save);
        Button play = bottomSheetDialog.findViewById(R.id.playvideo);
        Button sound = bottomSheetDialog.findViewById(R.id.sound);
        // The sound button is not used on this screen, so it is hidden before the sheet is shown.
        assert sound != null;
        sound.setVisibility(GONE);

        ImageView videoThumbnail = bottomSheetDialog.findViewById(R.id.img);
        ImageView img_view = bottomSheetDialog.findViewById(R.id.img_view);
        TextView info = bottomSheetDialog.findViewById(R.id.info_txt);

        ShimmerFrameLayout shimmerLayout = bottomSheetDialog.findViewById(R.id.shimmer_view_container);
        LinearLayout realContent = bottomSheetDialog.findViewById(R.id.video_info_container);
        // The shimmer placeholder covers the details area until loadVideoDetails posts its results
        // back to the main thread.
        shimmerLayout.startShimmer();
        realContent.setVisibility(View.GONE);
        videoThumbnail.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        info.setText("Getting info...");
        // Save stays hidden and unclickable until the details arrive. This ensures openFilePicker
        // always reads filled-in duration, size and quality texts, even if that text is only
        // "....".
        save.setVisibility(View.GONE);
        save.setClickable(false);

        // Set video title in the dialog
        if (name != null && !name.trim().isEmpty()) {
            title.setText(name);
        } else {
            title.setText("No Title");
        }

        // Fetch Metadata
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        // The task is queued first and shutdown is called after. shutdown lets the queued task
        // finish and then lets the executor's thread end, so no executor stays alive per sheet.
        executor.execute(() -> loadVideoDetails(url, handler, shimmerLayout, realContent, size, quality, duration, videoThumbnail, progressBar, info, save, img_view, img));
        executor.shutdown();

        // Load Ad
        // [start]
        try {
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            Log.e("AdView", "Ad load error: " + e.getMessage());
        }
        // [end] Load ad

        // Set OnClickListener for Close Button
        closeButton.setOnClickListener(v -> {
            // Closing asks for confirmation. Yes closes the sheet and clears lastVideoId so the
            // same URL can be opened again, while Cancel keeps the sheet open.
            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.NK)
                    .setIcon(R.drawable.logo)
                    .setTitle("HD Video Downloader")
                    .setMessage("Are you sure you want to close?")
                    .setPositiveButton("Yes", (dialog, which) -> {
                        admob.showAd();
                        bottomSheetDialog.dismiss();
                        lastVideoId = null;
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        admob.showAd();
                        dialog.dismiss();
                    })
                    .setCancelable(true)
                    .create();

            alertDialog.show();
            Window window = alertDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                window.setAttributes(layoutParams);
            }
        });

        play.setOnClickListener(v -> {
            // Play re-checks the URL through CheckVideoPlayOrNot before opening the player. It
            // does not close the details sheet.
            CheckVideoPlayOrNot(name, url);
        });

        save.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            // HLS playlist URLs are not saved to a file. They are handed to whatever app handles
            // ACTION_VIEW for the link, and a failure only shows a toast.
            if (url.contains(".m3u8")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("MainActivity", "Failed to open URL in browser: " + url, e);
                    runOnUiThread(() -> {
                        Toasty.error(MainActivity.this, "Failed to open URL: " + e.getMessage(), Toast.LENGTH_SHORT, true).show();
                    });
                }
            } else {
                // lastVideoId is cleared, so the same URL can open a new sheet after the picker.
                // The displayed metadata texts are passed on for the download log.
                lastVideoId = null;
                String durations = duration.getText().toString();
                String sizes = size.getText().toString();
                String qualitys = quality.getText().toString();
                openFilePicker(name, url, durations, sizes, qualitys, img);
            }
        });

        // show
        bottomSheetDialog.show();
    }

    /**
     * Runs on the executor thread. It fetches size, quality and duration through VideoUtils, and
     * on any exception the "...." placeholders stay. It then posts every view change to the
     * main-thread handler, because none of these views may be touched from this thread.
     */
    void loadVideoDetails(String url, Handler handler,
                          ShimmerFrameLayout shimmerLayout, LinearLayout realContent,
                          TextView size, TextView quality, TextView duration,
                          ImageView videoThumbnail, ProgressBar progressBar, TextView info, Button save, ImageView imgView, String img) {

        String fetchedSize = "....";
        String fetchedQuality = "....";
        String fetchedDuration = "....";

        try {
            VideoDetailHolder details = VideoUtils.getVideoDetails(url);
            Log.e("MyApp", "Size: " + details.getSize());
            Log.e("MyApp", "Quality: " + details.getQuality());
            Log.e("MyApp", "Duration: " + details.getDuration());
            fetchedSize = details.getSize();
            fetchedQuality = details.getQuality();
            fetchedDuration = details.getDuration();
        } catch (Exception e) {
            Log.e("VideoInfo", "Metadata error: " + e.getMessage());
        }

        // Prepare final variables to use in the lambda
        final String finalFetchedSize = fetchedSize;
        final String finalFetchedQuality = fetchedQuality;
        final String finalFetchedDuration = fetchedDuration;

        handler.post(() -> {
            // Show actual content, hide shimmer
            shimmerLayout.stopShimmer();
            realContent.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);

            size.setText(finalFetchedSize);
            quality.setText(finalFetchedQuality);
            duration.setText(finalFetchedDuration);

            //Thumbnail
            videoThumbnail.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.GONE);
            info.setSelected(true);
            info.setText("✅ Video loaded successfully");
            save.setVisibility(View.VISIBLE);
            save.setClickable(true);

            // Data saving mode check
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            boolean isDataSavingEnabled = prefs.getBoolean("data_saving_mode", false);

            // Check if file size is large (>50MB)
            boolean isLargeFile = false;
            // The size text decides whether a file counts as large. For example, "75.3 MB" is
            // lower-cased, loses "mb" and parses to 75.3, which is over 50, so it is large. "800
            // KB" is never large. The "...." placeholder, "1.2 GB" or any other unit counts as
            // large, and so does text that fails to parse. A null or blank size stays not large.
            if (finalFetchedSize != null && !finalFetchedSize.trim().isEmpty()) {
                String sizeStr = finalFetchedSize.trim().toLowerCase();
                try {
                    if (sizeStr.contains("mb")) {
                        double mb = Double.parseDouble(sizeStr.replace("mb", "").trim());
                        isLargeFile = mb > 50;
                    } else if (sizeStr.contains("kb")) {
                        isLargeFile = false; // Treat all KB files as not large
                    } else {
                        isLargeFile = true; // Treat unknown units as large
                    }
                } catch (NumberFormatException e) {
                    Log.e("DownloadAdapter", "Invalid file size: " + finalFetchedSize, e);
                    isLargeFile = true; // Fallback to large file
                }
            }

            // Load thumbnail based on data saving mode and file size
            if (isDataSavingEnabled) {
                // The thumbnail source is chosen in this order: data saving mode shows a fixed
                // image, then a supplied thumbnail URL, then a placeholder for a large file, and
                // last a frame loaded from the video URL itself.
                imgView.setImageResource(R.drawable.data_saving); // Data saving mode thumbnail
            } else if (img != null && !img.trim().isEmpty()) {
                LoadImage(imgView, img); // Use provided thumbnail
            } else if (isLargeFile) {
                imgView.setImageResource(R.drawable.big_video); // Large file placeholder
            } else {
                LoadImage(imgView, url); // Fallback to URL for thumbnail
            }
        });
    }

    /**
     * Glide decodes a frame from the URL as a bitmap. frame takes microseconds, so 500000 asks for
     * the frame at 0.5 s. thumbnail(0.1f) shows a tenth-size load first. Load errors show the
     * error drawable through Glide, and exceptions thrown during the call set it directly.
     */
    private void LoadImage(ImageView videoThumbnail, String url) {
        try {
            Glide.with(MainActivity.this).asBitmap().load(url) // Load the URL as a Bitmap
                    .frame(500000).thumbnail(0.1f).placeholder(R.drawable.image_search_24).error(R.drawable.error_24)
                    .into(videoThumbnail);
        } catch (Exception e) {
            videoThumbnail.setImageResource(R.drawable.error_24);
            Log.e("Thumbnail", "Glide error: " + e.getMessage());
        }
    }

    /**
     * Uses binary units and two decimals. For example, 512 gives "512 B", 1536 gives "1.50 KB",
     * and 5242880 gives "5.00 MB". A negative value, such as -1 for an unknown content length,
     * gives "Unknown". The parameter is an int, so callers cast longer values to int.
     */
    private String formatFileSize(int bytes) {
        if (bytes < 0) return "Unknown";
        if (bytes < 1024) return bytes + " B";
        else if (bytes < 1024 * 1024) return String.format("%.2f KB", bytes / 1024.0);
        else if (bytes < 1024 * 1024 * 1024) return String.format("%.2f MB", bytes / (1024.0 * 1024));
        else return String.format("%.2f GB", bytes / (1024.0 * 1024 * 1024));
    }

    /**
     * Identifies the create-document result in onActivityResult, separately from the codes that
     * AppUpdateUtils handles.
     */
    private static final int FILE_PICKER_REQUEST_CODE = 1001;

    /**
     * onActivityResult receives only the chosen document Uri. The video's URL, title and metadata
     * are therefore parked in fields here, for downloadVideo to read when the picker returns.
     */
    private void openFilePicker(String name, String url, String duration, String size, String quality, String img) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String fileName = generateFileName(name, url); // Pass the URL
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_TITLE, fileName);

        VideoDownloadurl = url;
        VideoGetTitle = name;
        VideoDuration = duration;
        VideoSize = size;
        VideoQuality = quality;
        VideoImg = img;

        startActivityForResult(intent, FILE_PICKER_REQUEST_CODE);
    }

    /**
     * Builds the suggested file name from the title, a space, the current time in the default
     * locale and an extension taken from the URL. The extension falls back to mp4 when the URL has
     * no known one.
     */
    private String generateFileName(String title, String videoUrl) {
        String extension = getFileExtensionFromUrl(videoUrl);
        if (extension == null || extension.isEmpty()) {
            extension = "mp4";
        }

        // Current date and time
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy MMM dd, EEE hh:mm:ss a", Locale.getDefault());
        String date = sdf.format(System.currentTimeMillis());

        return title + " " + date + "." + extension;
    }

    private String getFileExtensionFromUrl(String videoUrl) {
        try {
            String path = Uri.parse(videoUrl).getPath();
            if (path != null && path.contains(".")) {
                String ext = path.substring(path.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
                List<String> validVideoExtensions = Arrays.asList(
                        "mp4", "mkv", "mov", "webm", "avi", "flv", "wmv", "mpeg", "mpg", "3gp", "m4v", "m3u8"
                );
                if (validVideoExtensions.contains(ext)) return ext;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // AppUpdateUtils sees every result first, so its own request codes are handled no matter
        // what happens below.
        AppUpdateUtils.onActivityResult(requestCode, resultCode, this);
        // Only a successful picker result with data starts a download. A cancelled picker leaves
        // the parked fields in place until the next openFilePicker overwrites them.
        if (requestCode == FILE_PICKER_REQUEST_CODE && resultCode == RESULT_OK && resultData != null) {
            Uri videoUri = resultData.getData();
            if (videoUri != null) {
                downloadVideo(videoUri, VideoGetTitle, VideoDownloadurl, VideoImg);
            }
        }
    }

    /**
     * Streams videoUrl into the chosen document on a new thread. It keeps an ongoing progress
     * notification and the on-screen panel updated. It ends with a completion or failure
     * notification, a download_logs entry and a UI reset.
     */
    private void downloadVideo(Uri destinationUri, String fileName, String videoUrl, String img) {
        downloading = true;
        // The log details are read now, so a later video cannot change what this download logs.
        String size = VideoSize, pageLink = VideoInputurl, duration = VideoDuration, quality = VideoQuality, image = VideoImg;
        // Creating a channel that already exists does not replace it, so calling this on every
        // download is harmless. Sound is switched off for the progress channel.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        String channelId = "video_download_channel";

        // Create notification channel for API level 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Video Downloads",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("Notifications for video download progress and completion");
            channel.setSound(null, null); // Disable sound
            notificationManager.createNotificationChannel(channel);
        }

        // The progress notification ID comes from the current time cast to int, which gives each
        // download its own ID. The error notification uses that ID plus 2.
        int notificationId = (int) System.currentTimeMillis();
        int errorNotificationId = notificationId + 2; // Unique ID for error notification
        // Ongoing with alert-once, so repeated progress updates to this notification stay silent
        // and the user cannot swipe it away while it runs.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle("📥 Downloading Video 🎥")
                .setContentText(fileName)
                .setSmallIcon(R.drawable.downloading_24)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Preparing download..."))
                .setCategory(NotificationCompat.CATEGORY_PROGRESS);

        // Without notification permission the download still runs; only the notification is not
        // posted here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            notificationManager.notify(notificationId, builder.build());
        }

        // Start download in background thread
        if (videoUrl.contains(".m3u8")) {

            // m3u8 streams are not downloaded here
            new Thread(() -> {
            }).start();

        } else {

            // The whole transfer, including opening the connection, runs off the UI thread. Any
            // exception goes to the catch at the bottom.
            new Thread(() -> {
                try {
                    URL url = new URL(videoUrl);
                    URLConnection connection = url.openConnection();
                    // A 15 s connect timeout and a 30 s read timeout. A stalled read throws and
                    // takes the failure path.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    // getContentLength returns -1 when the server sends no length. The progress
                    // updates below are then skipped, and the size text reads "Unknown".
                    int fileLength = connection.getContentLength();

                    // try-with-resources closes both streams on every path, including a failure
                    // partway through the transfer.
                    try (InputStream input = new BufferedInputStream(connection.getInputStream());
                         OutputStream output = getContentResolver().openOutputStream(destinationUri)) {

                        // openOutputStream may return null for some providers. Throwing here sends
                        // that case to the failure notification.
                        if (output == null) {
                            throw new IOException("Failed to open output stream for destination URI");
                        }

                        // The transfer copies through an 8 KiB buffer. Counts come from read, so a
                        // short last chunk is written exactly.
                        byte[] data = new byte[8192];
                        long total = 0;
                        int count;
                        long lastUpdateTime = 0;
                        long startTime = System.currentTimeMillis();
                        String sizeStr = formatFileSize(fileLength);

                        while ((count = input.read(data)) != -1) {
                            total += count;
                            output.write(data, 0, count);

                            // Update UI at most every 500ms to avoid overwhelming the UI thread
                            long currentTime = System.currentTimeMillis();
                            // Updates run at most every 500 ms, plus once when total reaches the
                            // full length. lastUpdateTime starts at 0, so the first chunk always
                            // triggers an update.
                            if (fileLength > 0 && (currentTime - lastUpdateTime > 500 || total == fileLength)) {
                                // Example: 3,000,000 of 10,000,000 bytes gives 30.
                                int progress = (int) ((double) total / fileLength * 100.0);
                                long elapsedTime = currentTime - startTime;
                                // Example: 3,000,000 bytes after 6000 ms gives 500,000 B/s. Time
                                // left is 7,000,000 × 1000 / 500,000 = 14,000 ms, which is shown
                                // as "14 seconds".
                                long downloadSpeed = elapsedTime > 0 ? (total * 1000) / elapsedTime : 0; // Speed in bytes per second
                                long timeLeft = downloadSpeed > 0 ? ((fileLength - total) * 1000) / downloadSpeed : 0; // Time left in milliseconds

                                String speedStr = formatFileSize((int) downloadSpeed) + "/s";
                                String timeLeftStr = formatTimeLeft(timeLeft / 1000); // Convert ms to seconds

                                builder.setProgress(100, progress, false)
                                        .setStyle(new NotificationCompat.BigTextStyle()
                                                .bigText(progress + "% downloaded " + sizeStr + "\nDownload Speed: " + speedStr + "\nTime left: " + timeLeftStr));
                                notificationManager.notify(notificationId, builder.build());

                                int finalProgress = progress;
                                // The values are copied into effectively final locals and applied
                                // on the UI thread, because the panel views belong to the main
                                // thread.
                                runOnUiThread(() -> updateDownloadProgress(fileName, finalProgress, sizeStr, speedStr, timeLeftStr));
                                lastUpdateTime = currentTime;
                            }
                        }

                        // Download complete
                        notificationManager.cancel(notificationId);

                        // Completion notices use a separate default-importance channel, so they
                        // can alert even though the progress channel is low importance.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel completeChannel = new NotificationChannel(
                                    "download_complete_channel",
                                    "Download Complete",
                                    NotificationManager.IMPORTANCE_DEFAULT
                            );
                            completeChannel.setDescription("Notifications when downloads complete");
                            notificationManager.createNotificationChannel(completeChannel);
                        }

                        // The read grant lets the player app open the document Uri, which belongs
                        // to this app's access.
                        Intent openIntent = new Intent(Intent.ACTION_VIEW);
                        openIntent.setDataAndType(destinationUri, "video/*");
                        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // FLAG_IMMUTABLE is required for PendingIntents from API 31.
                        // FLAG_UPDATE_CURRENT refreshes the extras of a matching earlier
                        // PendingIntent.
                        PendingIntent pendingIntent = PendingIntent.getActivity(
                                this,
                                0,
                                openIntent,
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                        );

                        Bitmap thumbnail = null;
                        try {
                            if (img != null && !img.trim().isEmpty()) {
                                // Load from img URL
                                thumbnail = Glide.with(this)
                                        .asBitmap()
                                        .load(img)
                                        .submit()
                                        .get();
                            } else {
                                // The destination is a content Uri, so the frame is read through
                                // the content resolver.
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(this, destinationUri);
                                thumbnail = retriever.getFrameAtTime();
                                // The retriever is released after reading one frame. If
                                // getFrameAtTime throws, the catch below skips the release.
                                retriever.release();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The tap action and the Open button use the same PendingIntent, so both
                        // open the saved file in a video player.
                        NotificationCompat.Builder completeBuilder = new NotificationCompat.Builder(this, "download_complete_channel")
                                .setContentTitle("✅ Download Complete")
                                .setContentText(fileName)
                                .setSmallIcon(R.drawable.download_24)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                .setOngoing(false)
                                .setAutoCancel(true)
                                .setContentIntent(pendingIntent)
                                .addAction(R.drawable.play_video_24, "Open", pendingIntent);

                        if (thumbnail != null) {
                            // bigLargeIcon(null) hides the large icon when the notification is
                            // expanded, so only the big picture shows.
                            completeBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(thumbnail)
                                    .bigLargeIcon(null)
                                    .setSummaryText(fileName + "\n" + sizeStr + "\nSaved successfully"));
                        } else {
                            completeBuilder.setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(fileName + "\n" + sizeStr + "\nSaved successfully"));
                        }
                        // The completion notice uses the fixed ID 1001, so each new completion
                        // replaces the previous completion notice.
                        notificationManager.notify(1001, completeBuilder.build());
                        // Uses the metadata snapshot taken at the start. SaveDownload skips a page
                        // link that is already logged, so a repeat download of the same page adds
                        // no new entry.
                        SaveDownload(fileName, size, pageLink, videoUrl, duration, quality, "✅", image);
                        runOnUiThread(() -> {
                            Toasty.success(this, "Video saved successfully!", Toast.LENGTH_SHORT, true).show();
                            resetDownloadUI();
                        });
                    }
                } catch (Exception e) {
                    // Every failure lands here, including bad URLs, timeouts, a null output stream
                    // and thumbnail-free errors. The ongoing progress notification is not
                    // cancelled on this path.
                    Log.e("DownloadVideo", "Download failed", e);

                    // Error notification
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel errorChannel = new NotificationChannel(
                                "download_error_channel",
                                "Download Errors",
                                NotificationManager.IMPORTANCE_DEFAULT
                        );
                        errorChannel.setDescription("Notifications when downloads fail");
                        notificationManager.createNotificationChannel(errorChannel);
                    }

                    // Intent that reopens the app from the "Retry" action
                    Intent retryIntent = new Intent(this, MainActivity.class);
                    PendingIntent pendingRetryIntent = PendingIntent.getActivity(
                            this,
                            0,
                            retryIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                    );

                    NotificationCompat.Builder errorBuilder = new NotificationCompat.Builder(this, "download_error_channel")
                            .setContentTitle("❌ Download Failed")
                            .setContentText(fileName)
                            .setSmallIcon(R.drawable.d_error_24) // Error icon
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setOngoing(false)
                            .setAutoCancel(true)
                            .addAction(R.drawable.play_video_24, "Retry", pendingRetryIntent)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText("Failed to download: " + fileName + "\n" + e.getMessage()));
                    // The failure is logged with the ❎ marker, using the same dedupe by page link
                    // as a success.
                    SaveDownload(fileName, size, pageLink, videoUrl, duration, quality, "❎", image);
                    notificationManager.notify(errorNotificationId, errorBuilder.build());

                    runOnUiThread(() -> {
                        Toasty.error(this, "Failed to download video: " + e.getMessage(), Toast.LENGTH_SHORT, true).show();
                        resetDownloadUI();
                    });
                }
            }).start();

        }
    }

    // Update progress UI
    void updateDownloadProgress(String fileName, int progress, String sizes, String speed, String timeLeft) {
        if (downloadInfoLayout != null) {
            downloadInfoLayout.setVisibility(View.VISIBLE);
            downloadTitleText.setVisibility(View.VISIBLE);
            downloadInfoText.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.VISIBLE);

            downloadTitleText.setText(fileName);
            downloadInfoText.setText(progress + "% downloaded " + sizes + "\nDownload Speed: " + speed + "\nTime left: " + timeLeft);
            downloadProgressBar.setProgress(progress);
        }
    }

    // Reset UI to initial state
    private void resetDownloadUI() {
        // Hides the progress panel. The downloading flag is reset inside the same check, so
        // ExitApp shows its sheet again afterwards.
        if (downloadInfoLayout != null) {
            downloadInfoLayout.setVisibility(View.GONE);
            downloadTitleText.setVisibility(View.GONE);
            downloadInfoText.setVisibility(View.GONE);
            downloadProgressBar.setVisibility(View.GONE);
            downloading = false;
        }
    }

    /**
     * Splits seconds into days, hours, minutes and seconds. A larger unit forces every smaller
     * unit to print. For example, 3725 gives "1 hour 2 minutes 5 seconds" and 60 gives "1 minute 0
     * seconds". Zero or less gives "calculating...".
     */
    private String formatTimeLeft(long seconds) {
        if (seconds <= 0) return "calculating...";

        long days = seconds / (24 * 3600);
        seconds = seconds % (24 * 3600);
        long hours = seconds / 3600;
        seconds %= 3600;
        long minutes = seconds / 60;
        seconds %= 60;

        StringBuilder result = new StringBuilder();
        if (days > 0) {
            result.append(days).append(" day").append(days > 1 ? "s " : " ");
        }
        if (hours > 0 || days > 0) {
            result.append(hours).append(" hour").append(hours > 1 ? "s " : " ");
        }
        if (minutes > 0 || hours > 0 || days > 0) {
            result.append(minutes).append(" minute").append(minutes > 1 ? "s " : " ");
        }
        result.append(seconds).append(" second").append(seconds != 1 ? "s" : "");

        return result.toString().trim();
    }

    // Actual Download Data ADD in Logs
    private void SaveDownload(String title, String Size, String WebLink, String Downloadlink, String duration, String quality, String info, String img) {
        SharedPreferences dprefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = dprefs.edit();
        Gson gson = new Gson();
        Type type = new TypeToken<List<DownloadHolder>>() {
        }.getType();
        String jsons = dprefs.getString("download_logs", "[]");
        List<DownloadHolder> logs = gson.fromJson(jsons, type);
        if (logs == null) {
            logs = new ArrayList<>();
        }

        boolean Exists = false;
        for (DownloadHolder DH : logs) {
            if (Objects.equals(DH.getLink(), WebLink)) {
                Exists = true;
                break;
            }
        }
        if (!Exists) {
            DownloadHolder log = new DownloadHolder(title, Size, WebLink, Downloadlink, duration, quality, info, img);
            logs.add(log);
            editor.putString("download_logs", gson.toJson(logs));
            editor.apply();
        }
    }

    // Get the log Data
    private List<DownloadHolder> getDownloadLogs() {
        SharedPreferences dprefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        Type type = new TypeToken<List<DownloadHolder>>() {
        }.getType();
        String jsons = dprefs.getString("download_logs", "[]");
        List<DownloadHolder> logs = gson.fromJson(jsons, type);
        if (logs == null) {
            logs = new ArrayList<>();
        }
        return logs;
    }

    /**
     * Shows the download history newest first, because the adapter reverses the list. A tap plays
     * an entry, and a long press offers play, download again, copy or delete.
     */
    private void showDownloadLogs() {
        List<DownloadHolder> logs = getDownloadLogs();
        // if data is empty then show toast[start]
        if (logs.isEmpty()) {
            Toasty.info(MainActivity.this, "No Downloads found!").show();
            admob.showAd();
            return;
        }

        // Create the alert dialog[start]
        View dialogView = getLayoutInflater().inflate(R.layout.download_layout, null);

        // List view set
        ListView logsListView = dialogView.findViewById(R.id.logs_list_view);
        // DownloadAdapter reverses logs in place. From here on, every logs.get(position) below and
        // in DelDownloadItem reads the newest-first order.
        DownloadAdapter logsAdapter = new DownloadAdapter(this, logs);
        logsListView.setAdapter(logsAdapter);

        // Create a BottomSheetDialog // Show the BottomSheetDialog
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        bottomSheetDialog.setContentView(dialogView);
        bottomSheetDialog.setCancelable(false);

        // bottom sheet dialog set
        AdView adView = bottomSheetDialog.findViewById(R.id.adView);
        Button closeButton = bottomSheetDialog.findViewById(R.id.close);
        Button delButton = bottomSheetDialog.findViewById(R.id.del);

        Button AutoButton = bottomSheetDialog.findViewById(R.id.reload);
        assert AutoButton != null;
        AutoButton.setVisibility(GONE);

        //---------------- Load ads [start]
        if (adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
        }
        //---------------- Load ads [End]

        // Set OnClickListener for the "Back" button
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> {
                admob.showAd();
                bottomSheetDialog.dismiss();
            });
        }

        // Set OnClickListener for the "Del" button
        if (delButton != null) {
            delButton.setOnClickListener(v -> {
                // This call picks the DownloadAdapter overload, which clears download_logs.
                DELDOWNLOADDATA(logsAdapter, logs);
            });
        }

        // Set OnItemClickListener to play the selected video
        logsListView.setOnItemClickListener((parent, view, position, id) -> {
            // Get the selected item from the logs list
            DownloadHolder selectedItem = logs.get(position);
            // A tap re-checks the stored download link before playing it.
            CheckVideoPlayOrNot(selectedItem.getName(), selectedItem.getDownloadlink());
        });
        // Set OnItemLongClickListener to show options dialog
        logsListView.setOnItemLongClickListener((parent, view, position, id) -> {
            DownloadHolder selectedItem = logs.get(position);

            // Custom dialog with AlertDialog
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.NK);
            String[] options = {
                    "▶️ Play Video",
                    "⬇️ Download Again",
                    "📋 Copy Link",
                    "🗑️ Delete Item?"
            };

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, options) {
                @NonNull
                @Override
                public View getView(int pos, View convertView, @NonNull ViewGroup parent) {
                    View v = super.getView(pos, convertView, parent);
                    TextView tv = v.findViewById(android.R.id.text1);

                    // Use the app's theme color for the option text
                    tv.setTextColor(getResources().getColor(R.color.nk));

                    return v;
                }
            };

            builder.setAdapter(adapter, (dialog, which) -> {
                switch (which) {
                    case 0: // Play Video
                        CheckVideoPlayOrNot(selectedItem.getName(), selectedItem.getDownloadlink());
                        break;
                    case 1: // Download Again
                        String videoUrl = selectedItem.getLink();
                        String videoTitle = selectedItem.getName();
                        String imgUrl = selectedItem.getImg();
                        // Passes the stored page link, download link and thumbnail. On success the
                        // page link becomes VideoInputurl, so a new download logs the same page.
                        CheckDownloadLinkValidOrNot(videoTitle, videoUrl, selectedItem.getDownloadlink(), imgUrl);
                        break;
                    case 2: // Copy Link
                        CopyLink(selectedItem.getLink());
                        break;
                    case 3: // Delete
                        // The position given here is from the reversed list. DelDownloadItem
                        // writes the list back in stored order after removing the item.
                        DelDownloadItem(selectedItem, logs, logsAdapter, position);
                        break;
                }
            });

            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();

            Window window = alertDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = 800;
                window.setAttributes(layoutParams);
            }

            return true; // Consume the event
        });
        // Show the BottomSheetDialog
        bottomSheetDialog.show();
    }

    /**
     * Checks a stored download link on a background thread. A live link opens the details sheet
     * for the checked URL. A dead link shows an error and puts the page link back through Check,
     * which on API 24 and up starts a new fetch.
     */
    private void CheckDownloadLinkValidOrNot(String videoTitle, String videoUrl, String downloadlink, String imgUrl) {
        ProgressDialog progressDialog = new ProgressDialog(MainActivity.this, R.style.NK);
        progressDialog.setMessage("Checking video url...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Window window = progressDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            WindowManager.LayoutParams params = window.getAttributes();
            window.setAttributes(params);
        }
        new Thread(() -> {
            DirectVideoLinkCheck.checkVideoLink(downloadlink, new DirectVideoLinkCheck.VideoCheckCallback() {
                @Override
                public void onSuccess(String directVideoUrl, String message) {
                    // VideoInputurl is set before GetVideo so that a download from this sheet logs
                    // the original page link.
                    runOnUiThread(() -> {
                        // Dismiss the progress dialog
                        progressDialog.dismiss();
                        // Open the video dialog for the checked link
                        VideoInputurl = videoUrl;
                        GetVideo(videoTitle, directVideoUrl, imgUrl);
                    });
                }

                @Override
                public void onError(String errorMessage) {
                    runOnUiThread(() -> {
                        // Dismiss the progress dialog
                        progressDialog.dismiss();
                        // Show an error and check the original link again
                        ShowError("This is not a valid video stream link.");
                        // The page link is placed in the input box on every API level, but the
                        // fresh Check only runs on API 24 and up.
                        InputLink.setText(videoUrl);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Check(videoUrl);
                        }
                        admob.showAd();
                    });
                }
            });
        }).start();
    }

    // Copy Paste
    private void CopyLink(String url) {
        // Copies the text to the clipboard with the label "Video Link". Every outcome, including
        // an exception, calls showAd and shows a toast.
        try {
            // Get the clipboard manager
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

            // Check if the clipboard service is available
            if (clipboard != null) {
                // Create a ClipData to hold the text
                ClipData clip = ClipData.newPlainText("Video Link", url);

                // Set the clipboard's primary clip
                clipboard.setPrimaryClip(clip);

                Toasty.success(this, "Link copied to clipboard.").show();
                admob.showAd();
            } else {
                admob.showAd();
                Toasty.error(this, "Clipboard not available.").show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            admob.showAd();
            Toasty.error(this, "Failed to copy link.").show();
        }
    }

    // Converting data to the view form
    public class DownloadAdapter extends ArrayAdapter<DownloadHolder> {
        /**
         * The context is used for inflating rows and for Glide requests. logs is the same list
         * object the caller holds, after reversal.
         */
        private Context context;
        private List<DownloadHolder> logs;

        /**
         * The adapter reverses the caller's list in place. Positions in click handlers and in
         * DelDownloadItem refer to this reversed order; a delete writes the stored order back.
         */
        public DownloadAdapter(Context context, List<DownloadHolder> logs) {
            super(context, 0, logs);
            this.context = context;
            // Reverse the order to show the most recent logs first
            Collections.reverse(logs);
            this.logs = logs;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Rows are reused when convertView is supplied. Every field is rewritten below, so a
            // reused row shows nothing from its previous entry.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.download_list_item, parent, false);
            }

            DownloadHolder log = logs.get(position);
            TextView dateTextView = convertView.findViewById(R.id.log_date);
            TextView titleTextView = convertView.findViewById(R.id.log_title);
            TextView sizeTextView = convertView.findViewById(R.id.log_size);
            TextView linkTextView = convertView.findViewById(R.id.log_link);
            TextView durationTextView = convertView.findViewById(R.id.video_duration);
            TextView qualityTextView = convertView.findViewById(R.id.log_quality);
            ImageView thumbnailView = convertView.findViewById(R.id.img_view);
            TextView infoTextView = convertView.findViewById(R.id.log_info);

            // File size
            String sizeStr = log.getSize();
            // Same size rule as in loadVideoDetails: more than 50 MB, or an unknown unit, counts
            // as large, and any KB value does not.
            boolean isLargeFile = false;
            if (sizeStr != null && !sizeStr.trim().isEmpty()) {
                String sizeLower = sizeStr.trim().toLowerCase();
                try {
                    if (sizeLower.contains("mb")) {
                        double mb = Double.parseDouble(sizeLower.replace("mb", "").trim());
                        isLargeFile = mb > 50;
                    } else if (sizeLower.contains("kb")) {
                        isLargeFile = false; // Treat all KB files as not large
                    } else {
                        isLargeFile = true;
                    }
                } catch (NumberFormatException e) {
                    Log.e("DownloadAdapter", "Invalid file size: " + sizeStr, e);
                    isLargeFile = true;
                }
            }

            // Check data saving mode
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            boolean isDataSavingEnabled = prefs.getBoolean("data_saving_mode", false);

            // Load thumbnail based on data saving mode and file size
            if (isDataSavingEnabled) {
                thumbnailView.setImageResource(R.drawable.data_saving);
            } else {
                // Uses the stored thumbnail URL first and the download link second. For a video
                // URL, Glide decodes the frame at 1 s (1000000 microseconds). Placeholders are
                // used only when both are blank.
                String url = log.getImg();
                String downloadImg = log.getDownloadlink();

                if (url == null || url.trim().isEmpty()) {
                    url = downloadImg;
                }

                if (url != null && !url.trim().isEmpty()) {
                    try {
                        Glide.with(context).asBitmap().load(url).frame(1000000).placeholder(R.drawable.image_search_24).error(R.drawable.error_24).into(thumbnailView);
                    } catch (Exception e) {
                        thumbnailView.setImageResource(R.drawable.error_24);
                        Log.e("Thumbnail", "Glide error: " + e.getMessage());
                    }
                } else {
                    // Load placeholder based on file size
                    thumbnailView.setImageResource(isLargeFile ? R.drawable.big_video : R.drawable.error_24);
                }
            }

            // Each nullable field gets its own fallback, so older entries missing a field still
            // display.
            infoTextView.setText(log.getInfo() != null ? log.getInfo() : "");
            titleTextView.setText(log.getName() != null ? log.getName() : "No Title");
            sizeTextView.setText(sizeStr != null ? sizeStr : "..");
            linkTextView.setText(log.getLink() != null ? log.getLink() : "No Link");
            durationTextView.setText(log.getDuration() != null ? log.getDuration() : "..");
            qualityTextView.setText(log.getQuality() != null ? log.getQuality() : "..");
            // A missing date shows "--". Otherwise UtilsTimeAgo turns the stored date into
            // relative text.
            dateTextView.setText(log.getDate() != null ? new UtilsTimeAgo().covertTimeToText(log.getDate()) : "--");

            return convertView;
        }
    }

    // Converting data to the view form
    public class WebVideoAdapter extends ArrayAdapter<DownloadHolder> {
        /**
         * The list comes from getWebVideos already ordered newest first, so this adapter does not
         * reverse it.
         */
        private Context context;
        private List<DownloadHolder> logs;

        /**
         * getWebVideos already returns newest-first, so the list is shown as given.
         */
        public WebVideoAdapter(Context context, List<DownloadHolder> logs) {
            super(context, 0, logs);
            this.context = context;
            this.logs = logs;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.video_list_item, parent, false);
            }

            DownloadHolder log = logs.get(position);
            TextView dateTextView = convertView.findViewById(R.id.log_date);
            TextView titleTextView = convertView.findViewById(R.id.log_title);
            TextView sizeTextView = convertView.findViewById(R.id.log_size);
            TextView linkTextView = convertView.findViewById(R.id.log_link);

            titleTextView.setText(log.getName() != null ? log.getName() : "No Title");
            linkTextView.setText(log.getLink() != null ? log.getLink() : "No Link");
            // The placeholder for a missing size here is "....", while the download list uses
            // "..".
            sizeTextView.setText(log.getSize() != null ? log.getSize() : "....");
            dateTextView.setText(log.getDate() != null ? new UtilsTimeAgo().covertTimeToText(log.getDate()) : "--");

            return convertView;
        }
    }

    // Converting data to the view form
    public class LogsAdapter extends ArrayAdapter<HistoryHolder> {
        /**
         * The caller's list is reversed in place, so positions in showMessageLogs and DelItem are
         * newest first.
         */
        private Context context;
        private List<HistoryHolder> logs;

        public LogsAdapter(Context context, List<HistoryHolder> logs) {
            super(context, 0, logs);
            this.context = context;
            // Reverse the order to show the most recent logs first
            Collections.reverse(logs);
            this.logs = logs;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.app_web_history_list_item, parent, false);
            }

            HistoryHolder log = logs.get(position);
            TextView dateTextView = convertView.findViewById(R.id.log_date);
            TextView titleTextView = convertView.findViewById(R.id.log_title);
            TextView linkTextView = convertView.findViewById(R.id.log_url);

            titleTextView.setText(log.getTitle());
            linkTextView.setText(log.getLink());
            // Unlike the other adapters, the title, link and date are passed on without null
            // fallbacks.
            dateTextView.setText(new UtilsTimeAgo().covertTimeToText(log.getDate()));

            return convertView;
        }
    }

    /**
     * Confirmation sheet for clearing the checked-link history. Yes empties the shared list and
     * removes message_logs, which resets history completely.
     */
    private void DELDATA(LogsAdapter adapter, List<HistoryHolder> logs) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        bottomSheetDialog.setContentView(R.layout.popup_all_menu);
        bottomSheetDialog.setCancelable(false);

        // Get references to the views inside the dialog
        ImageView dialogImageView = bottomSheetDialog.findViewById(R.id.img);
        TextView title = bottomSheetDialog.findViewById(R.id.title);
        TextView subtitle = bottomSheetDialog.findViewById(R.id.subtitle);

        Button positive = bottomSheetDialog.findViewById(R.id.btn_red);
        Button negative = bottomSheetDialog.findViewById(R.id.btn_blue);
        AdView ad = bottomSheetDialog.findViewById(R.id.adView);
        Button close = bottomSheetDialog.findViewById(R.id.close);
        Button btnMiddle = bottomSheetDialog.findViewById(R.id.btn_middle);
        assert btnMiddle != null;
        btnMiddle.setVisibility(GONE);

        try {
            // Set the values for the dialog
            assert dialogImageView != null;
            dialogImageView.setImageResource(R.drawable.del_24);
            title.setText("Delete All Data ?");
            subtitle.setText("Are you sure you want to delete all data?");
            assert positive != null;
            positive.setText("Yes");
            assert negative != null;
            negative.setText("No");

            ad.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
        }
        // Set OnClickListeners for buttons
        assert positive != null;
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                // Clear the data from ArrayList
                logs.clear();

                // Remove data from SharedPreferences
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = preferences.edit();
                // Removing the key means the next saveLog starts from the "[]" default.
                editor.remove("message_logs");
                editor.apply();

                // Notify adapter to refresh the list
                adapter.notifyDataSetChanged();
                admob.showAd();

                Toasty.success(MainActivity.this, "All data deleted successfully!").show();
            }
        });

        assert negative != null;
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admob.showAd();
                bottomSheetDialog.dismiss();  // Close the dialog
            }
        });

        assert close != null;
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admob.showAd();
                bottomSheetDialog.dismiss();  // Close the dialog
            }
        });
        // Show the dialog
        bottomSheetDialog.show();
    }

    /**
     * Same confirmation flow as the web-video overload, but it removes download_logs.
     */
    private void DELDOWNLOADDATA(DownloadAdapter adapter, List<DownloadHolder> logs) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        bottomSheetDialog.setContentView(R.layout.popup_all_menu);
        bottomSheetDialog.setCancelable(false);

        // Get references to the views inside the dialog
        ImageView dialogImageView = bottomSheetDialog.findViewById(R.id.img);
        TextView title = bottomSheetDialog.findViewById(R.id.title);
        TextView subtitle = bottomSheetDialog.findViewById(R.id.subtitle);

        Button positive = bottomSheetDialog.findViewById(R.id.btn_red);
        Button negative = bottomSheetDialog.findViewById(R.id.btn_blue);
        AdView ad = bottomSheetDialog.findViewById(R.id.adView);
        Button close = bottomSheetDialog.findViewById(R.id.close);
        Button btnMiddle = bottomSheetDialog.findViewById(R.id.btn_middle);
        assert btnMiddle != null;
        btnMiddle.setVisibility(GONE);

        try {
            // Set the values for the dialog
            assert dialogImageView != null;
            dialogImageView.setImageResource(R.drawable.del_24);
            title.setText("Delete All Data ?");
            subtitle.setText("Are you sure you want to delete all data?");
            assert positive != null;
            positive.setText("Yes");
            assert negative != null;
            negative.setText("No");

            ad.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
        }
        // Set OnClickListeners for buttons
        assert positive != null;
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                // Clear the data from ArrayList
                logs.clear();

                // Remove data from SharedPreferences
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("download_logs");
                editor.apply();

                // Notify adapter to refresh the list
                adapter.notifyDataSetChanged();
                admob.showAd();

                Toasty.success(MainActivity.this, "All data deleted successfully!").show();
            }
        });

        assert negative != null;
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admob.showAd();
                bottomSheetDialog.dismiss();  // Close the dialog
            }
        });

        assert close != null;
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admob.showAd();
                bottomSheetDialog.dismiss();  // Close the dialog
            }
        });
        // Show the dialog
        bottomSheetDialog.show();
    }

    /**
     * Confirms removal of one download entry. It shows the stored date, its relative form, the
     * title and the size. Open plays the item instead of deleting it.
     */
    private void DelDownloadItem(DownloadHolder selectedItem, List<DownloadHolder> logs, DownloadAdapter adapter, int position) {
        // Handle delete action
        String date = selectedItem.getDate();
        UtilsTimeAgo tt = new UtilsTimeAgo();
        // The relative time is computed once, when the sheet opens.
        String formattedTime = tt.covertTimeToText(date);

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        bottomSheetDialog.setContentView(R.layout.popup_all_menu);
        bottomSheetDialog.setCancelable(false);

        // Get references to the views inside the dialog
        ImageView dialogImageView = bottomSheetDialog.findViewById(R.id.img);
        TextView title = bottomSheetDialog.findViewById(R.id.title);
        TextView subtitle = bottomSheetDialog.findViewById(R.id.subtitle);

        Button positive = bottomSheetDialog.findViewById(R.id.btn_red);
        Button negative = bottomSheetDialog.findViewById(R.id.btn_blue);
        AdView ad = bottomSheetDialog.findViewById(R.id.adView);
        Button close = bottomSheetDialog.findViewById(R.id.close);

        Button btnMiddle = bottomSheetDialog.findViewById(R.id.btn_middle);
        assert btnMiddle != null;
        btnMiddle.setVisibility(GONE);

        try {
            // Set the values for the dialog
            assert subtitle != null;
            subtitle.setText("🗑️ Are you sure you want to delete this selected item?\n\n📅 Date: "
                    + selectedItem.getDate() + "\n" + formattedTime + "\n\n"
                    + "📽️ Video Title  : " + selectedItem.getName() + "\n" + "🗄️ Video Size : "
                    + selectedItem.getSize());
            assert dialogImageView != null;
            dialogImageView.setImageResource(R.drawable.del_24);
            title.setText("Delete This Item ?");
            assert positive != null;
            positive.setText("Yes");
            assert negative != null;
            negative.setText("Open");

            ad.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
        }
        // Set OnClickListeners for buttons
        assert positive != null;
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by display position from the reversed list, then saves a copy turned
                // back to the stored oldest-first order.
                logs.remove(position);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = preferences.edit();
                List<DownloadHolder> stored = new ArrayList<>(logs);
                Collections.reverse(stored);
                String jsonLogs = new Gson().toJson(stored); // Convert logs list to JSON
                editor.putString("download_logs", jsonLogs);
                editor.apply();
                adapter.notifyDataSetChanged();
                admob.showAd();
                Toasty.success(MainActivity.this, "Item deleted successfully!").show();
                bottomSheetDialog.dismiss();
            }
        });
        assert negative != null;
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admob.showAd();
                // Open reads the item at the same position again. Delete has not run on this path,
                // so the index still points to the same entry.
                DownloadHolder selectedItem = logs.get(position);
                CheckVideoPlayOrNot(selectedItem.getName(), selectedItem.getDownloadlink());
                bottomSheetDialog.dismiss();  // Close the dialog
            }
        });

        assert close != null;
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admob.showAd();
                bottomSheetDialog.dismiss();  // Close the dialog
            }
        });
        // Show the dialog
        bottomSheetDialog.show();
    }

    // Allow Notification permission [start]
    private void setupPermissions() {
        // The request is made only while the permission is not granted. Request code 1 marks it,
        // and downloads run either way.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Request notification permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }
    // Allow Notification permission [end]

    // Extract the first link found in the text
    private String extractLink(String text) {
        Pattern pattern = Pattern.compile("(https?://[\\w-]+(\\.[\\w-]+)+(/[\\w-./?%&=]*)?)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    // Actual Data ADD in Logs
    private void saveLog(String title, String WebLink) {
        SharedPreferences dprefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = dprefs.edit();
        Gson gson = new Gson();
        Type type = new TypeToken<List<HistoryHolder>>() {
        }.getType();
        String jsons = dprefs.getString("message_logs", "[]");
        List<HistoryHolder> logs = gson.fromJson(jsons, type);
        if (logs == null) {
            logs = new ArrayList<>();
        }

        boolean Exists = false;
        for (HistoryHolder DH : logs) {
            if (DH.getLink().equals(WebLink)) {
                Exists = true;
                break;
            }
        }
        if (!Exists) {
            HistoryHolder log = new HistoryHolder(title, WebLink);
            logs.add(log);
            editor.putString("message_logs", gson.toJson(logs));
            editor.apply();
        }
    }

    // Get the log Data
    private List<HistoryHolder> getMessageLogs() {
        // Returns message_logs oldest first, as stored. LogsAdapter reverses it for display.
        SharedPreferences dprefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        Type type = new TypeToken<List<HistoryHolder>>() {
        }.getType();
        String jsons = dprefs.getString("message_logs", "[]");
        List<HistoryHolder> logs = gson.fromJson(jsons, type);
        if (logs == null) {
            logs = new ArrayList<>();
        }
        return logs;
    }

    // after getting data set in view form with logs
    private void showMessageLogs() {
        // Shows the checked-link history newest first. A tap re-runs Check on the link, and a long
        // press offers play, copy or delete.
        List<HistoryHolder> logs = getMessageLogs();

        if (logs == null || logs.isEmpty()) {
            Toasty.info(MainActivity.this, "No history found!").show();
            admob.showAd();
            return;
        }
        // Create the alert dialog[start]
        View dialogView = getLayoutInflater().inflate(R.layout.history_layout, null);

        // List view set
        ListView logsListView = dialogView.findViewById(R.id.logs_list_view);
        // Reversal happens inside the adapter constructor, before any position is used.
        LogsAdapter logsAdapter = new LogsAdapter(this, logs);
        logsListView.setAdapter(logsAdapter);

        // Create a BottomSheetDialog // Show the BottomSheetDialog
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        bottomSheetDialog.setContentView(dialogView);
        bottomSheetDialog.setCancelable(false);

        // bottom sheet dialog set
        AdView adView = bottomSheetDialog.findViewById(R.id.adView);
        Button closeButton = bottomSheetDialog.findViewById(R.id.close);
        Button delButton = bottomSheetDialog.findViewById(R.id.del);

        //---------------- Load ads [start]
        try {
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
        }
        //---------------- Load ads [End]

        // Set OnClickListener for the "Back" button
        assert closeButton != null;
        closeButton.setOnClickListener(v -> {
            admob.showAd();
            bottomSheetDialog.dismiss();
        });

        // Set OnClickListener for the "Del" button
        assert delButton != null;
        delButton.setOnClickListener(v -> {
            // The history sheet is closed before the confirmation appears, so after Yes there is
            // no list left on screen to refresh.
            bottomSheetDialog.dismiss();
            DELDATA(logsAdapter, logs);
        });

        // Set OnItemClickListener to check the selected link again
        logsListView.setOnItemClickListener((parent, view, position, id) -> {
            // Get the selected item from the logs list
            HistoryHolder selectedItem = logs.get(position);
            // The link goes through the input box and then Check, so it is posted, routed and
            // logged like a typed link.
            InputLink.setText(selectedItem.getLink());
            // Get the text from the InputLink EditText
            String url1 = InputLink.getText().toString().trim();
            Check(url1);
            // Dismiss the dialog
            bottomSheetDialog.dismiss();
        });
        // Set OnItemLongClickListener to show options dialog
        logsListView.setOnItemLongClickListener((parent, view, position, id) -> {
            // Custom dialog with AlertDialog
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.NK);
            String[] options = {
                    "▶️ Play Video",
                    "📋 Copy Link",
                    "🗑️ Delete Item?"
            };

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, options) {
                @NonNull
                @Override
                public View getView(int pos, View convertView, @NonNull ViewGroup parent) {
                    View v = super.getView(pos, convertView, parent);
                    TextView tv = v.findViewById(android.R.id.text1);

                    // Use the app's theme color for the option text
                    tv.setTextColor(getResources().getColor(R.color.nk));

                    return v;
                }
            };

            builder.setAdapter(adapter, (dialog, which) -> {
                switch (which) {
                    case 0: // Play Video
                        HistoryHolder holder = logs.get(position);
                        // Play uses the page link, not a stream URL. If the direct check fails,
                        // the link is routed through Check instead.
                        CheckVideoPlayOrNot(holder.getTitle(), holder.getLink());
                        break;
                    case 1: // Copy Link
                        String selectedLink = logs.get(position).getLink();
                        CopyLink(selectedLink);
                        break;
                    case 2: // Delete
                        HistoryHolder selectedItem = logs.get(position);
                        DelItem(selectedItem, logs, logsAdapter, position);
                        break;
                }
            });

            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();

            Window window = alertDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // 300 × 2 gives a fixed 600 pixels, narrower than the 800 used by the other two
                // lists.
                layoutParams.width = (int) (300 * 2f);
                window.setAttributes(layoutParams);
            }

            return true; // Consume the long click event
        });
        // Show the BottomSheetDialog
        bottomSheetDialog.show();
    }

    /**
     * Checks the link on a background thread before playing it. A playable link opens the player
     * with the URL returned by the check. On failure, a link ending in a video extension shows the
     * error, and any other link is checked again through Check, but only on API 24 and up.
     */
    private void CheckVideoPlayOrNot(String videoTitle, String videoUrl) {
        ProgressDialog progressDialog = new ProgressDialog(MainActivity.this, R.style.NK);
        progressDialog.setMessage("Checking video url...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Window window = progressDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            WindowManager.LayoutParams params = window.getAttributes();
            window.setAttributes(params);
        }
        new Thread(() -> {
            DirectVideoLinkCheck.checkVideoLink(videoUrl, new DirectVideoLinkCheck.VideoCheckCallback() {
                @Override
                public void onSuccess(String directVideoUrl, String message) {
                    runOnUiThread(() -> {
                        // Dismiss the progress dialog
                        progressDialog.dismiss();
                        // Open the video player
                        Toasty.success(MainActivity.this, "Opening Video Player..").show();
                        OpenVideo(videoTitle, directVideoUrl);
                    });
                }

                @Override
                public void onError(String errorMessage) {
                    runOnUiThread(() -> {
                        // Dismiss the progress dialog
                        progressDialog.dismiss();
                        // Show the error for direct video files, otherwise check the link again
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The extension test decides between the two failure paths. Below API
                            // 24 the failure only closes the progress dialog.
                            if (isVideoUrl(videoUrl)) {
                                admob.showAd();
                                Toasty.error(MainActivity.this, errorMessage).show();
                            } else {
                                InputLink.setText(videoUrl);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Check(videoUrl);
                                }
                            }
                        }
                    });
                }
            });
        }).start();
    }

    private boolean isVideoUrl(String url) {
        if (url == null) return false;
        // The link must end in one of these extensions, ignoring case. For example, "a/B.MP4"
        // matches, but "a/b.mp4?x=1" does not, because the query comes after the extension.
        return url.matches("(?i).*\\.(mp4|mkv|mov|avi|flv|wmv|webm|3gp|m4v)$");
    }

    // Video Play
    private void OpenVideo(String videoTitle, String videoUrl) {
        // The player receives the title and URL as the video_name and video_url extras.
        Intent intent = new Intent(MainActivity.this, VideoPlayerActivity.class);
        intent.putExtra("video_name", videoTitle);
        intent.putExtra("video_url", videoUrl);
        startActivity(intent);
    }

    // Del Item From the Logs...
    private void DelItem(HistoryHolder selectedItem, List<HistoryHolder> logs, LogsAdapter adapter, int position) {
        // Handle delete action
        String date = selectedItem.getDate();
        // Same confirmation layout as DelDownloadItem, showing the date, title and link. Open
        // re-checks the link through Check instead of playing it.
        UtilsTimeAgo tt = new UtilsTimeAgo();
        String formattedTime = tt.covertTimeToText(date);

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        bottomSheetDialog.setContentView(R.layout.popup_all_menu);
        bottomSheetDialog.setCancelable(false);

        // Get references to the views inside the dialog
        ImageView dialogImageView = bottomSheetDialog.findViewById(R.id.img);
        TextView title = bottomSheetDialog.findViewById(R.id.title);
        TextView subtitle = bottomSheetDialog.findViewById(R.id.subtitle);

        Button positive = bottomSheetDialog.findViewById(R.id.btn_red);
        Button negative = bottomSheetDialog.findViewById(R.id.btn_blue);
        AdView ad = bottomSheetDialog.findViewById(R.id.adView);
        Button close = bottomSheetDialog.findViewById(R.id.close);

        Button btnMiddle = bottomSheetDialog.findViewById(R.id.btn_middle);
        assert btnMiddle != null;
        btnMiddle.setVisibility(GONE);

        try {
            // Set the values for the dialog
            assert subtitle != null;
            subtitle.setText("🗑️ Are you sure you want to delete this selected item?\n\n📅 Date: "
                    + selectedItem.getDate() + "\n" + formattedTime + "\n\n"
                    + "📽️ Video Title : " + selectedItem.getTitle() + "\n\n"
                    + "🔗 Link : " + selectedItem.getLink());
            assert dialogImageView != null;
            dialogImageView.setImageResource(R.drawable.del_24);
            title.setText("Delete This Item ?");
            assert positive != null;
            positive.setText("Yes");
            assert negative != null;
            negative.setText("Open");

            ad.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
        }
        // Set OnClickListeners for buttons
        assert positive != null;
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the download log: the removal index follows the reversed list, and
                // the stored order is kept.
                logs.remove(position);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = preferences.edit();
                List<HistoryHolder> stored = new ArrayList<>(logs);
                Collections.reverse(stored);
                String jsonLogs = new Gson().toJson(stored); // Convert logs list to JSON
                editor.putString("message_logs", jsonLogs);
                editor.apply();
                adapter.notifyDataSetChanged();
                admob.showAd();
                Toasty.success(MainActivity.this, "Item deleted successfully!").show();
                bottomSheetDialog.dismiss();
            }
        });
        assert negative != null;
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admob.showAd();
                // Set the InputLink EditText with the selected item's link
                InputLink.setText(selectedItem.getLink());
                // Get the text from the InputLink EditText
                String url1 = InputLink.getText().toString().trim();
                Check(url1);
                bottomSheetDialog.dismiss();  // Close the dialog
            }
        });

        assert close != null;
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admob.showAd();
                bottomSheetDialog.dismiss();  // Close the dialog
            }
        });
        // Show the dialog
        bottomSheetDialog.show();
    }

    // Alert Dialog to handle exit button press event
    private void ExitApp() {
        // Show the BottomSheetDialog if no video is currently downloading
        if (downloading) {
            // While a download runs, only a toast appears. The exit sheet, and with it
            // finishAffinity, cannot be reached until resetDownloadUI clears the flag.
            ShowInfo("📥 Downloading your video, please wait…");
        } else {
            // Create a BottomSheetDialog
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.bottom_dark);
            bottomSheetDialog.setContentView(R.layout.popup_all_menu);
            bottomSheetDialog.setCancelable(false);

            // Initialize views
            ImageView dialogImageView = bottomSheetDialog.findViewById(R.id.img);
            TextView title = bottomSheetDialog.findViewById(R.id.title);
            TextView subtitle = bottomSheetDialog.findViewById(R.id.subtitle);
            Button positive = bottomSheetDialog.findViewById(R.id.btn_red);
            Button negative = bottomSheetDialog.findViewById(R.id.btn_blue);
            AdView ad = bottomSheetDialog.findViewById(R.id.adView);
            Button close = bottomSheetDialog.findViewById(R.id.close);
            // The layout's middle button is used as Share App here, where the other sheets hide
            // it.
            Button sshare = bottomSheetDialog.findViewById(R.id.btn_middle);

            try {
                // Set dialog content
                assert dialogImageView != null;
                dialogImageView.setImageResource(R.drawable.logo);
                assert title != null;
                title.setText("Do you want to exit ?");
                assert subtitle != null;
                subtitle.setText("🎉 Thank You For Using Our App! 🎉\nWe hope you had a great experience. 😊\n\nShare the app with your friends or Rate us in the Play Store!");
                assert positive != null;
                positive.setText("Yes");
                assert negative != null;
                negative.setText("Rate us");
                assert sshare != null;
                sshare.setText(" Share App ");
                ad.loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
            }

            // Set OnClickListeners for buttons
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                    // finishAffinity closes this activity and every activity below it in the task
                    // with the same affinity. The fade animation replaces the default exit
                    // transition.
                    finishAffinity();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                    RateApp();
                }
            });

            sshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                    Sharelink();
                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    admob.showAd();
                    bottomSheetDialog.dismiss();  // Close the dialog
                }
            });

            // Show the BottomSheetDialog
            bottomSheetDialog.show();
        }
    }

    // Application Version
    private String getAppVersion() {
        try {
            // versionName is read from this app's own package info. A missing package gives "N/A".
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "N/A";
        }
    }

    // Get Application Date
    private String getInstallDate() {
        try {
            long installTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
            // The install time is formatted with the full month and weekday and a 12-hour clock,
            // in the default locale.
            return new SimpleDateFormat("yyyy (MMMM) dd, EEEE / hh:mm:ss a").format(new Date(installTime));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "N/A";
        }
    }

    // Get App Playstore Source
    private String getInstallSource() {
        try {
            // The installer package name is mapped to a store name for two known installers. Any
            // other installer, or none, gives "Unknown Source".
            String source = getPackageManager().getInstallerPackageName(getPackageName());
            if (source != null && source.equals("com.android.vending")) {
                return "Google Play Store";
            } else if (source != null && source.equals("com.amazon.venezia")) {
                return "Amazon Appstore";
            } else {
                return "Unknown Source";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "N/A";
        }
    }

    // Get Full device data
    private String getDeviceInfo() {
        // Three lines of brand, model, release and API level. mail() reuses them in the email
        // body.
        return "📱 Device: " + Build.BRAND + " " + Build.MODEL + "\n"
                + "🔹 Android Version: " + Build.VERSION.RELEASE + "\n"
                + "🔹 API Level: " + Build.VERSION.SDK_INT;
    }

    // Get Application Update Date
    private String getUpdateDate() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            long lastUpdateTime = packageInfo.lastUpdateTime;
            return new SimpleDateFormat("yyyy (MMMM) dd, EEEE / hh:mm:ss a").format(new Date(lastUpdateTime));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "N/A";
        }
    }

    // Get Application version code
    private String getAppVersionCode() {
        try {
            // versionCode is the int form, so on very large version codes it shows only the low
            // part.
            return String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "N/A";
        }
    }

    // Alert Dialog to handle App INFO button press event
    private void showAppInfoDialog() {
        // Create a BottomSheetDialog
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.bottom_dark);
        // Builds the app info text in one try block. Any failure while collecting it leaves the
        // sheet with its layout defaults, while the buttons below still get their listeners.
        bottomSheetDialog.setContentView(R.layout.popup_all_menu);
        bottomSheetDialog.setCancelable(false);

        // Initialize views // btn_middle
        ImageView dialogImageView = bottomSheetDialog.findViewById(R.id.img);
        TextView title = bottomSheetDialog.findViewById(R.id.title);
        TextView subtitle = bottomSheetDialog.findViewById(R.id.subtitle);
        Button positive = bottomSheetDialog.findViewById(R.id.btn_red);
        Button negative = bottomSheetDialog.findViewById(R.id.btn_blue);
        AdView ad = bottomSheetDialog.findViewById(R.id.adView);
        Button close = bottomSheetDialog.findViewById(R.id.close);
        Button web = bottomSheetDialog.findViewById(R.id.btn_middle);

        // Prepare dialog content
        try {
            // Get package name
            String packageName = getPackageName();
            Log.d("AppInfo", "Package Name: " + packageName);
            UtilsTimeAgo timeAgo = new UtilsTimeAgo();
            String InstallDate = getInstallDate();
            // These relative install and update times are computed from the formatted dates, but
            // they do not appear in the message.
            String formattedTimeInstall = timeAgo.covertTimeToText(InstallDate);
            String UpdateDate = getUpdateDate();
            String formattedTimeUpdate = timeAgo.covertTimeToText(UpdateDate);

            StringBuilder message = new StringBuilder();
            message.append("🔹 App Name: HD Video Downloader \n")
                    .append("🔹 App Version: ").append(getAppVersion()).append("\n")
                    .append("🔹 Version Code: ").append(getAppVersionCode()).append("\n")
                    .append("🔹 Package Name: ").append(packageName).append("\n")
                    .append("🔹 Install Source: ").append(getInstallSource()).append("\n")
                    .append("🔹 Developer: Example Studio").append("\n")
                    .append("🔹 From: 🇳🇵 Nepal 🇳🇵 ").append("\n")
                    .append("🔹 Features: 🎥 HD Video Downloader - Fast & Easy Downloading \uD83D"+"\uDCE5").append("\n")
                    .append(getDeviceInfo()).append("\n")
                    .append("Stay updated for new features!").append("\n");

            message.append("\n🌟 Have A Nice Day 🌟\n🙏 Thank You 🙏");

            assert dialogImageView != null;
            dialogImageView.setImageResource(R.drawable.logo);
            assert title != null;
            title.setText("App Info");
            assert subtitle != null;
            subtitle.setText(message.toString());
            assert positive != null;
            positive.setText(" Rate & Share ");
            assert negative != null;
            negative.setText("Email");
            assert web != null;
            web.setText("Web");
            ad.loadAd(new AdRequest.Builder().build());

        } catch (Exception e) {

        }

        // Set OnClickListeners for buttons
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                RateApp();
            }
        });

        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                // Opens the studio site in whatever app handles ACTION_VIEW for the link.
                String url = "https://www.examplestudio.example";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                mail();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admob.showAd();
                bottomSheetDialog.dismiss();  // Close the dialog
            }
        });
        // Show the BottomSheetDialog
        bottomSheetDialog.show();
    }

    private void mail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email. The body starts
        // with the device info.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@examplestudio.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for HD Video Downloader App");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi," + "\n" + getDeviceInfo());
        try {
            // The chooser is wrapped in a try block. If no app can handle it, the user sees a
            // toast instead of the app crashing.
            startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
        } catch (ActivityNotFoundException e) {
            Toasty.error(this, "No email clients installed.").show();
        }
    }

    // Rate Application
    private void RateApp() {
        // Shows a toast and then a rate sheet. Rate Now tries the store app and falls back to the
        // web store page. Share App calls Sharelink.
        Toasty.success(this, "Give Me 5 Star Rate..").show();

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        bottomSheetDialog.setContentView(R.layout.popup_all_menu);
        bottomSheetDialog.setCancelable(false);

        // Get references to the views inside the dialog
        ImageView dialogImageView = bottomSheetDialog.findViewById(R.id.img);
        TextView title = bottomSheetDialog.findViewById(R.id.title);
        TextView subtitle = bottomSheetDialog.findViewById(R.id.subtitle);
        Button positive = bottomSheetDialog.findViewById(R.id.btn_red);
        Button negative = bottomSheetDialog.findViewById(R.id.btn_blue);
        AdView ad = bottomSheetDialog.findViewById(R.id.adView);
        Button close = bottomSheetDialog.findViewById(R.id.close);
        Button btnMiddle = bottomSheetDialog.findViewById(R.id.btn_middle);
        assert btnMiddle != null;
        btnMiddle.setVisibility(GONE);

        // Set the values for the dialog
        try {
            // Set the values for the dialog
            assert dialogImageView != null;
            dialogImageView.setImageResource(R.drawable.star_yellow);
            assert title != null;
            title.setText("Rate Us");
            assert subtitle != null;
            subtitle.setText("🌟 Enjoying the App? 🌟\nWe'd love to hear your thoughts! \n" +
                    "If you’re having a great experience, please take a moment to rate and " +
                    "review the app. \nYour feedback means a lot to us! 🙌\n\nFeel free to " +
                    "share the app with your friends and family! 📲\n\nThank you for your support! 💙");
            assert positive != null;
            positive.setText(" Rate Now ");
            assert negative != null;
            negative.setText(" Share App ");
            ad.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
        }

        // Set OnClickListeners for buttons
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                // Any exception, not only a missing store app, switches to the https store page.
                try {
                    Toasty.success(MainActivity.this, "Thanks You Give Me 5 Star Rate..").show();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(i);
                } catch (Exception anfe) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(i);
                }
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sharelink();
                bottomSheetDialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admob.showAd();
                bottomSheetDialog.dismiss();  // Close the dialog
            }
        });
        // Show the dialog
        bottomSheetDialog.show();
    }

    // Share Link
    private void Sharelink() {
        // Sends a fixed recommendation text with the store link through the system chooser. Any
        // exception is swallowed.
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            String sAux = null;
            sAux = "Download HD Video Downloader App \n\uD83C" +
                    "\uDFA5 HD Video Downloader - Fast & Easy Downloading \uD83D" +
                    "\uDCE5\nLet me recommend you this application \uD83D" +
                    "\uDC47\uD83D" +
                    "\uDC47\n\n"
                    + "https://play.google.com/store/apps/details?id=com.qualalia.hdvideodownloader" + "\n\n";
            i.putExtra(Intent.EXTRA_SUBJECT, "HD Video Downloader");
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, "choose one"));
        } catch (Exception e) {
        }
    }

    // Banner Ads
    private void loadbanerads() {
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        //----------------------
        try {
            // Loads the banner on the main layout. A missing adView or a load exception is
            // swallowed, so startup continues.
            AdView adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
        }
    }

    // Back to exit Button...
    @Override
    public void onBackPressed() {
        // Back never closes the activity directly. It goes through ExitApp, so it shows the toast
        // during a download and the exit sheet otherwise.
        ExitApp();
    }

    @Override
    protected void onStart() {
        // Runs every time the activity becomes visible. It refreshes the saved-web-video button
        // and checks for updates on each return to the screen.
        super.onStart();
        CheckWebSaveVideos();
        checkForAppUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs after super.onDestroy and releases whatever AppUpdateUtils set up in
        // checkForUpdate.
        AppUpdateUtils.cleanup();
    }

    private void checkForAppUpdates() {
        // Only an available update produces UI, through a dialog. Up-to-date and failed checks are
        // only logged, and an update already in progress shows a toast.
        AppUpdateUtils.checkForUpdate(this, new AppUpdateUtils.UpdateListener() {
            @Override
            public void onUpdateAvailable() {
                // Show a custom dialog instead of immediate update
                showUpdateAvailableDialog();
            }

            @Override
            public void onUpdateNotAvailable() {
                Log.e(TAG, "App is up to date");
            }

            @Override
            public void onUpdateFailed(String error) {
                Log.e(TAG, "Update check failed: " + error);
            }

            @Override
            public void onUpdateInProgress() {
                Toast.makeText(MainActivity.this, "Update in progress...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showUpdateAvailableDialog() {
        // The dialog cannot be cancelled. Update Now starts AppUpdateUtils.checkForCriticalUpdate,
        // and Later shows an ad and closes the dialog.
        new AlertDialog.Builder(MainActivity.this, R.style.NK).setIcon(R.drawable.logo).setTitle("🚀 New Update Available").setCancelable(false).setMessage("We've made some exciting improvements and bug fixes! ✨\n\n" + "Would you like to update now to enjoy the latest version?").setPositiveButton("Update Now", (dialog, which) -> {
            AppUpdateUtils.checkForCriticalUpdate(MainActivity.this);
        }).setNegativeButton("Later", (dialog, which) -> {
            admob.showAd();
            dialog.dismiss();
        }).show();
    }
}
