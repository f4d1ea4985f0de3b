/*
 * Runs a full-screen ExoPlayer screen that plays one video URL from the launching intent, with
 * custom controls for seeking, speed, volume, resize mode, quality, orientation and
 * picture-in-picture, and it remembers where playback stopped. onCreate builds the track selector
 * and player and wires up the controls. onStart then picks the URL and start position by comparing
 * the intent's URL with the single state saved in the "video_prefs" preferences, and it prepares
 * and plays. onStop and FinishActivity write that state back as Gson JSON under the same key, so
 * the next onStart can resume. The player field is shared by the listeners and lifecycle callbacks
 * and becomes null once releasePlayer runs.
 */
package com.qualalia.hdvideodownloader;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;
import com.qualalia.hdvideodownloader.untils.NetworkUsageMonitor;
import com.qualalia.hdvideodownloader.untils.TrackSelectionDialog;

import es.dmoral.toasty.Toasty;

public class VideoPlayerActivity extends AppCompatActivity {
    /**
     * Created in onCreate and set to null by releasePlayer; onPause, onResume, onStop and
     * releasePlayer check it for null before use.
     */
    SimpleExoPlayer simpleExoPlayer;
    PlayerView playerView;
    private DefaultTrackSelector trackSelector;
    /**
     * Set in onStart only when a non-empty URL is chosen. onStop and FinishActivity read its URI
     * to save the playback state, and onStop saves nothing while it is still null.
     */
    private MediaItem mediaItem;
    /**
     * True while a track selection dialog is open, so repeated taps on the quality button cannot
     * open a second one; the dialog's dismiss callback clears it.
     */
    private boolean isShowingTrackSelectionDialog;
    /**
     * Writes data usage into netUseTextView; onResume starts it and onPause stops it.
     */
    private NetworkUsageMonitor networkMonitor;
    private TextView netUseTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        // Keeps the display from sleeping while this window is visible, since watching a video
        // involves no touches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Hide ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Enable Edge-to-Edge
        EdgeToEdge.enable(this);
        // Lets the layout draw under the system bars, then hides them; a swipe from the edge shows
        // them briefly without leaving immersive mode.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.hide(WindowInsetsCompat.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

        // The older flag-based call asks for the same sticky immersive full-screen layout through
        // the legacy API.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
        netUseTextView = findViewById(R.id.net);
        // Setup network monitoring
        networkMonitor = new NetworkUsageMonitor(this, netUseTextView);

        // Get Intent Data
        String videoName = getIntent().getStringExtra("video_name");
        // A missing, empty or whitespace-only name falls back to the fixed title, so the marquee
        // title is never blank.
        String videoTitle = (videoName == null || videoName.trim().isEmpty()) ? "Video Player" : videoName;

        // Setup Track Selector
        trackSelector = new DefaultTrackSelector(this);
        // Makes the selector start on the lowest-bitrate tracks; the quality dialog can override
        // this later through the same trackSelector.
        DefaultTrackSelector.Parameters params = trackSelector.getParameters()
                .buildUpon()
                .setForceLowestBitrate(true)
                .build();
        trackSelector.setParameters(params);

        // Setup ExoPlayer
        simpleExoPlayer = new SimpleExoPlayer.Builder(this)
                .setTrackSelector(trackSelector)
                .build();
        playerView = findViewById(R.id.exoPlayerView);
        playerView.setPlayer(simpleExoPlayer);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        // The later call wins, so the view starts in FIT mode.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        // Custom control views
        ImageView fwdButton = playerView.findViewById(R.id.fwd);
        ImageView rewBtn = playerView.findViewById(R.id.rew);
        ImageView trackSelectionButton = playerView.findViewById(R.id.exo_track_selection_view);
        ImageView speedBtn = playerView.findViewById(R.id.exo_playback_speed);
        TextView speedTxt = playerView.findViewById(R.id.speed);
        ImageButton muteButton = playerView.findViewById(R.id.exo_mute);
        ImageView resizeButton = playerView.findViewById(R.id.exoplayer_resize);
        ImageView backExo = playerView.findViewById(R.id.backExo);
        TextView qualityTxt = playerView.findViewById(R.id.qualityTxt);
        SeekBar volumeSeekBar = findViewById(R.id.volumeSeekBar);
        TextView titleMoviePlayer = playerView.findViewById(R.id.titleMoviePlayer);
        ImageView pipMode = playerView.findViewById(R.id.pip);

