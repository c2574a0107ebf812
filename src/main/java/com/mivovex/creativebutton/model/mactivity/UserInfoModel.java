/*
 * Handles profile editing for a user info screen. Each of the six callback-style methods runs its
 * request on a new Thread and reports back by sending a Message to the caller's Handler. The
 * Message's what is a UserInfoPresenters constant, and its obj holds the submitted key or phone
 * number on success or the server's error text on failure; changePassword's success carries no
 * obj. Province and city lists work as in registration, with getProvince parsing assets/city.txt
 * before getCity or getCityForProvince can be used. Gson parses the profile JSON, and the avatar
 * is turned into an oval bitmap.
 */
package com.mivovex.creativebutton.model.mactivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.ResponseInfo;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.net.UpImage;
import com.mivovex.creativebutton.presenters.pactivity.UserInfoPresenters;
import com.mivovex.creativebutton.util.ImageUtils;
import com.mivovex.creativebutton.util.Jsonparser;
import com.mivovex.creativebutton.view.activity.BaseActivity;

import java.io.File;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoModel {
    /**
     * One Client serves every instance-method request, including those made from background
     * threads, so overlapping calls use it at the same time.
     */
    private Client client;
    private ArrayAdapter<String> pSpinnerAdapter;
    private ArrayAdapter<String> cSpinnerAdapter;
    private String[] p;
    private String[] c;
    private JSONArray jsonArray;
    /**
     * Set only by getProvince, so getCity also depends on getProvince having run first.
     */
    private Jsonparser jsonparser;

    public UserInfoModel() {
        client = new Client();
    }

    public void upload(String path) {

    }

    /**
     * The worker thread sends UPDATE_SUCCEED with the changed key, or UPDATE_FAIL with the server
     * error text; the Handler runs the reply on its own Looper thread, so UI updates belong there.
     */
    public void update(final BaseActivity activity, final String key, final Object value, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseInfo responseInfo = Client.upUserData(activity, key, value);
                Message msg = new Message();
                // Success is a case-insensitive match of the result against "success"; if
                // getResult returns null, the thread ends with an exception and the handler gets
                // no message.
                if (responseInfo.getResult().equalsIgnoreCase("success")) {
                    msg.what = UserInfoPresenters.UPDATE_SUCCEED;
                    msg.obj = key;
                    handler.sendMessage(msg);
                } else {
                    msg.what = UserInfoPresenters.UPDATE_FAIL;
                    msg.obj = responseInfo.getErrorMsg();
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 读取assets的信息转化成json。切割获取省份
     */

    public ArrayAdapter<String> getProvince(BaseActivity activity) throws Exception {
        // A fresh parser and both adapters are made on every call, so adapters returned earlier
        // are no longer the ones getCity refills.
        jsonparser = new Jsonparser();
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
        // Kept in jsonArray for the later city lookups; a missing asset or bad JSON leaves through
        // the declared Exception.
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
        // Choosing a second province clears the first province's cities before adding the new
        // ones, and the same adapter instance is returned each time until getProvince runs again.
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
        // Removes every double quote from the upload reply; a null reply passes through as null.
        return up_pic_text != null ? up_pic_text.replaceAll("\"", "") : null;
    }

    public JSONObject getCityForProvince(int position) throws JSONException {
        // 1-based like the spinner row: position 3 reads index 2, and position 0 throws
        // JSONException.
        return (JSONObject) jsonArray.get(position - 1);
    }

    public UserInfo getPersonInfo(Context context, String personInfoJson) {
        // Date fields must use the year-month-day pattern yyyy-MM-dd, otherwise Gson throws
        // JsonSyntaxException.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
        UserInfo userInfo = gson.fromJson(personInfoJson, UserInfo.class);
        // Gson returns null for null or empty input, so the city name is filled only when a user
        // was parsed; it is looked up from that user's city id.
        if (userInfo != null) {
            userInfo.setCityName(new Jsonparser().getCityName(context,
                    userInfo.getCityID()));
        }
        return userInfo;
    }

    public Bitmap getPicture(String user_head) {
        Bitmap outpit = null;
        // A null bitmap from the client is returned as null; any other bitmap is reshaped by
        // ImageUtils.toOvalBiemap.
        Bitmap bitmap = client.getHttpBitmap(user_head);
        if (bitmap != null) {
            outpit = ImageUtils.toOvalBiemap(bitmap);
        }
        return outpit;
    }

    /**
     * 获取验证码
     */
    public void getMessage(final BaseActivity activity, final String phoneNum,
                           final int index, final Handler handler) {
        // The index is passed to getPasscode unchanged; on success the phone number travels as obj
        // so the handler knows which number the code went to.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String return_messgae = client.getPasscode(activity, phoneNum,
                        index);
                // Only the empty text Client.getPasscode gives counts as sent. Any other text is
                // forwarded as the error message.
                if (return_messgae.equals("")) {
                    // Message.obtain takes a Message from the shared pool instead of allocating a
                    // new one.
                    Message msg = Message.obtain();
                    msg.what = UserInfoPresenters.GETMESSGAE_SUCCEED;
                    msg.obj = phoneNum;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = UserInfoPresenters.GETMESSGAE_ERROR;
                    msg.obj = return_messgae;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 获取验证码
     */
    public void getReplayMessage(final BaseActivity activity, final String phoneNum,
                                 final int index, final Handler handler) {
        // Same flow as getMessage but reports with the REPLAYGETMESSGAE codes, so the handler can
        // tell this request apart from the first one.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String return_messgae = client.getPasscode(activity, phoneNum,
                        index);
                if (return_messgae.equals("")) {
                    Message msg = Message.obtain();
                    msg.what = UserInfoPresenters.REPLAYGETMESSGAE_SUCCEED;
                    msg.obj = phoneNum;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = UserInfoPresenters.REPLAYGETMESSGAE_ERROR;
                    msg.obj = return_messgae;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 校验验证码
     */
    public void checkMessage(final BaseActivity activity, final String phoneNum,
                             final String code, final Handler handler) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The tag is fixed at 4 here; callers cannot choose it.
                final int tag = 4;
                String checkMessage = client.verifyPasscode(activity, phoneNum, code,
                        tag);
                Message msg = Message.obtain();
                // Only the exact text "200" counts as verified; any other reply, including empty
                // text, is sent as obj with CHECK_FAIL.
                if (checkMessage.equals("200")) {
                    msg.what = UserInfoPresenters.CHECK_SUCCESS;
                    msg.obj = phoneNum;
                    handler.sendMessage(msg);
                } else {
                    msg.what = UserInfoPresenters.CHECK_FAIL;
                    msg.obj = checkMessage;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 更换手机
     */
    public void chagePhone(final BaseActivity activity, final String phoneNum,
                           final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseInfo responseInfo = client.changePhone(activity,
                        phoneNum);
                Message msg = Message.obtain();
                // Unlike update, both branches only fill in the Message, and a single sendMessage
                // after the branch sends it.
                if (responseInfo.getResult().equalsIgnoreCase("success")) {
                    msg.what = UserInfoPresenters.CHANGE_PHONE_SUCCESS;
                    msg.obj = phoneNum;
                } else {
                    msg.what = UserInfoPresenters.CHANGE_PHONE_FAIL;
                    msg.obj = responseInfo.getErrorMsg();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 修改密码
     */
    public void changePassword(final BaseActivity activity, final String user_password, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseInfo responseInfo = client.changePassword(activity, user_password);
                // Success sends an empty message that carries only the code, so the password never
                // enters a Message; failure carries the server error text.
                if (responseInfo.getResult().equalsIgnoreCase("success")) {
                    handler.sendEmptyMessage(UserInfoPresenters.CHAGEPASSWROD_SUCCEED);
                } else {
                    Message message = new Message();
                    message.obj = responseInfo.getErrorMsg();
                    message.what = UserInfoPresenters.CHAGEPASSWROD_ERROR;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }
}
