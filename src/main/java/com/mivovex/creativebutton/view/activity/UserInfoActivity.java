/*
 * Shows and edits the signed-in user's profile, or, when started with a positive "userId" extra,
 * edits a remark name for another user. The activity is the view side of UserInfoPresenters.
 * onCreate builds the presenter, initView picks the mode, and initData asks the presenter to load
 * the profile. setUserInfo fills the labels and only then calls addListener, so profile rows
 * become clickable after data arrives. Row clicks go to presenter show* calls, which lead back to
 * this class's show*Dialog builders. Dialog confirmations go to presenter.affirmUpdate, and
 * results return through the update* callbacks. Remark mode posts directly through OKClient.
 */
package com.mivovex.creativebutton.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.WXAuthorInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.net.HttpEngine;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.presenters.pactivity.UserInfoPresenters;
import com.mivovex.creativebutton.util.DialogFactory;
import com.mivovex.creativebutton.util.ImageUtils;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.Tokentime;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.customview.CityDialog;
import com.mivovex.creativebutton.view.customview.HasClearEditText;
import com.mivovex.creativebutton.view.customview.MessageDialog;
import com.mivovex.creativebutton.view.customview.PictureDialog;
import com.mivovex.creativebutton.view.customview.QuitDialog;
import com.mivovex.creativebutton.view.customview.SexDialog;
import com.mivovex.creativebutton.view.customview.SimpleDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*简述:个人信息*/
/*Detailed:个人信息*/

public class UserInfoActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, UserInfoView {


    /**
     * Labels filled by setUserInfo and the update* callbacks. getName, getSignature and
     * getPhoneNum read them back, so the on-screen text also serves as the current value that
     * prefills the edit dialogs.
     */
    private TextView username_TV,
                    userPhone_TV,
                    tvWechatBind,
                    userSex_TV,
                    tvSignature,
                    tvAddress;

    private ImageView userhead_IV;

    private RelativeLayout userSex_RL,
                    userAdress_RL,
                    userHead_RL,
                    rlSignature;

    /**
     * Spinners owned by the current CityDialog. They are assigned only in showCityDialog, so
     * setPspinner and setCspinner depend on that dialog having been built first.
     */
    private Spinner city_SP,
                    province_SP;

    /**
     * Last dialog built by showPictureDialog; onActivityResult hands every request code other than
     * 1001 and 1002 to it.
     */
    private PictureDialog pictureDialog;

    /**
     * cityID is the ID of the picked city, with 0 meaning no valid city. go comes from the
     * "whereGo" extra, and a value of 1 makes leaving the page also start IndexActivity.
     */
    private int cityID, go;

    /**
     * proName is the province picked in province_SP. cityName is the picked city text, or null
     * when the current pick is not a valid city.
     */
    private String proName,
            cityName;

    /**
     * Scratch values used by the city spinner listener in setCspinner while it resolves the
     * selected entry's ID from the province JSON.
     */
    private JSONArray jsonArrayChild;
    private JSONObject jsonObjectChild;

    private Resources resources;
    private UserInfoPresenters userInfoPresenters;
    private CityDialog cityDialog;
    private MessageDialog messageDialog;
    private SimpleDialog simple_dialog;
    private int user_gender;
    private static final String TAG = "UserInfo";

    private TextView tvPageTitle;
    private ImageView ivGoBack;
    private ImageView imageView;

    /**
     * Set as the activity result when the name, avatar, location or signature changes, so a caller
     * that used startForResult can refresh its own display.
     */
    public final static int RESULT_UPDATA_USERINFO = 201;
    public final static int RESULT_LOGOUT = 300;//退出登录

    private RelativeLayout rlUserName, rlUserPhone, rlWechatBind;

    private TextView tvLogout;

    private TextView tvPageAction;
    /**
     * Taken from the "userId" extra and 0 when that extra is absent. A value above 0 switches the
     * page to remark-name mode.
     */
    private int mUserID;
    private HasClearEditText etMarkName;