        // Set Video Title
        titleMoviePlayer.setText(videoTitle);
        titleMoviePlayer.setSelected(true);
        // Forces playback on before shrinking, because the window enters picture-in-picture
        // without its controls or the data-usage text.
        pipMode.setOnClickListener(view -> {
            ImgAnimation(pipMode);
            if (simpleExoPlayer != null) {
                simpleExoPlayer.setPlayWhenReady(true);
            }
            netUseTextView.setVisibility(View.GONE);
            playerView.hideController();
            // Picture-in-picture needs API 26; on older versions the tap only hides the controls
            // and the text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
            }

        });
        // Back button click
        backExo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImgAnimation(backExo);
                FinishActivity();
            }
        });

        // mute audio
        final boolean[] isMuted = {false};
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The bar's range is the music stream's own index range, so a progress value can be passed
        // straight to setStreamVolume.
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume);

        // Ensure the mute state is correct when the activity is created
        isMuted[0] = (currentVolume == 0);
        muteButton.setImageResource(isMuted[0] ? R.drawable.volume_off_24 : R.drawable.volume_on_24);

        muteButton.setOnClickListener(v -> {
            isMuted[0] = !isMuted[0];

            // Muting zeroes the stream and the player but leaves the seek bar where it is, so
            // unmuting can restore that level.
            if (isMuted[0]) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                simpleExoPlayer.setVolume(0); // Set ExoPlayer volume to 0 for mute
            } else {
                int targetVolume = volumeSeekBar.getProgress();
                // If the bar is at 0 there is nothing to restore, so it jumps to half volume, for
                // example 15 / 2 = 7. setProgress also fires onProgressChanged below, which sets
                // the stream and clears the muted flag too.
                if (targetVolume == 0) {
                    targetVolume = maxVolume / 2;
                    volumeSeekBar.setProgress(targetVolume);
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
                simpleExoPlayer.setVolume(1); // Set ExoPlayer volume to 1 for normal sound
            }

            // Update the mute icon based on the current state
            muteButton.setImageResource(isMuted[0] ? R.drawable.volume_off_24 : R.drawable.volume_on_24);
        });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs for programmatic setProgress calls. Flags 0 change the volume without
                // showing the system volume panel, and progress 0 counts as muted.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                isMuted[0] = (progress == 0);

                simpleExoPlayer.setVolume(isMuted[0] ? 0 : 1); // Sync player volume

                // Update the mute icon based on the current state
                muteButton.setImageResource(isMuted[0] ? R.drawable.volume_off_24 : R.drawable.volume_on_24);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Set Resize Mode Cycling
        int[] resizeModes = {AspectRatioFrameLayout.RESIZE_MODE_FILL, AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FIT};
        int[] resizeImages = {R.drawable.ic_baseline_aspect_ratio_24, R.drawable.resize_zoom, R.drawable.resize_fit};
        // The index starts at 0 (Fill) while the view starts in FIT, so the first tap gives (0 +
        // 1) % 3 = 1, Zoom; the second gives Fit, and the third wraps to Fill.
        int[] resizeIndex = {0};
        resizeButton.setOnClickListener(view -> {
            ImgAnimation(resizeButton);
            resizeIndex[0] = (resizeIndex[0] + 1) % resizeModes.length;
            playerView.setResizeMode(resizeModes[resizeIndex[0]]);
            resizeButton.setImageResource(resizeImages[resizeIndex[0]]);
            Toasty.success(this, "Resize mode: " + new String[]{"Fill", "Zoom", "Fit"}[resizeIndex[0]], Toast.LENGTH_SHORT, true).show();
        });

        // Playback Speed
        speedBtn.setOnClickListener(view -> {
            ImgAnimation(speedBtn);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NK);
            builder.setTitle("Set Speed");
            // The position of each label is the value of which in the switch below, so reordering
            // this array needs the same change to the cases.
            String[] items = {"0.25X", "0.5X", "Normal", "1.5X", "2X", "2.5X", "3X", "3.5X", "4X"};

            // Overrides each row only to recolor its standard text1 view; the layout and text come
            // from the superclass.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = view.findViewById(android.R.id.text1);
                    textView.setTextColor(getResources().getColor(R.color.nk));
                    return view;
                }
            };

            // Each case shows the speed badge and overlay and sets the player speed. Case 2,
            // Normal, hides the badge, shows no overlay and restores speed 1.
            builder.setAdapter(adapter, (dialog, which) -> {
                switch (which) {
                    case 0:
                        speedTxt.setVisibility(View.VISIBLE);
                        speedTxt.setText("0.25X");
                        showForwardEffect(view.getRootView(), "0.25X");
                        simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(0.25f));
                        break;
                    case 1:
                        speedTxt.setVisibility(View.VISIBLE);
                        speedTxt.setText("0.5X");
                        showForwardEffect(view.getRootView(), "0.5X");
                        simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(0.5f));
                        break;
                    case 2:
                        speedTxt.setVisibility(View.GONE);
                        simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(1f));
                        break;

                    case 3:
                        speedTxt.setVisibility(View.VISIBLE);
                        speedTxt.setText("1.5X");
                        showForwardEffect(view.getRootView(), "1.5X");
                        simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(1.5f));
                        break;
                    case 4:
                        speedTxt.setVisibility(View.VISIBLE);
                        speedTxt.setText("2X");
                        showForwardEffect(view.getRootView(), "2X");
                        simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(2f));
                        break;
                    case 5:
                        speedTxt.setVisibility(View.VISIBLE);
                        speedTxt.setText("2.5X");
                        showForwardEffect(view.getRootView(), "2.5X");
                        simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(2.5f));
                        break;
                    case 6:
                        speedTxt.setVisibility(View.VISIBLE);
                        speedTxt.setText("3X");
                        showForwardEffect(view.getRootView(), "3X");
                        simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(3f));
                        break;
                    case 7:
                        speedTxt.setVisibility(View.VISIBLE);
                        speedTxt.setText("3.5X");
                        showForwardEffect(view.getRootView(), "3.5X");
                        simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(3.5f));
                        break;
                    case 8:
                        speedTxt.setVisibility(View.VISIBLE);
                        speedTxt.setText("4X");
                        showForwardEffect(view.getRootView(), "4X");
                        simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(4f));
                        break;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

            // Docks the dialog at the bottom right, next to the controls; the width is a fixed 600
            // raw pixels, so it looks narrower on denser screens.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

                WindowManager.LayoutParams layoutParams = window.getAttributes();
                int dialogWidth = 600; // pixels
                layoutParams.width = dialogWidth;
                window.setAttributes(layoutParams);
            }
        });

        // Forward 10s button
        fwdButton.setOnClickListener(view -> {
            ImgAnimation(fwdButton);
            // Adds 10 000 ms to the current position, for example 55 000 becomes 65 000.
            simpleExoPlayer.seekTo(simpleExoPlayer.getCurrentPosition() + 10000);
            showForwardEffect(view.getRootView(), "⏩ +10sec");
        });

        // Rewind 10s button
        rewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ImgAnimation(rewBtn);
                showForwardEffect(v.getRootView(), "⏪ -10s");
                long currentPosition = simpleExoPlayer.getCurrentPosition(); // current time in milliseconds
                long rewindTime = 10 * 1000; // 10 seconds in milliseconds

                // Clamps at the start: from 4 000 ms a rewind gives -6 000, which becomes 0.
                long newSeekTo = currentPosition - rewindTime;
                if (newSeekTo < 0) newSeekTo = 0; // prevent going negative

                simpleExoPlayer.seekTo(newSeekTo);
            }
        });

        // screen orientation
        final ImageView fullscreenButton = playerView.findViewById(R.id.fullscreen);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImgAnimation(fullscreenButton);
                // Flips between the two orientations based on the current one;
                // onConfigurationChanged then adds or clears the full-screen flag to match.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Set orientation to landscape
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    // Set orientation to portrait
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        ImageView playBtn = playerView.findViewById(R.id.exo_play);
        // These handlers replace the control view's own play and pause clicks, so they must call
        // play() and pause() themselves besides showing the overlay.
        playBtn.setOnClickListener(view -> {
            showForwardEffect(view.getRootView(), "▶ Play");
            simpleExoPlayer.play();
        });

        ImageView pauseBtn = playerView.findViewById(R.id.exo_pause);
        pauseBtn.setOnClickListener(view -> {
            showForwardEffect(view.getRootView(), "⏸ Paused");
            simpleExoPlayer.pause();
        });

        // Player track and playback state listener
        simpleExoPlayer.addListener(new Player.Listener() {
            @Override
            public void onTracksChanged(@NonNull TrackGroupArray trackGroups, @NonNull TrackSelectionArray trackSelections) {
                String selectedVideoTrack = "";
                String selectedAudioTrack = "";

                // Video and audio selections are found by renderer type rather than by fixed
                // index, through selectionOfType.
                TrackSelection videoSelection = selectionOfType(trackSelections, C.TRACK_TYPE_VIDEO);
                if (videoSelection != null && videoSelection.length() > 0) {
                    Format format = videoSelection.getFormat(0);
                    // Height is NO_VALUE when the stream does not report it; otherwise a height of
                    // 720 becomes "720p".
                    if (format.height != Format.NO_VALUE) {
                        selectedVideoTrack = format.height + "p";
                        Log.d("VideoTrack", "Selected Video: " + selectedVideoTrack);
                    }
                }

                TrackSelection audioSelection = selectionOfType(trackSelections, C.TRACK_TYPE_AUDIO);
                if (audioSelection != null && audioSelection.length() > 0) {
                    Format format = audioSelection.getFormat(0);
                    if (format != null) {
                        StringBuilder audioTrackInfo = new StringBuilder();
                        if (format.language != null) audioTrackInfo.append(format.language).append(" ");
                        if (format.label != null) audioTrackInfo.append(format.label).append(" ");
                        // The bitrate is in bits per second and the integer division gives kbps,
                        // so language "en", no label and 128000 give "en (128 kbps)".
                        if (format.bitrate != Format.NO_VALUE) audioTrackInfo.append("(" + format.bitrate / 1000 + " kbps)");

                        selectedAudioTrack = audioTrackInfo.toString().trim();
                        Log.d("AudioTrack", "Selected Audio: " + selectedAudioTrack);
                    }
                }

                String fullInfo = selectedVideoTrack;
                if (!selectedAudioTrack.isEmpty()) fullInfo += " " + selectedAudioTrack;
                if (fullInfo.trim().isEmpty()) fullInfo = " ";

                // Only the video height reaches the screen; when no height is known, the label
                // keeps its previous text.
                if (qualityTxt != null && !selectedVideoTrack.isEmpty()) {
                    qualityTxt.setText(selectedVideoTrack);
                }
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY && simpleExoPlayer.getPlayWhenReady()) {
                    Log.d("Playback", "Playback started");
                } else if (state == Player.STATE_ENDED) {
                    simpleExoPlayer.seekTo(0);
                    simpleExoPlayer.setPlayWhenReady(false);
                    playerView.showController();
                    Log.d("Playback", "Playback ended, seeking to start");
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Log.d("Playback", "IsPlaying: " + isPlaying);
            }
        });

        // Control visibility listener
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                // A 300 ms fade: the view is made visible before a fade-in and set GONE only after
                // a fade-out ends, so it never disappears mid-fade.
                View controller = playerView.findViewById(R.id.exo_controller);
                if (controller != null) {
                    if (visibility == View.VISIBLE) {
                        controller.animate()
                                .alpha(1.0f)
                                .setDuration(300)
                                .withStartAction(() -> {
                                    controller.setVisibility(View.VISIBLE);
                                })
                                .start();
                    } else {
                        controller.animate()
                                .alpha(0.0f)
                                .setDuration(300)
                                .withEndAction(() -> {
                                    controller.setVisibility(View.GONE);
                                })
                                .start();
                    }
                }
            }
        });

        // Quality selection button
        trackSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImgAnimation(trackSelectionButton);
                // willHaveContent checks that the selector has tracks to offer; otherwise a toast
                // appears instead of an empty dialog.
                if (!isShowingTrackSelectionDialog && TrackSelectionDialog.willHaveContent(trackSelector)) {
                    isShowingTrackSelectionDialog = true;
                    TrackSelectionDialog trackSelectionDialog = TrackSelectionDialog.createForTrackSelector(
                            trackSelector,
                            dialog -> {
                                isShowingTrackSelectionDialog = false;

                                // Update video quality text
                                if (simpleExoPlayer != null) {
                                    Format format = simpleExoPlayer.getVideoFormat();
                                    if (format != null) {
                                        // For example, a format 1080 high shows "1080p".
                                        qualityTxt.setText(format.height + "p");
                                    }
                                    // Update audio quality if needed
                                    Format audioFormat = simpleExoPlayer.getAudioFormat();
                                    if (audioFormat != null) {

                                        String audioQuality = "";
                                        if (audioFormat.label != null) {
                                            audioQuality = audioFormat.label;
                                        } else if (audioFormat.bitrate != Format.NO_VALUE) {
                                            audioQuality = audioFormat.bitrate / 1000 + " kbps";
                                        }
                                        if (!audioQuality.isEmpty()) {

                                        }
                                    }
                                }
                            });
                    trackSelectionDialog.show(getSupportFragmentManager(), "track_selection_dialog");
                } else {
                    Toast.makeText(VideoPlayerActivity.this, "No alternative tracks available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Starts the ads SDK, then requests the banner through loadbanerads.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        loadbanerads();
    }

    /**
     * Shows a short floating text over the whole window for a control action, such as "⏩ +10sec"
     * or a speed.
     */
    private void showForwardEffect(View rootView, String text) {
        TextView effectText = new TextView(rootView.getContext());
        effectText.setText(text);
        effectText.setTextColor(Color.WHITE);
        effectText.setTextSize(20);
        effectText.setTypeface(Typeface.DEFAULT_BOLD);
        effectText.setGravity(Gravity.CENTER);
        effectText.setBackgroundResource(R.drawable.abg_dark1);
        effectText.setAlpha(0f);

        // Only a ViewGroup root can take the child; for any other root view nothing is shown.
        if (rootView instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) rootView;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
            );
            parent.addView(effectText, params);

            // Fades in while rising 100 px over 600 ms, then removes itself at the end, so
            // repeated taps do not leave views behind.
            effectText.animate()
                    .alpha(1f)
                    .translationYBy(-100f)
                    .setDuration(600)
                    .withEndAction(() -> parent.removeView(effectText))
                    .start();
        }
    }

    /**
     * Gives the tapped icon a pop by scaling it from 0 to full size around its center over 500 ms;
     * fillAfter keeps the final full-size state.
     */
    private void ImgAnimation(ImageView img) {
        Animation anim = new ScaleAnimation(
                0, 1, 0, 1, // scale from size 0 to full size
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        anim.setDuration(500);
        anim.setFillAfter(true);
        img.startAnimation(anim);
    }

    // full screen
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape gets the full-screen window flag and portrait clears it, following the
        // orientation the fullscreen button asked for.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // pip mode
    @Override
    public void onUserLeaveHint() {
        // When the user leaves through Home or a similar action, the video shrinks into a
        // picture-in-picture window instead of going to the background; nothing happens before API
        // 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // This two-argument overload exists only from API 26, so the super call is guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        }

        // The small window shows only the video, with playback forced on; on return the data-usage
        // text and the controller come back.
        if (isInPictureInPictureMode) {
            netUseTextView.setVisibility(View.GONE);
            playerView.hideController();
            simpleExoPlayer.setPlayWhenReady(true);
        } else {
            netUseTextView.setVisibility(View.VISIBLE);
            playerView.showController();
        }
    }

    /**
     * Loads a banner into the adView in the layout; any exception while finding or loading it is
     * caught, so the player screen still opens.
     */
    private void loadbanerads() {

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        try {
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Picks the URL and start position. Say the saved state holds URL A at 42 000 ms: an
        // intent URL A resumes A at 42 000, an intent URL B plays B from 0, and no intent URL
        // resumes A at 42 000. With no saved state or no saved URL, the intent URL plays from 0.
        String newVideoUrl = getIntent().getStringExtra("video_url");

        SharedPreferences prefs = getSharedPreferences("video_prefs", MODE_PRIVATE);
        String json = prefs.getString("last_video_state", null);

        String videoUrl = "";
        long playbackPositionMs = 0;

        if (json != null) {
            Gson gson = new Gson();
            // The JSON comes from onStop or FinishActivity; Gson gives null for the literal
            // "null", which the next check handles.
            VideoPlaybackStateHolder savedState = gson.fromJson(json, VideoPlaybackStateHolder.class);
            if (savedState != null && savedState.videoUrl != null) {
                if (newVideoUrl != null && !newVideoUrl.isEmpty()) {
                    if (newVideoUrl.equals(savedState.videoUrl)) {
                        videoUrl = savedState.videoUrl;
                        playbackPositionMs = savedState.playbackPositionMs;
                    } else {
                        videoUrl = newVideoUrl;
                        playbackPositionMs = 0;
                    }
                } else {
                    videoUrl = savedState.videoUrl;
                    playbackPositionMs = savedState.playbackPositionMs;
                }
            } else {
                videoUrl = newVideoUrl != null ? newVideoUrl : "";
                playbackPositionMs = 0;
            }
        } else {
            videoUrl = newVideoUrl != null ? newVideoUrl : "";
            playbackPositionMs = 0;
        }
        // With no URL from either source, no media is set and the player stays idle.
        if (!videoUrl.isEmpty()) {
            mediaItem = MediaItem.fromUri(Uri.parse(videoUrl));
            simpleExoPlayer.setMediaItem(mediaItem);
            simpleExoPlayer.prepare();
            // Seeks only for a positive saved position; the seek is applied after prepare and
            // before play.
            if (playbackPositionMs > 0) {
                simpleExoPlayer.seekTo(playbackPositionMs);
            }
            simpleExoPlayer.play();
        }
    }

    @Override
    protected void onPause() {
        // Pauses rather than stops, so a quick return to onResume carries on from the same
        // position.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
        }
        networkMonitor.stopMonitoring(); // ← IMPORTANT: Stop monitoring

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Runs after onStart, which has already prepared the media, so this only resumes playback;
        // the monitor restarts here.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(true);
        }
        networkMonitor.startMonitoring(); // ← IMPORTANT: Start monitoring again
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saves the position so the next onStart can resume. After FinishActivity the player is
        // already null, so this is skipped and the state FinishActivity wrote stays.
        if (simpleExoPlayer != null && mediaItem != null) {
            // The URI comes from the media item's playback properties, with an empty string when
            // they are absent.
            Uri uri = mediaItem.playbackProperties != null ? mediaItem.playbackProperties.uri : null;
            String videoUrl = uri != null ? uri.toString() : "";
            long position = simpleExoPlayer.getCurrentPosition();

            VideoPlaybackStateHolder playbackState = new VideoPlaybackStateHolder(videoUrl, position);
            Gson gson = new Gson();
            String json = gson.toJson(playbackState);

            SharedPreferences prefs = getSharedPreferences("video_prefs", MODE_PRIVATE);
            prefs.edit().putString("last_video_state", json).apply();
        }

        // In picture-in-picture the activity is still visible after onStop, so the player is kept
        // and told to keep playing; otherwise it is stopped to free the decoder, and onStart sets
        // the media again. It is released at destroy.
        if (!isInPictureInPictureMode()) {
            if (simpleExoPlayer != null) {
                simpleExoPlayer.stop();
            }
        } else {
            if (simpleExoPlayer != null) {
                simpleExoPlayer.setPlayWhenReady(true);
                simpleExoPlayer.getPlaybackState();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        // releasePlayer does nothing if FinishActivity has already released the player.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through FinishActivity, so the position is saved and the player released
        // before the activity closes.
        FinishActivity();
    }

    /**
     * Saves the playing URL (the intent URL when nothing plays) with the current position under
     * the same key that onStop and onStart use, then releases the player before finishing.
     */
    private void FinishActivity() {
        // Falls back to the intent's "video_url" when no media was set, so the saved URL matches
        // what onStart would compare next time.
        String videoUrl = mediaItem != null && mediaItem.playbackProperties != null ? mediaItem.playbackProperties.uri.toString() : getIntent().getStringExtra("video_url");
        long currentPosition = simpleExoPlayer.getCurrentPosition();
        VideoPlaybackStateHolder playbackState = new VideoPlaybackStateHolder(videoUrl, currentPosition);

        Gson gson = new Gson();
        String json = gson.toJson(playbackState);

        SharedPreferences prefs = getSharedPreferences("video_prefs", MODE_PRIVATE);
        prefs.edit().putString("last_video_state", json).apply();

        // Releasing here sets the field to null, so the onStop that follows finish() skips its own
        // save and keeps this one.
        releasePlayer();

        VideoPlayerActivity.this.finish();
    }

    /** The selection of the player's first renderer of the given track type, or null. */
    private TrackSelection selectionOfType(TrackSelectionArray trackSelections, int trackType) {
        // Index i of the selection array belongs to renderer i, so with renderer 0 video and
        // renderer 1 audio, a video lookup returns entry 0.
        for (int i = 0; i < trackSelections.length; i++) {
            if (simpleExoPlayer.getRendererType(i) == trackType) return trackSelections.get(i);
        }
        return null;
    }

    protected void releasePlayer() {
        // Safe to call more than once: the first call releases the player and nulls the field, and
        // later calls do nothing.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        }
    }
}
