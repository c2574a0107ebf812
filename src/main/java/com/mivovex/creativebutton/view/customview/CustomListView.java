/*
 * Both constructors call initView, so overscroll is off whether the list is built in code or
 * inflated from XML.
 */
package com.mivovex.creativebutton.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 自定义的ListView，继承于ListView：产品分类列表，它自己滚动，不显示边缘光晕
 */
public class CustomListView extends ListView {

    public CustomListView(Context context) {
        super(context);
        initView();
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // With OVER_SCROLL_NEVER the list cannot be pulled past its first or last row.
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
