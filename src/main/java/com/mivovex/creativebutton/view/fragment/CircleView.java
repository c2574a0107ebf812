/*
 * Marker type for the circle screen that adds nothing to the reload contract from BaseView.
 */
package com.mivovex.creativebutton.view.fragment;

public interface CircleView extends BaseView {
}