    /**
     * Opens own-profile mode: no "userId" extra is sent, so mUserID stays 0, and the result is
     * delivered to the caller with requestCode.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens remark-name mode for userId. markName prefills the field, and avatar is later used as
     * the portrait URI when the IM user cache is refreshed after a save.
     */
    public static void startForMarkName(Activity activity, int userId, String markName, String avatar) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("avatar", avatar);
        intent.putExtra("markName", markName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info);
        // Missing "whereGo" gives 0, so back navigation then only finishes this page.
        go = getIntent().getIntExtra("whereGo",0);
        resources=getResources();
        // The presenter receives this activity as both its context and its UserInfoView. It must
        // exist before initData, which calls loadPersonInfo on it.
        userInfoPresenters=new UserInfoPresenters(UserInfoActivity.this,this);
        // Read before initView because initView chooses the mode from this value.
        mUserID = getIntent().getIntExtra("userId", 0);
        initView();
        initData();
    }

    public void initView() {

        username_TV = (TextView) findViewById(R.id.user_info_name);
        userPhone_TV = (TextView) findViewById(R.id.user_info_phonenum);
        tvWechatBind = (TextView) findViewById(R.id.tv_user_wechat_bind);
        userSex_TV = (TextView) findViewById(R.id.user_info_sex);
        tvSignature = (TextView) findViewById(R.id.tv_user_signature);
        tvAddress = (TextView) findViewById(R.id.user_info_address);

        userhead_IV = (ImageView) findViewById(R.id.user_info_head);

        userSex_RL = (RelativeLayout) findViewById(R.id.user_sex_rl);
        userAdress_RL = (RelativeLayout) findViewById(R.id.user_adress_rl);
        userHead_RL = (RelativeLayout) findViewById(R.id.user_info_head_RL);
        ivGoBack = (ImageView) findViewById(R.id.iv_page_back);
        tvPageTitle = V.f(this, R.id.tv_page_title);
        tvPageAction = V.f(this,R.id.tv_page_action);

        rlSignature = (RelativeLayout) findViewById(R.id.rl_user_signature);
        imageView=(ImageView)V.f(this,R.id.progress_userinfo);
        rlUserName = V.f(this, R.id.user_name_rl);
        rlUserPhone = V.f(this, R.id.rl_user_phone);
        rlWechatBind = V.f(this,R.id.rl_user_wechat_bind);
        tvLogout = V.f(this, R.id.tv_logout);
        etMarkName = V.f(this, R.id.et_mark_name);
        Log.d(TAG, "initView: "+ mUserID);
        // Remark mode hides ll_userinfo_edit, shows ll_userinfo_mark, and turns the page action
        // into a visible "完成" button. Own-profile mode does the reverse.
        if (mUserID > 0) {
            tvPageTitle.setText("备注信息");
            tvPageAction.setText("完成");
            tvPageAction.setVisibility(View.VISIBLE);
            V.f(this, R.id.ll_userinfo_edit).setVisibility(View.GONE);
            V.f(this, R.id.ll_userinfo_mark).setVisibility(View.VISIBLE);
            String exMarkName = getIntent().getStringExtra("markName");
            // The prefill is capped at 9 characters. For example, a 12-character remark shows its
            // first 9, and the cursor is then placed at index 9, after the last kept character.
            if (exMarkName.length() > 9) {
                exMarkName = exMarkName.substring(0,9);
            }
            etMarkName.setText(exMarkName);
            etMarkName.setSelection(exMarkName.length());
        } else {
            tvPageTitle.setText("编辑资料");
            V.f(this, R.id.ll_userinfo_edit).setVisibility(View.VISIBLE);
            V.f(this, R.id.ll_userinfo_mark).setVisibility(View.GONE);
        }

        ivGoBack.setOnClickListener(this);
        // The action button gets a listener only in remark mode, where its click runs the save
        // branch in onClick.
        if (mUserID > 0) {
            tvPageAction.setOnClickListener(this);
        }
    }

    public void initData() {

        resources = getResources();
        // Starts the profile request. The filled fields come back through setUserInfo, and
        // failures come back through the error and login callbacks.
        userInfoPresenters.loadPersonInfo();
    }

    /**
     * Attaches this activity as click listener to the editable rows and to logout; setUserInfo
     * calls it after filling the fields. The phone row and the rlWechatBind row stay active only
     * while unbound. Once bound, their listener is removed and clickable is cleared, so a tap does
     * nothing.
     */
    public void addListener(boolean mobileBound, boolean wechatBound) {

        userSex_RL.setOnClickListener(this);
        userAdress_RL.setOnClickListener(this);
        userHead_RL.setOnClickListener(this);
        rlSignature.setOnClickListener(this);
        rlUserName.setOnClickListener(this);


        if (!mobileBound) {
            rlUserPhone.setOnClickListener(this);
        } else {
            rlUserPhone.setOnClickListener(null);
            rlUserPhone.setClickable(false);
        }
        if (!wechatBound) {
            rlWechatBind.setOnClickListener(this);
        } else {
            rlWechatBind.setOnClickListener(null);
            rlWechatBind.setClickable(false);
        }

        tvLogout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground asks HttpEngine for an access token for this activity.
        HttpEngine.getInstance().getAccess_Token(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key follows the same path as the iv_page_back click: when go is 1, IndexActivity is
        // started with "whereGo" 1, and then this page finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (go == 1) {
                startToAcitivity(IndexActivity.class, "whereGo", 1);
            }

            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Click dispatch by view ID. Most profile rows delegate to the presenter, which calls back
        // into the matching show*Dialog method below.
        switch (v.getId()) {
            case R.id.user_info_head_RL:
                userInfoPresenters.showPictureDialog(R.id.user_info_head_RL);
                break;
            case R.id.user_name_rl:
                // Name edit: LengthFilter caps typing at 9 characters, inputType 0 keeps the
                // dialog's default type (setSimpleDialogProperty skips 0), and the current label
                // text is the prefill.
                userInfoPresenters.showUpdateSimpleDialog(R.id.user_name_rl,
                        resources.getString(R.string.write_user_name),
                        new InputFilter[]{new InputFilter.LengthFilter(9)},
                        0, getResources().getString(R.string.reset_name),
                        getName());
                break;
            case R.id.rl_user_phone:
                // Phone binding passes the stored token's access token, openid and unionid to
                // AccountBindActivity with request code 1002, so onActivityResult can reload the
                // profile when it returns.
                WXAuthorInfo wxAuthorInfo = Tokentime.getWxToken(this);
                AccountBindActivity.startForResult(this, true, false, 2,
                        wxAuthorInfo.getAccessToken(),wxAuthorInfo.getOpenid(),wxAuthorInfo.getUnionid(),
                        1002);
                break;
            case R.id.rl_user_wechat_bind:
                // Binding under request code 1001; onActivityResult handles it the same way as
                // 1002.
                AccountBindActivity.startForResult(this,false,false, 1001);
                break;
            case R.id.rl_user_signature:
                // Signature edit: typing is capped at 10 characters and inputType 1 is applied.
                // The prefill still passes through the 9-character cut in setSimpleDialogProperty.
                userInfoPresenters.showUpdateSimpleDialog(R.id.rl_user_signature, getString(R.string.update_signature),
                        new InputFilter[]{new InputFilter.LengthFilter(10)}, 1,
                        getString(R.string.signature_hint),
                        getSignature());
                break;
            case R.id.user_sex_rl:
                userInfoPresenters.showSexDialog(R.id.user_sex_rl);
                break;
            case R.id.user_adress_rl:
                userInfoPresenters.showCityDialog();
                break;
            case R.id.tv_logout:
                // Logout asks for confirmation first; only the QuitDialog's affirm callback calls
                // presenter.quit().
                DialogFactory factory = new DialogFactory(this);
                QuitDialog quitDialog = (QuitDialog)factory.getCustomDialog(R.layout.layout_quit_dialog);
                quitDialog.setOnQuitDialogClickListener(new QuitDialog.onQuitDialogClickListener() {
                    @Override
                    public void AffirmClick() {
                        userInfoPresenters.quit();
                    }
                });
                break;

            case R.id.iv_page_back:
                if (go == 1) {
                    startToAcitivity(IndexActivity.class, "whereGo", 1);
                }
                finish();
                break;
            case R.id.tv_page_action:
                // Remark save. The text is trimmed, so a blank or whitespace-only entry shows the
                // hint toast and no request is sent.
                final String markName = etMarkName.getText().toString().trim();
                if (markName.length() == 0) {
                    ToastUtils.show(this, getString(R.string.markname_hint), Toast.LENGTH_SHORT);
                } else {
                    // Request body is {"FollowUserID": mUserID, "MarkName": markName}.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("FollowUserID", mUserID);
                        jsonObject.put("MarkName", markName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Keeps the activity for use as the toast context, because inside the
                    // anonymous callback `this` refers to the callback.
                    final UserInfoActivity userInfoActivity = this;
                    // On success, every activity tracked by SysApplication is reloaded so it shows
                    // the new remark, the IM cache entry is replaced, and this page closes.
                    OKClient.getInstance().postRequest(URLName.getMarknameApiUrl(), jsonObject.toString(), this, new OKClient.RequestCallback() {
                        @Override
                        public void Success(String response) {

                            // 刷新所有页面并更新融云中的用户缓存
                            List<Activity> list = SysApplication.getInstance().findActivityList();
                            for (Activity activity : list) {
                                // Null entries are skipped.
                                if (activity == null) {
                                    continue;
                                }
                                // Each activity is cast to BaseActivity and reloaded. Any
                                // exception, including a failed cast, is caught and printed so the
                                // loop continues with the rest.
                                try {
                                    ((BaseActivity)activity).reload();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (RongIM.getInstance() != null) {
                                // The cache entry is keyed by the user ID as a string, with the
                                // remark as display name and the "avatar" extra as portrait URI.
                                RongIM.getInstance().refreshUserInfoCache(new UserInfo(String.valueOf(mUserID), markName, Uri.parse(getIntent().getStringExtra("avatar"))));
                            }
                            finish();
                        }

                        @Override
                        public void Error() {
                            // On a generic failure a toast is shown and the page stays open with
                            // the typed remark.
                            ToastUtils.show(userInfoActivity, getString(R.string.common_unkown_error), Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void MessageError(String msg) {
                            ToastUtils.show(userInfoActivity, msg, Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void Invalid() {
                            // An invalid session hands off to goLogin.
                            goLogin();
                        }
                    });
                }
                break;
        }
    }


    /**
     * Applies optional settings to a SimpleDialog. A null title, filters or hint, or a 0 inputType
     * or trigger ID, leaves the dialog's own default for that setting. The trigger ID lets the
     * confirm callback report which row opened the dialog.
     */
    private void setSimpleDialogProperty(int trigger_view_id, SimpleDialog simpleDialog,String title ,InputFilter[] filters, int inputType,String hint,String defValue) {
        if (title != null) {
            simpleDialog.getDialog_title().setText(title);
        }
        if (filters != null) {
            simpleDialog.getDialog_edit().setFilters(filters);
        }
        if (inputType != 0) {
            simpleDialog.getDialog_edit().setInputType(inputType);
        }
        if (defValue != null && defValue.length() > 0) {
            // The prefill is cut to 9 characters. For example, "abcdefghijk" becomes "abcdefghi",
            // the clear button is shown, and the cursor is set to 9.
            if (defValue.length() > 9) {
                defValue = defValue.substring(0,9);
            }
            simpleDialog.getDialog_edit().setText(defValue);
            simpleDialog.getDialog_clear().setVisibility(View.VISIBLE);
            simpleDialog.getDialog_edit().setSelection(defValue.length());
        }
        if (hint != null) {
            simpleDialog.getDialog_edit().setHint(hint);
        }
        if (trigger_view_id != 0) {
            simpleDialog.setTriggerViewId(trigger_view_id);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Request codes 1001 and 1002 are the binding screens started in onClick. A result code of
        // 2001 triggers a fresh profile load, which also re-runs addListener with the new bound
        // states.
        switch (requestCode){
            case 1001:
            case 1002:
                if (resultCode == 2001|| resultCode == 2001) {
                    userInfoPresenters.loadPersonInfo();
                }
                break;
            default:
                // Other request codes go to pictureDialog to process into userhead_IV; that field
                // is only set in showPictureDialog.
                pictureDialog.disposePicture(requestCode,resultCode,data,userhead_IV);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Province pick: the selected name is stored, and the presenter is asked for that
        // province's cities by name and spinner position.
        proName = (String) province_SP.getItemAtPosition(position);

        userInfoPresenters.getLoacCityInfo(proName,position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void runLoading() {
        // Starts the BaseActivity progress animation on the progress_userinfo image.
        progressShow(imageView);
    }

    @Override
    public void closeLoading() {
        // Stops the same progress animation.
        progressCancle(imageView);
    }

    @Override
    public void request_success(String success_msg) {
        ToastUtils.show(this, success_msg,  Toast.LENGTH_SHORT);
    }

    @Override
    public void errorToast(String error) {
        ToastUtils.show(this, error, Toast.LENGTH_SHORT);
    }

    @Override
    public void setPspinner(ArrayAdapter<String> pAdapter) {
        // Makes this activity the province listener, so each pick runs onItemSelected above.
        // province_SP must already have been taken from a CityDialog.
        this.province_SP.setAdapter(pAdapter);
        this.province_SP.setOnItemSelectedListener(this);
    }

    @Override
    public void setCspinner(ArrayAdapter<String> cAdapter,
                            final JSONObject josnObject) {
        // josnObject is the selected province's data. Its "Children" array is indexed with the
        // city spinner position, so the adapter rows must be in the same order as Children.
        city_SP.setAdapter(cAdapter);
        city_SP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                cityName = (String) city_SP.getItemAtPosition(position);
                try {
                    Log.d("devtag", josnObject + "");
                    // A null province object, or a pick whose text contains "请选择所在城市", clears the
                    // selection. A province with no "Children" clears it too. For example, picking
                    // position 2 stores Children[2].ID in cityID and keeps the picked text as
                    // cityName. A cleared selection makes the city dialog's confirm show the
                    // required-address toast.
                    if (josnObject != null&&!cityName.contains("请选择所在城市")) {
                        if (!josnObject.has("Children")) {
                            cityID = 0;
                            cityName=null;
                        } else {
                            jsonArrayChild = (JSONArray) josnObject
                                    .get("Children");

                            jsonObjectChild = (JSONObject) jsonArrayChild
                                    .get(position);
                            cityID = (Integer) jsonObjectChild.get("ID");
                        }
                    }else{
                        cityID = 0;
                        cityName=null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public String spinnerClike(int position) {

        // Gives the presenter the province name at a spinner position.
        return (String) province_SP.getItemAtPosition(position);
    }


    @Override
    public void noHead() {
        // Default avatar: the "head" drawable made oval by ImageUtils. setUserInfo calls this on
        // every load.
        Bitmap bitmap= BitmapFactory.decodeResource(UserInfoActivity.this.getResources(), R.drawable.head);
        Bitmap outpit= ImageUtils.toOvalBiemap(bitmap);
        userhead_IV.setImageBitmap(outpit);

    }

    @Override
    public void setPicture(Bitmap bitmap) {
        // Marks the result as changed before showing the new avatar.
        setResult(RESULT_UPDATA_USERINFO);
        userhead_IV.setImageBitmap(bitmap);
    }


    @Override
    public void notLoginViewState() {
        // Shows a toast and closes without opening the login page, unlike invalid().
        ToastUtils.show(this, "请重新登录", Toast.LENGTH_SHORT);
        finish();
    }


    @Override
    public void setUserInfo(com.mivovex.creativebutton.model.bean.UserInfo userInfoV2) {


        // Gender mapping: 1 shows 男, 0 shows 女, and any other value keeps 未知.
        String sex = "未知";
        if (userInfoV2.getGender()== 1) {
            sex = "男";
        } else if (userInfoV2.getGender() == 0) {
            sex = "女";
        }

        userSex_TV.setText(sex);
        username_TV.setText(userInfoV2.getUserName());

        String mobile = userInfoV2.getMobile();

        // The phone counts as bound only if it is non-null and not blank after trimming; for
        // example, "  " counts as unbound. When bound, the number is shown and iv_user_phone is
        // hidden.
        boolean mobileBound = mobile != null && mobile.trim().length() > 0;

        if (mobileBound) {

            userPhone_TV.setText(mobile);
            V.f(this, R.id.iv_user_phone).setVisibility(View.INVISIBLE);
        }

        tvAddress.setText(userInfoV2.getCityName());
        tvSignature.setText(userInfoV2.getOrganization());

        // Bound when OpenID is non-null and non-empty. This value is not trimmed, unlike the
        // mobile number.
        boolean wechatBound = userInfoV2.getOpenID() != null && userInfoV2.getOpenID().length() > 0;

        if (wechatBound) {
            tvWechatBind.setText("已绑定");
            V.f(this, R.id.iv_user_wechat).setVisibility(View.INVISIBLE);
        }

        // Listeners are attached last, after every label is filled, using the two bound flags
        // computed above.
        noHead();
        addListener(mobileBound, wechatBound);
    }


    @Override
    public void showUpdateSimpleDialog(final int trigger_view_id, String title,
                                       InputFilter[] filters,final int inputType,String hint,String defValue) {
        DialogFactory dialogFactory = new DialogFactory(this);
        // Each call creates a new dialog and replaces simple_dialog, which closeSimpleDialog and
        // chageSimpleDialogBackground then act on.
        simple_dialog=(SimpleDialog) dialogFactory.getCustomDialog(R.layout.simple_dialog);
        setSimpleDialogProperty(trigger_view_id,simple_dialog, title,filters,inputType,hint,defValue);
        simple_dialog.setOnSimpleDialogAffirmClickListener(new SimpleDialog.onSimpleDialogAffirmClickListener() {
            @Override
            public void onAffirmClick(int trigger_view_id, String data) {
                // The confirm passes the triggering row ID and the typed text to the presenter,
                // which routes the update by that ID.
                userInfoPresenters.affirmUpdate(trigger_view_id,data);
            }
        });
    }

    @Override
    public void updateName(String newName) {
        setResult(RESULT_UPDATA_USERINFO);
        username_TV.setText(newName);
    }

    @Override
    public void updatePhone(String newPhone) {
        // Unlike the other update callbacks, this one does not set RESULT_UPDATA_USERINFO.
        userPhone_TV.setText(newPhone);
    }

    @Override
    public void updateEmail(String newEmail) {
    }

    @Override
    public void updateSex(int newSex) {
        String sex_text=null;
        // The value 1 shows the "man" string, matching the "1" that showSexDialog sends for the
        // man choice.
        if (newSex == 1) {
            sex_text = resources.getString(R.string.man);
        } else if (user_gender == 0) {
            sex_text = resources.getString(R.string.woman);
        }
        userSex_TV.setText(sex_text);
    }


    @Override
    public void updateLocationName(String newLocationName) {
        setResult(RESULT_UPDATA_USERINFO);
        tvAddress.setText(newLocationName);
    }

    @Override
    public void updateGraduation(String newGraduation) {
    }

    @Override
    public void updateSignature(String newOrganization) {
        setResult(RESULT_UPDATA_USERINFO);
        tvSignature.setText(newOrganization);
    }

    @Override
    public void chageSimpleDialogBackground(int background_id) {
        // Acts on the dialog created by the latest showUpdateSimpleDialog call.
        simple_dialog.getDialog_edit().setBackgroundResource(background_id);
    }

    @Override
    public String getName() {
        // Trimmed current name, used as the name dialog's prefill.
        return username_TV.getText().toString().trim();
    }

    @Override
    public String getSignature() {
        // Returned untrimmed and used as the signature dialog's prefill.
        return tvSignature.getText().toString();
    }




    @Override
    public void closeSimpleDialog() {
        // Null-guarded because no simple dialog may have been opened yet.
        if(simple_dialog!=null){
            simple_dialog.dismiss();
        }
    }

    @Override
    public String getPhoneNum() {

        return userPhone_TV.getText().toString().trim();
    }

    @Override
    public String getPosition() {
        // Always returns an empty string.
        return "";
    }


    @Override
    public void invalid() {
        // Expired session: shows a toast, finishes this page, then opens LoginActivity.
        ToastUtils.show(this, "登录过期，请重新登陆", Toast.LENGTH_SHORT);
        finish();
        startToAcitivity(LoginActivity.class);
    }

    @Override
    public void showCityDialog() {
        DialogFactory dialogFactory = new DialogFactory(this);
        // Each call builds a new CityDialog and re-points province_SP and city_SP at its spinners,
        // which the spinner setters then fill.
        cityDialog=(CityDialog) dialogFactory.getCustomDialog(R.layout.layout_adress_dialog);
        province_SP = cityDialog.getProvince_SP();
        city_SP = cityDialog.getCity_SP();
        cityDialog.setOnCityDialogAffirmClickListener(new CityDialog.onCityDialogAffirmClickListener() {
            @Override
            public void onAffirmClick() {
                // Confirm proceeds only when both cityName and a non-zero cityID are set. It then
                // sends the ID as text plus the name under the address row ID.
                if (null == cityName || cityID == 0) {
                    ToastUtils.show(UserInfoActivity.this, getString(R.string.reg_require_address), Toast.LENGTH_SHORT);
                } else {
                    userInfoPresenters.affirmUpdate(R.id.user_adress_rl, cityID + "", cityName);
                }
            }
        });
    }

    @Override
    public void closeCityDialog() {
        // Null-guarded because the city dialog may not have been shown.
        if(cityDialog!=null){
            cityDialog.dismiss();
        }
    }

    @Override
    public void showSexDialog(final int trigger_view_id) {
        DialogFactory dialogFactory = new DialogFactory(this);
        SexDialog sexDialog=(SexDialog) dialogFactory.getCustomDialog(R.layout.layout_sex_dialog);
        sexDialog.setOnSexDialogClickListener(new SexDialog.onSexDialogClickListener() {
            @Override
            public void onWomanClick() {
                // Woman sends "0" and man sends "1", the same codes setUserInfo maps to 女 and 男.
                userInfoPresenters.affirmUpdate(trigger_view_id,"0");
            }

            @Override
            public void onManClick() {
                userInfoPresenters.affirmUpdate(trigger_view_id, "1");
            }
        });
    }

    @Override
    public void showPictureDialog(final int trigger_view_id) {
        DialogFactory dialogFactory = new DialogFactory(this);
        // Stored so onActivityResult can hand camera or gallery results to this dialog. The path
        // it reports goes to affirmUpdate under the head row ID.
        pictureDialog=(PictureDialog) dialogFactory.getCustomDialog(R.layout.layout_camera_dialog);
        pictureDialog.setTriggerViewId(trigger_view_id);
        pictureDialog.setOnPictureUploadListener(new PictureDialog.onPictureUploadListener() {
            @Override
            public void updatePicture(String picpath) {
                userInfoPresenters.affirmUpdate(trigger_view_id,picpath);
            }

            @Override
            public void camareGone() {


            }
        });

    }




    @Override
    public void showMessageDialog(final int trigger_view_id, String phoneNum) {
        DialogFactory dialogFactory = new DialogFactory(this);
        // Verification-code dialog for a phone number. Resend asks the presenter for a new code
        // for the number, and confirm passes the row ID, number and code to affirmUpdate.
        messageDialog=(MessageDialog) dialogFactory.getCustomDialog(R.layout.dialog_message);
        messageDialog.setTriggerViewId(trigger_view_id);
        messageDialog.setPhoneNum(phoneNum);
        messageDialog.setOnMessageDialogClickListener(new MessageDialog.onMessageDialogClickListener() {
            @Override
            public void ReplayClick(String phoneNum) {
                userInfoPresenters.getReplayMessage(phoneNum);
            }

            @Override
            public void AffirmClick(int trigger_view_id, String phoneNum, String code) {
                userInfoPresenters.affirmUpdate(trigger_view_id, phoneNum, code);
            }
        });

    }

    @Override
    public void chageMessageDialogBackground() {
        // Marks the code field with the error background; messageDialog must have been created by
        // showMessageDialog.
        messageDialog.getDialog_message_edit().setBackgroundResource(R.drawable.edittext_shape_error);
    }

    @Override
    public void closeMessageDialog() {
        // Closes the dialog created by the latest showMessageDialog call.
        messageDialog.dismiss();
    }


}
