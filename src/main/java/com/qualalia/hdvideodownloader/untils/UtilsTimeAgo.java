/*
 * Turns a timestamp string in the pattern "yyyy (MMMM) dd, EEEE / hh:mm:ss a" into a short
 * relative label such as "Just now", "Today • 5 minutes ago", "Yesterday • 09:15 PM" or "3 weeks
 * ago". Calendar days decide today and yesterday. Elapsed time, truncated to whole units, decides
 * every older label.
 */
package com.qualalia.hdvideodownloader.untils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class UtilsTimeAgo {
    public String covertTimeToText(String dataDate) {
        // Stays "Unknown" when parsing throws or yields null; the ParseException is logged and
        // never rethrown.
        String convTime = "Unknown";
        String suffix = "ago";
        try {
            // Month and weekday names are read in the device's default locale, so the input must
            // have been written in that same locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy (MMMM) dd, EEEE / hh:mm:ss a", Locale.getDefault());
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());

            Date pasTime = dateFormat.parse(dataDate);
            if (pasTime == null) return convTime;

            Date nowTime = new Date();
            long milliSec = nowTime.getTime() - pasTime.getTime();

            // Each conversion truncates, e.g. 119,999 ms gives 119 seconds but only 1 minute.
            long seconds = TimeUnit.MILLISECONDS.toSeconds(milliSec);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(milliSec);
            long hours = TimeUnit.MILLISECONDS.toHours(milliSec);
            long days = TimeUnit.MILLISECONDS.toDays(milliSec);

            Calendar cPast = Calendar.getInstance();
            cPast.setTime(pasTime);
            Calendar cNow = Calendar.getInstance();
            cNow.setTime(nowTime);

            // Compares year and day of year in the default time zone, not elapsed hours, so an
            // event at 23:59 viewed at 00:01 is not today.
            boolean isToday = cNow.get(Calendar.YEAR) == cPast.get(Calendar.YEAR) && cNow.get(Calendar.DAY_OF_YEAR) == cPast.get(Calendar.DAY_OF_YEAR);
            // The day before today is found on the calendar, so Dec 31 is "yesterday" on Jan 1.
            Calendar cYesterday = (Calendar) cNow.clone();
            cYesterday.add(Calendar.DAY_OF_YEAR, -1);
            boolean isYesterday = cYesterday.get(Calendar.YEAR) == cPast.get(Calendar.YEAR) && cYesterday.get(Calendar.DAY_OF_YEAR) == cPast.get(Calendar.DAY_OF_YEAR);

            if (isToday) {
                if (seconds < 60) {
                    // Under 20 seconds shows "Just now"; 20 to 59 seconds shows the count.
                    convTime = seconds < 20 ? "Just now" : "Today • " + seconds + " seconds " + suffix;
                } else if (minutes < 60) {
                    convTime = "Today • " + minutes + " minutes " + suffix;
                } else {
                    convTime = "Today • " + hours + " hours " + suffix;
                }
            } else if (isYesterday) {
                convTime = "Yesterday • " + sdf.format(pasTime);
            } else if (days < 7) {
                convTime = days + " day" + (days <= 1 ? " " : "s ") + suffix;
            } else if (days < 30) {
                int weeks = (int) (days / 7);
                convTime = weeks + " week" + (weeks <= 1 ? " " : "s ") + suffix;
            } else if (days < 360) {
                int months = (int) (days / 30);
                convTime = months + " month" + (months <= 1 ? " " : "s ") + suffix;
            } else {
                int years = (int) (days / 360);
                convTime = years + " year" + (years <= 1 ? " " : "s ") + suffix;
            }

        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("ConvTimeE", e.getMessage());
        }
        return convTime;
    }
}
