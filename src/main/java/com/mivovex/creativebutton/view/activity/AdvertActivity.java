/*
 * Shows the advert layout and hands control to AdvertPresenters. skip() opens IndexActivity and
 * closes this screen, and back is consumed in the meantime.
 */
package com.mivovex.creativebutton.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.presenters.pactivity.AdvertPresenters;

public class AdvertActivity extends BaseActivity implements AdvertView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advert);
		AdvertPresenters advertPresenters=new AdvertPresenters(this);
		advertPresenters.skip();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Consuming back keeps the user on this screen until skip() runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void skip() {
		startToAcitivity(IndexActivity.class);
		this.finish();
	}

}
