/*
 * Shows one of several single-field profile editors, chosen by the integer "type" extra, in a
 * window sized to 80% of the screen width, and sends the chosen value to the server as one
 * key/value pair through Client.upUserData. Sex, role and school, company or post text come from
 * click handlers; graduation year and city come from spinner callbacks. Province and city lists
 * are fetched on a worker thread and parsed by Jsonparser, and the raw JSON array is kept in
 * fields so the spinner callbacks can map a selected position back to a city ID. Each upload runs
 * on its own thread and closes the activity when it returns.
 */
package com.mivovex.creativebutton;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivovex.creativebutton.engine.Jsonparser;
import com.mivovex.creativebutton.net.Client;
import com.mivovex.creativebutton.util.ToastUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*** 
 * 上传用户信息
 */
public class UpDataPersonInfoActivity extends BaseActivity implements OnClickListener,OnItemSelectedListener{
	private EditText company_or_post_school_name_ET,write_editor;
	private TextView dialog_title_TV;
	private TextView dialog_cancel_TV; 
	private TextView dialog_affirm_TV;
	private View check_sex_view,check_role_view,write_info_view,check_address_view,check_graduation_view;
	private LinearLayout student_LL,advertisement_host_LL,adpersonin_LL;
	private RelativeLayout check_male_RL,check_lady_RL,check_student_RL,check_adpersonin_RL,check_advertisers_RL;
	private Button btn,check_address_btn;
	/**
	 * Set by the first upload and never cleared, so it also acts as a guard that lets only one
	 * upload start per activity instance.
	 */
	private Thread thread;
	/**
	 * gettype picks the editor; sex, role, graduation_year and cityID hold the last value chosen
	 * and are what upUserInfo sends.
	 */
	private int gettype,sex,role,graduation_year,cityID;
	private Client client;
	private String message ,title;
	private LinearLayout up_data_personinfo_LL;
	private String[] provinces,cities;
	private Spinner spinner,spinner2,praduation_spinner;
	private ArrayAdapter<String> pSpinnerAdapter,cSpinnerAdapter,praduationAdapter;
	private Jsonparser jsonparser;
	/**
	 * jsonArray is the full province list from client.getCity; jsonObject is the selected
	 * province, and jsonArrayChild and jsonObjectChild are its cities, read in the spinner
	 * callbacks.
	 */
	private JSONArray jsonArray,jsonArrayChild;
	private JSONObject jsonObject,jsonObjectChild;
	private String cityName,proname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up_data_person_info);
		client = new Client();
		jsonparser = new Jsonparser();
		up_data_personinfo_LL = (LinearLayout) findViewById(R.id.up_data_personinfo);
		Window dialogWindow = getWindow();  
		WindowManager windowManager = getWindowManager();  
		Display display = windowManager.getDefaultDisplay();  
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
		// Width is 80% of the default display, e.g. 864 pixels on a display 1080 pixels wide.
		lp.width = (int) (display.getWidth() * 0.8);    //宽度
		dialogWindow.setAttributes(lp);  
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);  
		check_role_view = LayoutInflater.from(this).inflate(R.layout.layout_identity_dialog, null);
		adpersonin_LL = (LinearLayout) check_role_view.findViewById(R.id.adpersonin);
		advertisement_host_LL = (LinearLayout) check_role_view.findViewById(R.id.advertisement_host);
		student_LL = (LinearLayout) check_role_view.findViewById(R.id.student);
		adpersonin_LL.setOnClickListener(this);
		advertisement_host_LL.setOnClickListener(this);
		student_LL.setOnClickListener(this);
		write_info_view = LayoutInflater.from(this).inflate(R.layout.layout_company_or_school_dialog, null);
		dialog_title_TV = (TextView) write_info_view.findViewById(R.id.dialog_title);
		company_or_post_school_name_ET = (EditText) write_info_view.findViewById(R.id.company_or_school_name);
		dialog_cancel_TV = (TextView) write_info_view.findViewById(R.id.dialog_cancel);
		dialog_affirm_TV = (TextView) write_info_view.findViewById(R.id.dialog_affirm);
		dialog_cancel_TV.setOnClickListener(this);
		dialog_affirm_TV.setOnClickListener(this);
		check_sex_view = LayoutInflater.from(this).inflate(R.layout.layout_check_sex, null);
		// check_role_view and write_info_view are inflated a second time here, so from now on the
		// fields refer to these layouts, which are the ones added below and whose children get the
		// listeners that follow.
		check_role_view = LayoutInflater.from(this).inflate(R.layout.layout_check_role, null);
		write_info_view = LayoutInflater.from(this).inflate(R.layout.layout_write_shcool, null);
		check_address_view = LayoutInflater.from(this).inflate(R.layout.layout_check_address, null);
		check_graduation_view = LayoutInflater.from(this).inflate(R.layout.layout_graduation, null);
		praduation_spinner = (Spinner)check_graduation_view.findViewById(R.id.check_praduation_spinner);
		spinner = (Spinner)check_address_view.findViewById(R.id.check_address_spinner1);
		spinner2 = (Spinner)check_address_view.findViewById(R.id.check_address_spinner2);
		check_male_RL = (RelativeLayout) check_sex_view.findViewById(R.id.check_male_rl);
		check_address_btn = (Button)check_address_view.findViewById(R.id.check_address_btn);
		check_lady_RL = (RelativeLayout) check_sex_view.findViewById(R.id.check_lady_rl);
		check_student_RL = (RelativeLayout) check_role_view.findViewById(R.id.check_student_rl);
		check_adpersonin_RL = (RelativeLayout) check_role_view.findViewById(R.id.check_adpersonin_rl);
		check_advertisers_RL = (RelativeLayout) check_role_view.findViewById(R.id.check_advertisers_rl);
		write_editor = (EditText)write_info_view.findViewById(R.id.write_editer);
		btn = (Button)write_info_view.findViewById(R.id.write_editer_btn);
		check_male_RL.setOnClickListener(this);
		check_lady_RL.setOnClickListener(this);
		check_student_RL.setOnClickListener(this);
		check_adpersonin_RL.setOnClickListener(this);
		check_advertisers_RL.setOnClickListener(this);
		btn.setOnClickListener(this);
		check_address_btn.setOnClickListener(this);
		// A missing extra defaults to 0, the gender editor; values outside 0 to 6 add no view at
		// all.
		gettype = getIntent().getIntExtra("type", 0);
		Resources resources = getResources();
		switch (gettype) {	
		//设置性别0
		case 0:
			up_data_personinfo_LL.addView(check_sex_view);
			break;
		//选择所在地区1
		case 1:
			up_data_personinfo_LL.addView(check_address_view);
			setSpinner();
			break;
		//选择你的身份2
		case 2:
			up_data_personinfo_LL.addView(check_role_view);
			break;
		//选择你的学院3
		case 3:
			// title is read back in onClick to choose the upload key, so cases 3, 4 and 6 set it
			// before the shared write_info_view is shown.
			title = resources.getString(R.string.school_name);
			up_data_personinfo_LL.addView(write_info_view);
			break;
		//选择你的公司4
		case 4:
			title = resources.getString(R.string.compnay_name);
			up_data_personinfo_LL.addView(write_info_view);
			break;
		//选择你的毕业时间
		case 5:
			title = resources.getString(R.string.compnay_name);
			up_data_personinfo_LL.addView(check_graduation_view);
			praduationAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_item);
			Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			// Position 0 is a placeholder, so year items start at position 1; the loop adds 1970
			// up to four years past the current year, so if the current year is Y the last item is
			// Y+4.
			praduationAdapter.add("请选择毕业时间");
			for (int i = 1970; i < mYear+5; i++) {
					praduationAdapter.add(i+"");
			}
			praduation_spinner.setAdapter(praduationAdapter);
			praduation_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Skips the placeholder at position 0, which is also the item the spinner
					// starts on.
					if(position != 0){
					// Undoes the placeholder offset: position 1 gives 1+1970-1 = 1970, and
					// position 10 gives 1979.
					graduation_year = position+1970-1;
					upUserInfo("Graduation", graduation_year);
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			break;
		case 6:
			title =resources.getString(R.string.post_name);
			up_data_personinfo_LL.addView(write_info_view);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_address_btn:
			// cityName is set only by the city spinner's callback, which also sets cityID, so
			// nothing is sent until a city has been selected.
			if(cityName != null){
				upUserInfo("CityID",cityID);
			}
			break;
		case R.id.check_student_rl:
			// Role codes are 1 for the student row, 2 for adpersonin and 3 for advertisers;
			// CheckUserType sends the same codes.
			role = 1;
			upUserInfo("UserType", role);
			break;
		case R.id.check_adpersonin_rl:
			role = 2;
			upUserInfo("UserType", role);
			break;
		case R.id.check_advertisers_rl:
			role = 3;
			upUserInfo("UserType", role);
			break;
		case R.id.check_male_rl:
			// Gender is sent as 1 for the male row and 0 for the lady row.
			sex = 1;
			upUserInfo("Gender",sex);
			break;
		case R.id.check_lady_rl:
			sex = 0;
			upUserInfo("Gender",sex);
			break;
		case R.id.adpersonin:
			CheckUserType(2);
			break;
		case R.id.advertisement_host:
			CheckUserType(3);
			break;
		case R.id.student:
			CheckUserType(1);
			break;
		case R.id.write_editer_btn:
			message = write_editor.getText().toString().trim();
			// The input is trimmed first, so whitespace-only text counts as empty; a single
			// character is rejected as too short.
			if(message.length() == 0 ){
				ToastUtils.show(this, title+"不能为空",0);
			}else if(message.length()<2){
				ToastUtils.show(this, title+"过短",0);
			}else{
				// The upload key is chosen by comparing title with these literal strings; if the
				// resource text matches none of them, nothing is sent and the activity stays open.
				if(title.equals("院校名称")){
					upUserInfo("School", message);
				}else if(title.equals("公司名称")){
					upUserInfo("Organization", message);
				}else if(title.equals("职位名称")){
					upUserInfo("Title", message);
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Sends the role and finishes at once instead of waiting for the upload; the upload thread
	 * still runs and calls finish again when it is done.
	 */
	private void CheckUserType(int userType){
			role = userType;
			upUserInfo("UserType", role);
			finish();
	}
	//上传修改信息到服务器
	private void upUserInfo(final String key,final Object value){
		if(Client.isNetworkConnected(UpDataPersonInfoActivity.this) && thread == null){
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Client.upUserData(UpDataPersonInfoActivity.this, key, value);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							finish();
						}
					});
				}
			});
			thread.start();
		}
	}
	
	
	
	/**
	 * Fetches the province and city JSON on a worker thread, then fills the province spinner on
	 * the UI thread. The province listener is attached right away, while the adapter is filled
	 * later.
	 */
	private void setSpinner(){
		pSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_item);
		cSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_item);
		new Thread(new Runnable() {
			@Override
			public void run() {
				jsonArray = client.getCity();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// jsonArray and provinces are assigned here and read later by
						// onItemSelected.
						provinces = jsonparser.getProvince(jsonArray);
						for (int i = 0; i < provinces.length; i++) {
							pSpinnerAdapter.add(provinces[i]);
						}
						spinner.setAdapter(pSpinnerAdapter);
					}
				});
			}
		}).start();
		spinner.setOnItemSelectedListener(this);
	}
	/**
	 * Handles the province spinner: it rebuilds the city list for the chosen province and attaches
	 * a city listener that records cityName and cityID.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Cleared first so cities of the previous province do not stay in the shared adapter.
		cSpinnerAdapter.clear();
		//第一个spinner选择的值
		proname =(String)spinner.getItemAtPosition(position);
		System.out.println(proname);
		//第二个spinner绑定值
		cities = jsonparser.getCity(jsonArray,provinces, proname);
		for (int i = 0; i < cities.length; i++) {
			cSpinnerAdapter.add(cities[i]);
		}
		//得到所选省份对象
		try {
			// Assumes a province's spinner position equals its index in jsonArray; e.g. position 2
			// selects jsonArray[2], whose Children the city listener reads.
			jsonObject = (JSONObject)jsonArray.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		spinner2.setAdapter(cSpinnerAdapter);
		
		spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				cityName =(String)spinner2.getItemAtPosition(position);
				try {
					// The city at spinner position i maps to Children[i].ID of the selected
					// province, cast to Integer.
					jsonArrayChild = (JSONArray)jsonObject.get("Children");
					jsonObjectChild = (JSONObject)jsonArrayChild.get(position);
					cityID = (Integer)jsonObjectChild.get("ID");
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
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
