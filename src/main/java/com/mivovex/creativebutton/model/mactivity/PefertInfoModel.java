/*
 * Sends password-grant login and registration requests through one shared Client, uploads a chosen
 * picture, and serves province and city lists for two spinners. getProvince must run first: it
 * reads assets/city.txt into jsonArray, fills the province names p and creates both adapters.
 * getCity then refills the city adapter for a chosen province, and getCityForProvince reads a raw
 * province object from the same array.
 */
package com.mivovex.creativebutton.model.mactivity;

import android.widget.ArrayAdapter;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.RegisterInfo;
import com.mivovex.creativebutton.model.bean.ServerReturnInfo;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.net.UpImage;
import com.mivovex.creativebutton.util.Jsonparser;
import com.mivovex.creativebutton.view.activity.BaseActivity;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PefertInfoModel {
    private Client client;
    private Jsonparser jsonparser;
    private ArrayAdapter<String> pSpinnerAdapter;
    private ArrayAdapter<String> cSpinnerAdapter;
    private String[] p;
    private String[] c;
    private JSONArray jsonArray;


    public PefertInfoModel() {
        client = new Client();
        jsonparser = new Jsonparser();
    }

    public ServerReturnInfo login(String user_name, String user_password,
                                  BaseActivity activity) {
        StringBuffer data = new StringBuffer();
        // Builds a body such as grant_type=password&username=a%40b&password=x%26y, encoding each
        // value so an & or = inside a name or password cannot split the fields.
        data.append("grant_type=password&username=");
        data.append(encodeFormValue(user_name));
        data.append("&password=");
        data.append(encodeFormValue(user_password));
        ServerReturnInfo return_info = client.warrant(data.toString(), activity);
        return return_info;
    }

    private static String encodeFormValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this branch is not expected to
            // run; it is rethrown unchecked so callers need no checked exception. A null value
            // makes URLEncoder throw NullPointerException before this point.
            throw new RuntimeException(e);
        }
    }

    /**
     * 注册
     */
    public String register(RegisterInfo registerInfo) {
        String return_message = client.register(registerInfo.getPhone(),
                registerInfo.getUsername(), registerInfo.getPassword(),
                registerInfo.getPicpath(), registerInfo.getCityid(),
                registerInfo.getSex());
        return return_message;
    }

    public void getLocalCityData() {

    }

    /**
     * 读取assets的信息转化成json。切割获取省份
     */

    public ArrayAdapter<String> getProvince(BaseActivity activity) throws Exception {
        pSpinnerAdapter = new ArrayAdapter<String>(activity,
                R.layout.layout_spinner_item);
        cSpinnerAdapter = new ArrayAdapter<String>(activity,
                R.layout.layout_spinner_item);
        InputStream is = activity.getAssets().open("city.txt");
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        String cityJson = new String(buffer, "UTF-8");
        // jsonArray keeps the parsed file for getCity and getCityForProvince; a missing asset or
        // malformed JSON leaves this method as the declared Exception.
        jsonArray = new JSONArray(cityJson);
        p = jsonparser.getProvince(jsonArray);
        for (int i = 0; i < p.length; i++) {
            pSpinnerAdapter.add(p[i]);
        }
        return pSpinnerAdapter;

    }

    /**
     * 根据省份获取城市信息
     */
    public ArrayAdapter<String> getCity(String proname) {
        // Clearing first makes a province change replace the city list instead of appending to it;
        // the adapter exists only after getProvince, so calling this earlier throws
        // NullPointerException.
        cSpinnerAdapter.clear();
        c = jsonparser.getCity(jsonArray, p, proname);
        for (int i = 0; i < c.length; i++) {
            cSpinnerAdapter.add(c[i]);
        }
        return cSpinnerAdapter;
    }

    /**
     * 拍照以及选择图片后的上传操作
     */
    public String upload(File file) {
        String up_pic_text = UpImage.uploadFile(file);
        // Every double quote is stripped from the upload reply, so a reply written as "abc" with
        // its quotes becomes abc; a null reply stays null.
        return up_pic_text != null ? up_pic_text.replaceAll("\"", "") : null;
    }

    public JSONObject getCityForProvince(int position) throws JSONException {
        // Position is 1-based: position 1 reads index 0, and position 0 gives index -1, which
        // JSONArray.get rejects with JSONException.
        return (JSONObject) jsonArray.get(position - 1);
    }
}
