/*
 * Mutable holder for one notice: id, content, redirect link, date text, read flag, sending user,
 * notice type, original content, thumbnail, and the entity id and type it points to. Each private
 * field has a plain getter and setter with no checks, so ints default to 0, the read flag to false
 * and references to null until set.
 */
package com.mivovex.creativebutton.model.bean;

public class NoticeInfo {
	private int ID;
	private String Content;
	private String RedirectUrl;
	private String DateString;

	private boolean IsRead;

	private UserInfo FromUser;

	private int NoticeType;
	private String OriginalContent;
	private String ThumbPic;

	/**
	 * These default to 0, unlike in BreifIdeaInfo, where -1 marks them as unset.
	 */
	private int EntityID;
	private int EntityType;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public UserInfo getFromUser() {
		return FromUser;
	}

	public void setFromUser(UserInfo fromUser) {
		FromUser = fromUser;
	}

	public String getDateString() {
		return DateString;
	}

	public void setDateString(String dateString) {
		DateString = dateString;
	}

	public int getNoticeType() {
		return NoticeType;
	}

	public void setNoticeType(int noticeType) {
		NoticeType = noticeType;
	}

	public String getOriginalContent() {
		return OriginalContent;
	}

	public void setOriginalContent(String originalContent) {
		OriginalContent = originalContent;
	}

	public String getThumbPic() {
		return ThumbPic;
	}

	public void setThumbPic(String thumbPic) {
		ThumbPic = thumbPic;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getRedirectUrl() {
		return RedirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		RedirectUrl = redirectUrl;
	}

	public boolean isRead() {
		return IsRead;
	}

	public void setRead(boolean isRead) {
		IsRead = isRead;
	}

	public int getEntityID() {
		return EntityID;
	}

	public void setEntityID(int entityID) {
		EntityID = entityID;
	}

	public int getEntityType() {
		return EntityType;
	}

	public void setEntityType(int entityType) {
		EntityType = entityType;
	}

}
