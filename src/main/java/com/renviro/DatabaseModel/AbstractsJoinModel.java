/*
 * Plain mutable holder for one joined row: title, name, description, room, type and date strings,
 * abstract_id and ssn_id, four Double times and the sub_included flag. Each value is read and
 * written through its own getter or setter with no checks or conversion.
 */
package com.renviro.DatabaseModel;

public class AbstractsJoinModel {

    String title, name, description, room, type, date;
    /**
     * Primitive ids read as 0 until set.
     */
    int abstract_id, ssn_id;
    /**
     * Boxed, so each time stays null until set; the camel-case accessors map onto these names, for
     * example getSessionStartTime reads session_start_time.
     */
    Double abstracts_end_time, session_end_time, abstracts_start_time, session_start_time;
    /**
     * Boxed as well, so getSubIncluded returns null when setSub_included was never called.
     */
    Boolean sub_included;


    public void setSsn_Id(int ss_id) {
        ssn_id = ss_id;
    }


    public void setSub_included(Boolean sub_included) {
        this.sub_included = sub_included;
    }

    public int getSsn_id() {
        return ssn_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String n_name) {
        name = n_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String n_date) {
        date = n_date;
    }

    public Double getSessionStartTime() {
        return session_start_time;
    }

    public void setSessionStartTime(Double start_time) {
        session_start_time = start_time;
    }

    public Double getSessionEndTime() {
        return session_end_time;
    }

    public void setSessionEndTime(Double end_time) {
        session_end_time = end_time;
    }

    public Boolean getSubIncluded() {
        return sub_included;
    }

    public int getAbstract_id() {
        return abstract_id;
    }

    public void setAbstract_id(int id) {
        abstract_id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String n_title) {
        title = n_title;
    }

    public Double getAbstractsStartTime() {
        return abstracts_start_time;
    }

    public void setAbstractsStartTime(Double start_time) {
        abstracts_start_time = start_time;
    }

    public Double getAbstractsEndTime() {
        return abstracts_end_time;
    }

    public void setAbstractsEndTime(Double end_time) {
        abstracts_end_time = end_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String n_type) {
        type = n_type;
    }

}
