/*
 * Plain holder for one participant row: ids, seq, role fields, s_title, keywords and co_authors
 * strings and two Double times, each stored unchanged through its own getter and setter.
 */
package com.renviro.DatabaseModel;

public class ParticipantsModel {
    /**
     * Primitive ints, so an unset id reads as 0, not null.
     */
    int abstract_id,aff_id;
    int seq, role_uid;
    /**
     * Boxed, so unset times stay null, and callers that unbox them must check for null first.
     */
    Double start_time, end_time;
    String role, s_stat, s_title, keywords, co_authors;

    public int getAbstract_id() {
        return abstract_id;
    }

    public void setAbstract_id(int abstract_id) {
        this.abstract_id = abstract_id;
    }

    public int getAff_id() {
        return aff_id;
    }

    public void setAff_id(int aff_id) {
        this.aff_id = aff_id;
    }

    public int getRole_uid() {
        return role_uid;
    }

    public void setRole_uid(int role_uid) {
        this.role_uid = role_uid;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getS_stat() {
        return s_stat;
    }

    public void setS_stat(String s_stat) {
        this.s_stat = s_stat;
    }

    public String getS_title() {
        return s_title;
    }

    public void setS_title(String s_title) {
        this.s_title = s_title;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getCo_authors() {
        return co_authors;
    }

    public void setCo_authors(String co_authors) {
        this.co_authors = co_authors;
    }

    public Double getStart_time() {
        return start_time;
    }

    public void setStart_time(Double start_time) {
        this.start_time = start_time;
    }

    public Double getEnd_time() {
        return end_time;
    }

    public void setEnd_time(Double end_time) {
        this.end_time = end_time;
    }
}
