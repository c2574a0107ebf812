/*
 * A plain holder for one idea's id, text and per-user flags, with a getter and setter for each
 * field and no logic of its own.
 */
package com.mivovex.creativebutton.model.bean;

import java.io.Serializable;

/**
 * One idea card of the reading pager. Serializable, as the list travels in an Intent
 * ("idea_list").
 */
public class IdeaInfo implements Serializable {
	/**
	 * Fixed explicitly, so serialization does not depend on a hash computed from the class.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String content;
	private boolean hold;
	private int holdID;// IdeaLockID
	private boolean favorite;
	private boolean read;
	private boolean readLocal;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isHold() {
		return hold;
	}

	public void setHold(boolean hold) {
		this.hold = hold;
	}

	public int getHoldID() {
		return holdID;
	}

	public void setHoldID(int holdID) {
		this.holdID = holdID;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isReadLocal() {
		return readLocal;
	}

	public void setReadLocal(boolean readLocal) {
		this.readLocal = readLocal;
	}
}
