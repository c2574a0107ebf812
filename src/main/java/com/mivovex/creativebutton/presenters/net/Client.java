/*
 * Wraps the app's server calls for sign-in, registration, profile and password or phone changes,
 * passcodes, version checks, third-party account tokens, external-account login and binding, and
 * the RongIM connection. Calls take one of three routes. Blocking Apache HttpClient requests use
 * the shared client from getClient, or a fresh one in register. Synchronous HttpEngine.sendRequest
 * calls return a ResponseInfo. Asynchronous OKClient.postRequest calls report through
 * RequestCallback, and UI work is posted back through a Handler. Tokens from warrant, refresh and
 * wxLoginSuccess all go to HttpEngine.setAllToken, while verifyPasscode saves UserID and Code to
 * shared preferences for resetPassword to read later.
 */
package com.mivovex.creativebutton.presenters.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivovex.creativebutton.App;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.ResponseInfo;
import com.mivovex.creativebutton.model.bean.ServerReturnInfo;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.model.bean.WXAuthorInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.util.SharedpreferencesUtils;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.Tokentime;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.AccountBindActivity;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.IndexActivity;
import com.mivovex.creativebutton.view.activity.UserInfoActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Client {

    /**
     * Only register reads and writes this flag. When it is true, a 400 reply makes register return
     * "goToLogin" instead of the server's message. A 200 reply clears it again.
     */
    private boolean isrefresh = false;

    /**
     * 检测网络是否联网
     *
     * @param ctx 上下文
     * @return
     */
    public static boolean isNetworkConnected(Context ctx) {
        boolean re = false;
        if (ctx != null) {
            // 获得网络连接服务
            ConnectivityManager mConnectivityManager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                re = mNetworkInfo.isAvailable();
            }
        }
        return re;
    }

    /**
     * Built lazily by getClient and shared by getCity, getVersion, refresh and the three
     * third-party URL fetchers. register builds its own client instead.
     */
    public static HttpClient client;

    /**
     * Synchronized so that threads racing on the first call build a single instance. The limits
     * are a 5000 ms wait for a pooled connection, at most 10 connections in total, and a 5000 ms
     * connect timeout.
     */
    public static synchronized HttpClient getClient() {
        if (null == client) {
            HttpParams params = new BasicHttpParams();
            ConnManagerParams.setTimeout(params, 5000L);
            ConnManagerParams.setMaxTotalConnections(params, 10);
            HttpConnectionParams.setConnectionTimeout(params, 5000);
            client = new DefaultHttpClient(params);
        }
        return client;
    }


    /**
     * Sends the prepared credential string as the POST body to the OAuth URL built from the stored
     * Device_token. On success it parses the token reply, saves userName, hands the tokens to
     * HttpEngine and returns code "1" with the server's isNew value. A malformed reply yields
     * server_error, and a failed request passes on the server's error message.
     */
    public ServerReturnInfo warrant(String userNameAndPassword, BaseActivity activity) {
        ServerReturnInfo result;
        ResponseInfo responseInfo = HttpEngine.getInstance().sendRequest(activity, URLName.getOauthApiUrl(
                SharedpreferencesUtils.get(activity, "Device_token")), userNameAndPassword, "POST");
        if (responseInfo.getResult().equalsIgnoreCase("success")) {
            int ret = 1;
            Log.d("zxz", "warrant: success");
            try {
                JSONObject json = new JSONObject(responseInfo.getData());
                String token = json.getString("access_token");
                // getInt throws when a field is missing or not numeric, so a reply lacking
                // expires_in or isNew fails here, before userName is saved or any token is stored.
                json.getInt("expires_in");
                int isNew = json.getInt("isNew");
                String userName = (String) json.get("userName");
                String refreshToken = json.getString("refresh_token");
                SharedpreferencesUtils.depsit(activity, "userName", userName);
                String type = (String) json.get("token_type");
                int exp = json.getInt("expires_in");
                if (token != null && refreshToken != null) {
                    // The stored expiry is the raw expires_in value from the server, passed on
                    // unchanged.
                    HttpEngine.getInstance().setAllToken(activity, type, token, refreshToken, exp);
                }
                // ret + "" turns the int 1 into the string "1", the code callers receive on a
                // successful sign-in.
                result = new ServerReturnInfo(ret + "", isNew);
            } catch (JSONException e) {
                e.printStackTrace();

                result = new ServerReturnInfo(BaseActivity.server_error);
            }
        } else {
            result = new ServerReturnInfo(responseInfo.getErrorMsg());
        }
        return result;
    }


    /**
     * 注册
     */

    public String register(String moblie, String userName, String password, String Avatar, int city,
                           int Gender) {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(URLName.getRegisterApiUrl());
        try {
            JSONObject object = new JSONObject();
            object.put("Mobile", moblie);
            object.put("UserName", userName);
            object.put("Password", password);
            object.put("Avatar", Avatar);
            object.put("CityID", city);
            object.put("Gender", Gender);
            // Giving UTF-8 both to the entity and in the content type keeps non-ASCII user names
            // intact on the wire.
            StringEntity entity = new StringEntity(object.toString(), "UTF-8");
            entity.setContentEncoding("UTF-8");
            entity.setContentType("application/json; charset=utf-8");
            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            // The body is read before the status check, so the 400 branch below can parse the same
            // text.
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (response.getStatusLine().getStatusCode() == 200) {
                System.out.println(result + "R+");
                isrefresh = false;
                return "200";
            } else if (response.getStatusLine().getStatusCode() == 400) {
                JSONObject jsonObject = new JSONObject(result);
                if (!isrefresh) {
                    String ErrorMsg = "";
                    // The case-insensitive search on the raw text picks the error shape. A
                    // validation reply carrying ModelState yields the first message in its error
                    // array, and any other 400 yields the top-level Message field.
                    if (result.toLowerCase().contains("modelstate")) {
                        JSONObject modelState = jsonObject.getJSONObject("ModelState");
                        JSONArray ErrorMsgs = new JSONArray(modelState.getString(""));
                        ErrorMsg = ErrorMsgs.getString(0);
                    } else {
                        ErrorMsg = jsonObject.getString("Message");
                    }
                    return ErrorMsg;
                } else {
                    return "goToLogin";
                }

            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            return e.getMessage();
        } catch (JSONException e) {
            return e.getMessage();
        } finally {
            // Runs on every exit path, including the returns inside the try, and releases the
            // request's connection.
            post.abort();
        }
        // Reached only when the status is neither 200 nor 400, for example 500.
        return "注册失败";
    }

    /**
     * 城市信息
     *
     * @return
     */
    public JSONArray getCity() {
        JSONArray orderarry = null;

        HttpClient client = getClient();
        HttpGet get = new HttpGet(URLName.getRegionsApiUrl());
        try {
            HttpResponse response = client.execute(get);
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            orderarry = new JSONArray(result);
        } catch (ClientProtocolException e1) {

            e1.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return orderarry;
    }

    /**
     * Authenticated GET with no body through HttpEngine. The raw ResponseInfo goes back to the
     * caller to interpret.
     */
    public ResponseInfo getUserInfo(BaseActivity activity) {
        ResponseInfo responseInfo = HttpEngine.getInstance().sendRequest(activity, URLName.getUserInfoApiUrl(), null, "GET");
        return responseInfo;
    }

    /**
     * Downloads and decodes an image in one pass. It returns null on any exception or when
     * BitmapFactory cannot decode the stream. Only a 6000 ms connect timeout is set, and no read
     * timeout.
     */
    public Bitmap getHttpBitmap(String imgPath) {
        URL myFileURL;
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            myFileURL = new URL(imgPath);
            // 获得连接
            conn = (HttpURLConnection) myFileURL.openConnection();
            // 设置超时时间为6000毫秒
            conn.setConnectTimeout(6000);
            // 连接设置获得数据流
            conn.setDoInput(true);
            // 不使用缓存
            conn.setUseCaches(false);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // Disconnecting in finally releases the socket even when decoding threw.
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Always returns true and leaves the sign-out itself to the activity.
     */
    public static boolean goOut(BaseActivity activity) {
        activity.clearLoginedStatus();
        return true;
    }

    /**
     * 用户信息修正
     *
     * @param activity
     * @param key
     * @param data
     * @return
     */
    public static ResponseInfo upUserData(BaseActivity activity, String key, Object data) {
        ResponseInfo result = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key, data);
            result = HttpEngine.getInstance().sendRequest(activity, URLName.getUserInfoApiUrl(), jsonObject.toString(), "POST");
            result.getResult().equalsIgnoreCase("success");
        } catch (JSONException e) {
            e.printStackTrace();
            result = new ResponseInfo("error", null, BaseActivity.server_error);
        }

        return result;
    }

    /**
     * Any reply that is not a success becomes a generic server_error result, so the server's own
     * error message does not reach the caller.
     */
    public static ResponseInfo getIdeadText(BaseActivity activity, int ideaId, int type) {
        ResponseInfo result = null;
        result = HttpEngine.getInstance().sendRequest(activity, URLName.getIdeaDetailApiUrl(ideaId, type), null, "GET");
        if (result.getResult().equalsIgnoreCase("success")) {
            return result;
        } else {
            return new ResponseInfo("error", null, BaseActivity.server_error);
        }
    }

    /**
     * Relies on verifyPasscode with phoneInfo 2 having stored UserID and Code first. It returns
     * "200" on success, the server's message on failure, "获取code失败" when either stored value is
     * null, and server_error if the JSON cannot be built.
     */
    public String resetPassword(BaseActivity activity, String string) {
        JSONObject jsonObject = new JSONObject();
        String res = "";
        try {
            String userId = SharedpreferencesUtils.get(activity, "UserID");
            String code = SharedpreferencesUtils.get(activity, "Code");
            jsonObject.put("NewPassword", string);
            if (userId != null && code != null) {
                jsonObject.put("UserID", userId);
                jsonObject.put("Code", code);
                ResponseInfo resultInfo = HttpEngine.getInstance().sendRequest(activity, URLName.getResetPasswordApiUrl(), jsonObject.toString(), "POST");
                if (resultInfo.getResult().equalsIgnoreCase("success")) {
                    // The stored UserID is deleted after every attempt, whether it succeeded or
                    // failed.
                    SharedpreferencesUtils.delete(activity, "UserID");
                    SharedpreferencesUtils.delete(activity, "Codes");
                    res = "200";
                } else {
                    SharedpreferencesUtils.delete(activity, "UserID");
                    SharedpreferencesUtils.delete(activity, "Codes");
                    res = resultInfo.getErrorMsg();
                }
            } else {
                res = "获取code失败";
            }
        } catch (JSONException e) {
            SharedpreferencesUtils.delete(activity, "UserID");
            SharedpreferencesUtils.delete(activity, "Codes");
            res = BaseActivity.server_error;
        }
        return res;
    }

    /**
     * 返回文件版本信息
     */
    public static String getVersion(String localVer) {

        String result = null, ret = null;
        HttpClient client = getClient();
        HttpGet get = new HttpGet(URLName.getVersionApiUrl());
        try {
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity(), "UTF-8");
                JSONObject object = new JSONObject(result);
                //远程文件版本号比较（若远程版本号大于本地版本号，则返回URL）
                String strV = object.getString("Major") + object.getString("Minor") + object.getString("Revision");
                int v = Integer.valueOf(strV);
                int c = Integer.valueOf(localVer.replace(".", ""));
                if (v > c) {
                    ret = object.getString("DownloadUrl");
                }
            }
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Releases the request's connection on every path.
            get.abort();
        }
        return ret;
    }

    /**
     * Turns the asynchronous OKClient request into a blocking call by polling the callback for up
     * to 100 ms. It returns server_error on Error, the server text on MessageError, and an empty
     * string on Success, on Invalid or when no reply arrives within the wait.
     */
    public String getPasscode(BaseActivity activity, String phone, int phoneInfo) {
        String res;
        class MyCallback implements OKClient.RequestCallback {
            // set on OkHttp's thread while the loop below polls it
            volatile String ret;

            @Override
            public void Error() {
                ret = BaseActivity.server_error;
            }

            @Override
            public void Invalid() {
                ret = "";
            }

            @Override
            public void Success(String string) {
                ret = "";
            }

            @Override
            public void MessageError(String errorMsg) {
                ret = errorMsg;
            }

            public String getResult() {
                return ret;
            }
        }

        MyCallback callback = new MyCallback();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Mobile", phone);
            jsonObj.put("SendFor", phoneInfo);
            // The last argument is this local callback. Its fields are written by whichever thread
            // OKClient uses to deliver the reply.
            OKClient.getInstance().postRequest(URLName.getPasscodeApiUrl(), jsonObj.toString(), activity, false, callback);
        } catch (JSONException e) {
            return BaseActivity.server_error;
        }
        res = callback.getResult();
        long startTime = System.currentTimeMillis();
        // The loop spins without sleeping. It reads the volatile field until it becomes non-null,
        // or until 100 ms have passed since startTime. For example, with no reply after 100 ms,
        // res becomes "" and the loop ends.
        while (res == null) {
            if (System.currentTimeMillis() - startTime >= 100) {
                res = "";
            } else {
                res = callback.getResult();
                continue;
            }
        }
        return res;
    }

    /**
     * Returns "200" when the server accepts the passcode, the server's message when it does not,
     * and server_error if a JSON step fails.
     */
    public String verifyPasscode(BaseActivity activity, String phone, String passcode, int phoneInfo) {
        String res;

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Mobile", phone);
            jsonObj.put("Code", passcode);
            jsonObj.put("PasscodeFor", phoneInfo);
            ResponseInfo responseInfo = HttpEngine.getInstance().sendRequest(activity, URLName.getVerifyPasscodeApiUrl(),
                    jsonObj.toString(), "POST");
            if (responseInfo.getResult().equalsIgnoreCase("success")) {
                // Only purpose 2 returns UserID and Code. They are saved to preferences so that
                // resetPassword can send them later.
                if (phoneInfo == 2) {
                    JSONObject jsonObject = new JSONObject(responseInfo.getData());
                    String userId = jsonObject.getString("UserID");
                    String code = jsonObject.getString("Code");
                    if (userId != null && code != null) {
                        SharedpreferencesUtils.depsit(activity, "UserID", userId);
                        SharedpreferencesUtils.depsit(activity, "Code", code);
                    }
                }
                res = "200";
            } else {
                res = responseInfo.getErrorMsg();
            }
        } catch (JSONException e) {
            return BaseActivity.server_error;
        }
        return res;
    }

    /**
     * 令牌刷新
     *
     * @return
     */
    public String refresh(BaseActivity activity) {
        String result = "error";
        HttpClient client = getClient();
        HttpPost post = new HttpPost(URLName.getOauthApiUrl());
        try {
            // The body is a form-style grant string built around the refresh token that HttpEngine
            // currently holds.
            StringEntity entity = new StringEntity("grant_type=refresh_token&refresh_token=" + HttpEngine.getInstance().getRefresh_Token(activity),
                    "UTF-8");
            entity.setContentEncoding("UTF-8");
            entity.setContentType("application/json; charset=utf-8");
            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity resEntity = response.getEntity();
                JSONObject json = new JSONObject(EntityUtils.toString(resEntity, "UTF-8"));
                String accessToken = (String) json.get("access_token");
                String refreshToken = (String) json.get("refresh_token");
                String type = (String) json.get("token_type");
                int exp = json.getInt("expires_in");
                // Replaces the access token, the refresh token and the expiry all together.
                HttpEngine.getInstance().setAllToken(activity, type, accessToken, refreshToken, exp);
                result = "success";
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 更改密码
     *
     * @param newPassword
     * @return
     */
    public ResponseInfo changePassword(BaseActivity activity, String newPassword) {
        ResponseInfo result;
        JSONObject obj = new JSONObject();
        try {
            obj.put("NewPassword", newPassword);
            result = HttpEngine.getInstance().sendRequest(activity, URLName.getChangePasswordApiUrl(), obj.toString(), "POST");
        } catch (Exception e) {
            result = new ResponseInfo("error", null, BaseActivity.server_error);
        }
        return result;
    }

    /**
     * 修改手机号
     *
     * @param activity    访问接口
     * @param phoneNumber 新手机号
     * @return
     */
    public ResponseInfo changePhone(BaseActivity activity, String phoneNumber) {
        ResponseInfo result;
        JSONObject obj = new JSONObject();
        try {
            obj.put("PhoneNumber", phoneNumber);
            result = HttpEngine.getInstance().sendRequest(activity, URLName.getChangePhoneNumberApiUrl(), obj.toString(), "POST");
        } catch (Exception e) {
            result = new ResponseInfo("error", null, BaseActivity.server_error);
        }
        return result;
    }

    /**
     * Calls the caller-supplied token URL with the shared client. It returns a filled WXAuthorInfo
     * only on a 200 reply that contains all six fields. Any missing field, non-200 status or
     * network failure returns null.
     */
    public WXAuthorInfo getWXAccessToken(String url) {
        WXAuthorInfo info = new WXAuthorInfo();
        HttpClient client = getClient();
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = client.execute(get);
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (response.getStatusLine().getStatusCode() == 200) {
                JSONObject json = new JSONObject(result);
                info.setAccessToken(json.getString("access_token"));
                info.setExpiresIn(json.getInt("expires_in"));
                info.setRefreshToken(json.getString("refresh_token"));
                info.setOpenid(json.getString("openid"));
                info.setScope(json.getString("scope"));
                info.setUnionid(json.getString("unionid"));
                return info;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            get.abort();
        }
        return null;
    }

    /**
     * Same flow as getWXAccessToken, but without unionid. openid is read with optString, so a
     * reply without it stores an empty string instead of failing.
     */
    public WXAuthorInfo refreshWXAccessToken(String url) {
        WXAuthorInfo info = new WXAuthorInfo();
        HttpClient client = getClient();
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = client.execute(get);
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (response.getStatusLine().getStatusCode() == 200) {
                JSONObject json = new JSONObject(result);
                info.setAccessToken(json.getString("access_token"));
                info.setExpiresIn(json.getInt("expires_in"));
                info.setRefreshToken(json.getString("refresh_token"));
                info.setOpenid(json.optString("openid"));
                info.setScope(json.getString("scope"));
                return info;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            get.abort();
        }
        return null;
    }

    /**
     * Returns the raw response text on a 200 reply and leaves parsing to the caller. Any other
     * status or failure returns null.
     */
    public String getWXuserInfo(String url) {
        HttpClient client = getClient();
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = client.execute(get);
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (response.getStatusLine().getStatusCode() == 200) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            get.abort();
        }
        return null;
    }

    /**
     * Asks the server to sign in with a third-party token. If building the body fails, the partly
     * filled JSON is still sent. A non-empty success reply is treated as a token reply and signs
     * the user in. An empty reply opens AccountBindActivity with the same identifiers, so the
     * account can be linked.
     */
    public void externalLogin(final Context context, int provider, String token, String openid, String unionid, final Handler handler){
        String url = URLName.getExternalLoginApiUrl();
        JSONObject body = new JSONObject();
        try {
            body.put("Provider", provider);
            body.put("Token", token);
            body.put("OpenID", openid);
            body.put("UnionID", unionid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("zxz", "externalLogin: "+provider+", openid: "+openid+", unnionid: "+unionid);
        OKClient.getInstance().postRequest(url, body.toString(), context, false, new OKClient.RequestCallback() {
            @Override
            public void Success(final String str) {
                if (str != null&&str.length()>0){
                    Log.d("zxz", "externalLogin: success");
                    wxLoginSuccess(context, str, false, handler);
                }else {
                    AccountBindActivity.start(context, true, true, provider, token, openid, unionid);
                }
                // Runs after both success branches, so it also runs when the flow moves on to
                // account binding.
                SysApplication.getInstance().registeredExit();

            }

            @Override
            public void Error() {
                // On either failure the locally stored third-party token is deleted, so the next
                // attempt begins a fresh authorization.
                Tokentime.deleteWxToken(context);
                if (handler != null){
                    // Callbacks may arrive off the main thread, so the toast is posted through the
                    // caller's Handler. With a null handler, no message is shown.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(context, context.getString(R.string.common_unkown_error), Toast.LENGTH_SHORT);
                        }
                    });
                }
            }

            @Override
            public void Invalid() {

            }

            @Override
            public void MessageError(final String errorMsg) {
                Tokentime.deleteWxToken(context);
                if (handler != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(context, errorMsg, Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
    }

    /**
     * Registers a new account by pairing a mobile number and passcode with a third-party token. On
     * success it signs in through wxLoginSuccess. The handler must not be null, because every
     * branch here uses it directly.
     */
    public void registerExternalToken(final Context context, String mobile, String passcode, int provider, String token, String openid, String unionid, final Handler handler){
        String url = URLName.getRegisterExternalTokenApiUrl();
        JSONObject body = new JSONObject();
        try {
            body.put("Mobile", mobile);
            body.put("Passcode", passcode);
            body.put("Provider", provider);
            body.put("Token", token);
            body.put("OpenID", openid);
            body.put("UnionID", unionid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OKClient.getInstance().postRequest(url, body.toString(), context, new OKClient.RequestCallback() {
            @Override
            public void Success(final String str) {
                if (str != null&&str.length()>0){
                    Log.d("zxz", "Success");
                    wxLoginSuccess(context, str, true, handler);
                }else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(context, context.getString(R.string.common_unkown_error), Toast.LENGTH_SHORT);
                        }
                    });
                }
                SysApplication.getInstance().registeredExit();
            }

            @Override
            public void Error() {
                // Message 0 tells the caller the attempt ended, before the toast is posted.
                // MessageError below does the same.
                handler.sendEmptyMessage(0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, context.getString(R.string.common_unkown_error), Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public void Invalid() {

            }

            @Override
            public void MessageError(final String errorMsg) {
                handler.sendEmptyMessage(0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, errorMsg, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    /**
     * Parses the server's token reply and stores the access token with an empty refresh token. It
     * then updates the VIP flag of the user on the first BaseActivity in the activity list. When a
     * handler is given, it also refreshes the profile, broadcasts "reload" and finishes context,
     * which must therefore be an Activity.
     */
    private void wxLoginSuccess(final Context context, String resp, boolean isBind, final Handler handler){
        try {
            JSONObject json = new JSONObject(resp);
            String token = json.getString("access_token");
            int exp = json.getInt("expires_in");
            // These reads run before setAllToken. A reply missing userID, userName or token_type
            // therefore leaves the tokens unchanged. The catch below swallows the exception, and
            // the handler branch still runs.
            json.getInt("userID");
            String userName = (String) json.get("userName");
            String type = (String) json.get("token_type");

            if (token != null) {
                HttpEngine.getInstance().setAllToken(context, type, token, "", exp);
            }
            int isVip = json.getInt("isVip");
            // only the first BaseActivity in the stack gets the VIP flag
            for (Activity aty :SysApplication.getInstance().findActivityList()){
                if (aty instanceof BaseActivity){
                    UserInfo u = ((BaseActivity) aty).getCurrentUser();
                    if (u != null){
                        u.setIsVip(isVip == 1 ? true : false);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (handler != null){
            // The profile fetch is asynchronous. The broadcast and finish below run right away and
            // do not wait for the saved profile.
            OKClient.getInstance().getMyInfo(context, new OKClient.RequestCallback() {
                @Override
                public void Success(String str) {
                    // The pattern tells Gson how to parse date fields in the profile JSON.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                    UserInfo u = gson.fromJson(str, UserInfo.class);
                    Log.d("zxz", u.getID()+" : "+u.getUserName());
                    V.saveToFile(context, context.getString(R.string.current_user_storage_name), u);
                }

                @Override
                public void Error() {

                }

                @Override
                public void Invalid() {

                }

                @Override
                public void MessageError(String errorMsg) {

                }
            });

            // Receivers of "reload" get islogin=true so they can refresh their screens for the
            // signed-in state.
            context.sendBroadcast(new Intent("reload").putExtra("islogin", true));
            SysApplication.getInstance().registeredExit();
            ((Activity) context).finish();
        }
    }

    /**
     * Links a third-party account to the signed-in user. On success it sends message 2002, opens
     * the next screen, then fetches the profile and stores it both on the first BaseActivity and
     * on disk. The handler must not be null.
     */
    public void bindExternalAccount(final Context context, int provider, String token, String openid, String unionid, final boolean onlyBind, final Handler handler){
        String url = URLName.getBindExternalAccountApiUrl();
        JSONObject body = new JSONObject();
        try {
            body.put("Provider", provider);
            body.put("Token", token);
            body.put("OpenID", openid);
            body.put("UnionID", unionid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OKClient.getInstance().postRequest(url, body.toString(), context, new OKClient.RequestCallback() {
            @Override
            public void Success(String str) {
                Log.d("zxz", "bindExternalAccount: "+str);

                handler.sendEmptyMessage(2002);
                SysApplication.getInstance().registeredExit();
                // With onlyBind set, the user returns to the profile screen. Otherwise the home
                // screen opens, and a "reload" broadcast marks the app as signed in.
                if (onlyBind){
                    new Intent(context, IndexActivity.class).putExtra("whereGo", 0);
                    context.startActivity(new Intent(context, UserInfoActivity.class));
                }else {
                    context.startActivity(new Intent(context, IndexActivity.class));
                    context.sendBroadcast(new Intent("reload").putExtra("islogin", true));
                }

                OKClient.getInstance().getMyInfo(context, new OKClient.RequestCallback() {
                    @Override
                    public void Success(String str) {
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                        UserInfo u = gson.fromJson(str, UserInfo.class);
                        Log.d("bindExternalAccount", u.getID()+" : "+u.getUserName());

                        // Only the first BaseActivity in the list receives the new user object.
                        // The loop stops after it.
                        for (Activity aty :SysApplication.getInstance().findActivityList()){
                            if (aty instanceof BaseActivity){
                                ((BaseActivity) aty).setCurrentUser(u);
                                break;
                            }
                        }
                        // The profile file is saved even when no BaseActivity was found.
                        V.saveToFile(context, context.getString(R.string.current_user_storage_name), u);
                    }

                    @Override
                    public void Error() {

                    }

                    @Override
                    public void Invalid() {

                    }

                    @Override
                    public void MessageError(String errorMsg) {

                    }
                });

            }

            @Override
            public void Error() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, context.getString(R.string.common_unkown_error), Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public void Invalid() {
                Log.d("zxz", "bindExternalAccount: invalid");
            }

            @Override
            public void MessageError(final String errorMsg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, errorMsg, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    /**
     * Links a mobile number using a verification code. Success sends message 2001 to the handler,
     * and failures post a toast through it. Invalid replies are ignored.
     */
    public void bindMobile(final Context context, String mobile, String code, final Handler handler){
        String url = URLName.getBindMobileApiUrl();
        JSONObject body = new JSONObject();
        try {
            body.put("Mobile", mobile);
            body.put("Code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OKClient.getInstance().postRequest(url, body.toString(), context, new OKClient.RequestCallback() {
            @Override
            public void Success(String str) {
                handler.sendEmptyMessage(2001);
            }

            @Override
            public void Error() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, context.getString(R.string.common_unkown_error), Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public void Invalid() {

            }

            @Override
            public void MessageError(final String errorMsg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, errorMsg, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    /**
     * Connects to RongIM only when App.getCurProcessName matches the package name. Otherwise it
     * does nothing, and neither callback method is ever called.
     */
    public void connectRongIM(final Activity activity, String token, final RongIMConnectCallback callback){
        if (activity.getApplicationInfo().packageName.equals(App.getCurProcessName(activity.getApplicationContext()))) {

            RongIM.connect(token,new RongIMClient.ConnectCallback() {
                //Connect Token 失效的状态处理，需要重新获取 Token
                @Override
                public void onTokenIncorrect() {
                    Log.d("RongIM", "--onTokenIncorrect");

                    // An empty POST asks the server for a new RongCloudToken, which is handed to
                    // callback.onTokenRefreshed. Connecting again is left to the caller.
                    OKClient.getInstance().postRequest(URLName.getRefreshRongcloudTokenApiUrl(), "", activity, new OKClient.RequestCallback() {
                        @Override
                        public void Success(String str) {
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                String rongCloudToken = jsonObject.getString("RongCloudToken");
                                callback.onTokenRefreshed(rongCloudToken);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void Error() {
                            Log.e("RongIM", "--刷新token失败");
                        }

                        @Override
                        public void Invalid() {
                            // An Invalid reply sends the user back to sign in, but only when the
                            // activity is a BaseActivity.
                            if (activity instanceof BaseActivity){
                                ((BaseActivity) activity).goLogin();
                            }
                        }

                        @Override
                        public void MessageError(String errorMsg) {
                            Log.e("RongIM", "--刷新token失败: "+errorMsg);
                        }
                    });

                }

                @Override
                public void onSuccess(String userid) {
                    Log.d("LoginActivity", "--onSuccess" + userid);
                    //连接 融云 成功
                    callback.onSuccess(userid);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // Connection errors other than a bad token are only logged. The caller's
                    // callback is not told about them.
                    Log.d("LoginActivity", "--onError" + errorCode);
                }
            });
        }
    }

    /**
     * Receives the results of connectRongIM: onSuccess gets the user id that RongIM reports, and
     * onTokenRefreshed gets the new token fetched after RongIM rejected the old one.
     */
    public interface RongIMConnectCallback{
        public void onSuccess(String s);
        public void onTokenRefreshed(String s);
    }

}
