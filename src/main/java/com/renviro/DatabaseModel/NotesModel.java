/*
 * Plain holder for one note, matching the notes table columns note_id, date_added, message,
 * abstract_id and abstract_title, plus a poster_seq that has no column in that table.
 */
package com.renviro.DatabaseModel;

public class NotesModel {
    /**
     * Boxed, so a note that has not been saved can leave note_id null.
     */
    Integer note_id,abstract_id;
    /**
     * Boxed, so null until set.
     */
    Long date_added;
    String poster_seq;
    String message, abstract_title;


    public Integer getNote_id() {
        return note_id;
    }
    public void setNote_id(Integer id) {
        note_id = id;
    }

    public Long getDate_added() {
        return date_added;
    }
    public void setDate_added(Long n_date) {
        date_added = n_date;
    }

    public String getMessage() {
        return message;
    }
    public void setMessage(String n_message) {
        message = n_message;
    }

    public Integer getAbstract_id() {
        return abstract_id;
    }
    public void setAbstract_id(Integer id) {
        abstract_id = id;
    }

    public String getAbstract_title() {
        return abstract_title;
    }
    public void setAbstract_title(String n_title) {
        abstract_title = n_title;
    }

    public String getPoster_seq() {
        return poster_seq;
    }
    public void setPoster_seq(String n_poster_seq) {
        poster_seq = n_poster_seq;
    }
}
