package com.mivovex.creativebutton.view.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The full-height grid of MyGridView, for use inside list rows.
 */
public class NoScrollGridView extends MyGridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
