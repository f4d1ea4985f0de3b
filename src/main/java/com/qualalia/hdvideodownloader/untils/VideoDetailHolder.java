package com.qualalia.hdvideodownloader.untils;

/**
 * A video's readable size, quality label and duration, as VideoUtils reports them.
 */
public class VideoDetailHolder {
    /**
     * All three are kept exactly as given, nulls included; nothing is parsed or checked here.
     */
    private final String size;
    private final String quality;
    private final String duration;

    public VideoDetailHolder(String size, String quality, String duration) {
        this.size = size;
        this.quality = quality;
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public String getQuality() {
        return quality;
    }

    public String getDuration() {
        return duration;
    }
}
