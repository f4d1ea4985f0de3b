package com.qualalia.hdvideodownloader.holder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One found or downloaded video, stored as JSON by Gson. The date is stamped when the entry is
 * made, in the pattern UtilsTimeAgo parses.
 */
public class DownloadHolder {
    private String name;
    private String size;
    private String link;
    private String downloadlink;
    private String duration;
    private String quality;
    private String info;
    private String img;
    /**
     * Set only in the constructor and with no setter, so it keeps the creation time.
     */
    private String date;

    public DownloadHolder(String name, String size, String link, String downloadlink, String duration, String quality, String info, String img) {
        this.name = name;
        this.size = size;
        this.link = link;
        this.downloadlink = downloadlink;
        this.duration = duration;
        this.quality = quality;
        this.info = info;
        this.img = img;
        // The default locale spells the month, weekday and AM/PM marker, so text stamped under one
        // locale may not parse under another. hh is the 12-hour clock, so the "a" marker is needed
        // to tell morning from afternoon.
        this.date = new SimpleDateFormat("yyyy (MMMM) dd, EEEE / hh:mm:ss a", Locale.getDefault()).format(new Date());
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    /**
     * The page the video was found on.
     */
    public String getLink() {
        return link;
    }

    /**
     * The video file or stream itself.
     */
    public String getDownloadlink() {
        return downloadlink;
    }

    public String getDuration() {
        return duration;
    }

    public String getQuality() {
        return quality;
    }

    public String getInfo() {
        return info;
    }

    public String getImg() {
        return img;
    }

    public String getDate() {
        return date;
    }
}
