/*
 * Carries one travel awardee's name, job details, contact, biography and speaker flag as plain
 * fields with getters and setters, sorts by last name, and as an Affiliate reports isSection as
 * false.
 */
package com.renviro.DatabaseModel;

import com.renviro.Util.Affiliate;

import java.util.Locale;

public class TravelAwardeesModel implements Affiliate, Comparable<TravelAwardeesModel>{

	int aff_id;
	String fname,lname,jtitle,company,email,desig;
	String biography;
	/**
	 * Boxed, so it stays null until set, and getIs_speaker returns that null as is.
	 */
	Boolean is_speaker;

	public String getDesig() {
		return desig;
	}

	public void setDesig(String desig) {
		this.desig = desig;
	}

	public String getBiography() {
		return biography;
	}

	public void setBiography(String biography) {
		this.biography = biography;
	}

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

	public Boolean getIs_speaker() {
		return is_speaker;
	}

	public void setIs_speaker(Boolean is_speaker) {
		this.is_speaker = is_speaker;
	}


	@Override
	public int compareTo(TravelAwardeesModel travelAwardeesModel) {

		// Both last names are lowercased with the US locale, so "abc" and "ABC" compare equal;
		// both must be non-null.
		return getLname().toLowerCase(Locale.US)
				.compareTo(travelAwardeesModel.getLname().toLowerCase(Locale.US));

	}

	@Override
	public boolean isSection() {
		return false;
	} }
