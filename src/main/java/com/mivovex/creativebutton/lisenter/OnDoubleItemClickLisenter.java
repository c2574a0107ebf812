/*
 * Passes an item click to onNoDoubleClick only when more than 500 ms have passed since the last
 * click that was let through; other clicks are dropped.
 */
package com.mivovex.creativebutton.lisenter;

import android.view.View;
import android.widget.AdapterView;

/**
 * 函数：禁止列表项双击事件，与OnDoubleClickListener相同的500毫秒间隔
 */
public abstract class OnDoubleItemClickLisenter implements AdapterView.OnItemClickListener {
	private final int min_click_delay_time = 500;
	/**
	 * Starting at 0 lets the very first click through.
	 */
	private long last_click_time = 0;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		long currentTime = System.currentTimeMillis();
		// Only accepted clicks restart the 500 ms window.
		if (currentTime - last_click_time > min_click_delay_time) {
			this.last_click_time = currentTime;
			onNoDoubleClick(view, position, id);
		}
	}

	/** 必须要把点击事件写在这个函数里面 */
	public abstract void onNoDoubleClick(View view, int position, long id);
}
