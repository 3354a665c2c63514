/*
 * Mutable record of one schedule entry, with its session, name, date, times, room and texts,
 * filled through setters. Beyond plain accessors it derives three things: whether an abstract is
 * attached, an own-submission flag that is never null, and a start Date parsed from the date and
 * start time strings.
 */
package com.renviro.model;

import android.util.Log;

import com.renviro.Util.DateTime;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyScheduleModel {
    private Integer sessionId, abstractId;
    private String sessionName, name, date, startTime, endTime, room, description,posterSeq,sectionTitle;
    private Boolean isOwnSubmission,isSubIncluded;

    /**
     * Unlike getOwnSubmission, this returns null when never set, so unboxing the result can throw.
     */
    public Boolean getSubIncluded() {
        return isSubIncluded;
    }

    public void setSubIncluded(Boolean subIncluded) {
        isSubIncluded = subIncluded;
    }

    public String getPosterSeq() {
        return posterSeq;
    }

    public void setPosterSeq(String posterSeq) {
        this.posterSeq = posterSeq;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }


    public Integer getSessionId() {
        return sessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getRoom() {
        return room;
    }

    public String getDescription() {
        return description;
    }

    public Integer getAbstractId() {
        return abstractId;
    }

    /**
     * Null, zero and negative ids all count as no abstract.
     */
    public boolean hasAbstract() {
        return abstractId != null && abstractId > 0;
    }

    public void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAbstractId(Integer abstractId) {
        this.abstractId = abstractId;
    }

    /**
     * Unset reads as false, so callers can unbox the result without a null check.
     */
    public Boolean getOwnSubmission() {
        if(isOwnSubmission != null)
            return isOwnSubmission;

        return false;
    }

    public void setOwnSubmission(Boolean ownSubmission) {
        isOwnSubmission = ownSubmission;
    }

    public Date getStartDate() {
        try {
            String time = DateTime.formatTime(this.startTime);
            SimpleDateFormat sdf;

            // The pattern follows the formatted time: 9:30 AM is read with h:mm a, 9 AM with h a;
            // the date must be in MM/dd/yyyy form.
            if(time.contains(":"))
                sdf = new SimpleDateFormat("MM/dd/yyyy h:mm a");
            else
                sdf = new SimpleDateFormat("MM/dd/yyyy h a");

            // SimpleDateFormat built this way uses the default locale, so the AM/PM marker has to
            // match that locale.
            return sdf.parse(date + " " + time);
        } catch (Exception exception) {
            Log.e("abstracts", "start date is invalid", exception);
        }

        return null;
    }
}
