/*
 * Serializable folder record passed in intent extras; count is set separately and is not derived
 * from imageList.
 */
package com.mivovex.creativebutton.album;

import java.io.Serializable;
import java.util.List;

/**
 * 值对象，封装了一个文件夹信息，在图片浏览时显示的文件夹列表项和文件夹内的图片个数，以及图片信息列表
 * 
 * 
 */
public class ImageBucket implements Serializable {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
