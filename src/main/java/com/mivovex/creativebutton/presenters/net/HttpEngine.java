/*
 * Sends authenticated HTTP GET and POST requests through one shared Apache HttpClient and turns
 * each reply into a ResponseInfo whose result is success, error or goToLogin. Each request gets
 * its Authorization header from getAccess_Token, which reads the token pair stored in shared
 * preferences. When the access token has 300 seconds or less left, getAccess_Token also starts a
 * refresh through OKClient or, failing that, a renewal of the stored WX login. A 401 reply makes
 * sendRequest call refresh, which posts the refresh token back through sendRequest, stores the new
 * tokens with setAllToken, reloads open activities and lets the original request be sent once
 * more. Expiry times are kept as epoch seconds under fixed preference keys, and the expiry checks
 * read them back.
 */
package com.mivovex.creativebutton.presenters.net;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mivovex.creativebutton.model.bean.ResponseInfo;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.model.bean.WXAuthorInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.util.SharedpreferencesUtils;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.util.Tokentime;
import com.mivovex.creativebutton.view.activity.BaseActivity;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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

public class HttpEngine {
    /**
     * Values of ResponseInfo's result; refresh returns one of these three and compares against
     * them ignoring case.
     */
    public static final String SUCCESS = "success";
    public static final String ERROR = "error";
    public static final String GOTOLOGIN="goToLogin";
    private static HttpEngine instance = null;
    /**
     * Static and public, so every HttpEngine call shares one client; getInstance reassigns it from
     * getClient each time, which keeps an existing client and creates one only when the field is
     * null.
     */
    public static HttpClient client;
    /**
     * Per-thread flag marking that this thread is inside the 401 refresh; a nested sendRequest on
     * the same thread that gets 401 returns error instead of refreshing again, while other threads
     * are not affected by it.
     */
    private static final ThreadLocal<Boolean> refreshing = new ThreadLocal<Boolean>();

    /**
     * Lazily creates the single instance and makes sure the shared client exists before returning
     * it.
     */
    public static HttpEngine getInstance() {
        if (instance == null) {
            instance = new HttpEngine();
        }
        client = HttpEngine.getClient();
        return instance;
    }
    public static synchronized HttpClient getClient() {
        if (client == null) {
            // Sets a 5000 ms wait to obtain a pooled connection, at most 10 connections in total
            // and a 5000 ms connect timeout; no socket read timeout is set here.
            HttpParams params = new BasicHttpParams();
            ConnManagerParams.setTimeout(params, 5000);
            ConnManagerParams.setMaxTotalConnections(params, 10);
            HttpConnectionParams.setConnectionTimeout(params, 5000);
            client = new DefaultHttpClient(params);
        }
        return client;
    }

