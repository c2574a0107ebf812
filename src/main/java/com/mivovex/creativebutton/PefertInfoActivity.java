/*
 * Collects the details that finish sign-up (an avatar from the camera or gallery, a nickname, a
 * password, a sex and a province/city pair), then registers the account and logs in. The province
 * and city spinners are filled from a JSON asset. Picking a province refills the city adapter and
 * keeps that province's JSON object, from which the city spinner reads the numeric city ID. A
 * cropped avatar is saved next to its source image and uploaded on a background thread that writes
 * the server reply into picpath. The registration thread joins that upload thread before sending
 * picpath. On a "200" reply the activity requests a token with the same nickname and password,
 * then opens the index screen.
 */
package com.mivovex.creativebutton;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.engine.Jsonparser;
import com.mivovex.creativebutton.entity.ServerReturnInfo;
import com.mivovex.creativebutton.net.Client;
import com.mivovex.creativebutton.net.UpImage;
import com.mivovex.creativebutton.util.ImageUtils;
import com.mivovex.creativebutton.util.SoftKeyboardUtils;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善信息（上传头像，输入用户名，选择性别）
 */
public class PefertInfoActivity extends BaseActivity implements OnClickListener ,OnItemSelectedListener{
	/**
	 * Holds "无" until an upload thread replaces it with the server reply, with its double quotes
	 * stripped; the registration thread sends an empty string while it is still "无".
	 */
	private String picpath = "无";		
	// 性别 1为男士，0为女士，5为未选择

	private String up_pic_text = "无";
	/**
	 * Starts at 5 (unselected); the finish handler refuses to register while it is still 5.
	 */
	private int sex=5 ;
	private RelativeLayout male,female,advertisers,student,adpersonin;
	private TextView protocol_TV,agree_TV,tv_male,tv_female;
	private Client client;
	private Dialog dialog;
	private ArrayAdapter<String> pSpinnerAdapter, cSpinnerAdapter;
	private ServerReturnInfo s;
	private Bitmap cut_bitmap;	
	private JSONObject jsonObject, jsonObjectChild;
	private JSONArray jsonArray, jsonArrayChild;
	private Jsonparser jsonparser;
	/**
	 * cityID stays 0 until a city that has an ID is chosen, and 0 blocks registration.
	 */
	private int user_type=5, cityID;
	private ImageView imageView, male_Img, female_Img, finish_regsiter_IV, head_portrait_IV, camera_IV;
	private LinearLayout local_up_LL, photograph_up_LL;
	private Spinner spinner,spinner2; 
	private String proname, cityName, phoneNum, userName, nikeName, password, finish_all;
	private EditText nikeName_ET, setpassword_ET;
	/**
	 * p holds the province names parsed from the asset; c holds the city names of the currently
	 * selected province.
	 */
	private String[]  p,c;
	/**
	 * Source image; its path, minus the extension, decides where the cropped copy is written.
	 */
	private File head_file;
	private Drawable check_img, checked_img;
	/**保存File对象文件名*/
    private static final String PHOTO_FILE_NAME = "creativebutton_head.jpg";
	/** 剪切结果回调*/
    private static final int PHOTO_REQUEST_CUT = 3;
	//添加选中拍照参数回调
	private static final int PHOTO_REQUEST_CAMERA = 1;
	//选中图库参数回调
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/**
	 * The cropped JPEG written in onActivityResult; it is uploaded and then deleted.
	 */
	private File file;
	private Bitmap bitmap;
	/**
	 * Thread started for the most recent crop; registration joins it so it sees the uploaded path.
	 */
	private Thread up_thread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addRActivity(this);
		setContentView(R.layout.activity_pefert_info);
		initTitlebar(R.drawable.ic_ic_aroow_left, "完善信息", -1, null);
		V.f(this, R.id.titlebar_left).setOnClickListener(this);
		Intent intent = getIntent();
		phoneNum = intent.getStringExtra("phoneNum");
		userName = intent.getStringExtra("userName");
		// Views must be looked up before the nickname prefill, viewSetOnClick and setSpinner use
		// them.
		findViewByID();
		if (userName != null) {
			nikeName_ET.setText(userName);
		}
		protocol_TV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		protocol_TV.getPaint().setAntiAlias(true);
		viewSetOnClick();

