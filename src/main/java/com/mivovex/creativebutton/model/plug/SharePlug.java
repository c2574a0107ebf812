/*
 * Wraps a ShareDialog that DialogFactory builds from R.layout.layout_share, and shows it with the
 * id and type from the current ShareInfo. setData stores the data and passes non-null data on to
 * the dialog.
 */
package com.mivovex.creativebutton.model.plug;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.ShareInfo;
import com.mivovex.creativebutton.util.DialogFactory;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.customview.ShareDialog;

/**
 * This plug is a plug to show a share dialog.
 * 该插件是一个用于弹出分享dialog组件的插件，调用 showDialog()方法即可。
 */
public class SharePlug {

	public ShareInfo shareInfo;
	private ShareDialog sharedialog;
	/**
	 * This constructor builds no dialog. Calling setData with data, or calling showDialog, needs
	 * the activity constructor.
	 */
	public SharePlug() {
	}

	public SharePlug(final BaseActivity activity) {
		loadShareDialog(activity);
	}

	public void setData(ShareInfo shareInfo) {
		if (shareInfo != null) {
			sharedialog.setData(shareInfo);
		}
		// A null value is still stored, so showDialog then falls back to its default arguments.
		this.shareInfo = shareInfo;
	}

	private void loadShareDialog(BaseActivity activity) {
		DialogFactory factory = new DialogFactory(activity);
		sharedialog = (ShareDialog) factory.getCustomDialog(R.layout.layout_share);
	}

	public void showDialog() {
		if (shareInfo != null) {
			sharedialog.show(shareInfo.getShare_id(),shareInfo.getShareType());
		} else {
			// Without data, the dialog opens with fixed default arguments.
			sharedialog.show(0,3);
		}
	}
}
