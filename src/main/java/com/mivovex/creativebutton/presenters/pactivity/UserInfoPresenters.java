/*
 * Drives a user profile screen: it loads the current user's info, edits single fields, changes the
 * phone number through a verification code, and logs out. Edits go through affirmUpdate, which
 * checks the input for each field and then calls update or the model's code request. Model calls
 * receive the shared handler. Its handleMessage dispatches on msg.what and, when no code matches,
 * on the string in msg.obj. Profile loading arrives through the OKClient callbacks; the success
 * and error callbacks post string messages to the same handler. A confirmed field update relies on
 * updateKey and updatevalue, so update stores them before sending the request.
 */
package com.mivovex.creativebutton.presenters.pactivity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.model.mactivity.UserInfoModel;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.SharedpreferencesUtils;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.IndexActivity;
import com.mivovex.creativebutton.view.activity.UserInfoView;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoPresenters implements OKClient.RequestCallback {

	private UserInfoView userInfoView;
	private BaseActivity activity;
	private UserInfoModel userInfoModel;
	private Bitmap bitmap;
	private Resources resources;
	private UserInfo userInfoV2;
	/**
	 * These strings travel in msg.obj of getPicture's messages. Those messages keep what at 0,
	 * which matches no code constant, so they reach the final string branch of handleMessage.
	 */
	private static String GETPICTURE_SUCCESS = "getpicture_success";
	private static String GETPICTURE_ERROR = "getpicture_error";
	/**
	 * Public codes that handleMessage compares with msg.what. The presenter never posts them
	 * itself; they come back from the model calls that are given handler.
	 */
	public static int UPDATE_SUCCEED = 4;
	public static int UPDATE_FAIL = 6;
	public static int GETMESSGAE_SUCCEED = 7;
	public static int GETMESSGAE_ERROR = 8;
	public static int CHAGEPASSWROD_SUCCEED = 9;
	public static int CHAGEPASSWROD_ERROR = 10;
	public static int CHECK_SUCCESS = 11;
	public static int CHECK_FAIL = 12;
	public static int CHANGE_PHONE_SUCCESS = 13;
	public static int CHANGE_PHONE_FAIL = 14;
	public static int REPLAYGETMESSGAE_SUCCEED = 15;
	public static int REPLAYGETMESSGAE_ERROR = 16;
	/**
	 * The only code the presenter posts itself, sent from quit's worker thread.
	 */
	private final static int QUIT = 17;
	
	/**
	 * 城市名称
	 */
	private String cityName;
	/**
	 * 值更新
	 */
	private String updateKey;
	/**
	 * Key and value of the latest update call, read back in the UPDATE_SUCCEED branch. A second
	 * update sent before the first reply overwrites them, and the view is then patched with the
	 * later pair.
	 */
	private Object updatevalue;

	public UserInfoPresenters(UserInfoView userInfoView, BaseActivity activity) {
		this.userInfoView = userInfoView;
		this.activity = activity;
		userInfoModel = new UserInfoModel();
		resources = activity.getResources();
	}

	/**
	 * 获取省份信息
	 * 
	 * @throws Exception
	 */
	private void getLoacProvinceInfo() throws Exception {
		ArrayAdapter<String> pAdapter = userInfoModel.getProvince(activity);
		userInfoView.setPspinner(pAdapter);
	}

	/**
	 * 获取当前地区城市信息
	 * 
	 * @param proname
	 */
	public void getLoacCityInfo(final String proname, int position) {
		ArrayAdapter<String> cAdapter = userInfoModel.getCity(proname);
		JSONObject jsonObject = null;
		// Position 0 skips the province lookup, so the view gets the city adapter with a null JSON
		// object; a JSONException also leaves it null.
		if (position != 0) {
			try {
				jsonObject = userInfoModel.getCityForProvince(position);
				Log.d("tracer", "jsonObject : " + jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		userInfoView.setCspinner(cAdapter, jsonObject);
	}

	/**
	 * 加载个人信息
	 */
	public void loadPersonInfo() {
		// 显示加载
		userInfoView.runLoading();
		// This presenter is the callback. Success, Error and MessageError post to handler, which
		// closes the loading view; Invalid calls the view directly.
		OKClient.getInstance().getMyInfo(activity,this);
	}

	/**
	 * 获取验证码
	 * 
	 * @param phoneNum
	 */
	public void getMessage(String phoneNum) {
		// A GETMESSGAE_SUCCEED reply opens the verification dialog tied to dialog_message_sure,
		// and that dialog's confirm comes back into affirmUpdate.
		userInfoModel.getMessage(activity, phoneNum, 4, handler);
	}

	/**
	 * 重新获取验证码
	 * 
	 * @param phoneNum
	 */
	public void getReplayMessage(String phoneNum) {
		// If the reply uses the REPLAYGETMESSGAE codes, handleMessage does nothing but close the
		// loading view.
		userInfoModel.getReplayMessage(activity, phoneNum, 4, handler);
	}

	/**
	 * 确认修改
	 * 
	 * @param trigger_view_id
	 *            触发该值更新的View
	 * @param data1
	 *            修改的值
	 * @param data2
	 *            额外数据 (修改城市：城市名；修改手机号：验证码)
	 */
	public void affirmUpdate(int trigger_view_id, String data1,
			String... data2) {
		// Each case checks its own input. An invalid value shows a toast and, for the simple
		// dialog, recolours the input; an unchanged value only closes the dialog, with no request.
		switch (trigger_view_id) {
		// 修改头像图片
		case R.id.user_info_head_RL:
			update("Avatar", data1);
			break;
		// 修改用户名
		case R.id.user_name_rl:
			if (data1 == null || data1.length() == 0) {
				// 请输入用户名
				userInfoView.errorToast(resources
						.getString(R.string.common_require_username));
				userInfoView
						.chageSimpleDialogBackground(R.drawable.edittext_shape_error);
				break;
			}
			String old_name = userInfoView.getName();
			if (data1.equals(old_name)) {
				userInfoView.closeSimpleDialog();
				break;
			}
			update("UserName", data1);
			break;
		// 修改手机号
		case R.id.rl_user_phone:
			// String.matches needs the whole string to match, so only 11 digits pass, starting
			// with 1 and then 3 to 8. For example, 13812345678 passes, while 12812345678 and
			// 1381234567 fail.
			boolean matches = data1.matches("^1[3-8][0-9]{9}");

			if (matches == false) {
				userInfoView.errorToast(resources
						.getString(R.string.common_error_mobile));
				userInfoView
						.chageSimpleDialogBackground(R.drawable.edittext_shape_error);
				break;
			}
			String phoneNum = userInfoView.getPhoneNum();
			if (phoneNum.equals(data1)) {
				userInfoView.closeSimpleDialog();
				break;
			}
			// The new number is not saved here. A verification code is requested first, and the
			// change continues through the dialog_message_sure case, checkMessage and the
			// CHECK_SUCCESS branch.
			userInfoModel.getMessage(activity, data1, 4, handler);
			break;
		// 修改个性签名
		case R.id.rl_user_signature:
			String signature = userInfoView.getSignature();
			if (signature.equals(data1)) {
				userInfoView.closeSimpleDialog();
				break;
			}
			update("Organization", data1);

			break;
		// 修改性别
		case R.id.user_sex_rl:
			update("Gender",  data1);
			break;
		// 修改城市
		case R.id.user_adress_rl:
			cityName = null;
			// data1 carries the city id as text and data2 the city name. With no name or several
			// names, cityName stays null. Example: data1 "0", or no name, gives the address error;
			// data1 "12" with one name sends CityID 12.
			int cityID = Integer.parseInt(data1);
			if (data2 != null && data2.length == 1) {
				for (String item : data2) {
					cityName = item;
				}
			}
			if (cityName == null || cityID == 0) {
				userInfoView
						.errorToast(activity
								.getString(R.string.reg_require_address));
				break;
			}
			// The name stays in the cityName field because updateForView shows it after
			// UPDATE_SUCCEED instead of the id that was sent.
			update("CityID", cityID);
			break;
		// 修改手机号时，输入的验证码
		case R.id.dialog_message_sure:
			if (data2 != null && data2.length == 1) {
				for (String code : data2) {
					// The loop runs once because data2 holds one element. A code shorter than 6
					// characters, such as 12345, stops with an error; otherwise the code is
					// checked together with data1 as the phone number.
					if (code.length() < 6) {
						userInfoView
								.errorToast(activity
										.getString(R.string.common_error_captcha));
						userInfoView.chageMessageDialogBackground();
						break;
					}
					Log.d("tracer", "手机号 : " + data1);
					checkMessage(data1, code);
					break;
				}
			}

			break;
		}
	}

	/**
	 * 上传头像
	 * 
	 * @param data
	 *            裁剪的图片的地址
	 */
	public void upload(String data) {
		userInfoModel.upload(data);
	}
	

	/**
	 * 校验手机验证码
	 * 
	 * @param phoneNum
	 * @param code
	 */
	public void checkMessage(String phoneNum, String code) {
		userInfoModel.checkMessage(activity, phoneNum, code, handler);
	}

	/**
	 * 值的更新
	 * 
	 * @param key
	 *            值的类型
	 * @param obj
	 *            更新值
	 */
	public void update(final String key, final Object obj) {
		updatevalue = obj;
		updateKey = key;
		userInfoModel.update(activity, key, obj, handler);
	}

	/**
	 * 判断用户输入的邮箱是否符合规范
	 * 
	 * @param mail
	 *            输入的用户邮箱
	 * @return true 规范 false 不规范
	 */
	private boolean isValidEmail(String mail) {
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		if (mail.matches(regex)) {
			return true;
		} else {
			userInfoView.errorToast(activity.getResources().getString(
					R.string.email_error));
			return false;
		}
	}

	/**
	 * 检查用户输入的修改信息是否规范
	 * 
	 * @param text
	 *            输入的修改信息
	 * @param toast_str
	 *            提示语句的主要内容
	 * @return true 规范 false 不规范
	 */
	private boolean CheckInputStandard(String text, String toast_str) {
		boolean result = false;
		// Length 0 shows the label followed by 不能为空, and length 1 the label followed by 过短; two or
		// more characters, such as "ab", return true.
		if (text.length() == 0) {
			userInfoView.errorToast(toast_str + "不能为空");
		} else if (text.length() < 2) {
			userInfoView.errorToast(toast_str + "过短");
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * 得到头像
	 */
	private void getPicture(final String user_head) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// bitmap is written before the message is sent, so the GETPICTURE_SUCCESS branch
				// reads the decoded image from this field.
				bitmap = userInfoModel.getPicture(user_head);
				if (bitmap != null) {
					Message msg = new Message();
					msg.obj = GETPICTURE_SUCCESS;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.obj = GETPICTURE_ERROR;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 显示头像 选择方式dialog
	 * 
	 * @param trigger_view_id
	 *            触发该值更新的View
	 */
	public void showPictureDialog(int trigger_view_id) {
		userInfoView.showPictureDialog(trigger_view_id);
	}

	/**
	 * 显示修改简单dialog
	 * 
	 * @param trigger_view_id
	 *            触发该值更新的View
	 * @param title
	 *            dialog标题
	 * @param filters
	 *            输入框过滤器
	 * @param inputType
	 *            输入框类型
	 * @param hint
	 *            输入框为空时提示语
	 */
	public void showUpdateSimpleDialog(int trigger_view_id, String title,
			InputFilter[] filters, int inputType, String hint, String defValue) {
		userInfoView.showUpdateSimpleDialog(trigger_view_id, title, filters,
				inputType, hint, defValue);
	}

	/**
	 * 显示选择城市dialog
	 */
	public void showCityDialog() {
		// The dialog is shown before the province adapter loads. A failure while loading is only
		// printed, and setPspinner is then not called.
		userInfoView.showCityDialog();
		try {
			getLoacProvinceInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示性别选择Dialog
	 * 
	 * @param trigger_view_id
	 *            触发该值更新的View
	 */
	public void showSexDialog(int trigger_view_id) {
		userInfoView.showSexDialog(trigger_view_id);
	}

	/**
	 * 更新对应的值
	 * 
	 * @param key
	 *            更新值类型
	 * @param value
	 *            更新值
	 */
	private void updateForView(String key, Object value) {
		// Maps the key of a confirmed update to a view setter. CityID shows cityName rather than
		// value, and Gender expects value as a numeric string such as "1".
		if (key.equals("Email")) {
			userInfoView.updateEmail((String) value);
		} else if (key.equals("Organization")) {
			userInfoView.updateSignature((String) value);
		} else if (key.equals("Title")) {
			userInfoView.updateGraduation((String) value);
		} else if (key.equals("UserName")) {
			userInfoView.updateName((String) value);
		} else if (key.equals("Mobile")) {
			userInfoView.request_success("手机号修改成功");
			userInfoView.updatePhone((String) value);
		} else if (key.equals("CityID")) {
			userInfoView.updateLocationName(cityName);
			userInfoView.closeCityDialog();
		} else if (key.equals("Gender")) {
			userInfoView.updateSex(Integer.parseInt((String) value));
		} else if (key.equalsIgnoreCase("Avatar")) {

		}
	}

	/**
	 * 退出当前账号
	 */
	public void quit() {
		userInfoView.runLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// isQuit stays false when there is no network. In that case the handler keeps the
				// user logged in and only closes the loading view.
				boolean isQuit = false;
				if (Client.isNetworkConnected(activity)) {
					isQuit = Client.goOut(activity);
				}
				Message msg = new Message();
				msg.what = QUIT;
				// The boolean is boxed here and unboxed by the cast in handleMessage.
				msg.obj = isQuit;
				handler.sendMessage(msg);
			}
		}).start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == QUIT) {
				// Logout runs in this order: remove the stored user name, broadcast reload with
				// islogin false so other screens switch state, open IndexActivity, then finish
				// this activity.
				if ((boolean) msg.obj) {
					// 清除本地用户的标志
					SharedpreferencesUtils.delete(activity, "userName");
					// 发送广播，通知其他界面切换到未登录界面
					activity.sendBroadcast(new Intent("reload").putExtra(
							"islogin", false));
					IndexActivity.start(activity, 1);
					activity.finish();
				}
			} else if (msg.what == UPDATE_SUCCEED) {
				// 重新加载个人信息
				loadPersonInfo();
				// The profile is reloaded from the server, and the view is also patched at once
				// from the stored key and value.
				updateForView(updateKey, updatevalue);
				userInfoView.closeSimpleDialog();
			} else if (msg.what == UPDATE_FAIL) {
				userInfoView.errorToast(msg.obj.toString());
			} else if (msg.what == CHAGEPASSWROD_SUCCEED) {
				userInfoView.request_success("密码修改成功");
				userInfoView.closeSimpleDialog();
			} else if (msg.what == CHAGEPASSWROD_ERROR) {
				userInfoView.errorToast((String) msg.obj);
			} else if (msg.what == GETMESSGAE_SUCCEED) {
				userInfoView.showMessageDialog(R.id.dialog_message_sure,
						(String) msg.obj);
			} else if (msg.what == GETMESSGAE_ERROR) {
				userInfoView.errorToast((String) msg.obj);
			} else if (msg.what == REPLAYGETMESSGAE_SUCCEED
					|| msg.what == REPLAYGETMESSGAE_ERROR) {
			} else if (msg.what == CHECK_SUCCESS) {
				// A passed code check leads straight to the phone change request with the value
				// carried in msg.obj. Its reply is handled by the CHANGE_PHONE branches.
				userInfoModel.chagePhone(activity, (String) msg.obj, handler);
			} else if (msg.what == CHECK_FAIL) {
				userInfoView.errorToast((String) msg.obj);
			} else if (msg.what == CHANGE_PHONE_SUCCESS) {
				userInfoView.request_success("手机号修改成功");
				userInfoView.closeMessageDialog();
				userInfoView.closeSimpleDialog();
				userInfoView.updatePhone((String) msg.obj);
			} else if (msg.what == CHANGE_PHONE_FAIL) {
				userInfoView.errorToast((String) msg.obj);
			} else {
				// Reached by messages whose what matches no code, such as the what 0 messages from
				// getPicture and the callback methods here; msg.obj must then hold one of the
				// strings below.
				if (((String) msg.obj).equalsIgnoreCase("success")) {
					userInfoView.setUserInfo(userInfoV2);
					// An empty avatar string shows the no-head state. Otherwise the image is
					// fetched on a worker thread and comes back as a GETPICTURE message.
					if (!userInfoV2.getAvatar().equals("")) {
						getPicture(userInfoV2.getAvatar());
					} else {
						userInfoView.noHead();
					}
				} else if (((String) msg.obj).equalsIgnoreCase("goToLogin")) {
					//清除本地关于登录用户的信息
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							activity.clearLoginedStatus();
						}
					}).start();
					// The view switches to the logged-out state without waiting for
					// clearLoginedStatus to finish on its worker thread.
					userInfoView.notLoginViewState();
				} else if (((String) msg.obj).equalsIgnoreCase("error")) {
					userInfoView
							.errorToast(msg.getData().getString("message"));
				} else if (((String) msg.obj).equalsIgnoreCase(GETPICTURE_SUCCESS)) {
					userInfoView.setPicture(bitmap);
				} else if (((String) msg.obj).equalsIgnoreCase(GETPICTURE_ERROR)) {
					userInfoView.setPicture(null);
				}
			}
			// 关闭加载
			userInfoView.closeLoading();
		}
	};

	@Override
	public void Error() {
		// Posts the generic server error text under the "message" key, which the "error" branch of
		// handleMessage reads.
		Message obtain = Message.obtain();
		obtain.obj = "error";
		Bundle bundle = new Bundle();
		bundle.putString("message", BaseActivity.server_error);
		obtain.setData(bundle);
		handler.sendMessage(obtain);
	}

	@Override
	public void Invalid() {
		// Unlike the other callbacks, this calls the view directly instead of going through
		// handler, so closeLoading is not called for it.
		userInfoView.invalid();
	}

	@Override
	public void Success(String s) {
		// The current user is set and the success message is posted only for a non-null result.
		// A null result is reported as an error.
		userInfoV2 = userInfoModel.getPersonInfo(activity,s);
		if (userInfoV2 != null) {
			//更新本地用户
			activity.setCurrentUser(userInfoV2);
			Message obtain = Message.obtain();
			obtain.obj = "success";
			handler.sendMessage(obtain);
		} else {
			Error();
		}
	}

	@Override
	public void MessageError(String error) {
		// Same shape as Error, but the toast shows the supplied text.
		Message obtain = Message.obtain();
		obtain.obj = "error";
		Bundle bundle = new Bundle();
		bundle.putString("message", error);
		obtain.setData(bundle);
		handler.sendMessage(obtain);
	}

}
