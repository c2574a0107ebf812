package com.mivovex.creativebutton.view.customview.Xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivovex.creativebutton.util.V;

/**
 * ListView with a load-more footer (no header row, so item positions are the adapter's). Load
 * more starts when the footer is tapped or the list is scrolled to its end, and lasts until
 * stopLoadMore.
 */
public class FooterListView extends ListView implements AbsListView.OnScrollListener {
    private static final String FOOTER_NORMAL = "查看更多";
    private static final String FOOTER_LOADING = "正在加载...";

    private IXListViewListener mLoadMoreListener;
    private TextView footerText;
    private boolean enablePullLoad = false;
    private boolean pullLoading = false;

    public FooterListView(Context context) {
        super(context);
        initFooter(context);
    }

    public FooterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    private void initFooter(Context context) {
        // The text sits in a wrapper, so hiding the text leaves a footer row of zero height.
        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        int pad = V.dpToPx(context, 12);
        footerText.setPadding(0, pad, 0, pad);
        footerText.setText(FOOTER_NORMAL);
        footerText.setVisibility(View.GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Not selectable, so the footer never reaches the caller's OnItemClickListener.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setXListViewListener(IXListViewListener l) {
        mLoadMoreListener = l;
    }

    public void stopLoadMore() {
        pullLoading = false;
        footerText.setText(FOOTER_NORMAL);
    }

    /**
     * Asks the listener for more rows once, while load more is enabled and the list has rows.
     */
    protected void startLoadMore() {
        if (enablePullLoad && !pullLoading && mLoadMoreListener != null
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            pullLoading = true;
            footerText.setText(FOOTER_LOADING);
            mLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface IXListViewListener {
        void onLoadMore();
    }
}
