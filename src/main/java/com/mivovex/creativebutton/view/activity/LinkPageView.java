package com.mivovex.creativebutton.view.activity;

import android.widget.ImageView;

/**
 * Callbacks LinkPagePresenters uses to move past the guide or build its pages and dots.
 */
public interface LinkPageView {
    public void skip();
    public void setResourseAndChange();
    public void whiteDot(ImageView dot);
    public void grayDot(ImageView dot);
}
