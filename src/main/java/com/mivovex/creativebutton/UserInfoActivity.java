/*
 * Shows and edits the user's profile. onCreate loads the province and city list from the city.txt
 * asset into spinner adapters, fetches the profile on a background thread and fills the views on
 * the UI thread, then loads the avatar in a second thread. Each row opens a Dialog built by
 * setDialog, and the confirm handlers check the input and call upUserInfo. upUserInfo posts one
 * key and value off the main thread; when the call returns 200, a message to the handler makes
 * setUserInfo refresh the matching view, clear the edit flags and dismiss the dialog. The avatar
 * goes from gallery or camera to crop, then onActivityResult saves a JPEG, uploads it and sends
 * the returned address as Avatar.
 */
package com.mivovex.creativebutton;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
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

import com.mivovex.creativebutton.engine.Jsonparser;
import com.mivovex.creativebutton.net.Client;
import com.mivovex.creativebutton.net.UpImage;
import com.mivovex.creativebutton.util.ImageUtils;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料界面
 */
public class UserInfoActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemSelectedListener {
	
	//头像
	private RelativeLayout userHead_RL;//头像布局
	/**
	 * Shows the avatar after ImageUtils.toOvalBiemap, using the downloaded image, the cropped
	 * image or the default drawable from noHead.
	 */
	private ImageView userhead_IV;//个人头像
	//性别
	private RelativeLayout userSex_RL;//性别布局
	private TextView userSex_TV;//性别
	//地址
	private RelativeLayout userAdress_RL;//地址布局
	private TextView userAdress_TV;//地址
	//学校
	private RelativeLayout userSchool_RL;//学校布局
	private TextView userSchool_TV;//学校
	//毕业时间
	private RelativeLayout userGraduation_RL;//毕业时间布局
	private TextView userGraduation_TV;//毕业时间
	//个人资料主界面
	private TextView username_TV;//昵称
	private TextView userPhone_TV;//账号
	//邮箱
	private RelativeLayout userEmail_RL;//邮箱布局
	private TextView userEmail_TV;//邮箱
	//公司,岗位,学校
	private TextView userUnit_TV;//公司
	private TextView userJob_TV;//岗位
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so the three
	 * values must stay distinct.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照  
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择  
    private static final int PHOTO_REQUEST_CUT = 3;// 结果  
  
    /**
     * Value of Message.what sent from upUserInfo's worker thread to the handler; it is only
     * compared inside the handler, not with the request codes.
     */
    private static final int UPDATE_SUCCEED = 1;
    
    /**
     * The camera writes its photo to this name under external storage through EXTRA_OUTPUT, and
     * getCameraImage reads it back from there for cropping.
     */
    private static final String PHOTO_FILE_NAME = "creativebutton_head.jpg";  
    /**
     * Crop result from the PHOTO_REQUEST_CUT intent, scaled to 256 wide when wider; this copy, not
     * the oval one, is written to disk and uploaded.
     */
    private Bitmap bitmap;
    private Bitmap cut_bitmap;
    /**
     * Written on the download thread and read in the runOnUiThread block that follows, which runs
     * only after the assignment.
     */
    private Bitmap newbitmap;
    private Bitmap outpit;
    /**
     * Source image of the current avatar pick. Its path without the extension names the cropped
     * copy, so it must be set before the PHOTO_REQUEST_CUT result arrives.
     */
    private File head_file;//头像文件
   
    //性别男
    private LinearLayout man_LL;
    private LinearLayout woman_LL;
    
    //头像拍照/本地上传
    private LinearLayout photograph_up_LL;
    private LinearLayout local_up_LL;
    
    /**服务器返回地址*/
    private static String up_pic_text = "无";
    /**去掉引号后的头像地址*/
	private static String picpath = "无";
	/**
	 * Cropped JPEG written next to head_file; the worker thread uploads it, and it is deleted
	 * after the Avatar update is started.
	 */
	private File file;//需要上传的文件
	
