package com.mivovex.creativebutton.model.bean;

/**
 * The idea text of a post (BreifIdeaInfo.Idea), read by Gson.
 */
public class ProductIdeaInfo {
	private String Content;

	public String getContent() {
		return Content;
	}
}
