/*
 * Abstract base for the app's dialogs. The four-argument constructor removes the title bar, stores
 * the activity, title and content, then calls init, which runs the subclass's initView and then
 * sizes the window. Subclasses therefore build their views inside the superclass constructor,
 * before their own constructor bodies run. The constructors that take only a Context skip all of
 * this and leave activity unset.
 */
package com.mivovex.creativebutton.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.mivovex.creativebutton.view.activity.BaseActivity;

public abstract class CustomDialog extends Dialog {
	protected String mTitle, mContent;
	protected BaseActivity activity;
	/**
	 *  触发dialog的View
	 */
	protected int trigger_view_id;

	protected CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(BaseActivity activity, int theme) {
		// Subclasses that take this path get "提示" as the title and empty content.
		this(activity, theme, "提示", "");
	}

	public CustomDialog(BaseActivity activity, int theme, String title, String content) {
		super(activity, theme);
		this.activity = activity;
		// This must come before initView's setContentView, because a window feature can only be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mTitle = title;
		mContent = content;
		init();
	}

	protected CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	protected void init(){
		// initView comes first so the content view exists before the window attributes are
		// changed.
		initView();
		initStyle();
	}

	protected abstract void initView();

	protected void initStyle(){
		Window dialogWindow = getWindow();
		WindowManager m = activity.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// The width becomes 80% of the display width, e.g. 864 px on a 1080 px screen, with the
		// cast dropping any fraction; the height is left as it was.
		p.width = (int) (d.getWidth() * 0.8); // 宽度为屏幕宽度0.8
		dialogWindow.setAttributes(p);
		// The window draws no background of its own, so only the layout's drawing shows.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	public void setDialogTitle(String title) {

	}

	public void setTriggerViewId(int triggerViewId) {
		this.trigger_view_id = triggerViewId;
	}
}
