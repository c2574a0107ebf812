/*
 * Callbacks keyed by tab index for view creation, attachment and loading a given data page.
 */
package com.mivovex.creativebutton.lisenter;

public interface TabFragmentListener {
	public void onFragmentViewCreated(int tabIndex);

	public void onFragmentAttached(int tabIndex);

	public void onDataLoad(int tabIndex, int page);
}
