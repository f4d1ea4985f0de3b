package com.qualalia.hdvideodownloader.holder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One visited link, stored as JSON by Gson. The date is stamped when the entry is made, in the
 * pattern UtilsTimeAgo parses.
 */
public class HistoryHolder {
    private String title;
    private String link;
    private String date;

    public HistoryHolder(String title, String link) {
        this.title = title;
        this.link = link;
        // Must stay the same as DownloadHolder's pattern and the one UtilsTimeAgo parses; month,
        // weekday and AM/PM follow the default locale.
        this.date = new SimpleDateFormat("yyyy (MMMM) dd, EEEE / hh:mm:ss a", Locale.getDefault()).format(new Date());
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDate() {
        return date;
    }
}
