/*
 * Shows membership status for one of two tabs, picked by the position given to newInstance: 0 for
 * personal membership, 1 for enterprise. onCreateView binds the views and labels in initView, then
 * loadData chooses what to show from the current user. An active member sees the mark and the
 * validity dates; a non-member sees the none hint, and on the personal tab also the price and an
 * upgrade button. Upgrading checks that WeChat is available, asks the server to create an order
 * and hands the returned order to WxAPiUtil to start payment. The personal price comes from an
 * order config cached in a static field after the first successful fetch.
 */
package com.mivovex.creativebutton.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.OrderConfig;
import com.mivovex.creativebutton.model.bean.OrderExInfo;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.wxapi.WxAPiUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VipIntroFragment extends BaseFragment {

    private ImageView ivVipMark;
    private LinearLayout llVipInfo;
    private TextView tvVipName;
    private TextView tvVipDate;
    private LinearLayout llVipNone;
    private LinearLayout llVipPrice;
    private TextView tvVipNoneHint;
    private TextView tvVipPrice;
    private TextView mTvTel;
    private RelativeLayout rlVipFeatureEnt;
    private LinearLayout llVipContact;
    private TextView tvUpgrade;


    /**
     * Set only by newInstance. In loadData, 0 selects the personal branch and 1 the enterprise
     * branch; any other value shows neither.
     */
    private int mPosition = 0;

    /**
     * Static, so the cached config is shared by every instance and is requested again only while
     * it is still null.
     */
    private static OrderConfig mConfig = null;

    public static Fragment newInstance(int position) {
        VipIntroFragment f = new VipIntroFragment();
        f.mPosition = position;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_vip_intro, container, false);

        initView(view);

        loadData(mPosition);

        return view;
    }

    private void initView(View view) {

        ivVipMark = V.f(view, R.id.iv_vip_mark);

        llVipInfo = V.f(view, R.id.ll_vip_info);
        tvVipName = V.f(view, R.id.tv_vip_name);
        tvVipDate = V.f(view, R.id.tv_vip_date);

        llVipNone = V.f(view, R.id.ll_vip_none);
        llVipPrice = V.f(view, R.id.ll_vip_price);

        tvVipNoneHint = V.f(view, R.id.tv_vip_none_hint);
        tvVipPrice = V.f(view, R.id.tv_vip_price);
        mTvTel = V.f(view, R.id.tv_vip_tel);
        rlVipFeatureEnt = V.f(view, R.id.rl_vip_feature_ent);
        llVipContact = V.f(view, R.id.ll_vip_contact);

        tvUpgrade = V.f(view, R.id.tv_upgrade_to_vip);

        // Label put into both format strings: the personal name for position 0, the enterprise
        // name for any other value.
        String s = mPosition == 0 ? "个人会员" : "企业会员";

        tvVipName.setText(getString(R.string.vip_name, s));

        tvVipNoneHint.setText(getString(R.string.vip_none_hint, s));

        // Dials the number shown in mTvTel straight away with ACTION_CALL, which on Android needs
        // the phone-call permission.
        mTvTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = mTvTel.getText().toString();
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel" + ":" + tel));//直接拨打该电话号码
                startActivity(intent);
            }
        });
    }


    /**
     * Bound to the main looper, so work posted from network callbacks runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Only reveals sections: the info, none, price, upgrade and contact views are made VISIBLE
     * here and never hidden, so their starting visibility comes from the layout.
     */
    private void loadData(int position) {

        // May be null; both branches treat a null user as not a member.
        UserInfo u = activity.getCurrentUser();

        switch (position) {

            // Personal vip info
            case 0:

                boolean isActiveVip = u != null && u.isSingleVip();

                if (isActiveVip) {

                    ivVipMark.setImageResource(R.drawable.vip_active);

                    // Set vip active date
                    DateFormat df = new SimpleDateFormat("yyyy-M-d");
                    // The pattern yyyy-M-d prints month and day without zero padding, and the
                    // start and end dates are joined by " 至 ".
                    tvVipDate.setText(df.format(u.getSingleVipStart()) + " 至 " + df.format(u.getSingleVipEnd()));
                    llVipInfo.setVisibility(View.VISIBLE);
                } else {
                    ivVipMark.setImageResource(R.drawable.vip_non);

                    llVipNone.setVisibility(View.VISIBLE);
                    llVipPrice.setVisibility(View.VISIBLE);
                    tvUpgrade.setVisibility(View.VISIBLE);

                    tvUpgrade.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final IWXAPI wxApi = WxAPiUtil.getWxApiForPay(activity);

                            // Without WeChat only a toast is shown, and the button stays enabled.
                            if (!WxAPiUtil.isWxAvilible(wxApi)) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show(activity, activity.getString(R.string.weixin_not_avalible), Toast.LENGTH_SHORT);
                                    }
                                });
                            } else {
                                // Disabled while the order request runs; each of the four
                                // callbacks re-enables it on the UI thread.
                                tvUpgrade.setEnabled(false);

                                ToastUtils.show(activity, "正在跳转到微信支付", Toast.LENGTH_SHORT);

                                // Posts an empty body to the add-order URL built with argument 2.
                                OKClient.getInstance().postRequest(URLName.getAddOrderApiUrl(2), "", activity, new OKClient.RequestCallback() {
                                    @Override
                                    public void Error() {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tvUpgrade.setEnabled(true);
                                            }
                                        });
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.show(activity, activity.getString(R.string.common_unkown_error), Toast.LENGTH_SHORT);
                                            }
                                        });
                                    }

                                    @Override
                                    public void Invalid() {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tvUpgrade.setEnabled(true);
                                            }
                                        });
                                        activity.goLogin();
                                    }

                                    @Override
                                    public void Success(final String str) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tvUpgrade.setEnabled(true);
                                            }
                                        });
                                        Log.d("VipIntro", "Success: " + str);

                                        Gson gson = new Gson();
                                        // The response body is parsed as the order and passed to
                                        // sendPayReq together with the api instance checked above.
                                        OrderExInfo order = gson.fromJson(str, OrderExInfo.class);

                                        WxAPiUtil.sendPayReq(wxApi, order);
                                    }

                                    @Override
                                    public void MessageError(final String str) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tvUpgrade.setEnabled(true);
                                            }
                                        });
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.show(activity, str, Toast.LENGTH_SHORT);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                }
                // Get the latest vip price

                if (mConfig == null) {
                    // The Error, Invalid and MessageError callbacks do nothing, so the price text
                    // keeps its layout value and the next loadData tries the request again.
                    OKClient.getInstance().getRequest(URLName.getConfigsApiUrl(), activity, new OKClient.RequestCallback() {
                        @Override
                        public void Error() {

                        }

                        @Override
                        public void Invalid() {

                        }

                        @Override
                        public void Success(String str) {
                            // Stored in the static field before the UI post, so later instances
                            // skip the request.
                            mConfig = new Gson().fromJson(str, OrderConfig.class);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvVipPrice.setText(mConfig.getSingleVipPrice() + "元/年");
                                }
                            });
                        }

                        @Override
                        public void MessageError(String str) {

                        }
                    });
                } else {
                    // A cached config sets the price at once, in yuan per year.
                    tvVipPrice.setText(mConfig.getSingleVipPrice() + "元/年");
                }

                // The enterprise feature row is hidden on the personal tab.
                rlVipFeatureEnt.setVisibility(View.GONE);
                break;


            // Ent Info
            case 1:
                boolean isVip = u != null && u.isVip();
                if (isVip) {

                    // When either date is missing, u gets a period running from now to one year
                    // later, so both dates shown below are set.
                    if (u.getVipStart() == null || u.getVipEnd() == null) {
                        Date dd = new Date();

                        u.setVipStart(dd);
                        Date end = new Date(dd.getTime());
                        // getYear and setYear count years from 1900, so adding 1 moves the same
                        // day and time one calendar year ahead.
                        end.setYear(end.getYear() + 1);

                        u.setVipEnd(end);
                    }
                    ivVipMark.setImageResource(R.drawable.vip_active);

                    // Set vip active date
                    DateFormat df = new SimpleDateFormat("yyyy-M-d");
                    tvVipDate.setText(df.format(u.getVipStart()) + " 至 " + df.format(u.getVipEnd()));
                    llVipInfo.setVisibility(View.VISIBLE);
                } else {
                    // Non-members on this tab see the hint, but no price or upgrade button.
                    ivVipMark.setImageResource(R.drawable.vip_non);
                    llVipNone.setVisibility(View.VISIBLE);

                }
                // The contact section is shown on the enterprise tab for members and non-members
                // alike.
                llVipContact.setVisibility(View.VISIBLE);
                break;
        }
    }

}
