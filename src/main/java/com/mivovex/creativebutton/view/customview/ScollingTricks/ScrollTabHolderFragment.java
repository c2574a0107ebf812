/*
 * Base for tab page fragments that share a scroll setup. It holds the holder that scrolling is
 * reported to, the page position and the header view. On attach it requires the host activity to
 * implement TabFragmentListener, then reports its position to that listener.
 */
package com.mivovex.creativebutton.view.customview.ScollingTricks;

import android.app.Activity;
import android.view.View;

import com.mivovex.creativebutton.lisenter.TabFragmentListener;
import com.mivovex.creativebutton.view.fragment.BaseFragment;

public abstract class ScrollTabHolderFragment extends BaseFragment
        implements ScrollTabHolder
{
    protected ScrollTabHolder mScrollTabHolder;
    /**
     * Set this before the fragment attaches, because onAttach reports whatever value it holds at
     * that moment, which is 0 by default.
     */
    protected int mPosition;
    protected View mHeaderView;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder)
    {
        this.mScrollTabHolder = scrollTabHolder;
    }

    public abstract void adjustHeaderViewHeight(int height);

    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (!(activity instanceof TabFragmentListener)) {
            throw new RuntimeException(activity.toString() + " must implement TabFragmentListener");
        }

        mTabFragmentListener = ((TabFragmentListener) activity);

        if (mTabFragmentListener != null)
            mTabFragmentListener.onFragmentAttached(this.mPosition);
    }

    public void onDetach()
    {
        super.onDetach();
        mTabFragmentListener = null;
    }

    protected TabFragmentListener mTabFragmentListener;

    /**
     * Lets the listener be set or replaced outside attach; onAttach overwrites it with the host
     * activity and onDetach clears it.
     */
    public void setTabFragmentListener(TabFragmentListener value) {
        mTabFragmentListener = value;
    }
}
