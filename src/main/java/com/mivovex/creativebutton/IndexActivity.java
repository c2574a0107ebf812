/*
 * Hosts the app's main screen: a bottom bar of four tabs swaps fragments inside R.id.content, and
 * a fifth button opens ClickActivity for a result. onCreate builds the update dialog, the tab
 * icons and the views, shows the start tab, then checks for a new version on a background thread
 * and reports back through handler. Once that check settles, getNewVision is true, and from then
 * on every tab switch also fetches the notice count that drives the red dot. Results from
 * ClickActivity, a new login intent and the logout callback all reload, remove or reselect
 * fragments through setTabSelection.
 */
package com.mivovex.creativebutton;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.fragment.Circle;
import com.mivovex.creativebutton.fragment.Dynamic;
import com.mivovex.creativebutton.fragment.PersonCenter;
import com.mivovex.creativebutton.fragment.Suggest;
import com.mivovex.creativebutton.net.Client;
import com.mivovex.creativebutton.util.SharedpreferencesUtils;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.Tokentime;
import com.mivovex.creativebutton.util.UpdateManager;
import com.mivovex.creativebutton.util.V;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends BaseActivity implements View.OnClickListener,
		PersonCenter.OutloginListener {

	private TextView button_zoom_TV, suggest_TV, notice_TV, myself_TV;
	private ImageView click_IV;
	private Resources resources;
	private Drawable botton_press, suggest_press, notice_press, myself_press,
			botton_unpress, suggest_unpress, notice_unpress, myself_unpress;
	private FragmentManager fragmentManager;
	private Suggest suggestFragment;
	private Dynamic dynamicFragment;
	private PersonCenter personCenter;
	private TextView main_title_TV;
	private ImageView dot_IV;
	/**
	 * fragmentflag holds the view id of the tab last tapped and starts at 0, so the first tap on
	 * any tab runs setTabSelection, even on the tab shown at start.
	 */
	private int notice_num, fragmentflag;
	/**
	 * Set by onActivityResult; it lets one repeat tap on the current tab run its action again, and
	 * that tap clears it.
	 */
	private boolean isrefresh = false;
	private int whereGo;
	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long time = 0;
	/**
	 * Becomes true once the update check is done: no URL came back, or either dialog button was
	 * pressed. Until then setTabSelection skips getNotice.
	 */
	private boolean getNewVision = false;
	private String DownloadUrl = null;
	private Dialog dialog;
	private TextView update_next_TV, update_now_TV;
    public Map<String,String> header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);

		Intent intent = getIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// whereGo == 1 opens on the personal tab; any other value, including a missing extra,
		// opens on the button_zoom tab.
		whereGo = intent.getIntExtra("whereGo", 0);
		resources = getResources();
		downDialogSetting();
		initDrable();
		initView();
		setDotWith();

		if (whereGo == 1) {
			setTabSelection(R.id.myself);
		} else {
			setTabSelection(R.id.button_zoom);
		}
		// The version query runs off the UI thread; handler message 1 shows the dialog or marks
		// the check as done.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DownloadUrl = Client.getVersion(IndexActivity.this);
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	private void downDialogSetting() {
        //版本更新Dialog样式
		dialog = new Dialog(this, R.style.camera);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_versions_update_dialog);

        //设置Dialog的大小
		Window dialogWindow = dialog.getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Example: a 1080-pixel-wide display gives a dialog 864 pixels wide.
		p.width = (int) (d.getWidth() * 0.8);    // 宽度
		dialogWindow.setAttributes(p);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
	}

	/**
	* 重写onNewIntent，用于接收登录，之后刷新界面
	* @param intent
	*/
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		boolean islogin = intent.getBooleanExtra("islogin", false);
		// After login, the cached Circle and Suggest fragments reload. A missing Suggest clears
		// suggestFragment so the next selection adds a fresh one.
		if (islogin) {
			Circle circle = (Circle) fragmentManager
					.findFragmentByTag("button_zoom");
			Suggest suggest = (Suggest) fragmentManager
					.findFragmentByTag("suggest");
			if(suggest!=null){
				suggest.Load();
			}else{
				suggestFragment = null;
			}
			if (circle != null) {
				circle.Load();
			}
			setTabSelection(R.id.myself);
		}
	}


	/**
	 * 重新读取access_token和时间戳，生成请求头
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// access_token and share_time come from BaseActivity; the header is rebuilt each time the
		// activity comes back to the foreground.
		access_token = SharedpreferencesUtils.get(IndexActivity.this, "access_token");
		share_time = Tokentime.getShareTime(IndexActivity.this);
		header = new HashMap<String, String>();
		header.put("Authorization", "Bearer " + access_token);
		header.put("X-Share-Time", share_time);
	}

	private void initView() {
		dot_IV = (ImageView) findViewById(R.id.main_dot);
		button_zoom_TV = (TextView) findViewById(R.id.button_zoom);
		fragmentManager = getSupportFragmentManager();
		suggest_TV = (TextView) V.f(this, R.id.suggest);
		myself_TV = (TextView) V.f(this, R.id.myself);
		notice_TV = (TextView) V.f(this, R.id.notice);
		click_IV = (ImageView) V.f(this, R.id.click);
		main_title_TV = (TextView) V.f(this, R.id.main_title);

		click_IV.setOnClickListener(this);
		button_zoom_TV.setOnClickListener(this);
		suggest_TV.setOnClickListener(this);
		notice_TV.setOnClickListener(this);
		myself_TV.setOnClickListener(this);

	}

	private void initDrable() {
		botton_press = resources
				.getDrawable(R.drawable.ic_toolsbar_home_hover);
		// setCompoundDrawables draws nothing without bounds, so each icon gets bounds from its
		// minimum size here, once, before any tab is selected.
		botton_press.setBounds(0, 0, botton_press.getMinimumWidth(),
				botton_press.getMinimumHeight());
		botton_unpress = resources.getDrawable(R.drawable.ic_toolsbar_home);
		botton_unpress.setBounds(0, 0, botton_unpress.getMinimumWidth(),
				botton_unpress.getMinimumHeight());
		suggest_press = resources
				.getDrawable(R.drawable.ic_toolsbar_suggest_hover);
		suggest_press.setBounds(0, 0, suggest_press.getMinimumWidth(),
				suggest_press.getMinimumHeight());
		suggest_unpress = resources.getDrawable(R.drawable.ic_toolsbar_suggest);
		suggest_unpress.setBounds(0, 0, suggest_unpress.getMinimumWidth(),
				suggest_unpress.getMinimumHeight());
		notice_press = resources.getDrawable(R.drawable.ic_toolsbar_msg_hover);
		notice_press.setBounds(0, 0, notice_press.getMinimumWidth(),
				notice_press.getMinimumHeight());
		notice_unpress = resources.getDrawable(R.drawable.ic_toolsbar_msg);
		notice_unpress.setBounds(0, 0, notice_unpress.getMinimumWidth(),
				notice_unpress.getMinimumHeight());

		myself_press = resources.getDrawable(R.drawable.ic_toolsbar_my_hover);
		myself_press.setBounds(0, 0, myself_press.getMinimumWidth(),
				myself_press.getMinimumHeight());

		myself_unpress = resources.getDrawable(R.drawable.ic_toolsbar_my);
		myself_unpress.setBounds(0, 0, myself_unpress.getMinimumWidth(),
				myself_unpress.getMinimumHeight());
	}

	/**
	 * Hides every fragment already created, so that after the switch only the selected one is
	 * visible.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (circleFragment != null) {
			transaction.hide(circleFragment);
		}
		if (personCenter != null) {
			transaction.hide(personCenter);
		}
		if (suggestFragment != null) {
			transaction.hide(suggestFragment);
		}
		if (dynamicFragment != null) {
			transaction.hide(dynamicFragment);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_zoom:
			if (fragmentflag != R.id.button_zoom) {
				setTabSelection(R.id.button_zoom);
				fragmentflag = R.id.button_zoom;
			} else {
				// Runs only after returning from another activity; the tab is selected again and
				// the flag is used up.
				if(isrefresh){
					setTabSelection(R.id.button_zoom);
					fragmentflag = R.id.button_zoom;
					isrefresh = false;
				}
			}

			break;
		case R.id.suggest:
			if (fragmentflag != R.id.suggest) {
				setTabSelection(R.id.suggest);
				fragmentflag = R.id.suggest;
			} else {
				if(isrefresh){
					setTabSelection(R.id.suggest);
					fragmentflag = R.id.suggest;
					isrefresh = false;
				}
			}
			break;
		case R.id.click:
			// Unlike the tabs, this opens ClickActivity with request code 100, whose result is
			// handled in onActivityResult.
			if (fragmentflag != R.id.click) {
				Intent intent = new Intent(this, ClickActivity.class);
				intent.putExtra("click", true);
				fragmentflag = R.id.click;
				startActivityForResult(intent, 100);
			} else {
				if(isrefresh){
					Intent intent = new Intent(this, ClickActivity.class);
					intent.putExtra("click", true);
					isrefresh = false;
					startActivityForResult(intent, 100);
				}
			}
			break;
		case R.id.notice:
			if (fragmentflag != R.id.notice) {
				setTabSelection(R.id.notice);
				fragmentflag = R.id.notice;
			} else {
				if(isrefresh){
					setTabSelection(R.id.notice);
					fragmentflag = R.id.notice;
					isrefresh = false;
				}
			}
			break;
		case R.id.myself:
			if (fragmentflag != R.id.myself) {
				setTabSelection(R.id.myself);
				fragmentflag = R.id.myself;
			} else {
				if(isrefresh){
					setTabSelection(R.id.myself);
					fragmentflag = R.id.myself;
					isrefresh = false;
				}
			}
			break;
			/**
			 * 更新dialog的按键，下次再说和现在就安装
			 */
		case R.id.versions_update_dialog_next:
			dialog.dismiss();
			getNewVision = true;
			break;
		case R.id.versions_update_dialog_now:
			dialog.dismiss();
			// UpdateManager gets the download URL, a folder named after the package in external
			// storage, and the full path of the APK inside that folder.
			UpdateManager manager = new UpdateManager(IndexActivity.this,
					DownloadUrl, // 服务器下载地址
					Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
							+ this.getPackageName(), // 下载路径
					Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
							+ this.getPackageName() + "/" + "Button4Creative.apk"); // 下载后保存路径
			manager.showDownloadDialog();
			getNewVision = true;
			break;
		default:
			break;
		}
	}

	private void setTabSelection(int index) {
		// Each switch first resets all four tabs to the unpressed icon, black background and white
		// text, then highlights only the chosen one.
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case R.id.button_zoom:
			button_zoom_TV
					.setCompoundDrawables(null, botton_press, null, null);
			button_zoom_TV.setTextColor(getResources().getColor(
					R.color.qiut));
			button_zoom_TV.setBackgroundColor(resources
					.getColor(R.color.click_color));
			main_title_TV
					.setText(resources.getString(R.string.button_zoom));
			// Circle and Suggest are created once and then shown again while their fields are
			// non-null; removing them elsewhere requires nulling the field so they are added again
			// here.
			if (circleFragment == null) {
				circleFragment = new Circle();
				transaction.add(R.id.content, circleFragment, "button_zoom");
				transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			} else {
				transaction.show(circleFragment);
			}
			break;
		case R.id.suggest:
			suggest_TV.setCompoundDrawables(null, suggest_press, null, null);
			suggest_TV
					.setTextColor(getResources().getColor(R.color.qiut));
			suggest_TV
					.setBackgroundColor(resources.getColor(R.color.click_color));
			main_title_TV.setText(resources.getString(R.string.suggest));
			if (suggestFragment == null) {
				suggestFragment = new Suggest();
				transaction.add(R.id.content, suggestFragment, "suggest");
				transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			} else {
				transaction.show(suggestFragment);
			}
			break;
		case R.id.notice:
			notice_TV.setCompoundDrawables(null, notice_press, null, null);
			notice_TV.setTextColor(getResources().getColor(R.color.qiut));
			notice_TV.setBackgroundColor(resources.getColor(R.color.click_color));
			main_title_TV.setText(resources.getString(R.string.notice));
				// The notice and personal tabs add a new fragment on every selection instead of
				// reusing one.
				dynamicFragment = new Dynamic();
				transaction.add(R.id.content, dynamicFragment);
				transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			break;
		case R.id.myself:
			myself_TV.setCompoundDrawables(null, myself_press, null, null);
			myself_TV.setTextColor(getResources().getColor(R.color.qiut));
			myself_TV.setBackgroundColor(resources.getColor(R.color.click_color));
			main_title_TV.setText(resources.getString(R.string.myself));
				personCenter = new PersonCenter();
				transaction.add(R.id.content, personCenter);
				transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			break;
		}
		// The notice count is fetched only after the version check has ended, so the update dialog
		// and the dot are not both busy at start.
		transaction.commit();
		if (getNewVision) {
			getNotice();
		}
	}

	private void clearSelection() {
		button_zoom_TV
				.setCompoundDrawables(null, botton_unpress, null, null);
		suggest_TV.setCompoundDrawables(null, suggest_unpress, null, null);
		notice_TV.setCompoundDrawables(null, notice_unpress, null, null);
		myself_TV.setCompoundDrawables(null, myself_unpress, null, null);
		button_zoom_TV.setBackgroundColor(getResources().getColor(R.color.black));
		suggest_TV.setBackgroundColor(resources.getColor(R.color.black));
		notice_TV.setBackgroundColor(resources.getColor(R.color.black));
		myself_TV.setBackgroundColor(resources.getColor(R.color.black));
		button_zoom_TV.setTextColor(getResources().getColor(
				R.color.white));
		suggest_TV.setTextColor(getResources().getColor(R.color.white));
		notice_TV.setTextColor(getResources().getColor(R.color.white));
		myself_TV.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	* 重写onActivityResult，用于接收从其他Activity返回的数据
	*/
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Any returned result arms one repeat tap through isrefresh, whatever the request or
		// result code.
		isrefresh = true;
		// Result 500 chooses a tab from the "fragment" extra: 0 and 2 open button_zoom, 1 suggest,
		// 3 myself; any other value, such as the default -1, changes nothing.
		if (arg0 == 100 && arg1 == 500) {
			int fragmengt = arg2.getIntExtra("fragment", -1);
			switch (fragmengt) {
			case 0:
				setTabSelection(R.id.button_zoom);
				break;
			case 1:
				setTabSelection(R.id.suggest);
				break;
			case 2:
				setTabSelection(R.id.button_zoom);
				break;
			case 3:
				setTabSelection(R.id.myself);
				break;
			}
		} else if (arg0 == 100 && arg1 == 300) {
			Circle circle = (Circle) fragmentManager
					.findFragmentByTag("button_zoom");
			int fragmengt = arg2.getIntExtra("fragment", -1);
			switch (fragmengt) {
			case 0:
				circle.Load();
				suggestFragment = null;
				setTabSelection(R.id.button_zoom);
				break;
			case 1:
				circle.Load();
				Suggest suggest = (Suggest) fragmentManager
						.findFragmentByTag("suggest");
				if (suggest != null) {
					suggest.Load();
				}
				setTabSelection(R.id.suggest);
				break;
			case 2:
				removeCircleAndSuggest();
				suggestFragment = null;
				circleFragment = null;
				setTabSelection(R.id.notice);
				break;
			case 3:
				removeCircleAndSuggest();
				suggestFragment = null;
				circleFragment = null;
				setTabSelection(R.id.myself);
				break;
			}
		} else if (arg0 == 100 && arg1 == 400) {
			setTabSelection(R.id.button_zoom);
		} else if (arg0 == 200 && arg1 == 600) {
			setTabSelection(R.id.myself);
		} else if (arg0 == 100 && arg1 == 700) {
			Circle circle = (Circle) fragmentManager
					.findFragmentByTag("button_zoom");
			Suggest suggest = (Suggest) fragmentManager
					.findFragmentByTag("suggest");
			if(suggest!=null){
				suggest.Load();
			}else{
				suggestFragment = null;
			}
			if (circle != null) {
				circle.Load();
			}
		} else if (arg0 == 100 && arg1 == 800) {
			setTabSelection(R.id.myself);
			Circle circle = (Circle) fragmentManager
					.findFragmentByTag("button_zoom");
			Suggest suggest = (Suggest) fragmentManager
					.findFragmentByTag("suggest");
			if(suggest!=null){
				suggest.Load();
			}else{
				suggestFragment = null;
			}
			circle.Load();
		}
	}

	private Circle circleFragment;

	/**
	 * Both removals share one transaction; callers then null the matching fields.
	 */
	private void removeCircleAndSuggest() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (circleFragment != null) {
			transaction.remove(circleFragment);
		}
		if (suggestFragment != null) {
			transaction.remove(suggestFragment);
		}
		transaction.commit();
	}

	@Override
	public void outloginRefresh() {
		circleFragment = null;
		suggestFragment = null;
		setTabSelection(R.id.myself);
		getNotice();
	}

	/**
	* 通过获取屏幕宽度，设置提示框的位置，通知提示框
	*/
	@SuppressWarnings("deprecation")
	private void setDotWith() {
		WindowManager windowManager = getWindowManager();
		int width = windowManager.getDefaultDisplay().getWidth();
		// Places the dot at three quarters of the screen width, e.g. 1080 * 3 / 4 = 810 pixels,
		// above the notice tab.
		dot_IV.setX(width * 3 / 4);
	}

	/**
	* 获取创意相关的通知
	*/
	private void getNotice() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A null reply counts as zero notices; on a JSONException notice_num keeps its
					// previous value.
					String notice = Client.goNotice(IndexActivity.this);
					if (notice != null) {
						JSONObject object = new JSONObject(notice);
						notice_num = (Integer) object.get("Count");
					} else {
						notice_num = 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// View visibility must change on the UI thread, so the result is posted there from
				// the worker.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (notice_num != 0) {
							dot_IV.setVisibility(View.VISIBLE);
						} else if (notice_num == 0) {
							dot_IV.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
		}).start();

	}

	/**
	* 检测到按了按钮
	*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			long time_finish = System.currentTimeMillis();
			// Example: the first press at t stores t and shows the toast; a press at t + 2000 is
			// under 3000 ms and goes to the default back handling. Keys other than back return
			// false.
			if ((time_finish - time) < 3000) {
				isTrue = super.onKeyDown(keyCode, event);
			} else {
				time = System.currentTimeMillis();
				ToastUtils.show(this, "再按一次退出创意按钮", Toast.LENGTH_SHORT);
			}
		}

		return isTrue;
	}

	/**
	 * Handles the message sent after the version query: a non-null URL shows the dialog and wires
	 * its buttons to onClick, otherwise the update check is simply marked done.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (DownloadUrl != null) {
					dialog.show();
					update_next_TV = (TextView) dialog
							.findViewById(R.id.versions_update_dialog_next);
					update_now_TV = (TextView) dialog
							.findViewById(R.id.versions_update_dialog_now);
					update_next_TV.setOnClickListener(IndexActivity.this);
					update_now_TV.setOnClickListener(IndexActivity.this);
				} else {
					getNewVision = true;
				}
				break;
			default:
				break;
			}
		}
	};

}
