/*
 * Hosts a two-page login screen, a WeChat login fragment and a mobile login fragment in a
 * ViewPager, and both share one LoginPresenters that calls back into this activity through the
 * LoginView methods. The presenter drives the loading indicator, the error toasts and the
 * navigation to the phone-entry, identity or index screens. Leaving by the back key or the return
 * button picks an outcome from the intent extras: "reset" opens the index screen, "click",
 * "agreemrnt" or "details" set result 400, and any other case sets result 500 carrying the
 * "fragment" extra. Results from third-party sign-in screens come back through onActivityResult,
 * which passes them first to the presenter and then to the matching Umeng SSO handler.
 */
package com.mivovex.creativebutton.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.pactivity.LoginPresenters;
import com.mivovex.creativebutton.util.ShareUtils;
import com.mivovex.creativebutton.util.SoftKeyboardUtils;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.adapter.FragmentViewPagerAdapter;
import com.mivovex.creativebutton.view.customview.ScollingTricks.PagerSlidingTabStrip;
import com.mivovex.creativebutton.view.fragment.LoginMobileFragment;
import com.mivovex.creativebutton.view.fragment.LoginWechatFragment;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements LoginView {

    private ImageView IV_return;
    private LoginPresenters loginPresenters;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private final String[] TAB_TITLES = new String[]{
            "微信登录", "手机登录"
    };
    /**
     * Holds the "fragment" extra, or -1 when the extra is absent, and is sent back unchanged in
     * the 500 result.
     */
    private int fragment;//获取当前的fragment
    private ImageView imageView;
    private LoginMobileFragment mobileFragment;

    private LoginWechatFragment wechatFragment;

    /**
     * Stores the given value as the "fragment" extra, which onKeyDown and the return button later
     * echo back in the 500 result.
     */
    public static void start(Context context, int fragment) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("fragment", fragment);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addRActivity(this);
        setContentView(R.layout.activity_login);
        fragment = getIntent().getIntExtra("fragment", -1);
        // The presenter must exist before the fragments are built, because both fragment
        // constructors take it.
        loginPresenters = new LoginPresenters(this, this);
        wechatFragment = new LoginWechatFragment(loginPresenters);
        mobileFragment = new LoginMobileFragment(loginPresenters);
        initView();
    }

    private void initView() {
        IV_return = ((ImageView) findViewById(R.id.register_return));
        tabStrip = V.f(this, R.id.tabs);
        viewPager = V.f(this, R.id.vp_login_tab);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The contains checks keep a fragment from being added twice if initView runs again.
        // Insertion order sets the page order, so the WeChat page comes first and the mobile page
        // second, matching TAB_TITLES.
        if (!fragments.contains(wechatFragment)) {
            fragments.add(wechatFragment);
        }


        if (!fragments.contains(mobileFragment)) {
            fragments.add(mobileFragment);
        }
        FragmentViewPagerAdapter fragmentPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), TAB_TITLES, fragments);
        viewPager.setAdapter(fragmentPagerAdapter);
        // The adapter is set first, so the strip has pages and titles to build its tabs from.
        tabStrip.setViewPager(viewPager);
        imageView = V.f(this, R.id.progress_login);
        // Taps on the return button are handled by onNoDoubleClick in the listener below.
        IV_return.setOnClickListener(onDoubleClickListener);
    }

    //返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The branch order matters: "reset" is checked first. For example, an intent with both
            // "reset" and "click" opens the index screen and sets no result.
            if (getIntent().getBooleanExtra("reset", false)) {
                Log.d("renhao", "1");
                startToAcitivity(IndexActivity.class, "whereGo", 0);
            } else if (getIntent().getBooleanExtra("click", false) || getIntent().getBooleanExtra("agreemrnt", false)
                    || getIntent().getBooleanExtra("details", false)) {
                Log.d("renhao", "3");
                // Result 400 carries no data intent.
                setResult(400);
            } else {
                Intent intent = new Intent();
                intent.putExtra("fragment", fragment);
                Log.d("renhao", "2");
                setResult(500, intent);//我的
            }
            finish();
        }
        // The super call still runs for the back key, after finish has been requested.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void closeInPut() {
        SoftKeyboardUtils.closeInPut(this, Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void showErrorMsg(String msg) {
        ToastUtils.show(this, msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void runLoading() {
        progressShow(imageView);
    }

    @Override
    public void closeLoading() {
        progressCancle(imageView);
    }

    @Override
    public void request_success() {
        // Sends a "reload" broadcast with islogin=true before closing, so any registered receivers
        // can refresh their state after a successful login.
        sendBroadcast(new Intent("reload").putExtra("islogin", true));
        finish();
    }

    @Override
    public void goIndex() {
        // This acts only when the screen was started with "reset". In every other case the call
        // does nothing and the screen stays open.
        if (getIntent().getBooleanExtra("reset", false)) {
            startToAcitivity(IndexActivity.class, "whereGo", 0);
            finish();
        }
    }

    @Override
    public void toastPerfection() {
        ToastUtils.show(this, "请完善手机号码", Toast.LENGTH_SHORT);
        startToAcitivity(WritePhoneActivity.class, "where", 3);
    }

    @Override
    public void gotoIdent(String phone) {
        startToAcitivity(IdentActivity.class, "phone", phone, "index", 1);
    }

    @Override
    public void request_fail(String msg) {
        ToastUtils.show(this, msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void gotoWritePhone() {
        // Opens the phone-entry screen with an empty userName and where=1.
        startToAcitivity(WritePhoneActivity.class, "userName", "", "where", 1);
    }

    /**
     * 点击事件
     */
    private OnDoubleClickListener onDoubleClickListener = new OnDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View view) {

            switch (view.getId()) {
                case R.id.register_return:
                    // This mirrors the back-key logic in onKeyDown, so both ways out give the
                    // caller the same result codes and data.
                    if (getIntent().getBooleanExtra("reset", false)) {
                        startToAcitivity(IndexActivity.class, "whereGo", 0);
                    } else if (getIntent().getBooleanExtra("click", false) || getIntent().getBooleanExtra("agreemrnt", false)
                            || getIntent().getBooleanExtra("details", false))
                        setResult(400);
                    else {
                        Intent intent = new Intent();
                        intent.putExtra("fragment", fragment);
                        setResult(500, intent);//我的
                    }
                    finish();
                    break;
                case R.id.tv_agreement:
                    // Opens the agreement URL from URLName inside RedirectActivity, without
                    // closing the login screen.
                    startToAcitivity(RedirectActivity.class, "url", URLName.getAgreementUrl());
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * A failure without a message shows nothing here, while request_fail(String) shows its message
     * as a toast.
     */
    @Override
    public void request_fail() {

    }

    /**
     * qq登录的回显
     * 微信登录的回显
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the presenter first. It then also goes to the Umeng SSO handler
        // registered for this request code, and a null handler means the code is not an SSO
        // request.
        loginPresenters.getQQuserInfo(requestCode, resultCode, data);
        UMSsoHandler umSsoHandler = ShareUtils.mController.getConfig().getSsoHandler(requestCode);
        if (umSsoHandler != null) {
            umSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
