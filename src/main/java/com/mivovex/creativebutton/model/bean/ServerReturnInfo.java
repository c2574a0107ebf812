package com.mivovex.creativebutton.model.bean;

/**
 * Result of a login (Client.warrant). complete is "1" when logged in; on failure Client puts the
 * message to show in complete instead, so no separate OAuth error pair is kept.
 */
public class ServerReturnInfo {
	private String complete;
	private int isNew;

	public ServerReturnInfo(String complete) {
		this.complete = complete;
	}

	public ServerReturnInfo(String complete, int isNew) {
		this.complete = complete;
		this.isNew = isNew;
	}

	public String getComplete() {
		return complete;
	}

	/**
	 * The server sends isNew 1 for an account that has just been created.
	 */
	public boolean getIsNew() {
		return isNew == 1;
	}

	public String getError() {
		return null;
	}

	public String getError_description() {
		return null;
	}

	/**
	 * The failure as an exception whose message is the text in complete.
	 */
	public Exception getE() {
		return new Exception(complete);
	}
}
