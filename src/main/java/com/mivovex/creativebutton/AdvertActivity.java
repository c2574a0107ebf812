/*
 * Shows a splash layout for two seconds, then opens IndexActivity and closes itself; the back key
 * is swallowed meanwhile.
 */
package com.mivovex.creativebutton;

import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

public class AdvertActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_advert);
	final Timer timer = new Timer();
	// Runs on the Timer's own thread; cancel ends that thread after the single run.
	timer.schedule(new TimerTask() {

	    @Override
	    public void run() {
		startToAcitivity(IndexActivity.class);
		finish();
		timer.cancel();
	    }
	}, 2000);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	switch(keyCode){
	// Returning true consumes back, so the splash cannot be skipped.
	case KeyEvent.KEYCODE_BACK:return true;
	default:return super.onKeyDown(keyCode, event);
	}
    }

}
