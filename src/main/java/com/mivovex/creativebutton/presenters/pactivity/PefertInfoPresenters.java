/*
 * Backs the profile-completion and registration screen. register first checks the view's form
 * through getRegisterInfo, then posts it on a worker thread when the device is online; a "200"
 * reply is followed by an automatic login with the same username and password. Login and avatar
 * upload also run on worker threads. Each worker stores its result in a field and then sends a
 * what code to handler, which reads that field, so each field must be set before its message goes
 * out. The province and city spinners are filled from the model.
 */
package com.mivovex.creativebutton.presenters.pactivity;

import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.RegisterInfo;
import com.mivovex.creativebutton.model.bean.ServerReturnInfo;
import com.mivovex.creativebutton.model.mactivity.PefertInfoModel;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.PefertInfoView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PefertInfoPresenters {

	private ServerReturnInfo login_result;
	private String register_result;
	private String upload;
	private PefertInfoModel pefertInfoModel;
	private PefertInfoView pefertInfoView;
	private static final int LOGIN_RESULT = 501;
	private static final int REGISTER_RESULT = 601;
	private static final int UPLOAD_RESULT = 701;
	private BaseActivity activity;
	private File file;
	private RegisterInfo registerInfo;

	public PefertInfoPresenters(PefertInfoView pefertInfoView, BaseActivity activity) {
		this.activity = activity;
		pefertInfoModel = new PefertInfoModel();
		this.pefertInfoView = pefertInfoView;
	}

	/**
	 * The result lands in login_result and is handled under LOGIN_RESULT.
	 */
	public void login(final String user_name, final String user_password) {
		pefertInfoView.runLoading();

		new Thread(new Runnable() {// 子线程登录

					public void run() {
						login_result = pefertInfoModel.login(user_name,
								user_password, activity);
						Message msg = new Message();
						msg.obj = login_result;
						msg.what = LOGIN_RESULT;
						handler.sendMessage(msg);
					}

				}).start();
	}

	public void register() {
		pefertInfoView.closeInPut();// 隐藏输入法
		registerInfo = this.getRegisterInfo();// 获得填写的信息(是否符合输入规范)
		// When the device is offline nothing happens; when validation fails, getRegisterInfo has
		// already prompted the user.
		if (Client.isNetworkConnected(activity) && registerInfo != null) {
			pefertInfoView.runLoading();// 显示加载
			new Thread(new Runnable() {// 子线程注册

						public void run() {
							register_result = pefertInfoModel
									.register(registerInfo);
							// An empty message is enough, because the handler reads
							// register_result rather than msg.obj.
							handler.sendEmptyMessage(REGISTER_RESULT);
						}

					}).start();
		}

	}

	public void upload(final File file) {
		new Thread(new Runnable() {// 子线程上传数据

			public void run() {
				upload = pefertInfoModel.upload(file);
				handler.sendEmptyMessage(UPLOAD_RESULT);
			}

		}).start();
		// The file is kept so that the handler can delete the local copy once UPLOAD_RESULT
		// arrives.
		this.file = file;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOGIN_RESULT) {// 登录的结果
				pefertInfoView.closeLoading();
				boolean islogin = false;
				// Only the code "1" counts as logged in. Otherwise error_description is shown when
				// an error is set, or else the message of the exception from getE.
				// gotoIndexActivity is called in every case with the resulting flag.
				if (login_result.getComplete() != null
						&& login_result.getComplete().equals("1")) {
					islogin = true;
				} else if (login_result.getError() != null) {
					pefertInfoView.request_fail(login_result
							.getError_description());
				} else {
					pefertInfoView.request_fail(login_result.getE()
							.getMessage());
				}
				pefertInfoView.gotoIndexActivity(islogin);

			} else if (msg.what == REGISTER_RESULT) {// 注册的结果
				// Only the exact string "200" means success; any other returned string is shown as
				// the failure text.
				if (register_result.equals("200")) {
					pefertInfoView.request_success("注册成功");
					// 注册成功后,自动登录
					login(registerInfo.getUsername(),
							registerInfo.getPassword());
				} else {
					pefertInfoView.request_fail(register_result);
				}
				pefertInfoView.closeLoading();// 注册运行结束,关闭加载

			} else if (msg.what == UPLOAD_RESULT) {// 上传头像结果
				// The view receives the string returned by the model's upload, and then the local
				// file is removed.
				pefertInfoView.setPicpath(upload);
				if (file.exists()){
					file.delete();
				}
			}
		}

	};

	public void getLoacProvinceInfo() throws Exception {

		ArrayAdapter<String> pAdapter = pefertInfoModel.getProvince(activity);
		pefertInfoView.setPspinner(pAdapter);

	}

	public void getLoacCityInfo(String proname, int position) {

		ArrayAdapter<String> cAdapter = pefertInfoModel.getCity(proname);
		JSONObject jsonObject = null;
		// Position 0 skips the city lookup and passes a null JSONObject on; a JSONException also
		// leaves it null, so setCspinner must accept null.
		if (position != 0) {
			try {
				jsonObject = pefertInfoModel.getCityForProvince(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		pefertInfoView.setCspinner(cAdapter, jsonObject);

	}

	/**
	 * showPictureDialog
	 * 
	 * @param trigger_view_id
	 */
	public void showPictureDialog(int trigger_view_id) {
		pefertInfoView.showPictureDialog(trigger_view_id);
	}

	/**
	 * get picture return
	 * 
	 * @param trigger_view_id
	 * @param picpath
	 */
	public void affirmUpdate(int trigger_view_id, String picpath) {
		pefertInfoView.setPicpath(picpath);
	}

	/**
	 * choose man
	 */
	public void chooseMan() {
		pefertInfoView.chooseMan();
	}

	/**
	 * choose woman
	 */
	public void chooseWoman() {
		pefertInfoView.chooseWoman();
	}

	/**
	 * The checks run in order and stop at the first failure, each with its own prompt. The info is
	 * returned only when every check passes and a city name with a non-zero city id is set;
	 * otherwise the result is null. E.g. username "ab cd" with avatar "x.jpg" and a sex chosen
	 * fails at the space check.
	 */
	private RegisterInfo getRegisterInfo() {
		registerInfo = pefertInfoView.getRegisterInfo();
		// "无" marks that no avatar was chosen; any other path must contain ".jpg" or ".png".
		if (registerInfo.getPicpath().equals("无")) {
			ToastUtils.show(activity,
					activity.getString(R.string.reg_require_avatar),
					Toast.LENGTH_SHORT);
		} else if (registerInfo.getPicpath().indexOf(".jpg") < 0
				&& registerInfo.getPicpath().indexOf(".png") < 0) {
			ToastUtils.show(activity,
					activity.getString(R.string.reg_require_avatar),
					Toast.LENGTH_SHORT);
		} else if (registerInfo.getSex() == 5) {
			// A sex value of 5 is treated as not chosen.
			pefertInfoView.chooseSex();
		} else if (registerInfo.getUsername().getBytes().length == 0) {
			// The username must be non-empty, at most 18 characters long and free of spaces; the
			// password needs at least 6 characters.
			pefertInfoView.notNullForUserName();
		} else if (registerInfo.getUsername().length() > 18) {
			pefertInfoView.tooLongForUserName();
		} else if (registerInfo.getUsername().indexOf(" ") > -1) {
			pefertInfoView.notSpacesForUserNmae();
		} else if (registerInfo.getPassword().length() < 6) {
			pefertInfoView.notEnoughForPassWord();
		} else if (registerInfo.getProname() == null) {
			pefertInfoView.chooseAddress();
		} else if (registerInfo.getCityName() != null
				&& registerInfo.getCityid() != 0) {
			if (registerInfo.getPicpath().equals("无")) {
				registerInfo.setPicpath("");
			}
			return registerInfo;

		} else {
			pefertInfoView.chooseAddress();
		}

		return null;
	}

}
