/*
 * Mutable holder for one order: id, number, status, prepay id, type, body, amount, expiry flag and
 * the latest update, note and detail. Each field has a plain getter and setter with no checks.
 */
package com.mivovex.creativebutton.model.bean;

public class OrderInfo {
	private int ID;
	private String Number;
	private int Status;
	private String PrepayID;
	private int Type;
	private String Body;
	private String Ins;
	private double Amount;
	/**
	 * This is an object Boolean rather than a boolean, so it stays null until set, and isExpired
	 * can return null. Unboxing that null in a condition throws NullPointerException.
	 */
	private Boolean IsExpired;

	private String LastUpdate;
	private String LastNote;
	private String Detail;

	/**
	 * Marks an order placeholder with ID -1. Every other field keeps its default: Status and
	 * Amount are zero, and the strings and IsExpired are null.
	 */
	public static OrderInfo getEmpty() {
		OrderInfo o = new OrderInfo();
		o.setID(-1);
		return o;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getNumber() {
		return Number;
	}

	public void setNumber(String number) {
		Number = number;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getPrepayID() {
		return PrepayID;
	}

	public void setPrepayID(String prepayID) {
		PrepayID = prepayID;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getBody() {
		return Body;
	}

	public void setBody(String body) {
		Body = body;
	}

	public String getIns() {
		return Ins;
	}

	public void setIns(String ins) {
		Ins = ins;
	}

	public double getAmount() {
		return Amount;
	}

	public void setAmount(double amount) {
		Amount = amount;
	}

	public String getLastUpdate() {
		return LastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		LastUpdate = lastUpdate;
	}

	public String getLastNote() {
		return LastNote;
	}

	public void setLastNote(String lastNote) {
		LastNote = lastNote;
	}

	public Boolean isExpired() {
		return IsExpired;
	}

	public void setIsExpired(Boolean isExpired) {
		IsExpired = isExpired;
	}

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String detail) {
		Detail = detail;
	}
}
