/*
 * Serializable image record; GridViewAdapter treats imageId "-1" as its add placeholder, and
 * isSelected holds the pick flag.
 */
package com.mivovex.creativebutton.album;

import java.io.Serializable;

/**
 * 相册界面的Item
 * 
 * 
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
	public int orientation;
	public int index_bucket;
	public int index_item;
}