	private String user_email;//用户邮箱
	private String user_phoneNum;//用户电话号码
	private String user_sex_str;//用户性别
	/**
	 * 0 means female and 1 means male, as mapped in getUserGender and setUserInfo; any other value
	 * leaves the sex text unchanged.
	 */
	private int user_gender;//用户性别
	/**
	 * Graduation year, taken from the profile or from the year spinner, where position p gives
	 * year 1969 + p.
	 */
	private int user_graduation;//毕业时间
	private String user_name;//昵称
	private String user_head;//头像地址
	private String user_city;//所在城市
	/**
	 * Selects the label branch in setUserInfo; the values 2 and 3 also relabel the two rows as
	 * company and post.
	 */
	private int user_type;//用户类型
	private String user_shool;//学校
	private String user_orgranization;//公司名或就读学校
	private String user_title;//职位名称或者班级
	private String user_type_str;//用户类型

	//所在地址
	private Spinner province_SP;
	private Spinner city_SP;
	/**
	 * The province adapter is filled once in getLocalData; the city adapter is cleared and
	 * refilled each time a province is chosen.
	 */
	private ArrayAdapter<String> pSpinnerAdapter;
	private ArrayAdapter<String> cSpinnerAdapter;
	/**
	 * Province names from Jsonparser.getProvince, passed back to getCity together with jsonArray
	 * to look up that province's cities.
	 */
	private String[] provinces;
	private String[] cities;
	
	/**
	 * Raw reply from Client.getUserInfo. The string "400" marks a server error, and any other text
	 * is parsed as a JSON object.
	 */
	private String personInfo;
	private Thread thread;
	
	/**
	 * Parsed city.txt array; the province spinner at position n greater than 0 reads element n -
	 * 1.
	 */
	private JSONArray jsonArray;
	private JSONArray jsonArrayChild;
	/**
	 * Holds the profile response first, then the chosen province entry whose Children array
	 * supplies the city IDs.
	 */
	private JSONObject jsonObject;
	private JSONObject jsonObjectChild;
	
	private Jsonparser jsonparser;
	private Client client;
	private ImageView user_info_IV;//返回首页
	
	private Resources resources;//资源
	private String cityName;
	/**
	 * Zero means no usable city is chosen; the address confirm button uploads only when this is
	 * non-zero and cityName is set.
	 */
	private int cityID;
	private String proName;
	/**
	 * Compared with user_type in CheckUserType, and uploaded only when it differs.
	 */
	private int loac_role;
	
	private TextView dialog_title_TV;//title
	private TextView dialog_cancel_TV;//dialog取消
	private TextView dialog_affirm_TV;//dialog确定
	private EditText company_or_post_school_name_ET;//输入框
	/**
	 * Set when the post dialog opens; in dialog_affirm it sends the input as Title, and otherwise
	 * the input goes to Organization.
	 */
	private boolean isPostName;//是否是岗位
	private boolean isCompanyName;//是否是公司
	
	/**
	 * Holds the most recently built dialog. Every setDialog call replaces it, and the cancel,
	 * confirm and setUserInfo paths dismiss whichever dialog is current.
	 */
	private Dialog dialog;
	private TextView adress_dialog_cancel_TV;//地址
	private TextView adress_dialog_affirm_TV;//地址确定
	
	/**
	 * Record which text dialog is open so dialog_affirm knows what to send; cancel and setUserInfo
	 * reset all of them.
	 */
	private boolean update_email;//更新email
	private boolean update_company;//更新公司
	private boolean update_post;//更新岗位
	private boolean update_school;//更新学校
	private boolean update_adress;//更新地址
	
	/**
	 * Read only by setGraduateDialog, which needs it assigned before it runs.
	 */
	private Spinner graduate_SP;
	private ArrayAdapter<String> praduationAdapter;

	/**
	 * Progress indicator, started in getPersonInfo and stopped through progressCancle once the
	 * profile and avatar have been handled.
	 */
	private ImageView imageView;//进度条
	
	//判断是从哪里开始
	private int whereGo;
	
