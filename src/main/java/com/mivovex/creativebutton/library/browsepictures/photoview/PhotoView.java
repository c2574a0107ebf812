/*
 * Both constructors end in the two-argument one, which fixes the scale type, so views built in
 * code and views built from XML behave the same.
 */
package com.mivovex.creativebutton.library.browsepictures.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 大图浏览用的ImageView，图片按比例居中完整显示
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
