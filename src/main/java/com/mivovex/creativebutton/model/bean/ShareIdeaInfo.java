/*
 * Immutable id, type and content, fixed at construction with no setters. ShareInfo reads all three
 * to build its link and texts.
 */
package com.mivovex.creativebutton.model.bean;

public class ShareIdeaInfo {
	
	private int mId;
	private int mType;
	private String mContent;
	
	public ShareIdeaInfo(int id, int type, String content) {
		mId = id;
		mType = type;
		mContent = content;
	}
	
	public int getId() {
		return mId;
	}
	
	public int getType() {
		return mType;
	}
	
	public String getContent() {
		return mContent;
	}
}
