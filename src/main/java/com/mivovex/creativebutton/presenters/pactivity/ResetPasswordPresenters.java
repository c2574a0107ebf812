/*
 * Validates a new password and its confirmation, then sends the reset request on a background
 * thread and passes the outcome to the view on the handler's thread. resetPassword runs the checks
 * in order and, once all pass, starts the loading view and calls the model from a worker. The
 * worker stores the reply in the shared return_message field, then posts either the success code
 * or the fail code carrying that reply. handleMessage turns these into request_success or
 * request_fail.
 */
package com.mivovex.creativebutton.presenters.pactivity;

import android.os.Handler;
import android.os.Message;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.mactivity.ResetPasswordModel;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.ResetPasswordView;

public class ResetPasswordPresenters {

	private ResetPasswordView resetPasswordView;

	private ResetPasswordModel resetPasswordModel;
	
	private String return_message;
	
	private final int success = 1;
	private final int fail = 2;
	
	private Client client;
	
	
	public ResetPasswordPresenters(ResetPasswordView resetPasswordView){
		resetPasswordModel = new ResetPasswordModel();
		this.resetPasswordView = resetPasswordView;
		
		client = new Client();
	}
	
	
	public void resetPassword(final BaseActivity activity,final String newPassword, final String confirm_password){
		resetPasswordView.closeInPut();
		// Without a network connection nothing happens after the input is closed, so no loading
		// view and no error is shown.
		if (Client.isNetworkConnected(activity)) {
			// The checks stop at the first failure: a 5-character password is reported as too
			// short even when the confirmation is empty or differs.
			if (newPassword.length()<6) {
				resetPasswordView.newPasswordEmpty(activity.getString(R.string.common_pwd_too_short));
			} else if (confirm_password.length()==0) {
				resetPasswordView.newPasswordEmpty(activity.getResources().getString(R.string.confirm_new_pwd));
			} else if (!newPassword.equals(confirm_password)) {
				resetPasswordView.notSame();
			}else{
				resetPasswordView.runLoading();
				new Thread(new Runnable() {	
					@Override
					public void run() {
						return_message = resetPasswordModel.resetPassword(activity, client, newPassword);
						// Only a reply of exactly "200" counts as success; any other string is
						// sent on as the failure text.
						if (return_message.equals("200")) {
							handler.sendEmptyMessage(success);
						}else{
							Message message = Message.obtain();
							message.what = fail;
							message.obj = return_message;
							handler.sendMessage(message);
						}
					}
				}).start();	
			}
		}
	}
	
	
	
	/**
	 * No Looper is passed, so the handler binds to the Looper of the thread that builds the
	 * presenter, and the worker's messages are handled there.
	 */
	Handler handler = new Handler(){
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case success:
					resetPasswordView.request_success();
				break;
				
			case fail:
					String error = (String)msg.obj;
					resetPasswordView.request_fail(error);
				break;
			}
		}
	};
}
