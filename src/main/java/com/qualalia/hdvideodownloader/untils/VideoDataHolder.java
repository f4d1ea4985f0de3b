/*
 * Mutable holder that pairs a video's URL, title and image string, all set by the constructor.
 */
package com.qualalia.hdvideodownloader.untils;

public class VideoDataHolder {
    public String videoUrl;
    public String videoTitle;
    public String img;

    public VideoDataHolder(String videoUrl, String videoTitle, String img) {
        this.videoUrl = videoUrl;
        this.videoTitle = videoTitle;
        this.img = img;
    }
}
