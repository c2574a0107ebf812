/*
 * ViewPager that takes every touch for itself and sizes its height to its tallest child. A touch
 * that ends exactly where it began becomes a debounced single-tap callback carrying the current
 * page index. During down and move it asks its parent not to intercept, so it keeps the gesture
 * when nested inside another scroller.
 */
package com.mivovex.creativebutton.view.customview;

import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SlideViewPager extends ViewPager {

    Context mContext;
    /**
     * downP holds the ACTION_DOWN point and curP the latest event point; the two are compared on
     * ACTION_UP.
     */
    PointF downP = new PointF();
    PointF curP = new PointF();

    // 为了防止快速点击两次，点击的内容处理两次。
    private long last_click_time = 0;
    private final int min_click_delay_time = 500;

    public SlideViewPager(Context context) {
        super(context);
        initView();
    }

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    /**
     * Each child is measured with unbounded height and the pager takes the tallest, never less
     * than 378 pixels. Example: children of 200 and 500 give 500, and children all below 378 give
     * 378. The result is then forced as an exact height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mHeight = 378;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > mHeight) {
                mHeight = h;
            }
        }

        heightMeasureSpec = MeasureSpec
                .makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returning true routes every event to this view's onTouchEvent, so child pages never receive
     * touches directly.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 每次进行onTouch事件都记录当前的按下的坐标
        curP.x = ev.getX();
        curP.y = ev.getY();

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 记录按下时候的坐标
            // 切记不可用 downP = curP ，这样在改变curP的时候，downP也会改变
            downP.x = ev.getX();
            downP.y = ev.getY();
            // 此句代码是为了通知他的父ViewPager现在进行的是本控件的操作，不要对我的操作进行干扰
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // 此句代码是为了通知他的父ViewPager现在进行的是本控件的操作，不要对我的操作进行干扰
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        // Only an exact coordinate match counts as a tap; any movement, even one pixel, falls
        // through to normal paging.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (downP.x == curP.x && downP.y == curP.y) {
                int position = getCurrentItem();
                onSingleTouch(position);
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 单击操作
     *
     * @param position 当前显示页
     */
    public void onSingleTouch(int position) {
        // With no listener set, taps are ignored and the timestamp is not updated. Example: taps
        // at 1000 and 1400 ms are 400 apart, which is not over 500, so the second is dropped; a
        // tap at 1600 is 600 after the first and fires.
        if (onSingleTouchListener != null) {
            long current_click_time = System.currentTimeMillis();//获取当前时间戳
            //判断与上次点击间隔时间
            if (current_click_time - last_click_time > min_click_delay_time) {
                last_click_time = current_click_time;
                onSingleTouchListener.onSingleTouch(position);
            }
        }
    }

    /**
     * 单击监听接口
     */
    public interface OnSingleTouchListener {
        public void onSingleTouch(int position);
    }

    OnSingleTouchListener onSingleTouchListener;

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }
}
