/*
 * Serializable group of image items under one bucket name, with a count field.
 */
package com.mivovex.creativebutton.library.album;

import java.io.Serializable;
import java.util.List;

public class ImageBucket implements Serializable{
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
