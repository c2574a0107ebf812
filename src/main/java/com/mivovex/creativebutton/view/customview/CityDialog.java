/*
 * A province and city picker dialog. Its layout supplies two spinners plus cancel and confirm
 * buttons, which initView finds and wires while CustomDialog's constructor runs. Callers fill the
 * spinners through the getters and register a confirm listener. Cancel closes the dialog, while
 * confirm only notifies the listener and does not close it.
 */
package com.mivovex.creativebutton.view.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.view.activity.BaseActivity;

/**省市县
 *
 */
public class CityDialog extends CustomDialog{
	/**
	 * The listener is looked up at tap time, so it can be set before or after showing; with none
	 * set, confirm does nothing.
	 */
	public void setOnCityDialogAffirmClickListener(
			onCityDialogAffirmClickListener cityDialogAffirmClickListener) {
		this.cityDialogAffirmClickListener = cityDialogAffirmClickListener;
	}

	/**选择省Spinner */
	private Spinner province_SP;
	/**选择市Spinner */
	private Spinner city_SP;
	/**取消按钮*/
	private TextView dialog_cancel_TV;
	/**确定按钮*/
	private TextView dialog_affirm_TV;
	/**确定点击监听*/
	private onCityDialogAffirmClickListener cityDialogAffirmClickListener;
	
	/**
	 * This constructor and the three-argument one go straight to Dialog without CustomDialog's
	 * init, so initView never runs and the spinners and buttons stay null.
	 */
	protected CityDialog(Context context) {
		super(context);
	}
	
	/**
	 * Goes through CustomDialog's default title and empty content, so initView and the 80% width
	 * styling have run before this returns.
	 */
	public CityDialog(BaseActivity activity, int theme) {
		super(activity, theme);
	}
	
	protected CityDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public Spinner getProvince_SP() {
		return province_SP;
	}

	public Spinner getCity_SP() {
		return city_SP;
	}

	public TextView getDialog_cancel_TV() {
		return dialog_cancel_TV;
	}

	public TextView getDialog_affirm_TV() {
		return dialog_affirm_TV;
	}

	/**
	 * Runs from inside the superclass constructor, before this class's constructor body. The
	 * fields it sets keep their values only because they have no initializers, which would reset
	 * them once super returns.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.layout_adress_dialog);
		province_SP = (Spinner) findViewById(R.id.province);
		city_SP = (Spinner) findViewById(R.id.city);
		dialog_cancel_TV = (TextView) findViewById(R.id.adress_dialog_cancel);
		dialog_affirm_TV = (TextView) findViewById(R.id.adress_dialog_affirm);
		
		dialog_cancel_TV.setOnClickListener(new DialogCancelClick());
		dialog_affirm_TV.setOnClickListener(new DialogAffirmClick());
	}
	
	/**
	 * 取消点击事件
	 *
	 */
	private class DialogCancelClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			CityDialog.this.dismiss();
		}
	}
	
	/**
	 * 确定点击事件
	 *
	 */
	private class DialogAffirmClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Even with a listener set, the dialog stays open after confirm.
			if(cityDialogAffirmClickListener != null){
				cityDialogAffirmClickListener.onAffirmClick();
			}
		}
	}
	
	/**
	 * 获取城市Dialog监听器
	 *
	 */
	public interface onCityDialogAffirmClickListener{
		public void onAffirmClick();
	}
}
