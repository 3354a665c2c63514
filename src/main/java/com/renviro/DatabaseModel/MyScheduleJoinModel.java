package com.renviro.DatabaseModel;

/**
 * A row joining sessions with the user's favourites.
 */
public class MyScheduleJoinModel {
    int ssn_id, fav_id, abstract_id;
    String name, description, room, date, fav_type;
    Double start_time, end_time;
    Boolean sub_included;

    public int getSsn_id() {
        return ssn_id;
    }

    public void setSsn_Id(int ssn_id) {
        this.ssn_id = ssn_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setDate(String date) {
        this.date = date;
    }

    public Double getStartTime() {
        return start_time;
    }

    public void setStartTime(Double start_time) {
        this.start_time = start_time;
    }

    public Double getEndTime() {
        return end_time;
    }

    public void setEndTime(Double end_time) {
        this.end_time = end_time;
    }

    public Boolean getSubIncluded() {
        return sub_included;
    }

    public void setSub_included(Boolean sub_included) {
        this.sub_included = sub_included;
    }

    public int getFav_id() {
        return fav_id;
    }

    public void setFav_id(int fav_id) {
        this.fav_id = fav_id;
    }

    public String getFav_type() {
        return fav_type;
    }

    public void setFav_type(String fav_type) {
        this.fav_type = fav_type;
    }

    public int getAbstract_id() {
        return abstract_id;
    }

    public void setAbstract_id(int abstract_id) {
        this.abstract_id = abstract_id;
    }
}
