/*
 * Lets the advert presenter move on to the main screen.
 */
package com.mivovex.creativebutton.view.activity;

public interface AdvertView {

	void skip();
}
