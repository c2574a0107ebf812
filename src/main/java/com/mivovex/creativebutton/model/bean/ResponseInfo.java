package com.mivovex.creativebutton.model.bean;

/**
 * What HttpEngine.sendRequest hands back: the outcome (HttpEngine.SUCCESS, ERROR or GOTOLOGIN),
 * the raw response body on success, and the message to show on failure.
 */
public class ResponseInfo {
	private String result;
	private String data;
	private String errorMsg;

	public ResponseInfo(String result, String data, String errorMsg) {
		this.result = result;
		this.data = data;
		this.errorMsg = errorMsg;
	}

	public String getResult() {
		return result;
	}

	public String getData() {
		return data;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
