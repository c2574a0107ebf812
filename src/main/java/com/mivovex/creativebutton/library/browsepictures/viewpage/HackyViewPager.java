/*
 * Pictures shown in this pager are never lost to the pointer error, because a failed interception
 * simply reports none.
 */
package com.mivovex.creativebutton.library.browsepictures.viewpage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 多指触摸时 ViewPager 会抛出 IllegalArgumentException（pointerIndex out of range），这里吞掉它
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event with the child view, such as a PhotoView page.
            return false;
        }
    }
}
