/*
 * Public-field bundle of share data, a second URL, image URLs with a current index, a fresh flag
 * and lock, pin and reply ids.
 */
package com.mivovex.creativebutton.model.bean;

import java.util.List;

public class UrlInfo {
	public ShareInfo shareinfo;
	public String second_url;
	public List<String> ImageUrlList;
	public int current;

	public boolean isFresh;

	public int lock_id;// 锁屏列表显示使用
	public int pin_id;// 锁屏列表显示使用
	public int reply_id;// 回复评论使用
	public String reply_username;// 回复评论使用
}
