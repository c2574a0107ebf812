/*
 * Shows the installed version name and lets the user open the agreement page or check for an
 * update. A tap on the update entry starts a worker thread that asks Client for a download URL,
 * then posts message 1 to the main-thread handler. The handler shows either an update dialog or a
 * "newest version" toast, and hides the progress image. The dialog's two buttons come back through
 * onClick, where "now" hands the URL to UpdateManager for download.
 */
package com.mivovex.creativebutton;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.net.Client;
import com.mivovex.creativebutton.net.URLName;
import com.mivovex.creativebutton.util.UpdateManager;
import com.mivovex.creativebutton.util.V;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView agreement_TV;
    private ImageView titlebar_left_IV;
    /**
     * Public and static so AgreementActivity can compare its "url" extra against it and choose a
     * different loading path for this page.
     */
    public static String PERMISSION_URL = URLName.url + "button4creative.com/agreement.html";
    private TextView versions_update_TV;
    private TextView versions_num_TV;
    private String versions_code;
    private TextView update_next_TV;
    private TextView update_now_TV;
    private ImageView imageView;
    private String DownloadUrl;
    private Dialog dialog;
    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread. That lets the worker thread in onClick post results that then touch views safely.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
	    // Message 1 is the only one sent, once per update check. A null DownloadUrl is treated as
	    // "already newest".
	    if (msg.what == 1) {
		if (DownloadUrl != null) {
		    // Each positive result builds a new Dialog into the shared field. The buttons are
		    // looked up after show and routed to onClick.
		    setDialog(R.layout.layout_versions_update_dialog);
		    dialog.show();
		    update_next_TV = (TextView) dialog.findViewById(R.id.versions_update_dialog_next);
		    update_now_TV = (TextView) dialog.findViewById(R.id.versions_update_dialog_now);
		    update_next_TV.setOnClickListener(AboutActivity.this);
		    update_now_TV.setOnClickListener(AboutActivity.this);
		}else{
		    Toast.makeText(AboutActivity.this, getResources().getString(R.string.versions_is_newest), Toast.LENGTH_SHORT).show();
		}
		// Runs in both branches, so the progress image is hidden whether or not an update exists.
		progressCancle(imageView);
	    }
	}
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_about);
	titlebar_left_IV = (ImageView) findViewById(R.id.about_return);
	agreement_TV = (TextView) findViewById(R.id.about_agreement);
	versions_update_TV = (TextView) findViewById(R.id.versions_update);
	versions_num_TV = (TextView) findViewById(R.id.versions_num);
	imageView = V.f(this, R.id.progress_about);
	// If the package lookup fails, versions_code stays null and the label reads "Vnull".
	try {
	    versions_code = getPackageManager()
		    .getPackageInfo(getPackageName(), 0).versionName;
	} catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	}
	versions_update_TV.setOnClickListener(this);
	titlebar_left_IV.setOnClickListener(this);
	agreement_TV.setOnClickListener(this);
	versions_num_TV.setText("当前版本号：V"+versions_code);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.about, menu);
	return true;
    }

    /**
     * Builds the dialog at 80% of the screen width on a transparent background. For example, a
     * 1080 px wide display gives 864 px.
     */
    private void setDialog(int resource) {
	dialog = new Dialog(this, R.style.camera);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(resource);
	Window dialogWindow = dialog.getWindow();
	WindowManager m = getWindowManager();
	Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
	WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
	p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
	dialogWindow.setAttributes(p);
	// 设置window背景
	dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.about_return:
	    finish();
	    break;
	case R.id.versions_update:
	    // The static loading flag blocks a second check while one is running; in that case only a
	    // toast appears.
	    if(!loading){
		progressShow(imageView);
		new Thread(new Runnable() {
		    
		    @Override
		    public void run() {
			// The network call runs off the main thread. DownloadUrl is written here and read by
			// the handler only after message 1 arrives.
			DownloadUrl = Client.getVersion(AboutActivity.this);
			handler.sendEmptyMessage(1);
		    }
		}).start();
	    }else{
		Toast.makeText(this, getResources().getString(R.string.isloading), Toast.LENGTH_SHORT).show();
	    }
	    break;
	case R.id.about_agreement:
	    startToAcitivity(AgreementActivity.class, "url", PERMISSION_URL);
	    break;
	case R.id.versions_update_dialog_next:
	    dialog.dismiss();
	    break;
	case R.id.versions_update_dialog_now:
	    dialog.dismiss();
	    // Both the download directory and the APK file sit under the external storage root in a
	    // folder named after the package.
	    UpdateManager manager=new UpdateManager(this, DownloadUrl, Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getPackageName(), Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getPackageName()+"/"+"Button4Creative.apk");
		    manager.showDownloadDialog();
	    break;
	default:
	    break;
	}
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    finish();
	}
	// Back finishes the activity but is still passed to the default handling.
	return super.onKeyDown(keyCode, event);
    }
    /**
     * Static, so it is shared by every instance of this activity.
     */
    public static boolean loading= false;
}
