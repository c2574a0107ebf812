/*
 * Shows a grid of custom idea types passed in by the launching intent, and lets the user fill in a
 * dialog to generate an idea from the chosen type. The grid adapter shares the activity's Handler.
 * A message whose what equals code carries the tapped CustomTypeInfo, which is stored and used to
 * prefill and show the dialog. Confirming the dialog sends the stored type and the entered text to
 * IdeaPresenters, and the progress spinner stays up until a close or error message arrives. A
 * result from the product idea screen is passed up the stack.
 */
package com.mivovex.creativebutton.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.CustomTypeInfo;
import com.mivovex.creativebutton.model.bean.ProductItemInfo;
import com.mivovex.creativebutton.model.constant.ActivityNotifyCode;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.pframent.IdeaPresenters;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.adapter.CustomTypeGridViewAdapter;
import com.mivovex.creativebutton.view.customview.IdeaCustomDialog;
import com.mivovex.creativebutton.view.customview.IdeaCustomDialog.onIdeaCustomDialogAffirmClickListener;
import com.mivovex.creativebutton.view.fragment.IdeaView;

import java.util.ArrayList;

public class IdeaCustomTypeActivity extends BaseActivity implements IdeaView,OnClickListener,onIdeaCustomDialogAffirmClickListener {
	private ArrayList<CustomTypeInfo> custom_list;
	private GridView gridView;
	private IdeaCustomDialog ideaCustomDialog;
	/**
	 * Message codes handled by the handler below; each error code hides the progress spinner
	 * before showing a toast.
	 */
	private final int code=1;
	private final int close_progress=2;
	private final int no_message_error=3;
	private final int message_error=4;
	private final int invalid=5;
	private CustomTypeInfo customTypeInfo;
	private ImageView iv_return;
	private String element=null;
	private IdeaPresenters mIdeaPresenter;
	private ImageView progress;
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case code:
				// This must happen before the dialog is confirmed, because onAffirmClick reads
				// customTypeInfo.Type.
				customTypeInfo=(CustomTypeInfo) msg.obj;
				String hint=customTypeInfo.Holder;
				ideaCustomDialog.setEditText(hint);
				ideaCustomDialog.show();
				break;
			case close_progress:
				progressCancle(progress);
				break;
			case no_message_error:
				progressCancle(progress);
				ToastUtils.show(IdeaCustomTypeActivity.this, server_error, Toast.LENGTH_SHORT);
				break;
			case message_error:
				String message_error=(String) msg.obj;
				progressCancle(progress);
				ToastUtils.show(IdeaCustomTypeActivity.this, message_error, Toast.LENGTH_SHORT);
				break;
			case invalid:
				progressCancle(progress);
				// An expired login tells the user to log in again, then opens LoginActivity.
				ToastUtils.show(IdeaCustomTypeActivity.this, "登录过期，请重新登陆", Toast.LENGTH_SHORT);
				startToAcitivity(LoginActivity.class);// 跳转到登录页面
				break;
			default:
				break;
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idea_custom_type);
		mIdeaPresenter=new IdeaPresenters(this, this);
		custom_list=(ArrayList<CustomTypeInfo>)getIntent().getSerializableExtra("custom_type");
		mIdeaPresenter.SelectedProduct=(ProductItemInfo)getIntent().getSerializableExtra("selected_product");
		ideaCustomDialog=new IdeaCustomDialog(this, R.style.camera, this);
		iv_return=V.f(this, R.id.idea_custom_return);
		progress=V.f(this, R.id.idea_custom_progress);
		iv_return.setOnClickListener(this);
		gridView=V.f(this, R.id.idea_custon_gridview);
		// Passing the handler lets taps on grid items reach handleMessage above.
		CustomTypeGridViewAdapter gridViewAdapter=new CustomTypeGridViewAdapter(this, custom_list,handler,1);
		gridView.setAdapter(gridViewAdapter);
	}
	@Override
	public void initView(ViewGroup view) {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    case R.id.idea_custom_return:
		finish();
		break;
	default:
		break;
	}
	}
	@Override
	public void onAffirmClick(String etString) {
	// Without a network connection the confirmation is dropped silently, with no spinner, request
	// or toast.
	if(Client.isNetworkConnected(this)){
		progressShow(progress);
		// The arguments true and 0 are fixed for this screen; the entered text is kept in element
		// once the request has started.
		mIdeaPresenter.generateIdea(customTypeInfo.Type, etString, true, 0);
		element=etString;	
	}			
 }
	@Override
	public void showProgress() {
		
	}
	@Override
	public void cancelProgress() {	
		progressCancle(progress);
	}
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Only the BACK_BUTTON_ZOOM result from the GO_TO_PRODUCT_IDEA_REQUEST_CODE request is
		// handled: this screen returns the same result and closes, so its caller unwinds too,
		// while any other result leaves it open.
		if(arg0==ActivityNotifyCode.GO_TO_PRODUCT_IDEA_REQUEST_CODE&&arg1==ActivityNotifyCode.BACK_BUTTON_ZOOM){
			setResult(ActivityNotifyCode.BACK_BUTTON_ZOOM);
			finish();
		}
	}
	
}
