/*
 * Callbacks for setting up the idea tab's views and showing or hiding its progress indicator.
 */
package com.mivovex.creativebutton.view.fragment;

import android.view.ViewGroup;

public interface IdeaView {
	/**
	 * 初始化TAB-IDEA界面
	 * 
	 * @param view
	 */
	void initView(ViewGroup view);
	/**
	 * 显示等待条
	 */
	void showProgress();
	
	/**
	 * 反映progress隐藏
	 */
	void cancelProgress();
}
