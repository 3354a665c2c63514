package com.renviro.DatabaseModel;

import com.renviro.Util.Affiliate;

import java.util.Locale;

/**
 * A row of the affiliates table: a speaker, an attendee or both. Never a section header;
 * sorted by last name, like TravelAwardeesModel.
 */
public class AffiliatesModel implements Affiliate, Comparable<AffiliatesModel> {
    int aff_id;
    String fname, lname, desig, jtitle, company, email, biography, twitter, facebook, linkedin, instagram, city, state, country, comm_member;
    Boolean is_speaker, is_attendee, is_new_member;

    public int getAff_id() {
        return aff_id;
    }

    public void setAff_Id(int aff_id) {
        this.aff_id = aff_id;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getDesig() {
        return desig;
    }

    public void setDesig(String desig) {
        this.desig = desig;
    }

    public String getJtitle() {
        return jtitle;
    }

    public void setJtitle(String jtitle) {
        this.jtitle = jtitle;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getComm_member() {
        return comm_member;
    }

    public void setComm_member(String comm_member) {
        this.comm_member = comm_member;
    }

    public Boolean getIs_speaker() {
        return is_speaker;
    }

    public void setIs_speaker(Boolean is_speaker) {
        this.is_speaker = is_speaker;
    }

    public Boolean getIs_attendee() {
        return is_attendee;
    }

    public void setIs_attendee(Boolean is_attendee) {
        this.is_attendee = is_attendee;
    }

    public Boolean getIs_new_member() {
        return is_new_member;
    }

    public void setIs_new_member(Boolean is_new_member) {
        this.is_new_member = is_new_member;
    }

    @Override
    public int compareTo(AffiliatesModel affiliatesModel) {
        return getLname().toLowerCase(Locale.US)
                .compareTo(affiliatesModel.getLname().toLowerCase(Locale.US));
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