	/**
	 * findByID must run before the listeners are attached, and getCityFileData must create and
	 * fill the adapters before any address dialog uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		// A value of 1 means that leaving this screen has to start IndexActivity again; the
		// default 0 only finishes.
		whereGo = getIntent().getIntExtra("whereGo", 0);
		resources = getResources();
		jsonparser = new Jsonparser();
		client = new Client();
		findByID();
		userSex_RL.setOnClickListener(this);
		userAdress_RL.setOnClickListener(this);
		userSchool_RL.setOnClickListener(this);
		userGraduation_RL.setOnClickListener(this);
		userHead_RL.setOnClickListener(this);
		user_info_IV.setOnClickListener(this);
		userEmail_RL.setOnClickListener(this);
		getCityFileData();
		getPersonInfo();
		
	}

	/**
	 * 获取地区数据
	 */
	private void getCityFileData() {
		// The adapters must exist before getLocalData adds province names; the city adapter stays
		// empty until a province is selected.
		pSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_item);
		cSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_item);
		getLocalData();
	}
	
	/**
	 * 绑定id
	 */
	private void findByID() {
		username_TV = (TextView) findViewById(R.id.user_info_name);
		userPhone_TV = (TextView) findViewById(R.id.user_info_phonenum);
		userSex_TV = (TextView) findViewById(R.id.user_info_sex);
		userAdress_TV = (TextView) findViewById(R.id.user_info_adress);
		userSchool_TV = (TextView) findViewById(R.id.user_info_school);
		userGraduation_TV = (TextView) findViewById(R.id.user_info_graduation);
		userhead_IV = (ImageView) findViewById(R.id.user_info_head);
		userUnit_TV = (TextView) findViewById(R.id.user_unit);
		userJob_TV = (TextView) findViewById(R.id.user_job);
		userSex_RL = (RelativeLayout) findViewById(R.id.user_sex_rl);
		userEmail_TV = (TextView) findViewById(R.id.user_info_email);
		userAdress_RL = (RelativeLayout) findViewById(R.id.user_adress_rl);
		userSchool_RL = (RelativeLayout) findViewById(R.id.user_school_rl);
		userGraduation_RL = (RelativeLayout) findViewById(R.id.user_graduation_rl);
		userHead_RL = (RelativeLayout) findViewById(R.id.user_info_head_RL);
		user_info_IV = (ImageView) findViewById(R.id.user_info_img);
		userEmail_RL = (RelativeLayout) findViewById(R.id.user_email_rl);
		imageView = V.f(this, R.id.progress_userinfo);
	}
	
	/**
	 * dialog
	 */
	private void setDialog(int id) {
		// A new Dialog replaces the field on every call, so the views looked up right after this
		// come from this dialog.
		dialog = new Dialog(this, R.style.camera);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置自定义的界面
		dialog.setContentView(id);
		Window dialogWindow = dialog.getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// The dialog is 80% of the display width, for example 864 px on a screen 1080 px wide; the
		// transparent background lets the layout draw its own shape.
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		dialogWindow.setAttributes(p);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); 
	}

	/**
	 * 获取用户性别
	 */
	private void getUserGender() {
		// Any gender other than 0 or 1 keeps user_sex_str as it was, which is null on the first
		// load.
		switch (user_gender) {
		case 0:
			user_sex_str = "女";
			break;
		case 1:
			user_sex_str = "男";
			break;

		default:
			break;
		}
	}

	/**
	 * 获取用户用户类型
	 */
	@SuppressWarnings("unused")
	private void getUserType() {
		// Fills the school and graduation rows with the organization and the title, not with the
		// school and the year.
		userSchool_TV.setText(user_orgranization);
		userGraduation_TV.setText(user_title);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Going back from a screen opened with whereGo 1 restarts IndexActivity with the same
		// extra before this activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(whereGo == 1){
				startToAcitivity(IndexActivity.class, "whereGo", 1);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		// One listener serves both the page rows and the views inside every dialog; the dialog
		// cases expect the dialog field to still hold the dialog that owns the clicked view.
		switch (v.getId()) {
		case R.id.user_info_img://返回首页
			if(whereGo == 1){
				startToAcitivity(IndexActivity.class, "whereGo", 1);
			}
			finish();
			break;
		case R.id.user_info_head_RL://头像
			setDialog(R.layout.layout_camera_dialog);
			dialog.show();
			photograph_up_LL = (LinearLayout) dialog.findViewById(R.id.photograph_up);
			local_up_LL = (LinearLayout) dialog.findViewById(R.id.local_up);
			photograph_up_LL.setOnClickListener(this);
			local_up_LL.setOnClickListener(this);
			break;
		case R.id.user_email_rl://修改邮箱
			setDialog(R.layout.layout_company_or_school_dialog);
			dialog_title_TV = (TextView) dialog.findViewById(R.id.dialog_title);
			dialog_title_TV.setText(resources.getString(R.string.input_email));
			dialog.show();
			company_or_post_school_name_ET = (EditText) dialog.findViewById(R.id.company_or_school_name);
			// Sets an email keyboard; the address is checked later by isValidEmail.
			company_or_post_school_name_ET.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS); 
			dialog_cancel_TV = (TextView) dialog.findViewById(R.id.dialog_cancel);
			dialog_affirm_TV = (TextView) dialog.findViewById(R.id.dialog_affirm);
			// Setting only update_email sends the next dialog_affirm into the email branch.
			update_email = true;
			dialog_cancel_TV.setOnClickListener(this);
			dialog_affirm_TV.setOnClickListener(this);
			break;
		case R.id.user_sex_rl://修改性别
			setDialog(R.layout.layout_sex_dialog);
			dialog.show();
			man_LL = (LinearLayout) dialog.findViewById(R.id.man);// 男
			woman_LL = (LinearLayout) dialog.findViewById(R.id.woman);// 女
			man_LL.setOnClickListener(this);
			woman_LL.setOnClickListener(this);
			break;
		case R.id.user_adress_rl://修改地址
			setDialog(R.layout.layout_adress_dialog);
			dialog.show();
			
			province_SP = (Spinner) dialog.findViewById(R.id.province);
			city_SP = (Spinner) dialog.findViewById(R.id.city);
			
			// When the spinner first selects an item it calls onItemSelected, which fills the city
			// spinner for that province.
			province_SP.setAdapter(pSpinnerAdapter);
			province_SP.setOnItemSelectedListener(this);
			
			adress_dialog_cancel_TV = (TextView) dialog.findViewById(R.id.adress_dialog_cancel);
			adress_dialog_affirm_TV = (TextView) dialog.findViewById(R.id.adress_dialog_affirm);
			
			adress_dialog_cancel_TV.setOnClickListener(this);
			adress_dialog_affirm_TV.setOnClickListener(this);
			
			break;
		case R.id.user_school_rl://修改公司名
			
			setDialog(R.layout.layout_company_or_school_dialog);
			dialog.show();
			dialog_title_TV = (TextView) dialog.findViewById(R.id.dialog_title);
			dialog_title_TV.setText(resources.getString(R.string.input_company_name));
			isCompanyName = true;
			update_company = true;
			company_or_post_school_name_ET = (EditText) dialog.findViewById(R.id.company_or_school_name);
			// Limits input to 10 characters; CheckInputStandard adds a minimum of 2.
			company_or_post_school_name_ET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			dialog_cancel_TV = (TextView) dialog.findViewById(R.id.dialog_cancel);
			dialog_affirm_TV = (TextView) dialog.findViewById(R.id.dialog_affirm);
			dialog_cancel_TV.setOnClickListener(this);
			dialog_affirm_TV.setOnClickListener(this);
			
			break;
		case R.id.user_graduation_rl://修改岗位
			isPostName = true;
			update_post = true;
			setDialog(R.layout.layout_company_or_school_dialog);
			dialog.show();
			dialog_title_TV = (TextView) dialog.findViewById(R.id.dialog_title);
			dialog_title_TV.setText(resources.getString(R.string.input_post_name));
			company_or_post_school_name_ET = (EditText) dialog.findViewById(R.id.company_or_school_name);
			company_or_post_school_name_ET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			dialog_cancel_TV = (TextView) dialog.findViewById(R.id.dialog_cancel);
			dialog_affirm_TV = (TextView) dialog.findViewById(R.id.dialog_affirm);
			dialog_cancel_TV.setOnClickListener(this);
			dialog_affirm_TV.setOnClickListener(this);
			
			break;
			
		case R.id.local_up://本地上传
				// With no network nothing is launched, but the chooser dialog is still dismissed.
				if (Client.isNetworkConnected(this)) {
					Intent intent = new Intent(Intent.ACTION_PICK,  
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
					startActivityForResult(intent,PHOTO_REQUEST_GALLERY); 
			}
			dialog.dismiss();
			break;
		case R.id.photograph_up://拍照
			if (Client.isNetworkConnected(this)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可以用，可用进行存储
				if (hasSdcard()) {
					
					// The camera saves the full image to PHOTO_FILE_NAME; with no mounted storage
					// no output file is set.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
									PHOTO_FILE_NAME)));
				}
				startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
			}
			dialog.dismiss();
			break;
		case R.id.adress_dialog_cancel:
			dialog.dismiss();
			break;
		case R.id.adress_dialog_affirm:
			//上传地址信息
			if(cityName != null && cityID != 0){
				update_adress = true;
				upUserInfo("CityID", cityID);
			}else{
				ToastUtils.show(this, "请选择您所在的省市", 0);
			}
			break;
		case R.id.dialog_cancel:
			dialog.dismiss();
			isCompanyName = false;
			isPostName = false;
			update_email = false;
			update_company = false;
			update_school = false;
			update_post = false;
			break;
		case R.id.dialog_affirm:
			// When the address is the same as the one shown, or fails isValidEmail, nothing is
			// sent and the dialog stays open.
			if(update_email && (!update_company || !update_school || !update_post)){
				String email = company_or_post_school_name_ET.getText().toString().trim();
				if(!email.equals(userEmail_TV.getText().toString())){
					if(isValidEmail(email)){
						user_email = email;
						upUserInfo("Email", user_email);
					}
				}
			}else if(!update_email && (update_company || update_school || update_post)){
				// A post name goes to Title; every other case, including the company dialog, goes
				// to Organization.
				if(!isCompanyName && isPostName){
					//岗位
					user_title = company_or_post_school_name_ET.getText().toString().trim();
					if(CheckInputStandard(user_title, resources.getString(R.string.post_name))){
						upUserInfo("Title", user_title);
					}
				}else{
					//公司
					user_orgranization = company_or_post_school_name_ET.getText().toString().trim();
					if(CheckInputStandard(user_orgranization, resources.getString(R.string.compnay_name))){
						upUserInfo("Organization", user_orgranization);
					}
				}
			}
			break;
		case R.id.graduate_dialog_cancel:
			dialog.dismiss();
			break;
		case R.id.graduate_dialog_affirm:
			upUserInfo("Graduation", user_graduation);
			break;
		case R.id.man:
			// The field is set before the upload so that setUserInfo shows the matching label once
			// the server accepts it.
			user_gender = 1;
			upUserInfo("Gender", 1);
			dialog.dismiss();
			break;
		case R.id.woman:
			user_gender = 0;
			upUserInfo("Gender", 0);
			dialog.dismiss();
			break;
		}
	}

	/**
	 * 设置毕业时间
	 */
	private void setGraduateDialog(){
		// Index 0 is a prompt and index i holds year 1969 + i, so position 1 is 1970 and position
		// 2 is 1971.
		praduationAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_item);
		Calendar c = Calendar.getInstance();
		int graduation = c.get(Calendar.YEAR); //获取当前年份 
		praduationAdapter.add("请选择毕业时间");
		// The bound graduation + 5 is exclusive, so the last year listed is the current year plus
		// 4.
		for (int i = 1970; i < graduation + 5; i++) {
			praduationAdapter.add(i + "");
		}
		graduate_SP.setAdapter(praduationAdapter);
		graduate_SP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position != 0){
					// Position 3 gives 1970 + 3 - 1 = 1972; position 0, the prompt, keeps the
					// previous year.
					user_graduation = position + 1970  - 1;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}
	
	/**
	 * Returns true for input of two or more characters; for empty input or a single character it
	 * shows a toast built from toast_str and returns false.
	 */
	private boolean CheckInputStandard(String company_or_post_school,String toast_str){
		boolean isTrue = false;
		if(company_or_post_school.length() == 0){
			ToastUtils.show(this, toast_str + "不能为空", 0);
		}else if(company_or_post_school.length() < 2){
			ToastUtils.show(this, toast_str + "过短", 0);
		}else{
			isTrue = true;
		}
		return isTrue;
	}
	
	/**
	 * 判断邮箱格式
	 * @param mail
	 * @return
	 */
	private boolean isValidEmail(String mail){
		boolean isTrue = false;
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		if(mail.matches(regex)){
			isTrue = true;
		}else{
			ToastUtils.show(this, resources.getString(R.string.email_error), 0);
		}
		return isTrue;
	}
	
	/**
	 * An unchanged role only closes the dialog; a different role is stored and uploaded.
	 */
	private void CheckUserType(){
		if(user_type != loac_role){
			user_type = loac_role;
			upUserInfo("UserType", user_type);
		}else{
			dialog.dismiss();
		}
	}
	
	/**
	 * 编辑信息更新
	 * @param type 更新类型
	 */
	private void setUserInfo(String type){
		// Runs from the handler after the server accepted the key in type, and refreshes only the
		// view for that key.
		String user_gander = null;
		if(type.equals("Gender")){
			if(user_gender == 1){
				user_gander = resources.getString(R.string.man);
			}else if(user_gender == 0){
				user_gander = resources.getString(R.string.woman);
			}
			userSex_TV.setText(user_gander);
		}else if(type.equals("CityID")){
			if(update_adress){
				userAdress_TV.setText(cityName);
			}
		}else if(type.equals("Graduation") || type.equals("School") || type.equals("Title") || type.equals("Organization") || type.equals("UserType")){
			// Cases 2 and 3 also relabel the rows as company and post; every case shows the
			// organization and the title, or empty text when either is null.
			switch (user_type) {
			case 1:
				if(user_orgranization != null){
					userSchool_TV.setText(user_orgranization + "");
				}else{
					userSchool_TV.setText("");
				}
				if(user_title != null){
					userGraduation_TV.setText(user_title + "");
				}else{
					userGraduation_TV.setText("");
				}
				break;
			case 2:
				userUnit_TV.setText(resources.getString(R.string.compnay_name));
				userJob_TV.setText(resources.getString(R.string.post_name));
				if(user_orgranization != null){
					userSchool_TV.setText(user_orgranization + "");
				}else{
					userSchool_TV.setText("");
				}
				if(user_title != null){
					userGraduation_TV.setText(user_title + "");
				}else{
					userGraduation_TV.setText("");
				}
				break;
			case 3:
				userUnit_TV.setText(resources.getString(R.string.compnay_name));
				userJob_TV.setText(resources.getString(R.string.post_name));
				if(user_orgranization != null){
					userSchool_TV.setText(user_orgranization + "");
				}else{
					userSchool_TV.setText("");
				}
				if(user_title != null){
					userGraduation_TV.setText(user_title + "");
				}else{
					userGraduation_TV.setText("");
				}
				break;
			default:
				if(user_orgranization != null){
					userSchool_TV.setText(user_orgranization + "");
				}else{
					userSchool_TV.setText("");
				}
				if(user_title != null){
					userGraduation_TV.setText(user_title + "");
				}else{
					userGraduation_TV.setText("");
				}
				break;
			}
			
		}
		// Clears the edit flags so the next dialog starts clean, because dialog_affirm chooses its
		// branch from these flags.
		isCompanyName = false;//变回false
		isPostName = false;
		update_email = false;
		update_company = false;
		update_school = false;
		update_post = false;
		dialog.dismiss();
	}
	
	/** 
	 * 判断SDCard是否可用 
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
	 * Does nothing when offline. The progress is shown here and stopped by the branches of
	 * getPersonInfo(String).
	 */
	private void getPersonInfo() {
		if (Client.isNetworkConnected(this)) {
			progressShow(imageView);
			new Thread(new Runnable() {

				@Override
				public void run() {
					personInfo = null;
					// The fetch runs on this worker thread, and the result goes back through
					// runOnUiThread because parsing it updates views.
					personInfo = client.getUserInfo(UserInfoActivity.this);
					Log.d("waixingren", personInfo);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getPersonInfo(personInfo);
						}
					});
				}
			}).start();
		}
	}

	private void getPersonInfo(String personInfo) {
		// The text "400" is the error marker. Any other reply must be JSON with every key read
		// below, or getString or getInt throws and the failure toast is shown.
		if (personInfo.equals("400")) {
			ToastUtils.show(this, "服务器出错", 0);
		} else {
			try {
				jsonObject = new JSONObject(personInfo);
				user_phoneNum = jsonObject.getString("Mobile");
				user_name = jsonObject.getString("UserName");
				user_head = jsonObject.getString("Avatar");
				user_city = jsonObject.getString("LocationName");
				user_type = jsonObject.getInt("UserType");
				user_gender = jsonObject.getInt("Gender");
				user_shool = jsonObject.getString("School");
				user_graduation = jsonObject.getInt("Graduation");
				user_orgranization = jsonObject.getString("Organization");
				user_title = jsonObject.getString("Title");
				user_email = jsonObject.getString("Email");
				Log.d("waixingren", user_head);
				getUserGender();
				getUserType();
				userSex_TV.setText(user_sex_str);
				username_TV.setText(user_name);
				userPhone_TV.setText(user_phoneNum);
				userAdress_TV.setText(user_city);
				userEmail_TV.setText(user_email);
				// The default head is shown first so that a picture appears while the remote
				// avatar downloads.
				noHead();
				if (!user_head.equals("")) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							newbitmap = null;
							// Downloads on a separate thread, then rounds the image and sets it on
							// the UI thread; a null result keeps the default head.
							newbitmap = client.getHttpBitmap(user_head);
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if (newbitmap != null) {
										outpit = null;
										outpit = ImageUtils.toOvalBiemap(newbitmap);
										Log.d("waixingren", outpit.getWidth() + ":" + outpit.getHeight());
										userhead_IV.setImageBitmap(outpit);
									} else {
										noHead();
										progressCancle(imageView);
									}
									progressCancle(imageView);
								}
							});
						}
					}).start();
				}else{
					// An empty Avatar value keeps the default head and ends the progress.
					noHead();
					progressCancle(imageView);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				progressCancle(imageView);
				ToastUtils.show(this, "获取用户信息失败", 0);
			}
		}
	}
	
	/**
	 * 无头像设置默认头像
	 */
	private void noHead() {
		// Decodes the bundled head drawable and rounds it the same way as downloaded avatars.
		Bitmap bit0 = BitmapFactory.decodeResource(
				getResources(), R.drawable.head);
		Bitmap out0 = ImageUtils.toOvalBiemap(bit0);
		userhead_IV.setImageBitmap(out0);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery and camera results both lead to crop, whose result comes back here under
		// PHOTO_REQUEST_CUT to be saved and uploaded.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// 从相册返回的数据
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();// 取得真正的uri地址
				// Turns the content URI into a file path so head_file can later name the cropped
				// copy.
				String img_path = PublishWorkActivity.getImageAbsolutePath(this, uri);
				head_file = new File(img_path);
				//裁剪  
				crop(uri);  
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// 从相机返回的数据
			if(Build.VERSION.SDK_INT > 21){
				// On SDK above 21 the camera result is handled when data is non-null; on older
				// versions it is handled when data is null and the result is OK, since
				// EXTRA_OUTPUT was set.
				if(data != null){
					getCameraImage();
				}
			}else{
				if (data == null && resultCode == RESULT_OK) {
					getCameraImage();
				}
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			// 从剪切图片返回的数据  
			try {
				
				// The crop activity returns the image in the intent because crop asked for
				// return-data.
				bitmap = data.getParcelableExtra("data");  
				if(bitmap.getWidth() > 256){
					// Scales the width to 256 and keeps the aspect, so 512×384 becomes 256×192.
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, 256, 256 * bitmap.getHeight() / bitmap.getWidth());
				}
				cut_bitmap = ImageUtils.toOvalBiemap(bitmap);
				
				/** 本地保存、 */
				int index = head_file.getAbsolutePath().lastIndexOf(".");
				// The cropped path is the source path up to its last dot plus "crop.jpg", so
				// /x/IMG_1.jpg becomes /x/IMG_1crop.jpg.
				String s = head_file.getAbsolutePath().substring(0, index);
				String crop_url = s + "crop" + ".jpg";
				file = new File(crop_url);
				FileOutputStream b = null;
				b = new FileOutputStream(crop_url);// 保存到SD卡中
				// JPEG at quality 100, written from the un-rounded bitmap.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
				b.close();
				/** end */
				userhead_IV.setImageBitmap(cut_bitmap);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The upload blocks, so it runs off the UI thread; the server reply is the
						// new avatar address.
						up_pic_text = UpImage.uploadFile(file);
						// Removes every double quote from the reply before it is sent as the
						// Avatar value.
						picpath = up_pic_text.replaceAll("\"", "");
						runOnUiThread(new Runnable() {
							
							@SuppressLint("ShowToast")
							@Override
							public void run() {
								upUserInfo("Avatar", picpath);
								if (file.exists()) {
									file.delete();
								}
							}
						});
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();  
			}
		}else{
			// For any other request code, a result of 0 (RESULT_CANCELED) shows a cancel toast.
			if(resultCode == 0){
				ToastUtils.show(this, "取消选择图片", 0);
			}
		}
	}
	
	/**
	 * 拍照返回数据
	 */
	private void getCameraImage(){
		if (hasSdcard()) {
			// Reads back the file the camera wrote through EXTRA_OUTPUT in onClick, so both must
			// use PHOTO_FILE_NAME.
			head_file = new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME);
			crop(Uri.fromFile(head_file));
		} else {
			ToastUtils.show(this,"未找到存储卡，无法存储照片！", 0);
		}
	}  
	
	/* 剪切图片 */  
    private void crop(Uri uri) {  
        // 裁剪图片意图  
        Intent intent = new Intent("com.android.camera.action.CROP");
        if(Build.VERSION.SDK_INT > 21){
        	// On SDK above 21 the URI is turned into a file path and passed as a file URI; older
        	// versions pass the URI unchanged.
        	String url =  PublishWorkActivity.getImageAbsolutePath(this, uri);
        	intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
        }else{
        	intent.setDataAndType(uri, "image/*");
        }
        intent.putExtra("crop", "true");  
        // 裁剪框的比例，1：1  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        // 裁剪后输出图片的尺寸大小  
        intent.putExtra("outputX", 256);  
        intent.putExtra("outputY", 256);  
  
        intent.putExtra("outputFormat", "JPEG");// 图片格式  
        intent.putExtra("noFaceDetection", true);// 取消人脸识别  
        intent.putExtra("return-data", true);  
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT  
        startActivityForResult(intent, PHOTO_REQUEST_CUT);  
    }    
    
    /**
     * 更新用户信息
     * @param key 更新的字段名
     * @param o 新的值
     */
    private void upUserInfo(final String key,final Object o){
    	// Offline calls do nothing. On 200 the worker sets result code 600 and sends the key to
    	// the handler; any other code sends no message, so the dialog stays open.
    	if (Client.isNetworkConnected(this)) {
			thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					if (Client.upUserData(UserInfoActivity.this, key,o) == 200) {
						setResult(600);
						Message msg = new Message();
						msg.what = UPDATE_SUCCEED;
						msg.obj = key;
						handler.sendMessage(msg);
						
					}
				}
			});
			thread.start();
		}
    }
    
    /**
     * Created in a field initializer on the main thread, so handleMessage runs there and can
     * update views.
     */
    @SuppressWarnings("deprecation")
	Handler handler = new Handler() {

		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_SUCCEED:
				String type = (String) msg.obj;
				// The email view is set here; setUserInfo then resets the flags and dismisses the
				// dialog.
				if(type.equals("Email")){
					userEmail_TV.setText(user_email);
				}
				setUserInfo(type);
				break;
			}
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Clearing first keeps the cities of earlier provinces from piling up in the city list.
		cSpinnerAdapter.clear();
		proName = (String) province_SP.getItemAtPosition(position);
		Log.d("waixingren", proName + ":" + position);
		
		cities = jsonparser.getCity(jsonArray,provinces,proName);
		for (int i = 0; i < cities.length; i++) {
			cSpinnerAdapter.add(cities[i]);
		}
		
		// Position 0 reads no entry, so jsonObject keeps its old value; position n picks element n
		// - 1 of jsonArray.
		if(position!=0){
			try {
				jsonObject= (JSONObject) jsonArray.get(position-1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		city_SP.setAdapter(cSpinnerAdapter);
		
		city_SP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){  

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// City position p reads element p of the province's Children array. A name
				// containing the prompt, or a province with no Children, sets cityID to 0 and
				// cityName to null, which blocks the address confirm.
				cityName = (String) city_SP.getItemAtPosition(position);
				try {
					if(jsonObject!=null && !cityName.contains("请选择所在城市")){
						if(!jsonObject.has("Children")){
							cityID = 0;
							cityName = null;
						}else{
							jsonArrayChild = (JSONArray) jsonObject.get("Children");
							jsonObjectChild = (JSONObject) jsonArrayChild.get(position);
							cityID = (Integer) jsonObjectChild.get("ID");
						}
					}else{
						cityID = 0;
						cityName = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
	// 加载本地数组
	public void getLocalData() {
		// Reads all of city.txt in one read sized by available(), decodes it as UTF-8, parses it
		// and adds the province names; any exception leaves the province adapter empty.
		try {
			InputStream is = getAssets().open("city.txt");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			
			String cityJson = new String(buffer,"UTF-8");
			
			jsonArray = new JSONArray(cityJson);
			
			
			provinces = jsonparser.getProvince(jsonArray);
			for (int i = 0; i < provinces.length; i++) {
				pSpinnerAdapter.add(provinces[i]);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