    /**
     * Any type other than POST, compared ignoring case, is sent as GET and json is ignored.
     * Returns success with the UTF-8 body on 200, error with a server message on 400, goToLogin
     * when the session cannot be renewed, and error with server_error on any other status or
     * exception.
     */
    public ResponseInfo sendRequest(BaseActivity activity, String url,
                                    String json, String type) {
        HttpResponse response;
        if (type.equalsIgnoreCase("POST")) {
            response = sendForPost(activity, url, json);
        }else{
            response = sendForGet(activity, url);
        }
        ResponseInfo responseInfo;
        try{
            // A send that failed returns a null response, so this line throws and the catch
            // reports server_error.
            int stateCode=response.getStatusLine().getStatusCode();
            HttpEntity entity=response.getEntity();
            if(stateCode==200){
                String result = EntityUtils.toString(entity, "UTF-8");
                responseInfo = new ResponseInfo(HttpEngine.SUCCESS, result, null);
            }else if(stateCode==400){
                String result = EntityUtils.toString(entity, "UTF-8");
                String errMsg="";
                // The body must be a JSON object; if it is not, the JSONException ends in the
                // catch with server_error.
                JSONObject responseJson= new JSONObject(result);
                // The test runs on the lowercased raw body, while the lookups use the exact keys
                // ModelState and Message; a failed lookup throws and yields server_error. With
                // ModelState, the message is the first entry of the array stored under the empty
                // key.
                if (result.toLowerCase().contains("modelstate")) {
                    JSONObject errobj = responseJson.getJSONObject("ModelState");
                    JSONArray jsonArraynull = errobj.getJSONArray("");
                    errMsg = jsonArraynull.getString(0);
                }else if(result.toLowerCase().contains("message")){
                    errMsg = responseJson.getString("Message");
                }else{
                    errMsg = responseJson.getString("error");
                    // An invalid_grant error clears the login state on the activity and returns
                    // goToLogin without a message.
                    if(errMsg.equalsIgnoreCase("invalid_grant")){
                        activity.clearLoginedStatus();
                        return new ResponseInfo(HttpEngine.GOTOLOGIN, null, null);
                    }
                }
                responseInfo =new ResponseInfo(HttpEngine.ERROR, null, errMsg);
            }else if (response.getStatusLine().getStatusCode() == 401) {
                // refresh posts through sendRequest itself, so a 401 from the OAuth endpoint
                // re-enters this branch and is reported as an error. The unread 401 body is
                // released first, or the shared client has no connection left for the refresh.
                EntityUtils.consume(entity);
                // Reached when refresh's own post, or the resend after a successful refresh, gets
                // 401 on this thread; the empty-message error makes refresh report failure instead
                // of looping.
                if (Boolean.TRUE.equals(refreshing.get())) {
                    return new ResponseInfo(HttpEngine.ERROR, null, "");
                }
                // getRefresh_Token returns an empty string when the stored refresh token has under
                // an hour left, so an almost-expired token goes straight to goToLogin below.
                String refreshToken = getInstance().getRefresh_Token(activity);
                if (refreshToken != null && refreshToken.length() > 0) {
                    // The flag is set before refresh and removed in finally, so it covers only
                    // this refresh and resend and is cleared even when they throw.
                    refreshing.set(Boolean.TRUE);
                    try {
                        String refreshState = refresh(activity);
                        if (refreshState.equalsIgnoreCase("success")) {
                            // After a successful refresh the same request is sent again; another
                            // 401 is reported as an error.
                            responseInfo=sendRequest(activity,url,json,type);
                        } else if (refreshState.equalsIgnoreCase("goToLogin")) {
                            // refresh returns goToLogin when its post got 400 invalid_grant, so
                            // the stored tokens and user name are wiped before the caller is sent
                            // to login.
                            deleteAll_token(activity);
                            SharedpreferencesUtils.delete(activity, "userName");
                            responseInfo=new ResponseInfo(HttpEngine.GOTOLOGIN, null, null);
                        } else {
                            responseInfo = new ResponseInfo(HttpEngine.ERROR, null, "");
                        }
                    } finally {
                        refreshing.remove();
                    }
                } else {
                    responseInfo = new ResponseInfo(HttpEngine.GOTOLOGIN, null, "");
                }
            }else{
                // The body is consumed so its connection goes back to the shared pool.
                EntityUtils.consume(entity);
                responseInfo=new ResponseInfo(HttpEngine.ERROR, null, BaseActivity.server_error);
            }
        }catch(Exception e){
            responseInfo=new ResponseInfo(HttpEngine.ERROR, null, BaseActivity.server_error);
        }
        return responseInfo;
    }


