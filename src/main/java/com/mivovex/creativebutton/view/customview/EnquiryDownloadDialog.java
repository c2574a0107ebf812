/*
 * A two-button dialog built on the version-update layout. Its constructor goes through
 * CustomDialog, so initView runs and the window is set to 80% of the screen width during
 * construction. The "next" button closes the dialog.
 */
package com.mivovex.creativebutton.view.customview;

import android.view.View;
import android.widget.TextView;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.view.activity.BaseActivity;

/**
 *	询价后产品下载Dialog
 */
public class EnquiryDownloadDialog extends CustomDialog{

	private TextView update_next_TV;
	private TextView update_now_TV;
	
	public EnquiryDownloadDialog(BaseActivity activity, int theme) {
		super(activity, theme);
	}

	

	@Override
	protected void initView() {
		setContentView(R.layout.layout_versions_update_dialog);
		// Both buttons are found and wired here, while the superclass constructor is still
		// running.
		update_next_TV = (TextView) findViewById(R.id.versions_update_dialog_next);
		update_now_TV = (TextView) findViewById(R.id.versions_update_dialog_now);
		update_next_TV.setOnClickListener(new DownloadNextClick());
		update_now_TV.setOnClickListener(new DownloadNowClick());
	}
	
	/**
	 * 立即下载点击事件
	 *
	 */
	private class DownloadNowClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
		}
	}
	
	/**
	 * 下一步点击事件
	 *
	 */
	private class DownloadNextClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Closes the dialog and does nothing else.
			EnquiryDownloadDialog.this.dismiss();
		}
	}
}
