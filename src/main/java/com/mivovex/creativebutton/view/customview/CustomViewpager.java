/*
 * A ViewPager that turns off the edge overscroll effect whenever it is created, whether from code
 * or from XML.
 */
package com.mivovex.creativebutton.view.customview;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义的Viewpager，继承于Viewpager
 */
public class CustomViewpager extends ViewPager {

	public CustomViewpager(Context context) {
		super(context);
		initView();
	}

	public CustomViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Build.VERSION.SDK holds the API level as a string, so it is parsed before the comparison
		// with GINGERBREAD (API 9).
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
			setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}

}
