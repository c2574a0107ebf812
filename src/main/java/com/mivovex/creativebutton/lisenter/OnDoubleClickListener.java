/*
 * Click listener base that calls onNoDoubleClick only when more than 500 ms have passed since the
 * last forwarded click; a click 400 ms after it is dropped and does not reset the timer.
 */
package com.mivovex.creativebutton.lisenter;

import android.view.View;

/**
 * 函数：禁止双击事件
 */
public abstract class OnDoubleClickListener implements View.OnClickListener {
	private final int min_click_delay_time = 500;
	private long last_click_time = 0;
	
	@Override
	public void onClick(View v) {
		long currentTime = System.currentTimeMillis();
		if (currentTime - last_click_time > min_click_delay_time) {
			this.last_click_time = currentTime;
			onNoDoubleClick(v);
		}
	}

	/** 必须要把点击事件写在这个函数里面 */
	public abstract void onNoDoubleClick(View v);
}
