/*
 * Holds one user-entered schedule entry as five strings and turns them into Dates, a
 * MyScheduleModel or value comparisons. getStartDate and getEndDate both build their timestamp
 * from start_date plus a formatted time, so an entry is taken to start and end on the same day.
 * equals and hashCode compare all five fields, which lets Schedule find, deduplicate and remove
 * entries in its lists by value, and equalsModel reuses equals against a model's fields.
 */
package com.renviro.Util;

import android.util.Log;

import com.renviro.model.MyScheduleModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OwnSubmission implements Serializable {
    private String name;
    private String desc;
    private String start_date;
    private String start_time;
    private String end_time;

    public OwnSubmission() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return desc;
    }

    public void setDescription(String desc) {
        this.desc = desc;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }


    /**
     * Joins start_date, expected as MM/dd/yyyy, and DateTime.formatTime(start_time) with one
     * space, so formatTime's result must fit "h:mm a" for the parse to succeed. Any exception
     * while formatting or parsing is logged and null is returned, so callers must check for null.
     */
    public Date getStartDate() {
        Date start = null;

        try {
            String startString = DateTime.formatTime(start_time);

            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy h:mm a");

            String dateString = this.start_date + " " + startString;

            start = format.parse(dateString);
        } catch(Exception ex) {
            Log.e("submission", "start date is invalid", ex);
        }

        return start;
    }

    public Date getEndDate() {
        Date end = null;

        try {
            String endString = DateTime.formatTime(end_time);

            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy h:mm a");

            // The end time is also parsed on start_date, so an entry whose end time falls after
            // midnight gives an end Date earlier than its start Date.
            String dateString = start_date + " " + endString;

            end = format.parse(dateString);
        } catch(Exception ex) {
            Log.e("submission", "end date is invalid", ex);
        }

        return end;
    }

    /**
     * Two entries are equal when all five fields match, with two nulls counting as a match.
     * hashCode below mixes the same five fields, so equal entries hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OwnSubmission that = (OwnSubmission) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (desc != null ? !desc.equals(that.desc) : that.desc != null) return false;
        if (start_date != null ? !start_date.equals(that.start_date) : that.start_date != null)
            return false;
        if (start_time != null ? !start_time.equals(that.start_time) : that.start_time != null)
            return false;
        return end_time != null ? end_time.equals(that.end_time) : that.end_time == null;

    }

    @Override
    public int hashCode() {
        // Each field is folded in with a factor of 31, and a null field contributes 0.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (desc != null ? desc.hashCode() : 0);
        result = 31 * result + (start_date != null ? start_date.hashCode() : 0);
        result = 31 * result + (start_time != null ? start_time.hashCode() : 0);
        result = 31 * result + (end_time != null ? end_time.hashCode() : 0);
        return result;
    }

    public boolean isEmpty() {
        // Name, description and date count as blank when null or empty, but the two times count as
        // blank only when null. An entry whose start_time is "" is therefore not empty.
        return (name == null || name.isEmpty()) && (desc == null || desc.isEmpty()) && (start_date == null || start_date.isEmpty()) && start_time == null && end_time == null;
    }

    /**
     * Copies the five fields into a new model flagged as an own submission. Room, session and
     * abstract fields stay unset.
     */
    public MyScheduleModel toMyScheduleModel() {

        MyScheduleModel myScheduleModel = new MyScheduleModel();

        myScheduleModel.setOwnSubmission(true);
        myScheduleModel.setStartTime(start_time);
        myScheduleModel.setEndTime(end_time);
        myScheduleModel.setDate(start_date);
        myScheduleModel.setName(name);
        myScheduleModel.setDescription(getDescription());
        return  myScheduleModel;
    }

    /**
     * Only start time, end time, date, name and description take part in the comparison. Any other
     * model field, including its own-submission flag, is ignored.
     */
    public boolean equalsModel(MyScheduleModel myScheduleModel) {
        OwnSubmission ownSubmission = new OwnSubmission();
        ownSubmission.setStart_time(myScheduleModel.getStartTime());
        ownSubmission.setEnd_time(myScheduleModel.getEndTime());
        ownSubmission.setStart_date(myScheduleModel.getDate());
        ownSubmission.setName(myScheduleModel.getName());
        ownSubmission.setDescription(myScheduleModel.getDescription());
        return this.equals(ownSubmission);
    }
}