    private HttpResponse sendForPost(BaseActivity activity,String url,
                                     String json) {
        // The header holds getAccess_Token's result, which is the empty string once the access
        // token has expired.
        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("Authorization", getAccess_Token(activity));
        HttpResponse response = null;
        try {
            // A null json sends the POST with no body; otherwise the text goes out as UTF-8 with a
            // JSON content type.
            if(json!=null){
                StringEntity strentity = new StringEntity(json,"UTF-8");
                strentity.setContentEncoding("UTF-8");
                strentity.setContentType("application/json; charset=utf-8");
                httppost.setEntity(strentity);
            }
            response = client.execute(httppost);
        } catch (Exception e) {
            // Any exception, including a timeout, is printed and leaves response null, which
            // sendRequest turns into server_error.
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Works like sendForPost but without a body; a failure likewise returns null.
     */
    private HttpResponse sendForGet(BaseActivity activity,String url) {
        HttpGet httpGet=new HttpGet(url);
        String access_token = getAccess_Token(activity);
        HttpResponse response = null;
        try {
            httpGet.setHeader("Authorization",access_token);
            response=client.execute(httpGet);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    public void deleteAccess_token(BaseActivity activity) {
        SharedpreferencesUtils.delete(activity, "access_token");
    }
    public void deleteRefresh_token(BaseActivity activity) {
        SharedpreferencesUtils.delete(activity, "refresh_token");
    }

    /**
     * Removes the token pair and both expiry stamps; the user name is kept here, and sendRequest's
     * 401 path deletes it separately.
     */
    public void deleteAll_token(BaseActivity activity){
        SharedpreferencesUtils.delete(activity, "access_token");
        SharedpreferencesUtils.delete(activity, "refresh_token");
        SharedpreferencesUtils.delete(activity, "token_type");
        SharedpreferencesUtils.delete(activity, "access_token_expires");
        SharedpreferencesUtils.delete(activity, "refresh_token_expires");
    }


    /**
     * Stores expiry as absolute epoch seconds. With a clock of 1,000,000 s and expires_in 3600,
     * access_token_expires is 1,003,599, one second early. The refresh expiry is set 2,548,800 s
     * (708 hours) from now, or to 0 when no refresh token was given, which refreshTokenExpired
     * then treats as expired.
     */
    public void setAllToken(Context activity,String token_type, String access_token, String refresh_token,int expires_in){
        SharedpreferencesUtils.depsit(activity, "access_token", access_token);
        SharedpreferencesUtils.depsit(activity, "refresh_token", refresh_token);
        SharedpreferencesUtils.depsit(activity, "token_type", token_type);
        SharedpreferencesUtils.depsit(activity, "access_token_expires", String.valueOf(System.currentTimeMillis()/1000 + expires_in-1));
        long expTime = 0;
        if(refresh_token!=null&&refresh_token.length()>0){
            expTime = System.currentTimeMillis()/1000 + 2548800L;
        }
        SharedpreferencesUtils.depsit(activity, "refresh_token_expires", String.valueOf(expTime));
    }

    /**
     * Synchronized on the instance, so calls from different threads run one at a time. Returns
     * "token_type access_token" while the access token has more than one second left, else an
     * empty string; the value is fixed before any refresh below starts, so this request still uses
     * the old token.
     */
    public synchronized String getAccess_Token(Context activity) {
        String access_token = "";
        if(!accessTokenExpired(activity)){
            String type = SharedpreferencesUtils.get(activity, "token_type");
            access_token = type+" "+SharedpreferencesUtils.get(activity, "access_token");
        }
        // A missing expiry reads as 0, so an absent or expired token also enters this branch, as
        // long as OKClient.RefreshTimes is at most 10. Example: 250 seconds left passes, 400
        // seconds left does not.
        if(getAccessTokenExpireIn(activity)<=300&&OKClient.RefreshTimes<=10){
            String refreshToken = getRefresh_Token(activity);
            // The app's refresh token is used only with more than an hour left; otherwise the
            // stored WX login is tried.
            if(!refreshTokenExpired(activity)&&refreshToken!=null&&refreshToken.length()>0){
                Log.d("zxz", "getAccess_Token: refreshToken");
                OKClient.getInstance().refreshToken(activity, new OKClient.RequestCallback() {
                    @Override
                    public void Success(String data) {
                        Log.d("zxz", "getAccess_Token: refreshToken: success");
                        try {
                            JSONObject jsonData = new JSONObject(data);
                            String access_token = jsonData.getString("access_token");
                            String token_type = jsonData.getString("token_type");
                            int expires_in = jsonData.getInt("expires_in");
                            String refresh_token = jsonData.getString("refresh_token");
                            // Tokens are stored before isVip is read, so a reply without isVip
                            // still updates the tokens and only skips the VIP update.
                            setAllToken(activity,token_type,access_token,refresh_token,expires_in);
                            //返回用户会员信息，
                            int isVip=jsonData.getInt("isVip");
                            List<Activity> list = SysApplication.getInstance().findActivityList();
                            // Only the first BaseActivity in the list is updated; the loop breaks
                            // there even when that activity has no current user.
                            for(Activity aty:list){
                                if(aty instanceof BaseActivity){
                                    UserInfo currentUser = ((BaseActivity) aty).getCurrentUser();
                                    if(currentUser!=null){
                                        currentUser.setIsVip((isVip==1));
                                    }
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void MessageError(String message) {
                        Log.d("zxz", "getAccess_Token: refreshToken : "+message);
                    }

                    @Override
                    public void Error() {
                        Log.d("zxz", "getAccess_Token: refreshToken : err");
                    }

                    @Override
                    public void Invalid() {
                        Log.d("zxz", "getAccess_Token: refreshToken : invalid");
                    }
                });
            }else{
                WXAuthorInfo wxToken = Tokentime.getWxToken(activity);
                if(wxToken!=null&& wxToken.getRefreshToken() !=null){
                    // A still-valid WX access token with openid and unionid is used directly to
                    // log in again through externalLogin.
                    if(!wxToken.accessTokenExpired()&&wxToken.getOpenid()!=null&&wxToken.getUnionid()!=null){
                        Log.d("zxz", "getAccess_Token: 微信登录 刷新token");
                        new Client().externalLogin(activity,2,wxToken.getAccessToken(),wxToken.getOpenid(),wxToken.getUnionid(),null);
                    }else{
                        // Otherwise the WX refresh token renews the WX token first, if it has not
                        // expired; if neither token is usable, nothing is refreshed and the empty
                        // or old header is still returned.
                        if(!wxToken.refreshTokenExpired()){
                            OKClient.getInstance().refreshWxToken(activity, wxToken.getRefreshToken(), new OKClient.RequestCallback() {
                                @Override
                                public void Success(String data) {
                                    Log.d("zxz", "getAccess_Token: refreshWxToken : success");
                                    try {
                                        JSONObject jsonObj = new JSONObject(data);
                                        // unionid is not read from the renewal reply, so the
                                        // stored one is reused; the updated token is saved before
                                        // the new login.
                                        wxToken.setAccessToken(jsonObj.getString("access_token"));
                                        wxToken.setExpiresIn(jsonObj.getInt("expires_in"));
                                        wxToken.setRefreshToken(jsonObj.getString("refresh_token"));
                                        wxToken.setOpenid(jsonObj.getString("openid"));
                                        Tokentime.updateWxToken(activity, wxToken);
                                        new Client().externalLogin(activity,2,wxToken.getAccessToken(),wxToken.getOpenid(),wxToken.getUnionid(),null);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void MessageError(String message) {
                                    Log.d("zxz", "getAccess_Token: refreshWxToken : err "+message);
                                }

                                @Override
                                public void Error() {
                                    Log.d("zxz", "getAccess_Token: refreshWxToken : err");
                                }

                                @Override
                                public void Invalid() {
                                    Log.d("zxz", "getAccess_Token: refreshWxToken : invalid");
                                }
                            });
                        }
                    }

                }

            }
        }
        return access_token;
    }
    /**
     * Tests only whether the preference key has a value, not whether the token has expired.
     */
    public boolean access_tokenIsNull(BaseActivity activity){
        if(SharedpreferencesUtils.get(activity,"access_token")==null){
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string, not null, when the refresh token is expired or has no expiry
     * stored.
     */
    public String getRefresh_Token(Context activity) {
        String refresh_token = "";
        if(!refreshTokenExpired(activity)){
            refresh_token = SharedpreferencesUtils.get(activity, "refresh_token");
        }
        return refresh_token;
    }

    /**
     * access_token 多长时间过期
     * @return 秒
     */
    public long getAccessTokenExpireIn(Context context){
        // Returns remaining seconds, negative once past expiry and 0 when nothing is stored; a
        // non-numeric stored value makes parseLong throw.
        String expireTime = SharedpreferencesUtils.get(context, "access_token_expires");
        long expireIn = 0;
        if(expireTime!=null&&expireTime.length()!=0){
            long currentTime = System.currentTimeMillis()/1000;
            Log.d("zxz", "getAccessTokenExpireIn: " + (Long.parseLong(expireTime)-currentTime));
            expireIn = Long.parseLong(expireTime)-currentTime;
        }
        return expireIn;
    }

    /**
     * access_token 是否过期
     */
    public boolean accessTokenExpired(Context context){
        long accessTokenExpireIn = getAccessTokenExpireIn(context);
        // True at 1 second or less, so a missing expiry (0) counts as expired.
        return accessTokenExpireIn<=1;
    }

    /**
     * refresh_token 多长时间过期
     * @return 小时
     */
    public int getRefreshTokenExpireIn(Context context){
        String expireTime = SharedpreferencesUtils.get(context, "refresh_token_expires");
        int expireIn = 0;
        if(expireTime!=null&&expireTime.length()!=0){
            long currentTime = System.currentTimeMillis()/1000;
            // Integer division truncates toward zero: 7199 seconds left gives 1 hour, 3599 gives
            // 0.
            expireIn = (int)((Long.parseLong(expireTime)-currentTime)/60/60);
        }
        return expireIn;
    }

    /**
     * refresh_token 是否过期
     */
    public boolean refreshTokenExpired(Context context){
        String expireTime = SharedpreferencesUtils.get(context, "refresh_token_expires");
        if(expireTime==null||expireTime.length()==0){
            return true;
        }
        // Hours times 60 is at most 10 only when the hour count is 0 or negative, so the token
        // counts as expired once fewer than 3600 seconds remain.
        int refreshTokenExpireIn = getRefreshTokenExpireIn(context)*60;
        return refreshTokenExpireIn<=10;
    }

    /**
     * Posts the refresh token to the OAuth URL through sendRequest and returns that call's result
     * (success, error or goToLogin), or error if the reply cannot be parsed.
     */
    public String refresh(BaseActivity activity){
        String rtnValue;
        HttpEngine.getClient();
        HttpPost httppost = new HttpPost(URLName.getOauthApiUrl());
        httppost.setHeader("Authorization", getRefresh_Token(activity));
        try {
            // This post's Authorization header comes from getAccess_Token, which can itself start
            // the OKClient refresh when the access token has 300 seconds or less left.
            ResponseInfo response = HttpEngine.getInstance().sendRequest(activity, URLName.getOauthApiUrl(), "grant_type=refresh_token&refresh_token="
                    +getRefresh_Token(activity), "POST");
            if (response.getResult().equalsIgnoreCase(HttpEngine.SUCCESS)) {
                JSONObject jsonObject = new JSONObject(response.getData());
                String access_token = (String) jsonObject.get("access_token");
                String refresh_token = (String) jsonObject.get("refresh_token");
                String token_type = (String) jsonObject.get("token_type");
                int expIn = jsonObject.getInt("expires_in");
                // New tokens are stored before the activities reload, so the reloads send the new
                // access token.
                setAllToken(activity,token_type, access_token, refresh_token, expIn);
                List<Activity> list = SysApplication.getInstance().findActivityList();
                // Every non-null activity in the list is cast to BaseActivity and reloaded.
                for(Activity aty:list){
                    if(aty!=null){
                        ((BaseActivity)aty).reload();
                    }
                }
            }
            rtnValue = response.getResult();
        } catch (Exception e) {
            rtnValue = HttpEngine.ERROR;
        }
        return rtnValue;
    }
}
