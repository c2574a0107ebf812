/*
 * Lets a newly registered user complete a profile (nickname, password, sex, avatar, province and
 * city) and then submit it. The activity only handles views and stores state, and
 * PefertInfoPresenters does the work, calling back through the PefertInfoView methods implemented
 * here. The presenter loads the provinces at startup and returns them through setPspinner.
 * Choosing a province asks for that province's cities, which come back through setCspinner, and
 * the city listener turns the choice into cityID. The sex, picpath, proname, cityName and cityID
 * fields collect the choices until getRegisterInfo packs them for register(), and text and focus
 * changes toggle the clear icons.
 */
package com.mivovex.creativebutton.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.RegisterInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.pactivity.PefertInfoPresenters;
import com.mivovex.creativebutton.util.DialogFactory;
import com.mivovex.creativebutton.util.SoftKeyboardUtils;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.customview.PictureDialog;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PefertInfoActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemSelectedListener, PefertInfoView, TextWatcher, View.OnFocusChangeListener {

    private RelativeLayout male, female, advertisers, adpersonin;
    private String phoneNum, password, userName, proname;

    /**
     * Starts at 5, which is neither 1 (set by chooseMan) nor 0 (set by chooseWoman), so the value
     * stays 5 until the user picks a sex, and getRegisterInfo passes whatever it holds.
     */
    private int sex = 5, user_type = 5;

    private EditText nikeName_ET, setpassword_ET;
    private ImageView finish_regsiter_IV, male_Img, female_Img,
            head_portrait_IV, camera_IV, titlebar_left, imageView, iv_nikename_clear, iv_password_clear;

    private TextView protocol_TV, tv_male, tv_female, agree_TV;
    private Spinner spinner, spinner2;

    private LinearLayout local_up_LL, photograph_up_LL;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CAMERA = 1;

    private Drawable check_img, checked_img;
    private Bitmap bitmap, cut_bitmap;

    private PictureDialog pictureDialog;
    /**
     * Starts as the literal "无" and is replaced only through setPicpath, so getRegisterInfo sends
     * this literal when no avatar has been set.
     */
    private String picpath = "无";
    private String finish_all;
    private String cityName;
    private Dialog dialog;
    private File head_file, file;
    private static final String PHOTO_FILE_NAME = "creativebutton_head.jpg";
    private String up_pic_text = "无";

    private PefertInfoPresenters pefertInfoPresenters;
    private int cityID;
    private JSONArray jsonArrayChild;
    private JSONObject jsonObjectChild;

    /**
     * Order matters: the presenter must exist before initView, because setSpinner inside initView
     * calls it, and initData must run before setDataForView, which reads userName.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addRActivity(this);
        setContentView(R.layout.activity_pefert_info);

        pefertInfoPresenters = new PefertInfoPresenters(this, this);

        initData();

        initView();

        setDataForView();
    }

    private void initView() {
        initTitlebar(R.drawable.ic_ic_aroow_left, "完善信息",
                -1, null);
        male = (RelativeLayout) findViewById(R.id.male);
        female = (RelativeLayout) findViewById(R.id.female);
        protocol_TV = (TextView) findViewById(R.id.prtocol);

        male_Img = (ImageView) findViewById(R.id.male_img);
        female_Img = (ImageView) findViewById(R.id.female_img);

        tv_male = V.f(this, R.id.check_male);
        tv_female = V.f(this, R.id.check_lady);

        nikeName_ET = (EditText) findViewById(R.id.nickname);
        setpassword_ET = (EditText) findViewById(R.id.setpassword);
        finish_regsiter_IV = (ImageView) findViewById(R.id.finish_register);
        agree_TV = (TextView) findViewById(R.id.agree_user_agrement);
        head_portrait_IV = (ImageView) findViewById(R.id.head_potrait);
        iv_nikename_clear = V.f(this, R.id.pefert_nikename_clear);
        iv_password_clear = V.f(this, R.id.pefert_password_clear);
        check_img = getResources().getDrawable(R.drawable.check);
        checked_img = getResources().getDrawable(R.drawable.checked);
        camera_IV = (ImageView) findViewById(R.id.cemare_img);
        spinner = (Spinner) findViewById(R.id.spinner1);
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        imageView = V.f(this, R.id.progress_perferinfo);
        titlebar_left = V.f(this, R.id.titlebar_left);

        // Both fields share this activity as TextWatcher and focus listener, and both paths end in
        // edittextHasChange, which checks the two fields separately.
        nikeName_ET.addTextChangedListener(this);
        setpassword_ET.addTextChangedListener(this);

        nikeName_ET.setOnFocusChangeListener(this);
        setpassword_ET.setOnFocusChangeListener(this);

        addListener();
        setDialog();
        setSpinner();
    }

    private void addListener() {
        male.setOnClickListener(this);
        female.setOnClickListener(this);
        finish_regsiter_IV.setOnClickListener(this);
        agree_TV.setOnClickListener(this);
        head_portrait_IV.setOnClickListener(this);
        protocol_TV.setOnClickListener(this);
        titlebar_left.setOnClickListener(this);
        iv_password_clear.setOnClickListener(this);
        iv_nikename_clear.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("phoneNum");
        userName = intent.getStringExtra("userName");
    }

    /**
     * Prefills the nickname only when the launching intent carried a "userName" extra. Otherwise
     * the field keeps its layout default.
     */
    private void setDataForView() {
        if (userName != null) {
            nikeName_ET.setText(userName);
        }

        protocol_TV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        protocol_TV.getPaint().setAntiAlias(true);// 抗锯齿
    }

    /**
     * The presenter loads the province list and hands its adapter back through setPspinner.
     * Exceptions are only printed, so the screen still opens with empty spinners.
     */
    private void setSpinner() {
        try {
            pefertInfoPresenters.getLoacProvinceInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the dialog window to 90% of the display width, for example 1080 px becomes 972 px,
     * with a transparent background so only the layout's own shapes show.
     */
    private void setDialog() {
        dialog = new Dialog(this, R.style.camera);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_camera_dialog);

        Window dialogWindow = dialog.getWindow();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        dialogWindow.setAttributes(p);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
    }

    /**
     * Photo, sex and register clicks go through the presenter, which calls back showPictureDialog,
     * chooseMan/chooseWoman or the validation toasts. Clear icons, the protocol link and back are
     * handled directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_potrait:
                pefertInfoPresenters.showPictureDialog(R.id.head_potrait);
                break;
            case R.id.male:
                pefertInfoPresenters.chooseMan();
                break;
            case R.id.female:
                pefertInfoPresenters.chooseWoman();
                break;
            case R.id.pefert_nikename_clear:
                nikeName_ET.setText("");
                break;
            case R.id.pefert_password_clear:
                setpassword_ET.setText("");
                break;
            case R.id.prtocol:
                startToAcitivity(AgreementActivity.class, "url", URLName.getAgreementUrl());
                break;
            case R.id.finish_register:
                pefertInfoPresenters.register();
                break;
            case R.id.titlebar_left:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when external storage reports exactly MEDIA_MOUNTED. Read-only or absent
     * storage returns false.
     */
    private boolean hasSdcard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Camera or gallery results are handed to the latest PictureDialog, which fills
     * head_portrait_IV. If showPictureDialog was never called, the result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pictureDialog != null) {
            pictureDialog.disposePicture(requestCode, resultCode, data, head_portrait_IV);
        }
    }

    /**
     * Registered only on the province spinner in setPspinner. Android also fires it for the
     * initial selection once the adapter is set, so a city list is requested without user action.
     * The position goes to the presenter together with the name.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                               long id) {
        proname = (String) spinner.getItemAtPosition(position);// 表示选中的省份
        pefertInfoPresenters.getLoacCityInfo(proname, position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The following toast callbacks report presenter-side validation or request outcomes and do
     * nothing but show the message.
     */
    @Override
    public void chooseSex() {
        ToastUtils.show(this, getString(R.string.reg_require_gender), Toast.LENGTH_SHORT);
    }

    @Override
    public void notNullForUserName() {
        ToastUtils.show(this, getString(R.string.common_require_username), Toast.LENGTH_SHORT);
    }

    @Override
    public void tooLongForUserName() {
        ToastUtils.show(this, "用户名过长", Toast.LENGTH_SHORT);
    }

    @Override
    public void notSpacesForUserNmae() {
        ToastUtils.show(this, "用户名中不能有空格", Toast.LENGTH_SHORT);
    }

    @Override
    public void notEnoughForPassWord() {
        ToastUtils.show(this, getString(R.string.common_pwd_too_short), Toast.LENGTH_SHORT);

    }

    @Override
    public void chooseAddress() {
        ToastUtils.show(this, getString(R.string.reg_require_address), Toast.LENGTH_SHORT);
    }

    @Override
    public void request_success(String toast_msg) {
        ToastUtils.show(this, toast_msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void request_fail(String msg) {
        ToastUtils.show(this, msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void runLoading() {
        this.progressShow(imageView);
    }

    @Override
    public void closeLoading() {
        this.progressCancle(imageView);
    }

    /**
     * Records sex 1 and restyles both options at once, highlighting male and resetting female, so
     * exactly one looks selected. chooseWoman mirrors this with 0.
     */
    @Override
    public void chooseMan() {
        sex = 1;
        male_Img.setBackgroundColor(getResources()
                .getColor(R.color.check));
        male_Img.setImageResource(R.drawable.ischeck_male);
        tv_male.setTextColor(getResources().getColor(R.color.qiut));

        female_Img.setBackgroundColor(getResources().getColor(
                R.color.white));
        female_Img.setImageResource(R.drawable.female);
        tv_female.setTextColor(getResources().getColor(
                R.color.pefert_hint_color));

        male.setBackgroundResource(R.drawable.check_sex_male);
        female.setBackgroundResource(R.drawable.uncheck_sex_female);
    }


    @Override
    public void chooseWoman() {
        sex = 0;
        male_Img.setBackgroundColor(getResources().getColor(
                R.color.white));
        male_Img.setImageResource(R.drawable.male);
        tv_male.setTextColor(getResources().getColor(
                R.color.pefert_hint_color));

        female_Img.setBackgroundColor(getResources()
                .getColor(R.color.check));
        female_Img.setImageResource(R.drawable.ischeck_female);
        tv_female.setTextColor(getResources().getColor(R.color.qiut));

        female.setBackgroundResource(R.drawable.check_sex_female);
        male.setBackgroundResource(R.drawable.uncheck_sex_male);
    }

    /**
     * Re-reads phoneNum from the intent and trims both fields, so "  ann " is sent as "ann". The
     * other values are whatever the sex callbacks, setPicpath and the spinner listeners last
     * stored.
     */
    @Override
    public RegisterInfo getRegisterInfo() {
        phoneNum = this.getIntent().getStringExtra("phoneNum");
        String username = nikeName_ET.getText().toString().trim();
        password = setpassword_ET.getText().toString().trim();
        RegisterInfo registerInfo = new RegisterInfo(username, password, sex, picpath, phoneNum, cityID, proname, cityName);
        return registerInfo;
    }

    @Override
    public void closeInPut() {
        SoftKeyboardUtils.closeInPut(this, Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Opens IndexActivity with the login flag and whereGo 0, then calls registeredExit on the same
     * SysApplication instance that addRActivity registered this activity with in onCreate.
     */
    @Override
    public void gotoIndexActivity(boolean islogin) {
        startActivity(new Intent(this, IndexActivity.class).putExtra("islogin", islogin).putExtra("whereGo", 0));
        SysApplication.getInstance().registeredExit();
    }

    /**
     * Looks up the province name at a position. The cast requires the province adapter to hold
     * Strings.
     */
    @Override
    public String spinnerClike(int position) {
        return (String) spinner.getItemAtPosition(position);
    }

    /**
     * The listener is attached after the adapter, so the selection callbacks read items from the
     * new list.
     */
    @Override
    public void setPspinner(ArrayAdapter<String> pAdapter) {
        spinner.setAdapter(pAdapter);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void setPicpath(String Picpath) {
        this.picpath = Picpath;
    }

    /**
     * Builds a fresh PictureDialog on every call and replaces the previous one, so
     * onActivityResult always feeds the latest dialog. The trigger id is passed back to the
     * presenter along with the chosen path.
     */
    @Override
    public void showPictureDialog(final int trigger_view_id) {
        pictureDialog = (PictureDialog) new DialogFactory(this).getCustomDialog(R.layout.layout_camera_dialog);
        pictureDialog.setTriggerViewId(trigger_view_id);
        pictureDialog.setOnPictureUploadListener(new PictureDialog.onPictureUploadListener() {
            @Override
            public void updatePicture(String picpath) {
                pefertInfoPresenters.affirmUpdate(trigger_view_id, picpath);
            }

            @Override
            public void camareGone() {
                camera_IV.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Called again for each province change, replacing both adapter and listener. The captured
     * jsonObject is that province's node, whose "Children" array supplies the city IDs.
     */
    @Override
    public void setCspinner(ArrayAdapter<String> cAdapter, final JSONObject jsonObject) {
        spinner2.setAdapter(cAdapter);

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // A null node, the "请选择所在城市" placeholder, or a node without "Children" clears
                // cityID to 0 and cityName to null. Otherwise Children[position] gives the ID, for
                // example position 2 reads Children[2].ID, which must be an Integer for the cast.
                cityName = (String) spinner2.getItemAtPosition(position);
                try {
                    if (jsonObject == null || cityName.contains("请选择所在城市")) {
                        cityID = 0;
                        cityName = null;
                    } else {
                        if (!jsonObject.has("Children")) {
                            cityID = 0;
                            cityName = null;
                        } else {
                            jsonArrayChild = (JSONArray) jsonObject.get("Children");
                            jsonObjectChild = (JSONObject) jsonArrayChild.get(position);
                            cityID = (Integer) jsonObjectChild.get("ID");
                        }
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        edittextHasChange();
    }

    /**
     * Each clear icon is shown only while its field has focus and is non-empty. The hide and show
     * conditions are exact complements, so each icon ends in one state. For example, moving focus
     * from "abc" to an empty password field hides both icons.
     */
    private void edittextHasChange() {
        if (!nikeName_ET.hasFocus() || nikeName_ET.getText().length() == 0) {
            iv_nikename_clear.setVisibility(View.GONE);
        }
        if (!setpassword_ET.hasFocus() || setpassword_ET.getText().length() == 0) {
            iv_password_clear.setVisibility(View.GONE);
        }
        if (nikeName_ET.hasFocus() && nikeName_ET.getText().length() > 0) {
            iv_nikename_clear.setVisibility(View.VISIBLE);
        }
        if (setpassword_ET.hasFocus() && setpassword_ET.getText().length() > 0) {
            iv_password_clear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Focus alone changes the visibility rule, so the icons are re-evaluated even when no text
     * changed.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        edittextHasChange();
    }
}
