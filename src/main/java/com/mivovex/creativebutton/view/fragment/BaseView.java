/*
 * Contract for fragment views that can be asked to reload their content.
 */
package com.mivovex.creativebutton.view.fragment;

public interface BaseView {
    void reload();
}
