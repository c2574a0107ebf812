/*
 * Shows a personal-center screen: a logged-in user's name, signature, avatar and VIP badge, or a
 * "go login" state otherwise, and sends taps on its rows to login, profile, ideas, orders, VIP,
 * help, about and share screens. Load runs from onCreateView and again from every onResume. When
 * there is no usable user, Load may try to refresh the app token or the WeChat token and then asks
 * the presenter for fresh profile data. The fragment hands itself to the presenter as its
 * PersonCenterView and posts UI changes through mHandler. The host activity must be a
 * BaseShareActivity that implements OutloginListener, because both casts are unchecked.
 */
package com.mivovex.creativebutton.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.model.bean.WXAuthorInfo;
import com.mivovex.creativebutton.model.plug.SharePlug;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.net.HttpEngine;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.presenters.pframent.PersonCenterPresenters;
import com.mivovex.creativebutton.util.DialogFactory;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.util.Tokentime;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.AboutActivity;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.BaseShareActivity;
import com.mivovex.creativebutton.view.activity.HelpActivity;
import com.mivovex.creativebutton.view.activity.LoginActivity;
import com.mivovex.creativebutton.view.activity.MyIdeasActivity;
import com.mivovex.creativebutton.view.activity.OrderListActivity;
import com.mivovex.creativebutton.view.activity.UserInfoActivity;
import com.mivovex.creativebutton.view.activity.VipIntroActivity;
import com.mivovex.creativebutton.view.customview.QuitDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterFragment extends BaseFragment implements PersonCenterView {

    private TextView tvGoLogin;
    private LinearLayout llPersonalCenterInfo;
    private LinearLayout llPersonalGo;
    private ImageView ivAvatar;
    private ImageView ivAvatarVipIcon;
    private TextView tvUserName;
    private TextView tvSignature;
    private RelativeLayout rlPersonalIdea;
    private RelativeLayout rlPersonalChargeBag;
    private RelativeLayout rlPersonalVip;
    private RelativeLayout rlPersonalHelp;
    private TextView tvShare;
    private RelativeLayout getRlPersonalAbout;
    public static int GOUSERINFO = 200;
    private ImageView progress;
    /**
     * Set in onAttach from the host activity; outloginRefresh forwards to it.
     */
    private OutloginListener listener;
    /**
     * The host, cast in onCreateView; Load and the click listener fetch it again if it is still
     * null.
     */
    private BaseShareActivity activity;
    private PersonCenterPresenters personCenterPresenters;
    /**
     * The host activity must implement this; onAttach casts to it without a check.
     */
    public static interface OutloginListener{
        void outloginRefresh();
    }

    //防止重复加载
    private static boolean mLoaded = false;
    //切线程更新Ui
    Handler mHandler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement OutloginListener.
        listener = (OutloginListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_personal_center, null);
        // Must be assigned before the presenter is built and before initView, which uses it for dp
        // conversion and for the share icons.
        activity = (BaseShareActivity) getActivity();
        //P层初始化
        personCenterPresenters = new PersonCenterPresenters(this,activity);
        // Runs before initView, whose addListener reads the activity's friend_IV, wetchat_IV and
        // iv_Sina views.
        activity.shareDiaLogInit();
        initView(view);
        // onResume also calls Load, so the first display runs Load twice; mLoaded keeps the
        // presenter fetch in Load to a single request.
        Load();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Load();
    }

    private void initView(View view) {
        llPersonalCenterInfo = V.f(view, R.id.ll_personal_center_info);
        llPersonalGo = V.f(view, R.id.ll_personal_go);
        ivAvatar = V.f(view, R.id.iv_user_avatar);
        // Forces the avatar to 63dp square with a 20dp left margin at runtime, overriding the
        // layout. The cast requires the avatar's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivAvatar.getLayoutParams();
        lp.height = V.dpToPx(activity,63);
        lp.width = V.dpToPx(activity,63);
        lp.leftMargin = V.dpToPx(activity,20);
        ivAvatar.setLayoutParams(lp);
        ivAvatarVipIcon = V.f(view, R.id.iv_avatar_vip_icon);
        ivAvatarVipIcon.setPadding(V.dpToPx(activity,10), 0, 0, 0);
        tvUserName = V.f(view, R.id.personal_center_name);
        tvSignature = V.f(view, R.id.personal_center_signature);
        tvGoLogin = V.f(view, R.id.personal_center_istime);
        rlPersonalIdea = V.f(view, R.id.rl_personal_idea);
        rlPersonalChargeBag = V.f(view, R.id.rl_personal_charge_bag);
        rlPersonalVip = V.f(view, R.id.rl_personal_vip);
        tvShare = V.f(view, R.id.personal_center_send);
        rlPersonalHelp = V.f(view, R.id.rl_personal_help);
        getRlPersonalAbout = V.f(view, R.id.rl_personal_about);
        progress = V.f(view,R.id.person_center_progress);
        addListener();
    }

    /**
     * Every view shares the single onDoubleClickListener, which chooses an action by view id. The
     * first three views belong to the activity, not to this layout.
     */
    private void addListener() {
        activity.friend_IV.setOnClickListener(onDoubleClickListener);
        activity.wetchat_IV.setOnClickListener(onDoubleClickListener);
        activity.iv_Sina.setOnClickListener(onDoubleClickListener);
        llPersonalGo.setOnClickListener(onDoubleClickListener);
        rlPersonalIdea.setOnClickListener(onDoubleClickListener);
        rlPersonalChargeBag.setOnClickListener(onDoubleClickListener);
        rlPersonalVip.setOnClickListener(onDoubleClickListener);
        tvShare.setOnClickListener(onDoubleClickListener);
        rlPersonalHelp.setOnClickListener(onDoubleClickListener);
        getRlPersonalAbout.setOnClickListener(onDoubleClickListener);
    }

    /**
     * If login is needed or no user is cached, this may start a token refresh and shows the
     * not-logged-in state. Otherwise it posts setPersonInfo with the cached user. In both cases,
     * the presenter fetch at the end runs only while mLoaded is false.
     */
    public void Load() {
        if(activity==null){
            activity = (BaseShareActivity) getActivity();
        }
        final UserInfo u = activity.getCurrentUser();
        if (activity.needLogin() || u == null) {
            // 没有用户数据时，在刷新间隔和次数允许的情况下尝试刷新token，并显示 未登录 状态
            if (!activity.needLogin()) {
                long now = System.currentTimeMillis();
                // Refreshes only when more than 600000 ms (10 minutes) have passed since
                // OKClient.LastTokenRefreshTime and RefreshTimes is at most 10. For example, a
                // last refresh 5 minutes ago skips both paths. This code reads these static
                // counters but never updates them.
                if (now - OKClient.LastTokenRefreshTime > 600000L && OKClient.RefreshTimes <= 10) {
                    // While the app's own refresh token is still valid, it is used; otherwise this
                    // falls back to the WeChat token stored on the device.
                    if (!HttpEngine.getInstance().refreshTokenExpired(activity)) {
                        OKClient.getInstance().refreshToken(activity, new OKClient.RequestCallback() {
                            @Override
                            public void Success(String str) {
                                Log.d("zxz", "personCenter: refreshToken: success");
                                try {
                                    // The four token keys are read before setAllToken, so if any
                                    // is missing, nothing is stored and the JSONException is only
                                    // printed.
                                    JSONObject jsonObject = new JSONObject(str);
                                    String accessToken = jsonObject.getString("access_token");
                                    String tokenType = jsonObject.getString("token_type");
                                    int expiresIn = jsonObject.getInt("expires_in");
                                    String refreshToken = jsonObject.getString("refresh_token");
                                    HttpEngine.getInstance().setAllToken(activity, tokenType, accessToken,
                                            refreshToken, expiresIn);
                                    // isVip is read after the tokens are saved, so if it is
                                    // missing, the tokens stay stored but the VIP update and the
                                    // profile fetch are skipped.
                                    int isVip = jsonObject.getInt("isVip");
                                    // 更新第一个BaseActivity中当前用户的会员状态
                                    for (Activity aty : SysApplication.getInstance().findActivityList()) {
                                        if (!(aty instanceof BaseActivity)) {
                                            continue;
                                        }
                                        UserInfo user = ((BaseActivity) aty).getCurrentUser();
                                        if (user != null) {
                                            user.setIsVip(isVip == 1);
                                        }
                                        break;
                                    }
                                    // Once the new tokens are stored, the presenter is asked for
                                    // the profile again.
                                    personCenterPresenters.getPersonInfo();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // A failed refresh is only logged; the screen stays in the
                            // not-logged-in state set below.
                            @Override
                            public void Error() {
                                Log.d("zxz", "personCenter: refreshToken: err");
                            }

                            @Override
                            public void MessageError(String messag) {
                                Log.d("zxz", "personCenter: refreshToken: " + messag);
                            }

                            @Override
                            public void Invalid() {
                                Log.d("zxz", "personCenter: refreshToken: invalid");
                            }
                        });
                    } else {
                        // Read from local storage; the refresh is attempted only if its refresh
                        // token has not expired.
                        final WXAuthorInfo wxToken = Tokentime.getWxToken(activity);
                        // 初步判断，读取存本地的wx token
                        if (!wxToken.refreshTokenExpired()) {
                            // 如果微信授权在有效期内，尝试去刷新token。
                            OKClient.getInstance().refreshWxToken(activity, wxToken.getRefreshToken(),
                                    new OKClient.RequestCallback() {
                                        @Override
                                        public void Success(String str) {
                                            Log.d("zxz", "personCenter: refreshWxToken: success");
                                            try {
                                                JSONObject jsonObj = new JSONObject(str);
                                                wxToken.setAccessToken(jsonObj.getString("access_token"));
                                                wxToken.setExpiresIn(jsonObj.getInt("expires_in"));
                                                wxToken.setRefreshToken(jsonObj.getString("refresh_token"));
                                                wxToken.setOpenid(jsonObj.getString("openid"));
                                                
                                                // 微信登陆接口
                                                Tokentime.updateWxToken(activity, wxToken);
                                                // Logs in with login type 2 and the refreshed WeChat
                                                // access token, openid and unionid, passing null as
                                                // the last argument. The call's result is not
                                                // awaited here.
                                                Client client = new Client();
                                                client.externalLogin(activity, 2, wxToken.getAccessToken(),
                                                        wxToken.getOpenid(), wxToken.getUnionid(), null);
                                                // The profile fetch is not tied to the external
                                                // login finishing; it runs on the Timer's own thread
                                                // 800 ms after scheduling.
                                                final Timer timer = new Timer();
                                                timer.schedule(new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            personCenterPresenters.getPersonInfo();
                                                        } finally {
                                                            // The Timer is cancelled in finally, so its thread
                                                            // ends after this single run even if getPersonInfo
                                                            // throws.
                                                            timer.cancel();
                                                        }
                                                    }
                                                }, 800);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void Error() {
                                            Log.d("zxz", "personCenter: refreshWxToken: err");
                                        }

                                        @Override
                                        public void MessageError(String messag) {
                                            Log.d("zxz", "personCenter: refreshWxToken: " + messag);
                                        }

                                        @Override
                                        public void Invalid() {
                                            Log.d("zxz", "personCenter: refreshWxToken: invalid");
                                        }
                                    });
                        }
                    }
                }
            }
            // Runs whether or not a refresh was started, so the not-logged-in state appears at
            // once; a successful refresh can replace it later through the presenter.
            notLoginViewState();
        } else {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    setPersonInfo(u);
                }
            };
            // Posting defers the view update to the handler's looper, after the current work on
            // that thread.
            mHandler.post(run);
        }

        // Runs after both branches, so after mLoaded is reset the next Load fetches the profile
        // even when a user is cached. The null check covers Load being called on this public
        // method before onCreateView has built the presenter.
        if (!mLoaded) {
            if (personCenterPresenters == null) {
                personCenterPresenters = new PersonCenterPresenters(this, activity);
            }
            personCenterPresenters.getPersonInfo();
            mLoaded = true;
        }
    }

    //切换为未登录状态，并允许下次重新加载
    @Override
    public void notLoginViewState() {
        // Clearing the flag makes the next Load ask the presenter for the profile again.
        mLoaded = false;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                noHead();
                llPersonalCenterInfo.setVisibility(View.GONE);
                tvGoLogin.setVisibility(View.VISIBLE);
                tvUserName.setVisibility(View.GONE);
            }
        };
        mHandler.post(run);
    }
    /**
     * Passes the logout refresh on to the host activity through the listener captured in onAttach.
     */
    @Override
    public void outloginRefresh() {
        listener.outloginRefresh();
    }
    @Override
    public void noHead() {
        // Touches views directly, so callers must already be on the UI thread; notLoginViewState
        // calls it inside a posted runnable.
        ivAvatar.setImageResource(R.drawable.head);
        ivAvatarVipIcon.setVisibility(View.GONE);
    }
    @Override
    public void setPersonInfo(UserInfo u) {
        // A null user is ignored and leaves every view as it was.
        if (u != null) {
            llPersonalCenterInfo.setVisibility(View.VISIBLE);
            tvGoLogin.setVisibility(View.GONE);
            tvUserName.setVisibility(View.VISIBLE);
            ivAvatarVipIcon.setVisibility(u.isShowVipIcon() ? View.VISIBLE : View.GONE);
            tvSignature.setText(u.getSignature());
            tvUserName.setText(u.getUserName());
            // An empty avatar string shows the default head. Otherwise the presenter is asked to
            // load the picture with a new Client.
            if (!u.getAvatar().equals("")) {
                Client client = new Client();
                personCenterPresenters.getPicture(client,u.getAvatar());
            } else {
                noHead();
            }
        }
    }
    @Override
    public void setPicture(Bitmap bitmap) {
        // A null bitmap falls back to the default head image.
        if (bitmap != null) {
            ivAvatar.setImageBitmap(bitmap);
        } else {
            ivAvatar.setImageResource(R.drawable.head);
        }
    }
    @Override
    public void showQuitDialog(){
        // The cast requires the factory to return a QuitDialog for this layout. Only the confirm
        // button is wired here, and it calls the presenter's quit.
        DialogFactory factory = new DialogFactory(activity);
        QuitDialog quitDialog = (QuitDialog) factory.getCustomDialog(R.layout.layout_quit_dialog);
        quitDialog.setOnQuitDialogClickListener(new QuitDialog.onQuitDialogClickListener() {
            @Override
            public void AffirmClick() {
                personCenterPresenters.quit();
            }
        });
    }
    /**
     * Taps arrive in onNoDoubleClick and are routed by view id; an id without a case does nothing.
     */
    private OnDoubleClickListener onDoubleClickListener = new OnDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View view) {
            if(activity==null){
                activity = (BaseShareActivity) getActivity();
            }
            switch (view.getId()) {
                case R.id.ll_personal_go:
                    // A logged-in user with no cached UserInfo is sent to login; one with cached
                    // info opens UserInfoActivity with request code 1.
                    if(activity.isLogin()) {
                        new Intent(activity, UserInfoActivity.class).putExtra("whereGo", 2);
                        UserInfo user0 = activity.getCurrentUser();
                        if (user0 == null) {
                            activity.goLogin();
                        } else {
                            UserInfoActivity.startForResult(activity, 1);
                        }
                    }else{
                        // When not logged in, LoginActivity opens with extra "fragment" = 3 and
                        // request code 100, so the host activity receives the result.
                        Intent intent = new Intent(activity,LoginActivity.class);
                        intent.putExtra("fragment", 3);
                        activity.startActivityForResult(intent, 100);
                    }
                    break;
                case R.id.rl_personal_idea:
                    // The ideas, orders and VIP rows follow the same rule: if needLogin is true,
                    // LoginActivity.start(activity, 1) opens; otherwise the target screen does.
                    if (activity.needLogin()) {
                        LoginActivity.start(activity, 1);
                    } else {
                        MyIdeasActivity.start(activity);
                    }
                    break;
                case R.id.rl_personal_charge_bag:
                    if (activity.needLogin()){
                        LoginActivity.start(activity, 1);
                    }else {
                        OrderListActivity.start(activity);
                    }
                    break;
                case R.id.rl_personal_vip:
                    if (activity.needLogin()) {
                        LoginActivity.start(activity, 1);
                    } else {
                        VipIntroActivity.start(activity);
                    }
                    break;
                case R.id.personal_center_send:
                    share();
                    break;

                case R.id.rl_personal_help:
                    // Help is opened through the activity's own helper, while About below uses the
                    // fragment's inherited startToAcitivity.
                    activity.startToAcitivity(HelpActivity.class);
                    break;

                case R.id.rl_personal_about:
                    PersonCenterFragment.this.startToAcitivity(AboutActivity.class);
                    break;
            }
        }
    };

    public void share() {
        // Each tap builds a new SharePlug bound to the host activity and shows its dialog.
        SharePlug sharePlug = new SharePlug(activity);
        sharePlug.showDialog();
    }
    @Override
    public void showProgress() {
        // Shows and hides this fragment's progress view through the host activity's helpers.
        activity.progressShow(progress);
    }
    @Override
    public void progressDismiss() {
        activity.progressCancle(progress);
    }

}
