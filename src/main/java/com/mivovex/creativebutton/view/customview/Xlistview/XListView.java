package com.mivovex.creativebutton.view.customview.Xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovex.creativebutton.util.V;

/**
 * FooterListView plus pull to refresh. Its header row is always row 0, so adapter item i is at
 * position i + 1 in item clicks. Pulling the list down past the threshold and releasing calls
 * onRefresh; resetState ends both refresh and load more.
 */
public class XListView extends FooterListView {
    private static final String HEADER_NORMAL = "下拉刷新";
    private static final String HEADER_READY = "松开刷新";
    private static final String HEADER_REFRESHING = "正在刷新...";
    /**
     * The header grows by the finger's movement divided by this, so pulling feels heavy.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListener;
    private TextView headerText;
    private int refreshThreshold;
    private float lastY = -1;
    private boolean pullRefreshing = false;

    public XListView(Context context) {
        super(context);
        initHeader(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    private void initHeader(Context context) {
        refreshThreshold = V.dpToPx(context, 60);
        // The text's own height is the visible part of the header: 0 until the list is pulled.
        LinearLayout header = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setText(HEADER_NORMAL);
        header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, so a tap on it never reaches the caller's OnItemClickListener.
        addHeaderView(header, null, false);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
        super.setXListViewListener(l);
    }

    private int getHeaderHeight() {
        return headerText.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
        lp.height = Math.max(0, height);
        headerText.setLayoutParams(lp);
    }

    /**
     * Ends a refresh and a load more: the header closes and the footer shows its normal text.
     */
    public void resetState() {
        pullRefreshing = false;
        headerText.setText(HEADER_NORMAL);
        setHeaderHeight(0);
        stopLoadMore();
    }

    @Override
    protected void startLoadMore() {
        // No load more while a refresh is running.
        if (!pullRefreshing) {
            super.startLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // At the top of the list, pulling down opens the header and pushing up closes it.
                if (!pullRefreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
                    int step = (int) (deltaY / OFFSET_RADIO);
                    // Carry the part of the move that the cast drops, so slow pulls still add up.
                    lastY -= deltaY - step * OFFSET_RADIO;
                    setHeaderHeight(getHeaderHeight() + step);
                    headerText.setText(getHeaderHeight() >= refreshThreshold ? HEADER_READY : HEADER_NORMAL);
                    setSelection(0);
                }
                break;
            default:
                lastY = -1;
                if (!pullRefreshing && getHeaderHeight() > 0) {
                    // Released past the threshold: the header stays open at the threshold until
                    // resetState.
                    if (getHeaderHeight() >= refreshThreshold && mListener != null) {
                        pullRefreshing = true;
                        headerText.setText(HEADER_REFRESHING);
                        setHeaderHeight(refreshThreshold);
                        mListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface IXListViewListener extends FooterListView.IXListViewListener {
        void onRefresh();

        void onLoadMore();

        void backToTop();
    }
}
