/*
 * Runs VideoPlayerActivity under Robolectric against a short clip served at two paths. It checks
 * resuming from the saved position, the on-screen controls, the quality dialog and the
 * network-speed label. Each test builds the activity with play, which passes the name and URL as
 * extras and runs the full setup, then polls the player with waitUntil while the looper clock
 * advances. Saved playback is read back from the video_prefs preferences as a
 * VideoPlaybackStateHolder. Because the clip is so short, click does not idle, and controls pauses
 * early.
 */
package com.qualalia.hdvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

/** Video player jobs: the clip is served by the local server as video/mp4. */
public class VideoPlayerTest extends AppTestSupport {

    @Before
    public void serveClip() throws IOException {
        // The clip is loaded from the test resources and served under two paths, so saved state
        // for one URL can be told apart from the other.
        byte[] clip;
        try (InputStream in = getClass().getResourceAsStream("/clip.mp4")) {
            clip = in.readAllBytes();
        }
        serve("/clip.mp4", "video/mp4", clip);
        serve("/other.mp4", "video/mp4", clip);
    }

    private ActivityController<VideoPlayerActivity> play(String name, String path) {
        // setup takes the activity through create to resume, so the player exists when get
        // returns.
        return Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("video_name", name).putExtra("video_url", url(path))).setup();
    }

    private static VideoPlaybackStateHolder savedState() {
        // Returns null when nothing has been saved; the single key holds one state, which later
        // saves replace.
        return new Gson().fromJson(RuntimeEnvironment.getApplication().getSharedPreferences("video_prefs",
                Context.MODE_PRIVATE).getString("last_video_state", null), VideoPlaybackStateHolder.class);
    }

    // No idle afterwards: the click's animations would run the clock on and the 1 s clip would end.
    private static void click(VideoPlayerActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static AlertDialog listDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String item(AlertDialog dialog, int i) {
        ListView list = dialog.getListView();
        // Rows in these dialogs are plain TextViews, built straight from the adapter.
        return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
    }

    private static void choose(AlertDialog dialog, int i) {
        ListView list = dialog.getListView();
        // performItemClick fires the dialog's item listener as a real tap would.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    @Test
    public void resumePosition() {
        ActivityController<VideoPlayerActivity> first = play("Clip One", "/clip.mp4");
        VideoPlayerActivity a = first.get();
        assertEquals("Clip One", ((TextView) a.findViewById(R.id.titleMoviePlayer)).getText().toString());
        // Lets at least 300 ms play before backing out, so a non-zero position is stored.
        waitUntil(() -> a.simpleExoPlayer.getCurrentPosition() >= 300);
        click(a, R.id.backExo);
        assertTrue(a.isFinishing());
        // Ending the lifecycle through the controller stores the state; idle runs pending work
        // before it is read.
        first.pause().stop().destroy();
        idle();
        VideoPlaybackStateHolder saved = savedState();
        assertEquals(url("/clip.mp4"), saved.videoUrl);
        assertTrue(saved.playbackPositionMs >= 300);

        // Same URL again: playback starts near the stored position.
        ActivityController<VideoPlayerActivity> again = play("Clip One", "/clip.mp4");
        VideoPlayerActivity b = again.get();
        // Resumed where it was left (the setup's frames may move the clock a few ms on).
        assertEquals(saved.playbackPositionMs, b.simpleExoPlayer.getCurrentPosition(), 50);
        waitUntil(() -> b.simpleExoPlayer.getCurrentPosition() >= saved.playbackPositionMs + 200);
        again.pause().stop().destroy();
        // Stopping this second run stores the later position for the same URL.
        assertTrue(savedState().playbackPositionMs >= saved.playbackPositionMs + 200);

        VideoPlayerActivity c = play("Other", "/other.mp4").get();
        // A different URL starts at 0, so the stored position only applies to a matching videoUrl.
        assertEquals(0, c.simpleExoPlayer.getCurrentPosition(), 50);

        // Another app in front (no picture-in-picture), then back: the same video plays on.
        ActivityController<VideoPlayerActivity> left = play("Other", "/other.mp4");
        VideoPlayerActivity d = left.get();
        waitUntil(() -> d.simpleExoPlayer.getCurrentPosition() >= 200);
        long before = d.simpleExoPlayer.getCurrentPosition();
        // Stopping and restarting without PiP keeps the position within 50 ms, and playback keeps
        // moving afterwards.
        left.pause().stop().start().resume();
        assertEquals(before, d.simpleExoPlayer.getCurrentPosition(), 50);
        waitUntil(() -> d.simpleExoPlayer.getCurrentPosition() >= before + 200);
    }

    @Test
    public void controls() {
        VideoPlayerActivity a = play("Clip", "/clip.mp4").get();
        SimpleExoPlayer player = a.simpleExoPlayer;
        waitUntil(() -> player.getPlaybackState() == Player.STATE_READY);
        // Paused first: the clip is 1 s long and would otherwise end (and rewind) mid-test.
        click(a, R.id.exo_pause);
        assertFalse(player.getPlayWhenReady());

        // The list holds nine speeds from 0.25X to 4X; index 4 is 2X, which is applied to the
        // player and shown on the badge.
        click(a, R.id.exo_playback_speed);
        AlertDialog speeds = listDialog();
        assertEquals("Set Speed", ((TextView) speeds.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(9, speeds.getListView().getAdapter().getCount());
        assertEquals("0.25X", item(speeds, 0));
        assertEquals("4X", item(speeds, 8));
        choose(speeds, 4);
        assertEquals(2f, player.getPlaybackParameters().speed, 0f);
        TextView badge = a.findViewById(R.id.speed);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2X", badge.getText().toString());

        // Each resize click moves one step through Zoom, Fit and Fill, and toasts the new mode.
        int[] modes = {AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FIT,
                AspectRatioFrameLayout.RESIZE_MODE_FILL};
        String[] names = {"Zoom", "Fit", "Fill"};
        for (int i = 0; i < 3; i++) {
            click(a, R.id.exoplayer_resize);
            assertEquals("Resize mode: " + names[i], ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], a.playerView.getResizeMode());
        }

        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        ImageView mute = a.findViewById(R.id.exo_mute);
        // The music stream starts at volume 0 here, so the mute icon shows off.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume_off_24, shadowOf(mute.getDrawable()).getCreatedFromResId());
        click(a, R.id.exo_mute);
        // Unmuting sets the stream to half its maximum and the player to 1; muting again returns
        // both to 0.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1f, player.getVolume(), 0f);
        assertEquals(R.drawable.volume_on_24, shadowOf(mute.getDrawable()).getCreatedFromResId());
        click(a, R.id.exo_mute);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0f, player.getVolume(), 0f);
        assertEquals(R.drawable.volume_off_24, shadowOf(mute.getDrawable()).getCreatedFromResId());
        ((SeekBar) a.findViewById(R.id.volumeSeekBar)).setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1f, player.getVolume(), 0f);
        assertEquals(R.drawable.volume_on_24, shadowOf(mute.getDrawable()).getCreatedFromResId());

        click(a, R.id.fullscreen);
        // The fullscreen button requests landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());

        click(a, R.id.exo_play);
        assertTrue(player.getPlayWhenReady());
        // Picture-in-picture keeps playing and hides both the net label and the controller.
        click(a, R.id.pip);
        assertTrue(a.isInPictureInPictureMode());
        assertTrue(player.getPlayWhenReady());
        assertEquals(View.GONE, a.findViewById(R.id.net).getVisibility());
        assertFalse(a.playerView.isControllerVisible());

        a.findViewById(R.id.fwd).performClick();
        long ahead = player.getCurrentPosition();
        // Forward lands at 10000 ms or more. One rewind goes back exactly 10000, and a second
        // rewind from below 10000 stops at 0 rather than going negative.
        assertTrue(ahead >= 10000);
        a.findViewById(R.id.rew).performClick();
        assertEquals(ahead - 10000, player.getCurrentPosition());
        a.findViewById(R.id.rew).performClick();
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void qualityDialog() {
        // A 404 leaves the player with an error; the track button then only toasts and opens no
        // dialog.
        fail("/gone.mp4", 404);
        VideoPlayerActivity broken = play("Gone", "/gone.mp4").get();
        waitUntil(() -> broken.simpleExoPlayer.getPlayerError() != null);
        click(broken, R.id.exo_track_selection_view);
        assertEquals("No alternative tracks available", ShadowToast.getTextOfLatestToast());
        assertNull(shownDialog());

        VideoPlayerActivity a = play("Clip", "/clip.mp4").get();
        waitUntil(() -> a.simpleExoPlayer.getPlaybackState() == Player.STATE_READY);
        click(a, R.id.exo_track_selection_view);
        idle();
        AlertDialog quality = listDialog();
        // Only Auto and 120p are listed, so this clip offers a single video height.
        assertEquals(2, quality.getListView().getAdapter().getCount());
        assertEquals("Auto", item(quality, 0));
        assertEquals("120p", item(quality, 1));
        choose(quality, 1);
        assertFalse(quality.isShowing());
        DefaultTrackSelector selector = (DefaultTrackSelector) a.simpleExoPlayer.getTrackSelector();
        // Choosing 120p sets a selection override on renderer 0's track groups; the label updates
        // afterwards, hence the wait.
        assertTrue(selector.getParameters().hasSelectionOverride(0,
                selector.getCurrentMappedTrackInfo().getTrackGroups(0)));
        TextView label = a.findViewById(R.id.qualityTxt);
        waitUntil(() -> "120p".equals(label.getText().toString()));
    }

    @Test
    public void networkLabel() {
        // Received bytes stand at 1000 before start and rise by 2048 afterwards; that difference
        // is shown as 2.0 KB/s.
        ShadowTrafficStats.setTotalRxBytes(1000);
        ActivityController<VideoPlayerActivity> controller = play("Clip", "/clip.mp4");
        TextView net = controller.get().findViewById(R.id.net);
        ShadowTrafficStats.setTotalRxBytes(1000 + 2048);
        waitUntil(() -> net.getText().length() > 0);
        assertEquals("↓ 2.0 KB/s", net.getText().toString());

        controller.pause();
        ShadowTrafficStats.setTotalRxBytes(1000 + 2048 + 4096);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // While paused, a further 4096 bytes and 3 s of clock leave the label unchanged, so
        // sampling stops on pause.
        assertEquals("↓ 2.0 KB/s", net.getText().toString());
    }
}
