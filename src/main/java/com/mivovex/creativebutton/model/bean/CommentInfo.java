/*
 * Mutable holder for one comment: its date text, the sending and receiving users, and its content.
 */
package com.mivovex.creativebutton.model.bean;

public class CommentInfo {
	private String DateString;
	private UserInfo FromUser;
	private UserInfo ToUser;
	private String Content;

	/**
	 * There is no no-argument constructor, so every instance needs all four values. None of them
	 * is checked, so any may be null.
	 */
	public CommentInfo(String dateString, UserInfo fromUser, UserInfo toUser,
			String content) {
		super();
		DateString = dateString;
		FromUser = fromUser;
		ToUser = toUser;
		Content = content;
	}

	public String getDateString() {
		return DateString;
	}

	public void setDateString(String dateString) {
		DateString = dateString;
	}

	public UserInfo getFromUser() {
		return FromUser;
	}

	public void setFromUser(UserInfo fromUser) {
		FromUser = fromUser;
	}

	public UserInfo getToUser() {
		return ToUser;
	}

	public void setToUser(UserInfo toUser) {
		ToUser = toUser;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

}
