package com.qualalia.hdvideodownloader.holder;

/**
 * The in-app browser's history entry: the same title, link and date as HistoryHolder, kept under
 * its own name.
 */
public class WebHistoryHolder extends HistoryHolder {
    /**
     * The date is stamped by HistoryHolder's constructor, at creation.
     */
    public WebHistoryHolder(String title, String link) {
        super(title, link);
    }
}
