package com.qualalia.hdvideodownloader;

/**
 * Last played video and where playback stopped; stored as JSON by Gson under "video_prefs" /
 * "last_video_state".
 */
public class VideoPlaybackStateHolder {
    /**
     * Position in milliseconds from the start of videoUrl.
     */
    public String videoUrl;
    public long playbackPositionMs;

    public VideoPlaybackStateHolder(String videoUrl, long playbackPositionMs) {
        this.videoUrl = videoUrl;
        this.playbackPositionMs = playbackPositionMs;
    }
}
