/*
 * Shows the result of a WeChat Pay request on a result screen and lets the user retry a failed
 * payment. onCreate, and onNewIntent for later deliveries, hand the intent to the WeChat API,
 * which calls back onResp. A successful payment is confirmed by asking the server for the order
 * status, while a WeChat error or a cancel goes straight to failure. Every outcome reaches the
 * screen as a PAY_SUCCEED or PAY_FAILED message on the handler, which calls paySucceed or
 * payFailed. The order type carried in extData is kept in mOrderType; it picks the success text,
 * the back navigation and the order that repay requests.
 */
package com.mivovex.creativebutton.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.model.bean.OrderExInfo;
import com.mivovex.creativebutton.model.bean.OrderInfo;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.IndexActivity;
import com.mivovex.creativebutton.view.activity.LoginActivity;
import com.mivovex.creativebutton.view.activity.VipIntroActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private final static String TAG = "WxPay";

    private final static int PAY_SUCCEED = 0;   // 支付成功
    private final static int PAY_FAILED = 1;    // 支付失败

    /**
     * Holds this activity so the anonymous callbacks below can use it as a Context and call
     * BaseActivity methods.
     */
    private BaseActivity activity;
    private IWXAPI api;
    /**
     * The order type parsed from the WeChat response's extData. It stays 0 until a response
     * carries a type, and 0 matches none of the cases used for text or navigation.
     */
    private int mOrderType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pay_result);

        activity = this;
        api = WXAPIFactory.createWXAPI(this, V.getWxAppId(this));
        // onResp can run here before the views below are bound. It only posts messages or starts a
        // network call, so the screen is updated later from the handler, after onCreate has
        // finished.
        api.handleIntent(getIntent(), this);

        // 控件属性
        ivPageBack = V.f(this, R.id.iv_page_back);
        tvPageTitle = V.f(this, R.id.tv_page_title);
        tvPageAction = V.f(this, R.id.tv_page_action);
        ivPayResultIcon = V.f(this, R.id.iv_pay_result_icon);
        tvPayResult = V.f(this, R.id.tv_pay_result);
        tvPayResultDesc = V.f(this, R.id.tv_pay_result_desc);
        tvDone = V.f(this, R.id.tv_done);
        llPayFailed = V.f(this, R.id.ll_pay_failed);
        tvBack = V.f(this, R.id.tv_back);
        tvRepay = V.f(this, R.id.tv_repay);

        // 控件初始化
        ivPageBack.setVisibility(View.GONE);
        tvPageTitle.setText("支付结果");
        tvPageAction.setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return it instead of the one the
        // activity started with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayResp rep = (PayResp) resp;
            Log.d(TAG, "ok: prePayId:" + rep.prepayId + ", returnKey: " + rep.returnKey + ", extData:" + rep.extData);
            // WxAPiUtil.sendPayReq writes the order type into extData as a decimal string, so "2"
            // gives mOrderType 2. An empty or missing extData keeps the previous value, and text
            // that is not a number makes parseInt throw.
            if (rep.extData != null && rep.extData.length() > 0) {
                mOrderType = Integer.parseInt(rep.extData);
            }

            // An OK code only means WeChat finished its side. The order is confirmed by querying
            // the server with the prepay id, and the result is passed to the handler as an
            // OrderInfo.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                OKClient.getInstance().getRequest(URLName.getOrderStatusApiUrl(rep.prepayId), activity, new OKClient.RequestCallback() {
                    @Override
                    public void Error() {
                        Message msg = Message.obtain();
                        msg.what = PAY_FAILED;
                        msg.obj = getString(R.string.common_unkown_error);
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void Invalid() {
                        // An invalid session opens the login screen instead of showing a result.
                        startActivity(new Intent(activity, LoginActivity.class));
                    }

                    @Override
                    public void Success(String json) {
                        Log.d(TAG, "Success: " + json);
                        Gson gson = new Gson();
                        OrderInfo result = gson.fromJson(json, OrderInfo.class);

                        Message msg = Message.obtain();
                        msg.what = PAY_SUCCEED;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void MessageError(String message) {
                        Message msg = Message.obtain();
                        msg.what = PAY_FAILED;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    }
                });
            } else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
                Log.d(TAG, "err: " + rep.errStr + ": " + rep.prepayId);

                Message msg = Message.obtain();
                msg.what = PAY_FAILED;
                msg.obj = rep.errStr;
                handler.sendMessage(msg);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Log.d(TAG, "cancel: 取消了支付: " + rep.errStr);

                Message msg = Message.obtain();
                msg.what = PAY_FAILED;
                msg.obj = "您取消了支付";
                handler.sendMessage(msg);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back navigates onward only while the failure panel is hidden. Type 1 opens
        // IndexActivity. Type 2 finishes every open VipIntroActivity and starts a new one. Any
        // other type, or a visible failure panel, just finishes this screen.
        if (llPayFailed.getVisibility() == View.GONE) {
            switch (mOrderType) {
                case 1:
                    startToAcitivity(IndexActivity.class);
                    break;

                case 2:
                    for (Activity aty : SysApplication.getInstance().findActivityList()) {
                        if (aty instanceof VipIntroActivity) {
                            aty.finish();
                        }
                    }

                    VipIntroActivity.start(this);
                    break;
            }
        }
        finish();
    }

    /**
     * Runs on the thread that created the activity. Network callbacks and onResp route their
     * results through it, so the view changes in paySucceed and payFailed happen on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case PAY_SUCCEED:;
                    final OrderInfo result = (OrderInfo) msg.obj;
                    // Only an order status of 2 counts as paid. Any other status shows the failure
                    // screen with the order's last note as the reason.
                    if (result.getStatus() == 2) {
                        UserInfo currentUser = getCurrentUser();
                        if (currentUser != null) {
                            // Marks the locally cached user with a remaining count of -1 straight
                            // away, before the server refresh below returns. setCurrentUser is
                            // called even when no user is cached.
                            currentUser.setTodayRemainCount(-1);
                        }
                        setCurrentUser(currentUser);

                        // Refreshes the stored user from the server. paySucceed does not wait for
                        // this request, and on success the new user replaces the cached one.
                        OKClient.getInstance().getMyInfo(activity, new OKClient.RequestCallback() {
                            @Override
                            public void Error() {
                                Log.d(TAG, "getMyInfo: err");
                            }

                            @Override
                            public void Invalid() {

                            }

                            @Override
                            public void Success(String json) {
                                // The user JSON is parsed with dates in yyyy-MM-dd form.
                                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                                UserInfo u = gson.fromJson(json, UserInfo.class);
                                Log.d(TAG, "Success: remainCount:" + u.getTodayRemainCount());
                                activity.setCurrentUser(u);
                            }

                            @Override
                            public void MessageError(String message) {
                                Log.d(TAG, "getMyInfo: " + message);

                            }
                        });

                        paySucceed();
                    } else {
                        payFailed(result.getLastNote());
                    }

                    break;

                case PAY_FAILED:
                    payFailed((String) msg.obj);
                    break;
            }
        }
    };

    // 支付成功UI
    private void paySucceed() {
        ivPayResultIcon.setImageResource(R.drawable.ic_succeed);
        tvPayResult.setText(R.string.pay_succeed);
        // Type 1 shows the package description and type 2 the single one. Any other type leaves
        // the description text unchanged.
        switch (mOrderType) {
            case 1:
                tvPayResultDesc.setText(R.string.pay_success_desc_package);
                break;

            case 2:
                tvPayResultDesc.setText(R.string.pay_success_desc_single);
                break;
        }

        tvDone.setVisibility(View.VISIBLE);
        // Done reuses the back logic. The failure panel is hidden below, so back navigates by
        // order type.
        tvDone.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onBackPressed();
            }
        });

        llPayFailed.setVisibility(View.GONE);
    }

    // 支付失败UI
    private void payFailed(String errMsg) {
        ivPayResultIcon.setImageResource(R.drawable.ic_fail);
        tvPayResult.setText(R.string.pay_failed);
        // The error message is formatted into the pay_fail_desc string. A null message, for
        // example a WeChat error without errStr, is inserted as the text "null".
        tvPayResultDesc.setText(getString(R.string.pay_fail_desc, errMsg));

        tvDone.setVisibility(View.GONE);
        llPayFailed.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onBackPressed();
            }
        });
        tvRepay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new IWXAPI on each tap, registered with the app id, and uses it for the
                // availability check and for sending the new request.
                final IWXAPI wxapi = WxAPiUtil.getWxApiForPay(activity);

                if (!WxAPiUtil.isWxAvilible(wxapi)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(activity, activity.getString(R.string.weixin_not_avalible), Toast.LENGTH_SHORT);
                        }
                    });
                    // Returns before the button is disabled, so the user can tap again after
                    // installing or updating WeChat.
                    return;
                }

                // Disabling the button stops repeated taps from creating several orders while one
                // request is in flight. Every callback below turns it back on.
                tvRepay.setClickable(false);
                ToastUtils.show(activity, "正在跳转到微信支付", Toast.LENGTH_SHORT);

                // 请求微信支付信息
                OKClient.getInstance().postRequest(URLName.getAddOrderApiUrl(mOrderType), "", activity, new OKClient.RequestCallback() {
                    @Override
                    public void Error() {
                        tvRepay.setClickable(true);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(activity, activity.getString(R.string.common_unkown_error), Toast.LENGTH_SHORT);
                            }
                        });
                    }

                    @Override
                    public void Invalid() {
                        tvRepay.setClickable(true);
                        activity.goLogin();
                    }

                    @Override
                    public void Success(String json) {
                        tvRepay.setClickable(true);
                        Log.d(TAG, "Success: " + json);
                        Gson gson = new Gson();
                        OrderExInfo order = gson.fromJson(json, OrderExInfo.class);
                        // Sends the new order to WeChat. If the order is null, sendPayReq does
                        // nothing and the user just sees the button enabled again.
                        WxAPiUtil.sendPayReq(wxapi, order);
                    }

                    @Override
                    public void MessageError(String message) {
                        tvRepay.setClickable(true);
                        final String msg = message;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(activity, msg, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                });
            }
        });
    }

    private ImageView ivPageBack;
    private TextView tvPageTitle;
    private TextView tvPageAction;

    private ImageView ivPayResultIcon;
    private TextView tvPayResult;
    private TextView tvPayResultDesc;
    private TextView tvDone;

    private LinearLayout llPayFailed;
    private TextView tvBack;
    private TextView tvRepay;
}
