/*
 * Binds either a mobile number or a WeChat account to the user, chosen by the isBindMobile extra.
 * The canSkip extra picks the mode. In skippable mode the user can skip, and binding registers the
 * third-party login token passed in the extras. In non-skippable mode binding attaches to the
 * current account, and back returns result -1000. Requests go to Client or LoginPresenters
 * together with the shared handler. The handler turns message 0 into hiding the spinner, and each
 * success code into setResult plus finish. A 60-second CountDownTimer throttles verification-code
 * requests.
 */
package com.mivovex.creativebutton.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.pactivity.LoginPresenters;
import com.mivovex.creativebutton.util.DialogFactory;
import com.mivovex.creativebutton.util.SoftKeyboardUtils;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.customview.ConfirmDialog;
import com.mivovex.creativebutton.wxapi.WxAPiUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class AccountBindActivity extends BaseActivity
        implements View.OnClickListener, LoginView {

    public static final int CODE_BIND_WECHAT = 1001;    // 微信授权绑定请求码
    public static final int CODE_BIND_MOBILE = 1002;    // 手机验证码绑定请求码
    public static final int CODE_LOGIN_EXTERNAL = 1003;    // 第三方登录
    public static final int CODE_LOGIN_MOBILE = 1004;    // 手机登录
    /**
     * The two result codes also serve as Handler message codes, so a success message maps straight
     * to the activity result.
     */
    public static final int RESULT_BIND_MOBILE_SUCCESS = 2001; //绑定手机成功结果码
    public static final int RESULT_BIND_WECHAT_SUCCESS = 2002; //绑定微信成功结果码

    /**
     * Besides controlling skip/back visibility, this decides between registerExternalToken and
     * bindMobile, the passcode type (5 or 3), and the WeChat auth tag.
     */
    private boolean mCanSkip;
    private boolean mIsBindMobile;
    /**
     * Third-party login details forwarded to registerExternalToken. The short start overloads send
     * -1 and empty strings; a missing extra reads as 2 and null.
     */
    private int mProvider;
    private String mToken;
    private String mOpenID;
    private String mUnionID;
    private Context mContext;
    private IWXAPI mWxApi;
    // 点击手机验证码按钮计时器
    private CountDownTimer timer;
    TextView tvPageTitle;
    TextView btnSkip;
    ImageView btnGoBack;
    TextView tvMobileTxt;
    TextView tvVerifyCode;
    TextView btnVerifyCode;
    TextView btnBindMobile;
    ImageView ivLoading;
    TextView btnLoginWechat;
    LoginPresenters mLoginPresenters;
    Client client;

    public static void start(Context context, boolean isBindMobile, boolean canSkip) {
        // Delegates with no third-party details: provider -1 and empty token/openid/unionid.
        start(context, isBindMobile, canSkip, -1, "", "", "");
    }

    public static void start(Context context, boolean isBindMobile, boolean canSkip, int provider, String token, String openid, String unionid) {
        Intent intent = new Intent(context, AccountBindActivity.class);
        intent.putExtra("isBindMobile", isBindMobile);
        intent.putExtra("canSkip", canSkip);
        intent.putExtra("Provider", provider);
        intent.putExtra("Token", token);
        intent.putExtra("OpenID", openid);
        intent.putExtra("UnionID", unionid);
        // A non-Activity context has no task to join, so startActivity requires
        // FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startForResult(Context context, boolean isBindMobile, boolean canSkip, int requestCode) {
        startForResult(context, isBindMobile, canSkip, -1, "", "", "", requestCode);
    }

    public static void startForResult(
            Context context,
            boolean isBindMobile,
            boolean canSkip,
            int provider,
            String token,
            String openid,
            String unionid,
            int requestCode) {
        Intent intent = new Intent(context, AccountBindActivity.class);
        intent.putExtra("isBindMobile", isBindMobile);
        intent.putExtra("canSkip", canSkip);
        intent.putExtra("Provider", provider);
        intent.putExtra("Token", token);
        intent.putExtra("OpenID", openid);
        intent.putExtra("UnionID", unionid);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_bind);
        mContext = this;
        mLoginPresenters = new LoginPresenters(this, this);
        client = new Client();
        mWxApi = WxAPiUtil.getRegedWxApi(mContext);
        Intent intent = getIntent();
        mIsBindMobile = intent.getBooleanExtra("isBindMobile", false);
        // With no extras the screen opens for WeChat binding in skippable mode.
        mCanSkip = intent.getBooleanExtra("canSkip", true);
        mProvider = intent.getIntExtra("Provider", 2);
        mToken = intent.getStringExtra("Token");
        mOpenID = intent.getStringExtra("OpenID");
        mUnionID = intent.getStringExtra("UnionID");

        // 不可跳过时登记到应用的 activity 列表
        if (!mCanSkip) {
            SysApplication.getInstance().addRActivity(this);
        }

        initView(mIsBindMobile, mCanSkip);
    }

    /**
     * Passed to every Client and presenter request from this screen. Message 0 hides the spinner;
     * the two success codes set the matching result and close the screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    closeLoading();
                    break;
                case RESULT_BIND_MOBILE_SUCCESS:
                    setResult(RESULT_BIND_MOBILE_SUCCESS);
                    finish();
                    break;
                case RESULT_BIND_WECHAT_SUCCESS:
                    setResult(RESULT_BIND_WECHAT_SUCCESS);
                    finish();
                    break;
            }
        }
    };

    private void initView(boolean isBindMobile, boolean canSkip) {
        tvPageTitle = V.f(this, R.id.tv_page_title);
        btnSkip = V.f(this, R.id.tv_skip_btn);
        btnGoBack = V.f(this, R.id.tv_back_btn);
        ivLoading = V.f(this, R.id.iv_loading);

        // 绑定手机布局
        if (isBindMobile) {
            V.f(this, R.id.ll_bind_wechat).setVisibility(View.GONE);
            tvMobileTxt = V.f(this, R.id.tv_bind_mobile_txt);
            tvVerifyCode = V.f(this, R.id.tv_bind_mobile_code);
            btnVerifyCode = V.f(this, R.id.tv_bind_mobile_code_btn);
            btnBindMobile = V.f(this, R.id.tv_bind_mobile_btn);
            tvPageTitle.setText(getString(R.string.bind_mobile));
            btnVerifyCode.setOnClickListener(this);
            btnBindMobile.setOnClickListener(this);
        } else {
            // 绑定微信布局
            V.f(this, R.id.ll_bind_mobile).setVisibility(View.GONE);
            btnLoginWechat = V.f(this, R.id.tv_bind_wechat_btn);
            tvPageTitle.setText(getString(R.string.bind_wechat));
            btnLoginWechat.setOnClickListener(this);
        }

        // 不可跳过显示返回按钮
        if (!canSkip) {
            btnSkip.setVisibility(View.GONE);
            V.f(this, R.id.ll_bind_skip_tip).setVisibility(View.GONE);
            btnGoBack.setOnClickListener(new OnDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    setResult(-1000);
                    finish();
                }
            });
        } else {
            btnGoBack.setVisibility(View.GONE);
            btnSkip.setOnClickListener(new OnDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Log.d("zxz", "skip: " + isBindMobile);
                    // Skipping a mobile bind asks for confirmation first, because it still
                    // registers the external token without a phone. Skipping a WeChat bind opens
                    // IndexActivity and broadcasts "reload" with islogin true, without finishing
                    // this screen.
                    if (isBindMobile) {
                        confirmSkipBindMobile();
                    } else {
                        mContext.startActivity(new Intent(mContext, IndexActivity.class));
                        mContext.sendBroadcast(new Intent("reload").putExtra("islogin", true));
                    }
                }
            });
        }
    }

    /*** 返回键操作 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Non-skippable mode sets -1000 and lets the default back close the screen. Skippable
            // mode returns false without calling super, so back does not close it.
            if (!mCanSkip) {
                setResult(-1000);
                return super.onKeyDown(keyCode, event);
            } else {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bind_mobile_code_btn: {
                closeInPut();
                String mobile = tvMobileTxt.getText().toString();
                // Accepts exactly 11 digits starting with 1 and then 3–8: 13812345678 passes,
                // while 12812345678 or a 10-digit number fails.
                if (!mobile.matches("^1[3-8][0-9]{9}")) {
                    ToastUtils.show(mContext, getString(R.string.common_error_mobile), Toast.LENGTH_SHORT);
                    return;
                }
                // The countdown and the disabled button come before the request, so the user
                // cannot request another code until resetBtnVerifyCode runs after 60 seconds.
                startTimer();
                btnVerifyCode.setClickable(false);
                // Passcode type is 5 when skippable and 3 otherwise; a non-empty return string is
                // shown as an error toast.
                String ret = mLoginPresenters.getPasscode(mobile, mCanSkip ? 5 : 3);
                if (!"".equals(ret)) {
                    ToastUtils.show(mContext, ret, Toast.LENGTH_SHORT);
                }
                break;
            }
            case R.id.tv_bind_mobile_btn: {
                closeInPut();
                String mobile = tvMobileTxt.getText().toString();
                if (!mobile.matches("^1[3-8][0-9]{9}")) {
                    ToastUtils.show(mContext, getString(R.string.common_error_mobile), Toast.LENGTH_SHORT);
                    return;
                }
                String code = tvVerifyCode.getText().toString();
                // Only emptiness is checked for the verification code here.
                if (code.length() == 0) {
                    ToastUtils.show(mContext, getString(R.string.common_error_captcha), Toast.LENGTH_SHORT);
                    return;
                }

                // The spinner stays up until the handler receives message 0 or a success code that
                // finishes the screen.
                runLoading();
                if (mCanSkip) {
                    // Skippable mode registers the third-party login with this phone; otherwise
                    // the phone is bound to the current account.
                    client.registerExternalToken(mContext, mobile, code, mProvider, mToken, mOpenID, mUnionID, handler);
                } else {
                    client.bindMobile(mContext, mobile, code, handler);
                }
                break;
            }
            case R.id.tv_bind_wechat_btn: {
                // The state tag tells the two bind modes apart, and the handler receives the
                // outcome.
                mLoginPresenters.sendWxAuthReq(mWxApi, mCanSkip ? "wechat_auth_for_bind" : "wechat_auth_for_bind_only", handler);
                break;
            }
            default:
        }

    }

    /*** 按钮计时器 */
    private void startTimer() {
        // Runs only when no countdown is active, so repeated calls keep the first timer.
        if (timer == null) {
            btnVerifyCode.setTextColor(getResources().getColor(R.color.white_40a));
            // 60 000 ms in total with a 1 000 ms tick. For example, with 42 000 ms left the button
            // reads 42秒后重发.
            timer = new CountDownTimer(60 * 1000, 1000) {

                public void onTick(long millisUntilFinished) {
                    btnVerifyCode.setText(millisUntilFinished / 1000 + "秒后重发");
                }

                public void onFinish() {
                    resetBtnVerifyCode();
                    // Clearing the field lets the next valid tap start a fresh countdown.
                    timer.cancel();
                    timer = null;
                }
            }.start();
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so onTick and onFinish cannot touch the button after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    // 重置获取验证码按钮
    private void resetBtnVerifyCode() {
        btnVerifyCode.setText(getString(R.string.login_mobile_code_btn_txt));
        btnVerifyCode.setTextColor(getResources().getColor(R.color.red));
        btnVerifyCode.setClickable(true);
    }

    // 跳过绑定手机确认框
    private void confirmSkipBindMobile() {
        DialogFactory dialogFactory = new DialogFactory(this);
        // The factory's dialog is cast to ConfirmDialog so a confirm listener can be set.
        ConfirmDialog confirmDialog = (ConfirmDialog) dialogFactory.getConfirmDialog(
            "温馨提示", getString(R.string.bind_mobile_tip) + "，确定跳过？");
        confirmDialog.setOnConfirmClickListener(new ConfirmDialog.onConfirmClickListener() {
            @Override
            public void AffirmClick() {
                runLoading();
                // Empty mobile and code register the third-party login with no phone attached.
                client.registerExternalToken(mContext, "", "", mProvider, mToken, mOpenID, mUnionID, handler);
            }
        });
    }

    /**
     * These LoginView callbacks do nothing here; only runLoading, closeLoading and closeInPut have
     * effect on this screen.
     */
    @Override
    public void showErrorMsg(String msg) {

    }

    @Override
    public void runLoading() {
        progressShow(ivLoading);
    }

    @Override
    public void closeLoading() {
        progressCancle(ivLoading);
    }

    @Override
    public void request_success() {

    }

    @Override
    public void request_fail() {

    }

    @Override
    public void request_fail(String msg) {

    }

    @Override
    public void goIndex() {

    }

    @Override
    public void toastPerfection() {

    }

    @Override
    public void closeInPut() {
        // Hides the soft keyboard before validation, so toasts are not covered.
        SoftKeyboardUtils.closeInPut(this,"input_method");
    }

    @Override
    public void gotoIdent(String phone) {

    }

    @Override
    public void gotoWritePhone() {

    }
}
