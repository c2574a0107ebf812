/*
 * Runs an optional one-shot countdown for the app-opening screen and tells the view when it has
 * finished. Passing isRun true starts a new timer, while false cancels any running timer so that
 * setCountDownFinish is not delivered.
 */
package com.mivovex.creativebutton.presenters.pactivity;

import android.os.CountDownTimer;

import com.mivovex.creativebutton.model.mactivity.OpenAppModel;
import com.mivovex.creativebutton.view.activity.OpenAppView;

public class OpenAppPresenters {
	private OpenAppView openAppView;
	private OpenAppModel openAppModel;
	private CountDownTimer countDownTimer;

	public OpenAppPresenters(OpenAppView openAppView) {
		this.openAppView = openAppView;
		openAppModel = new OpenAppModel();
	}

	public void countDown(long millisInFuture, long countDownInterval,
			boolean isRun) {
		if (isRun) {// 需要倒计时
			countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					openAppView.setCountDownFinish();
					// Clearing the field after it finishes lets a later false call skip the
					// cancel.
					countDownTimer.cancel();
					countDownTimer = null;
				}
			};
			countDownTimer.start();

		} else if (!isRun && countDownTimer != null) {// 不需要倒计时
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
}
