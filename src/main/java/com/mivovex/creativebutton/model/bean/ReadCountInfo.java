package com.mivovex.creativebutton.model.bean;

/**
 * The day's read counter kept by Tokentime as "date|count". A new one has the empty date, which
 * matches no day.
 */
public class ReadCountInfo {
	private String date = "";
	private int count;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
