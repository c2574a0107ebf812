/*
 * Mutable holder for one suggestion: its id, author, content, detail link, date text, like and
 * reply counts, the current user's like flag and its list of replies. It is marked Serializable
 * and can only be built through the all-fields constructor.
 */
package com.mivovex.creativebutton.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 建议
 */
public class SuggestionInfo implements Serializable{
	
	private int ID;
	private UserInfo SuggestUser;
	private String Content;
	private String DetailUrl;
	private String DateString;
	/**
	 * LikeCount and IsCurrentUserLiked are separate fields; toggling the flag through
	 * setCurrentUserLiked leaves the count as it was.
	 */
	private int LikeCount;
	/**
	 * ReplyCount is stored on its own and is not derived from Replies, so setReplies does not
	 * update it. Both must be set together to stay consistent.
	 */
	private int ReplyCount;
	private boolean IsCurrentUserLiked;
	private ArrayList<CommentInfo> Replies;
	
	/**
	 * With no no-argument constructor, callers must supply every field up front. None of them is
	 * checked, so null references are accepted.
	 */
	public SuggestionInfo(int iD, UserInfo suggestUser, String content,
			String detailUrl, String dateString, int likeCount,
			int replyCount, boolean isCurrentUserLiked,
			ArrayList<CommentInfo> replies) {
		super();
		ID = iD;
		SuggestUser = suggestUser;
		Content = content;
		DetailUrl = detailUrl;
		DateString = dateString;
		LikeCount = likeCount;
		ReplyCount = replyCount;
		IsCurrentUserLiked = isCurrentUserLiked;
		Replies = replies;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public UserInfo getSuggestUser() {
		return SuggestUser;
	}

	public void setSuggestUser(UserInfo suggestUser) {
		SuggestUser = suggestUser;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getDetailUrl() {
		return DetailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		DetailUrl = detailUrl;
	}

	public String getDateString() {
		return DateString;
	}

	public void setDateString(String dateString) {
		DateString = dateString;
	}

	public int getLikeCount() {
		return LikeCount;
	}

	public void setLikeCount(int likeCount) {
		LikeCount = likeCount;
	}

	public int getReplyCount() {
		return ReplyCount;
	}

	public void setReplyCount(int replyCount) {
		ReplyCount = replyCount;
	}

	public boolean isCurrentUserLiked() {
		return IsCurrentUserLiked;
	}

	public void setCurrentUserLiked(boolean isCurrentUserLiked) {
		IsCurrentUserLiked = isCurrentUserLiked;
	}

	public ArrayList<CommentInfo> getReplies() {
		return Replies;
	}

	public void setReplies(ArrayList<CommentInfo> replies) {
		Replies = replies;
	}
	
}
