/*
 * Plain holder of public fields for one article entry, with no behavior.
 */
package com.mivovex.creativebutton.model.bean;

public class ArticlesInfo {
	
	public int _id;
	public String img_url;
	public String title;
	public String link_url;
	public String dataString;

}
