/*
 * Callback contract for tab pages: one method adjusts scrolling for a given height, the other
 * forwards list scroll events tagged with a page position.
 */
package com.mivovex.creativebutton.view.customview.ScollingTricks;

import android.widget.AbsListView;

public abstract interface ScrollTabHolder
{
  public abstract void adjustScroll(int scrollHeight);

  public abstract void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
}
