package com.mivovex.creativebutton.model.bean;

/**
 * The product of an idea (BreifIdeaInfo.Product), read by Gson.
 */
public class ProductInfo {
	private int ID;
	private String Name;

	public int getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}
}