		setDialog();
		client = new Client();
		jsonparser = new Jsonparser();
		// setSpinner runs after jsonparser exists because getLocalData parses the asset with it.
		setSpinner();
   }
	/**
	 * Only the province spinner gets its adapter here; the city spinner receives cSpinnerAdapter
	 * on each province selection.
	 */
	private void setSpinner() {
		pSpinnerAdapter = new ArrayAdapter<String>
        (this, R.layout.layout_spinner_item);
		cSpinnerAdapter = new ArrayAdapter<String>
        (this, R.layout.layout_spinner_item);
		// Must run after the adapters are created, since it adds the province names into
		// pSpinnerAdapter.
		getLocalData();
		spinner.setAdapter(pSpinnerAdapter);
		spinner.setOnItemSelectedListener(this);
	}

	/**
	 * Builds the camera/gallery chooser once, at 90% of the display width (a 1080 px display gives
	 * 972 px), with a transparent background.
	 */
	private void setDialog() {
		dialog=new Dialog(this, R.style.camera);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_camera_dialog);			
		Window dialogWindow = dialog.getWindow();
		WindowManager m = this.getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = (int) (d.getWidth() * 0.9);				
		dialogWindow.setAttributes(p);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	private void findViewByID() {
		male=(RelativeLayout) findViewById(R.id.male);
		female=(RelativeLayout) findViewById(R.id.female);

		protocol_TV=(TextView) findViewById(R.id.prtocol);
		male_Img=(ImageView) findViewById(R.id.male_img);
		female_Img=(ImageView) findViewById(R.id.female_img);
		tv_male=(TextView) V.f(this, R.id.check_male);
		tv_female=(TextView) V.f(this, R.id.check_lady);
		
		nikeName_ET = (EditText) findViewById(R.id.nickname);
		setpassword_ET = (EditText) findViewById(R.id.setpassword);
		finish_regsiter_IV = (ImageView) findViewById(R.id.finish_register);
		agree_TV = (TextView) findViewById(R.id.agree_user_agrement);
		head_portrait_IV = (ImageView) findViewById(R.id.head_potrait);
		check_img = getResources().getDrawable(R.drawable.check);
		checked_img = getResources().getDrawable(R.drawable.checked);
		camera_IV = (ImageView) findViewById(R.id.cemare_img);
		spinner = (Spinner) findViewById(R.id.spinner1);
		spinner2 = (Spinner) findViewById(R.id.spinner2);
		imageView = (ImageView) V.f(this, R.id.progress_perferinfo);
	}

	private void viewSetOnClick() {
		male.setOnClickListener(this);
		female.setOnClickListener(this);

		finish_regsiter_IV.setOnClickListener(this);
		agree_TV.setOnClickListener(this);
		head_portrait_IV.setOnClickListener(this);
		protocol_TV.setOnClickListener(this);
	}

	/**
	 * One handler routes every tap by view id, including taps on the chooser dialog's rows.
	 */
	@Override
	public void onClick(View v) {
		String finish_str;
		switch (v.getId()) {
		case R.id.head_potrait:				
					// The dialog's two rows are looked up and given this listener each time the
					// dialog is shown.
					dialog.show();	
					
					photograph_up_LL = (LinearLayout) dialog
							.findViewById(R.id.photograph_up);
					local_up_LL = (LinearLayout) dialog
							.findViewById(R.id.local_up);
					photograph_up_LL.setOnClickListener(this);
					local_up_LL.setOnClickListener(this);
				
			break;
		case R.id.male:
			// 1 means male; the male tile takes the highlight colours and drawables and the female
			// tile is reset.
			sex = 1;			
			male_Img.setBackgroundColor(getResources().getColor(R.color.check));
			male_Img.setImageResource(R.drawable.ischeck_male);
			tv_male.setTextColor(getResources().getColor(R.color.qiut));
			female_Img.setBackgroundColor(getResources().getColor(R.color.white));
			female_Img.setImageResource(R.drawable.female);
			tv_female.setTextColor(getResources().getColor(R.color.pefert_hint_color));
			male.setBackgroundResource(R.drawable.check_sex_male);
			female.setBackgroundResource(R.drawable.uncheck_sex_female);
			break;
			
		case R.id.female:
			
			// 0 means female, with the highlighting mirrored.
			sex=0;			
			male_Img.setBackgroundColor(getResources().getColor(R.color.white));
			male_Img.setImageResource(R.drawable.male);
			tv_male.setTextColor(getResources().getColor(R.color.pefert_hint_color));
			female_Img.setBackgroundColor(getResources().getColor(R.color.check));
			female_Img.setImageResource(R.drawable.ischeck_female);
			tv_female.setTextColor(getResources().getColor(R.color.qiut));
			female.setBackgroundResource(R.drawable.check_sex_female);
			male.setBackgroundResource(R.drawable.uncheck_sex_male);
			break;
			
		
		case R.id.prtocol:
			
			startToAcitivity(AgreementActivity.class, "url", PERMISSION_URL);
			break;
		// Checks run in order, and the first failing one shows a toast and stops.
		case R.id.finish_register:
			nikeName = nikeName_ET.getText().toString().trim();
			password = setpassword_ET.getText().toString().trim();
			SoftKeyboardUtils.closeInPut(this, Context.INPUT_METHOD_SERVICE);
			if (sex==5) {
				finish_str ="请选择性别";
				ToastUtils.show(this, finish_str, Toast.LENGTH_SHORT);
				break;
			}
			
			// Zero bytes after trimming means the field was empty or held only whitespace.
			if (nikeName.getBytes().length==0) {
				finish_str ="用户名不能为空" ;
				ToastUtils.show(this, finish_str, Toast.LENGTH_SHORT);
				break;
			}
			 // Counts chars, so a 19-character nickname is rejected and an 18-character one
			 // passes.
			 if (nikeName.length() > 18) {
				finish_str = "用户名过长";
				ToastUtils.show(this, finish_str, Toast.LENGTH_SHORT);
				break;
			 }
			 if (nikeName.indexOf(" ") > -1) {
				finish_str = "用户名中不能有空格";
				ToastUtils.show(this, finish_str, Toast.LENGTH_SHORT);
					break;
			 }
			// Needs at least 6 characters: "abc12" (5) is rejected.
			if (password.length() < 6) {
				finish_str = "请设置6位以上密码";
				ToastUtils.show(this, finish_str, Toast.LENGTH_SHORT);
				break;
			}
			if (proname==null) {
				ToastUtils.show(this, "请选择你的所在地", Toast.LENGTH_SHORT);
				
				break;
			}
			
			// The placeholder city and cities without an ID leave cityName null or cityID 0, so
			// both fail here.
			if (cityName==null||cityID==0) {
				ToastUtils.show(this, "请选择你的所在地", Toast.LENGTH_SHORT);
				
				break;
			}
			
			// Without a network connection nothing is sent and no message is shown.
			if (Client.isNetworkConnected(this)) {
				progressShow(imageView);
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Registration waits for an avatar upload still running, then sends
						// whatever picpath holds.
						Thread t = up_thread;
						if (t != null) {
							try {
								t.join();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// No upload has set picpath, so the server gets an empty avatar path.
						if (picpath.equals("无")) {
							picpath = "";
						}
						// Blocking network call; a reply of "200" means success, and any other
						// reply text is shown as the error.
						finish_all = client.register(phoneNum, nikeName,
								password, picpath, cityID, sex);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// On success the progress view stays up until Login finishes; on
								// failure it is hidden here.
								if (finish_all.equals("200")) {
									ToastUtils.show(PefertInfoActivity.this, "注册成功", Toast.LENGTH_SHORT);
								Login(nikeName, password);
								}else {
									progressCancle(imageView);
									ToastUtils.show(PefertInfoActivity.this, finish_all, Toast.LENGTH_SHORT);
								}
							}
						});
					}
				}).start();
				}		
				
			
			break;
		// When storage is mounted, the camera writes to a fixed file in the storage root, which
		// getCameraImage later reads back.
		case R.id.photograph_up:
			if (Client.isNetworkConnected(this)) {
				Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可用，存储照片文件
				if (hasSdcard()) {
					intent1.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment							
									.getExternalStorageDirectory(), PHOTO_FILE_NAME)));						
				}				
				startActivityForResult(intent1, PHOTO_REQUEST_CAMERA);
			}
			dialog.dismiss();
			break;

		// Opens the gallery picker limited to images; the result arrives as PHOTO_REQUEST_GALLERY.
		case R.id.local_up:
			if (Client.isNetworkConnected(this)) {
				Intent intent = new Intent(Intent.ACTION_PICK, 
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent,PHOTO_REQUEST_GALLERY);
			}
			dialog.dismiss();
			break;
		case R.id.titlebar_left:
			finish();
		default:
			break;
		}
	}
	
	
	
	
	
	/**
	 * True only when the external storage state is MEDIA_MOUNTED.
	 */
	private boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);		
    }
	
	/**
	 * Requests a square 1:1 crop scaled to 256x256 and returned inline as the "data" extra. Above
	 * API 21 the content Uri is first turned into a file path and passed as a file Uri.
	 */
	private void crop(Uri uri) {		
		Intent intent1 = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT>21) {
			String url=PublishWorkActivity.getImageAbsolutePath(this,uri);
			intent1.setDataAndType(Uri.fromFile(new File(url)), "image/*");
		}else {
			intent1.setDataAndType(uri, "image/*");
		}		
		intent1.putExtra("crop", "true");
		intent1.putExtra("aspectX", 1);
		intent1.putExtra("aspectY", 1);
		intent1.putExtra("outputX", 256);	
		intent1.putExtra("outputY", 256);
		intent1.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent1.putExtra("noFaceDetection", true); // no face detection
		intent1.putExtra("return-data", true);
		startActivityForResult(intent1, PHOTO_REQUEST_CUT);
	}
	
	/**
	 * Gallery and camera results both feed crop(); the crop result is scaled, shown as an oval,
	 * saved as a JPEG and uploaded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTO_REQUEST_GALLERY) {			
			// A cancelled gallery pick returns null data and is ignored.
			if (data != null) {
				Uri uri = data.getData();
				String img_path = PublishWorkActivity.getImageAbsolutePath(this, uri);
				
				head_file = new File(img_path);
				crop(uri);	
			}
  } else if (requestCode == PHOTO_REQUEST_CAMERA) {	 
   if (resultCode == RESULT_OK) {
   getCameraImage();  
   }
 } else if (requestCode == PHOTO_REQUEST_CUT) {
	 // Any exception in this branch, including a crop that returns no data, is caught and logged,
	 // and nothing is uploaded.
	 try {
		 
	 
   bitmap = data.getParcelableExtra("data");  
   // Widths above 256 are scaled to 256, keeping the aspect ratio: 512x384 becomes 256x192.
   if (bitmap.getWidth()>256) {
	
	bitmap=ThumbnailUtils.extractThumbnail(bitmap, 256, bitmap.getHeight()*256/bitmap.getWidth());
}
   // The oval bitmap is only displayed; the saved and uploaded file uses the square bitmap.
   cut_bitmap = ImageUtils.toOvalBiemap(bitmap);
   camera_IV.setVisibility(View.GONE); 
   // 剪切后的图片保存在原图同目录下，文件名加 crop 后缀
		int index = head_file.getAbsolutePath().lastIndexOf(".");
		String str = head_file.getAbsolutePath().substring(0, index);
		String crop_url = str + "crop" + ".jpg";
   // 保存新图片  
 	  file=new File(crop_url);
 	  OutputStream stream=new FileOutputStream(crop_url);
 	  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
 	  stream.close();
   // 显示图片  
   head_portrait_IV.setImageBitmap(cut_bitmap); 
  	 // The upload runs off the UI thread; the temporary file is deleted afterwards on the UI
  	 // thread.
  	 up_thread = new Thread(new Runnable() {			
			@Override
			public void run() {
				up_pic_text = UpImage.uploadFile(file);
				picpath = up_pic_text.replaceAll("\"", "");
				runOnUiThread(new Runnable() {							
					@Override
					public void run() {
						if (file.exists()) {
							file.delete();
						}
					}
				} );								
			}
		});
  	 up_thread.start();
   } catch (Exception e) {
       e.printStackTrace();
   }
} 

    

	}
	
	/**
	 * Reads back the fixed camera file; without mounted storage it shows a toast and skips
	 * cropping.
	 */
	private void getCameraImage() {
		if (hasSdcard()) {
			head_file =new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME);
			crop(Uri.fromFile(head_file));
		}else {
			ToastUtils.show(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT);
			
		}
	}
	/**
	 * A province change clears and refills the city list. Position 0 is a placeholder, so
	 * jsonArray is indexed at position-1 (position 3 reads jsonArray[2]).
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
			long id) {
		cSpinnerAdapter.clear();
		proname = (String) spinner.getItemAtPosition(position);
		c=jsonparser.getCity(jsonArray, p, proname);
		for (int i = 0; i < c.length; i++) {
			cSpinnerAdapter.add(c[i]);
		}
		if (position!=0) {
			try {
				jsonObject= (JSONObject) jsonArray.get(position-1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The city adapter and its listener are set again on every province change.
		spinner2.setAdapter(cSpinnerAdapter);
		spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The city ID comes from the chosen province's Children at the same position,
				// without the offset used for provinces. The placeholder city, or a province
				// without Children, resets the city to 0/null.
				cityName = (String) spinner2.getItemAtPosition(position);
				try {
					if ((jsonObject!=null)&&(!cityName.contains("请选择所在城市"))) {
						if (!jsonObject.has("Children")) {
							cityID=0;
							cityName = null;
						}else {
							jsonArrayChild = (JSONArray) jsonObject.get("Children");
							jsonObjectChild= (JSONObject) jsonArrayChild.get(position);
							cityID = (Integer) jsonObjectChild.get("ID");
						}	
						}else {
							cityID=0;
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
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	/**
	 * Builds a password-grant form body with URL-encoded credentials and calls client.warrant off
	 * the UI thread. IndexActivity is opened whatever the outcome, with islogin telling it whether
	 * login succeeded.
	 */
	private void Login(String str, String str2) {
		final StringBuffer sb = new StringBuffer();
		sb.append("grant_type=password&username=");
		sb.append(encodeForm(str));
		sb.append("&password=");
		sb.append(encodeForm(str2));
		new Thread(new Runnable() {			
			@Override
			public void run() {
				s = client.warrant(sb.toString(), PefertInfoActivity
						.this);
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						progressCancle(imageView);
						boolean islogin=false;
						// Success is a Complete value of "1"; otherwise the error description is
						// shown, or the exception message when there is no error field.
						if (s.getComplete()!=null&&s.getComplete().equals("1")) {
							islogin=true;
							ToastUtils.show(PefertInfoActivity.this, "登陆成功", Toast.LENGTH_SHORT);
						}else {
							if (s.getError()!=null) {
								ToastUtils.show(PefertInfoActivity.this, s.getError_description(), Toast.LENGTH_SHORT);
							}else {
								ToastUtils.show(PefertInfoActivity.this, s.getE().getMessage(), Toast.LENGTH_SHORT);
							}
						}
						
						startActivity(new Intent(PefertInfoActivity.this,IndexActivity.class)
						.putExtra("islogin", islogin));
						SysApplication.getInstance().registeredExit();						
					}
				});

			}
		}).start();
	}	
	/**
	 * Form-encodes the value as UTF-8, so "a b" becomes "a+b"; if the encoding is unavailable the
	 * raw value is returned.
	 */
	private static String encodeForm(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	/**
	 * Reads the whole city.txt asset into a byte buffer sized by available(), parses it as a JSON
	 * array and adds the province names. Any failure is logged and leaves the spinner empty.
	 */
	public void getLocalData() {
		 try {
		 InputStream is = getAssets().open("city.txt");
		 
		 int size = is.available();
		 
		 byte[] buffer = new byte[size];
		 is.read(buffer);
		 
		 is.close();
		 
		 String cityJson = new String(buffer, "UTF-8");
		 
		 
		 jsonArray=new JSONArray(cityJson);
		 	p=jsonparser.getProvince(jsonArray);
		 	for (int i = 0; i < p.length; i++) {
		 		pSpinnerAdapter.add(p[i]);
		 	}
		 
		 } catch (Exception e) {
		 e.printStackTrace();
		 } 
	}
}
