/*
 * Formatting helpers that turn decimal hour.minute numbers into clock times and MM/dd/yyyy strings
 * into display dates. They also title-case text and test whether a short date label is today.
 * Parse failures give null instead of an exception, except where noted below.
 */
package com.renviro.Util;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTime {

    /**
     * The fractional digits are read as minutes, not as a fraction of an hour. 13.3 becomes
     * "13.30", which the k.mm pattern parses and prints as "1:30 PM". 9.0 becomes "9:00 AM", and
     * removing ":00" turns that into "9 AM". Unparseable values return null.
     */
    public static String formatTime(Double d) {

        // Format the number as a String
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);

        df.applyLocalizedPattern("#0.00");
        String format = df.format(d);

        // Guards the case where the formatted number has no integer digit, so the k.mm parse still
        // finds an hour.
        if (format != null && format.equals(".00"))
            format = "0.00";

        if (!format.contains("."))
            format = format + ".00";

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("k.mm", Locale.US);

            Date date = dateFormat.parse(format);

            dateFormat.applyPattern("h:mm a");
            String date_opt = dateFormat.format(date);

            if (date_opt.contains(":00")) {
                date_opt = date_opt.replace(":00", "");
            }

            return date_opt;
        } catch (Exception e) {
            Log.e("abstracts", "start date is invalid", e);
            return null;
        }
    }

    /**
     * Double.valueOf runs outside any try, so non-numeric text throws NumberFormatException to the
     * caller instead of returning null.
     */
    public static String formatTime(String prefommated) {
        return formatTime(Double.valueOf(prefommated));
    }

    /**
     * Converts MM/dd/yyyy into the "EEEE, MMMM dd" form with the full weekday and month name, and
     * returns null if the input does not parse.
     */
    public static String formatDate(String date) {
        String dateOptimized = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

            Date dateToFormat = dateFormat.parse(date);

            dateFormat.applyPattern("EEEE, MMMM dd");
            dateOptimized = dateFormat.format(dateToFormat);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return dateOptimized;
    }

    /**
     * Same input format as formatDate, but gives the short "MMM dd" form that isSameDate compares
     * against.
     */
    public static String getFromattedProgramDate(String date) {
        String dateOptimized = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

            Date dateToFormat = dateFormat.parse(date);

            dateFormat.applyPattern("MMM dd");
            dateOptimized = dateFormat.format(dateToFormat);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return dateOptimized;
    }

    /**
     * A null input gives "", while unparseable text gives null, so callers can receive either.
     */
    public static String formatDateDay(String date) {
        if (date == null)
            return "";
        String dateOptimized = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

            Date dateToFormat = dateFormat.parse(date);
            dateFormat.applyPattern("EEE");
            dateOptimized = dateFormat.format(dateToFormat);

        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        return dateOptimized;
    }

    /**
     * Upper-cases the first character after each whitespace and lower-cases the rest. "MONDAY,
     * JAN" becomes "Monday, Jan", but "a,b" becomes "A,b" because a comma does not start a new
     * word.
     */
    public static String capitalizeDate(String str) {
        char[] arr = str.toCharArray();
        boolean capatalizeFlag = true;
        for (int i = 0; i < arr.length; i++) {

            char ch = arr[i];

            if (Character.isWhitespace(ch)) {
                capatalizeFlag = true;
                continue;
            }
            if (capatalizeFlag) {
                arr[i] = Character.toUpperCase(ch);
                capatalizeFlag = false;
                continue;
            }

            arr[i] = Character.toLowerCase(ch);
        }
        return new String(arr);
    }

    /**
     * Formats today as "MMM dd" in the default locale and compares ignoring case. Labels from
     * getFromattedProgramDate, which uses Locale.US, match only where the default locale spells
     * month abbreviations the same way.
     */
    public static boolean isSameDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd", Locale.getDefault());
        String currentDateandTime = sdf.format(new Date());
        if (currentDateandTime.equalsIgnoreCase(date))
            return true;
        else
            return false;
    }
}
