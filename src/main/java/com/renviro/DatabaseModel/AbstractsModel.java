/*
 * Holds one abstract row and turns its date string plus decimal start and end times into Date
 * objects. Time values use an hour.minute form in which the digits after the point are minutes,
 * not a fraction of an hour. compareTo orders abstracts by start_time alone, ascending.
 */
package com.renviro.DatabaseModel;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AbstractsModel implements Comparable<AbstractsModel>{

    String type, title, date,category, second_category, room, keywords, co_authors, sub_type;
    int abstract_id, seq, ssn_id;
    /**
     * Kept as a string, unlike the int seq.
     */
    String poster_seq;
    /**
     * Read as hour.minute: 14.3 means 14:30, not 14:18.
     */
    Double start_time, end_time;
    /**
     * Primitive, so false until set.
     */
    boolean open_board;


    public int getAbstract_id() {
        return abstract_id;
    }
    public void   setAbstract_id(int n_id) {
        abstract_id = n_id;
    }

    public void setSsn_Id(int ss_id) {
        ssn_id = ss_id;
    }

    public int getSsn_id() {
        return ssn_id;
    }

    public String getType() {
        return type;
    }
    public void   setType(String n_type) {
        type = n_type;
    }

    public String getCategory() {
        return category;
    }
    public void   setCategory(String n_category) {
        category = n_category;
    }

    public String getSecond_category() {
        return second_category;
    }
    public void   setSecond_category(String n_2category) {
        second_category = n_2category;
    }

    public String getTitle() {
        return title;
    }
    public void   setTitle(String n_title) {
        title = n_title;
    }

    public int getSeq() {
        return seq;
    }
    public void   setSeq(int n_seq) {
        seq = n_seq;
    }

    public String getPoster_seq() {
        return poster_seq;
    }
    public void   setPoster_seq(String n_poster_seq) {
        poster_seq = n_poster_seq;
    }

    public String getKeywords() {
        return keywords;
    }
    public void   setKeywords(String n_keywords) {
        keywords = n_keywords;
    }

    public String getRoom() {
        return room;
    }
    public void   setRoom(String n_room) {
        room = n_room;
    }

    public String getDate() {
        return date;
    }
    public void   setDate(String n_date) {
        date = n_date;
    }

    public Double getStartTime() { return start_time; }
    public void   setStartTime(Double n_time) {
        start_time = n_time;
    }

    public Double getEndTime() {
        return end_time;
    }
    public void   setEndTime(Double n_time) {
        end_time= n_time;
    }

    public Date getStartDate() {
        try {
            // US symbols give a '.' separator whatever the device locale, and the parse pattern
            // expects one; "#0.00" always yields two minute digits, so 9.3 formats as "9.30" and
            // 9.05 as "9.05".
            DecimalFormat df = (DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
            df.applyLocalizedPattern("#0.00");
            String paddedTime = df.format(start_time);
            // k accepts hours 1 to 24, and m reads the minute digits after the point.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy k.m");
            // A time of "9.30" is read as 09:30 on the given day; a null start_time makes format
            // throw, and the catch turns that into a null result, as it does for a date not in
            // MM/dd/yyyy form.
            return simpleDateFormat.parse(this.date + " " + paddedTime);
        } catch (Exception e) {
            Log.e("abstracts", "start date is invalid", e);
        }
        return null;
    }

    public Date getEndDate() {
        try {
            DecimalFormat df = (DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
            df.applyLocalizedPattern("#0.00");
            // Same conversion as getStartDate, applied to end_time.
            String paddedEndTime = df.format(end_time);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy k.m");
            return simpleDateFormat.parse(this.date + " " + paddedEndTime);
        } catch (Exception e) {
            Log.e("abstracts", "end date is invalid", e);
        }
        return null;
    }

    public String getSub_type() {
        return sub_type;
    }
    public void   setSub_type(String n_sub_type) {
        sub_type = n_sub_type;
    }

    public String getCo_authors() { return co_authors; }
    public void   setCo_authors(String n_co_authors) {
        co_authors = n_co_authors;
    }


    @Override
    public int compareTo(AbstractsModel another) {
        // Double.compareTo sorts ascending, so 9.3 comes before 13.0; both start times must be
        // non-null, or this throws NullPointerException.
        return getStartTime().compareTo(another.getStartTime());
    }

    public boolean isOpen_board() {
        return open_board;
    }

    public void setOpen_board(boolean open_board) {
        this.open_board = open_board;
    }
}
