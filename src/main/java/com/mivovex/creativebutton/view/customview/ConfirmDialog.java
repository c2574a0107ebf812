/*
 * A confirmation dialog with a title, a message, and confirm and cancel buttons, using the camera
 * style. CustomDialog stores both texts before it calls initView, which puts them into the layout
 * and wires the buttons. Confirm calls the registered listener and then closes; cancel only
 * closes.
 */
package com.mivovex.creativebutton.view.customview;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.view.activity.BaseActivity;

/**通知确认Dialog
 *
 */
public class ConfirmDialog extends CustomDialog {

	/**确定按钮*/
	private TextView affirm_TV;
	/**取消按钮*/
	private TextView cancel_TV;
	/**
	 * Needs to be registered before the confirm button is tapped, because the confirm handler
	 * calls it directly.
	 */
	private onConfirmClickListener confirmDialogClickListener;
	private TextView tvContent;
	private TextView tvTitle;

	public ConfirmDialog(BaseActivity activity, String content) {
		this(activity, "提示", content);
	}

	public ConfirmDialog(BaseActivity activity, String title, String content) {
		super(activity, R.style.camera, title, content);
	}

	public void setOnConfirmClickListener(onConfirmClickListener quitDialogClickListener){
		this.confirmDialogClickListener = quitDialogClickListener;
	}

	@Override
	protected void initView() {
		setContentView(R.layout.layout_quit_dialog);
		tvTitle = (TextView) findViewById(R.id.dialog_title);
		tvContent = (TextView) findViewById(R.id.dialog_content);
		affirm_TV = (TextView) findViewById(R.id.quit_dialog_affirm);
		cancel_TV = (TextView) findViewById(R.id.quit_dialog_cancel);
		// mTitle and mContent are already set here because CustomDialog assigns them before
		// calling init.
		tvTitle.setText(mTitle);
		tvContent.setText(mContent);
		Log.d("zxz", "initView: "+mTitle+", "+mContent);
		affirm_TV.setOnClickListener(new QuitDialogAffirmClickListener());
		cancel_TV.setOnClickListener(new QuitDialogCancelClickListener());
	}

	/**
	 * initView has run by the end of construction, so calling this after the constructor relabels
	 * the button from the layout's text.
	 */
	public void setConfirmButtonText(String text) {
		if (affirm_TV != null) {
			affirm_TV.setText(text);
		}
	}

	public void setCancelButtonText(String text) {
		if (cancel_TV != null) {
			cancel_TV.setText(text);
		}
	}

	/**
	 * 取消点击事件
	 *
	 */
	private class QuitDialogCancelClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			ConfirmDialog.this.dismiss();
		}
	}
	
	private class QuitDialogAffirmClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The listener runs first, while the dialog is still showing, and the dialog closes
			// afterwards.
			confirmDialogClickListener.AffirmClick();
			ConfirmDialog.this.dismiss();
		}
	}
	
	public interface onConfirmClickListener{
		public void AffirmClick();
	}
}
