package com.renviro.Api;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Model for app notifications
 * populated from the api
 */
public class NotificationModel implements Comparable<NotificationModel> {

    /**
     * Fields are filled by Gson from the API JSON and must keep these names.
     */
    public String msg;
    public Float time;
    public String date;

    /** Returns the Date object for this notification */
    public Date getNotificationDate() {

        // pad time to two minute digits, so 9.3 becomes "9.30" and 14.0 "14.00"
        String paddedTime = String.format(Locale.US, "%.2f", time);

        // convert
        try {
            // Time is read as hour.minute with k (1-24). For example, 13.5 becomes "13.50", which
            // is read as 13:50.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy k.m");
            return simpleDateFormat.parse(date + " " + paddedTime);
        } catch (Exception e) {
            Log.e("notifications", "date is invalid", e);
        }

        // Returns null when the date or time can't be parsed, or the time is missing.
        return null;
    }

    @Override
    public int compareTo( NotificationModel o ) {
        // Notifications with a missing or unparseable date compare equal to everything, so their
        // place after sorting is not defined.
        if (o == null) {
            return 0;
        }
        Date thisDate = getNotificationDate();
        Date otherDate = o.getNotificationDate();
        if (otherDate == null || thisDate == null) {
            return 0;
        }

        // reversed so the most recent notifications come first
        return otherDate.compareTo(thisDate);
    }
}
