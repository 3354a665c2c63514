/*
 * Holds one session row: a numeric id, text fields, start and end times as hour.minute doubles,
 * three tag sets and nullable Boolean flags. Setters and getters carry the values in and out.
 * getStartDate joins the date text and start time into a Date, and compareTo orders sessions by
 * their date text. The set getters create an empty set on first read, so callers never get null
 * from them.
 */
package com.renviro.DatabaseModel;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SessionsModel implements Comparable<SessionsModel>{

	int ssn_id;
	String name, room, date,sub_type;
	Set<String> type,category,second_category;
	/**
	 * Times are hours with the minutes after the point, so 14.3 means 14:30 and 9.05 means 9:05;
	 * getStartDate relies on this layout.
	 */
	Double start_time,end_time;
	Boolean sub_included,poster_ssn,network;
    int seq;

	public Boolean getNetwork() {
		return network;
	}

	public void setNetwork(Boolean network) {
		this.network = network;
	}

	public void setSsn_Id(int ssn_id) {
		this.ssn_id=ssn_id;
	}
	public void setSub_included(Boolean flag)
	{
		this.sub_included=flag;
	}
	public int getSsn_id()
	{
		return ssn_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	String description;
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
	
		this.start_time=start_time;
	}
	public Double getEndTime() {
		return end_time;
	}
	public void setEndTime(Double end_time) {
		this.end_time=end_time;
	}
	
	public Boolean getSubIncluded()
	{
		return sub_included;
	}

	public Boolean getPoster_ssn() {
		return poster_ssn;
	}

	public void setPoster_ssn(Boolean poster_ssn) {
		this.poster_ssn = poster_ssn;
	}

	/**
	 * Builds the start as a Date from the "MM/dd/yyyy" date plus start_time read as hour.minute
	 * with two minute digits, so 9.3 gives "9.30" (9:30) and 14.0 gives "14.00". Returns null
	 * when parsing fails or start_time is null.
	 */
	public Date getStartDate() {
		String paddedTime = String.format(Locale.US, "%.2f", this.start_time);

		try {
			// The parse uses the device's default locale and time zone, so the same text can map
			// to a different instant on devices set to other zones.
			return new SimpleDateFormat("MM/dd/yyyy k.m").parse(this.date+" "+paddedTime);
		} catch (Exception e) {
			Log.e("abstracts", "start date is invalid", e);
		}

		return null;
	}
	@Override
	public int compareTo(SessionsModel sessionsModel) {

		// Compares the raw date text without parsing it, so with MM/dd/yyyy the month digits
		// decide first and a month 03 sorts before a month 11 whatever the year; both dates must
		// be non-null.
		return getDate().toLowerCase(Locale.US)
				.compareTo(sessionsModel.getDate().toLowerCase(Locale.US));
	}

	public Set<String> getType() {
		// Creates and keeps an empty set on first read, so additions to the returned set stay on
		// this model; the two set getters below work the same way.
		if(type==null){
			type= new HashSet<String>();
		}
		return type;
	}

	public void setType(Set<String> type) {
		this.type = type;
	}

	public Set<String> getCategory() {
		if(category==null){
			category= new HashSet<String>();
		}
		return category;
	}

	public void setCategory(Set<String> category) {
		this.category = category;
	}

	public Set<String> getSecond_category() {
		if(second_category==null){
			second_category= new HashSet<String>();
		}
		return second_category;
	}

	public void setSecond_category(Set<String> second_category) {
		this.second_category = second_category;
	}

	public String getSub_type() {
		return sub_type;
	}

	public void setSub_type(String sub_type) {
		this.sub_type = sub_type;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
}
