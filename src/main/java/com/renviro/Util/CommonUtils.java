/*
 * Small text helpers: one formats a poster sequence label, the other decides whether stored login
 * details are complete.
 */
package com.renviro.Util;

import android.content.Context;
import android.text.TextUtils;

public class CommonUtils {

    public static String formatPosterSeq(String text) {
        return formatPosterSeq(text, true);
    }


    /**
     * The null check comes first so the later tests cannot throw. Text that is null, contains
     * "(null)", equals "0" or is empty gives "". Otherwise "a12" gives "<b>A12</b>  ·  " as HTML
     * or "A12 - " as plain text.
     */
    public static String formatPosterSeq(String text, boolean isHtml) {
        if ((text == null) || (text.contains("(null)")) || (text.equalsIgnoreCase("0")) || (TextUtils.isEmpty(text))) {
            return "";
        } else {
            if (isHtml) {
                return "<b>" + text.toUpperCase() + "</b>" + "  \u00b7  ";
            } else {
                return text.toUpperCase() + " - ";
            }
        }

    }


    /**
     * Login counts only when the stored email and password are non-empty and the stored affiliate
     * id is not -1.
     */
    public static boolean isLoggedIn(Context context) {
        String email = PreferenceStore.getEmail(context);
        String password = PreferenceStore.getPassword(context);
        int affID = PreferenceStore.getAffId(context);
        if ( TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || (affID == -1))
            return false;
        else
            return true;
    }
}
