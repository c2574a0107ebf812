/*
 * Sends the app's HTTP calls through one shared OkHttpClient and routes each answer to a
 * RequestCallback. Endpoint methods build a URL from URLName and delegate to postRequest or
 * getRequest. Those add the stored access token as the Authorization header and enqueue the call
 * with a MyCallBack that holds the URL and body. MyCallBack maps status codes to Success,
 * MessageError, Error or Invalid. On 401 it refreshes either the app token or the WX token and
 * then replays the same request through refreshCallBack. Refreshes share the static
 * LastTokenRefreshTime, so attempts within refreshIntervalMillis of the last one are skipped or
 * turned straight into replays.
 */
package com.mivovex.creativebutton.presenters.net;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.WXAuthorInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.util.Tokentime;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.BaseActivity;

import java.io.IOException;
import java.net.ConnectException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//OkHttp客户端
public class OKClient {
    //单例模式
    private static OKClient instance = null;

    /**
     * Lazily creates the single instance together with the static okHttpClient. Since okHttpClient
     * is assigned only here, every request method depends on this having run first.
     */
    public static OKClient getInstance() {

        if (instance == null) {
            instance = new OKClient();
            okHttpClient = new OkHttpClient();
        }

        return instance;
    }

    /**
     * Shared by every call in this class and passed into each MyCallBack so that replays use the
     * same client.
     */
    public static OkHttpClient okHttpClient;
    /**
     * Used for all token-bearing POST bodies and for the body of the app token refresh.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Used only for the empty bodies of the two delete requests.
     */
    public static final MediaType TEXT = MediaType.parse("text/json; charset=utf-8");
    /**
     * Starts at class-load time, so a refresh tried within refreshIntervalMillis of the class
     * loading is skipped too. Example: loaded at t=1000 ms and refreshToken called at t=2500 ms
     * gives 1500 < 2000, so it returns without a request.
     */
    public static long LastTokenRefreshTime = System.currentTimeMillis();
    //token刷新间隔, 单位毫秒
    private int refreshIntervalMillis = 2000;

    /**
     * Counts refresh attempts, skipped ones included; any 200 response handled by MyCallBack
     * resets it to 0.
     */
    public static int RefreshTimes = 0;

    //刷新access_token
    public synchronized void refreshToken(final Context activity, RequestCallback requestCallback) {
        // Counted before the interval check, so skipped calls still raise RefreshTimes.
        RefreshTimes++;

        // Example: last refresh at 10000 ms and now 11999 ms gives 1999 < 2000, so nothing is sent
        // and requestCallback is never called.
        if (System.currentTimeMillis() - LastTokenRefreshTime < refreshIntervalMillis) {
            Log.d("okclient","refreshToken: 取消刷新："+"最近刷新时间："+LastTokenRefreshTime);
            return;
        }
        Log.d("zxz", "okclient: refreshToken: ");

        // The refresh token is read from HttpEngine at call time and sent with the JSON media
        // type.
        final String postData = "grant_type=refresh_token&refresh_token=" + HttpEngine.getInstance().getRefresh_Token(activity);
        RequestBody requestBody = RequestBody.create(OKClient.JSON, postData);

        final String url = URLName.getOauthApiUrl();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // Stamped before enqueueing, so a second call within 2000 ms returns early even if this
        // one has not been answered yet.
        LastTokenRefreshTime = System.currentTimeMillis();
        // The token response goes through MyCallBack like any request: a 200 hands the raw JSON to
        // requestCallback.Success, and nothing here stores the new tokens.
        okHttpClient.newCall(request).enqueue(new MyCallBack(activity, requestCallback, url, requestBody, okHttpClient));
    }
    //刷新微信token
    public synchronized void refreshWxToken(Context activity, String refresh_token, RequestCallback requestCallback) {
        // Shares LastTokenRefreshTime and RefreshTimes with refreshToken, so an app token refresh
        // also blocks a WX refresh for the next 2000 ms, and the other way round.
        RefreshTimes++;

        if (System.currentTimeMillis() - LastTokenRefreshTime < refreshIntervalMillis) {
            Log.d("okclient","refreshWxToken: 取消刷新："+"最近刷新时间："+LastTokenRefreshTime);
            return;
        }
        Log.d("zxz", "okclient: refreshWxToken: ");
        String appId = V.getWxAppId(activity);
        // A GET with every parameter in the query string; no Authorization header is added.
        final String url = URLName.getWxApiRootUrl() + "sns/oauth2/refresh_token?" + "appid=" + appId + "&grant_type=refresh_token" + "&refresh_token=" + refresh_token;

        Request request = new Request.Builder()
                .url(url)
                .build();
        LastTokenRefreshTime = System.currentTimeMillis();
        // A null body makes any replay from MyCallBack a GET as well.
        okHttpClient.newCall(request).enqueue(new MyCallBack(activity, requestCallback, url, null, okHttpClient));
    }

    //发布Idea
    public void addIdeaPin(final BaseActivity activity, String postData, RequestCallback requestCallback) {
        // With no network the method returns silently and requestCallback receives no call at all.
        if (Client.isNetworkConnected(activity)) {
            String url = URLName.getAddIdeaPinApiUrl();
            postRequest(url, postData, activity, requestCallback);
        }
    }

    //获取Idea列表
    public void getIdeaList(boolean onlyFollowedBody, BaseActivity activity, int size, int pageIndex, RequestCallback requestCallback) {
        String url = URLName.getIdeaListApiUrl(size, pageIndex, onlyFollowedBody);
        getRequest(url, activity, requestCallback);
    }

    //解析我的个人信息
    public void getMyInfo(Context activity, RequestCallback requestCallback) {
        int userId = 0;
        String url = URLName.getUserInfoApiUrl(userId);
        getRequest(url, activity, requestCallback);
    }

    //搜索用户和情报
    public void findUser(BaseActivity activity, String body, int size, int pageIndex, RequestCallback requestCallback) {
        String url = URLName.getSearchApiUrl(body, size, pageIndex);
        getRequest(url, activity, requestCallback);
    }

    //获取新闻列表
    public void getArticlesList(BaseActivity activity, int size, int pageIndex, int category, RequestCallback requestCallback) {
        String url = URLName.getArticlesApiUrl(size, pageIndex, category);
        getRequest(url, activity, requestCallback);
    }

    //删除Idea
    public void deleteIdeaPin(BaseActivity activity, int ideaId, RequestCallback requestCallback) {

        String url = URLName.getDeleteIdeaPinApiUrl(ideaId);

        // Sent as a POST with an empty body. MyCallBack gets the same requestBody, so a replay
        // after a token refresh is also sent as a POST.
        RequestBody requestBody = RequestBody.create(TEXT, "");
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", HttpEngine.getInstance().getAccess_Token(activity))
                .post(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(new MyCallBack(activity, requestCallback, url, requestBody, okHttpClient));
    }
    /**
     * Built like deleteIdeaPin: the empty TEXT body makes this a POST, and MyCallBack keeps that
     * body so a replay also stays a POST.
     */
    public void deleteAwardIdea(BaseActivity activity, int ideaLockId, RequestCallback requestCallback) {

        String url = URLName.getDeleteIdeaLockApiUrl(ideaLockId);

        RequestBody requestBody = RequestBody.create(TEXT, "");
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", HttpEngine.getInstance().getAccess_Token(activity))
                .post(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(new MyCallBack(activity, requestCallback, url, requestBody, okHttpClient));
    }


    //发消息
    public void replyMessage(BaseActivity activity, String body, RequestCallback requestCallback) {
        String url = URLName.getPostMessageApiUrl();
        postRequest(url, body, activity, requestCallback);
    }

    //获取版本信息
    public void getVersion(Callback requestCallback) {
        // Sent without an Authorization header and with the caller's raw Callback, so MyCallBack's
        // status mapping and 401 refresh do not apply.
        Request request = new Request.Builder()
                .url(URLName.getVersionApiUrl())
                .build();
        okHttpClient.newCall(request).enqueue(requestCallback);
    }

    /**
     * Like getVersion, this is unauthenticated and the caller's Callback sees the raw response.
     */
    public void getProductType(Callback requestCallback) {
        Request request = new Request.Builder()
                .url(URLName.getProductsApiUrl())
                .build();
        okHttpClient.newCall(request).enqueue(requestCallback);
    }

    public void generateIdea(BaseActivity activity, RequestCallback requestCallback, int product_id, int content_type, String custom_type, String ignores) {
        String url = URLName.getGenerateIdeaApiUrl(product_id, content_type, custom_type, ignores);
        getRequest(url, activity, requestCallback);
    }

    public void getCustomType(BaseActivity activity, RequestCallback requestCallback) {
        String url = URLName.getCustomTypesApiUrl();
        getRequest(url, activity, requestCallback);
    }

    //看过的idea
    public void readIdeas(BaseActivity activity, String readIds, RequestCallback requestCallback) {
        String url = URLName.getIdeaReadApiUrl();
        postRequest(url, readIds, activity, requestCallback);
    }

    //收藏或取消收藏某个Idea
    public void ideaFavs(BaseActivity activity, String postData, RequestCallback requestCallback) {
        String url = URLName.getAddOrDeleteIdeaFavApiUrl();

        postRequest(url, postData, activity, requestCallback);

    }

    //悬赏
    public void holdIdea(BaseActivity activity, String postData, RequestCallback requestCallback) {
        String url = URLName.getAddIdeaLockApiUrl();
        postRequest(url, postData, activity, requestCallback);
    }

    //点赞
    public void addOrDeleteLike(BaseActivity activity, String postData, RequestCallback requestCallback) {
        String url = URLName.getLikeApiUrl();
        postRequest(url, postData, activity, requestCallback);
    }

    /**
     * post请求
     */
    public void postRequest(String url, String postBodyJson, final Context activity, RequestCallback requestCallback) {
        // Defaults needAccess_Token to true.
        postRequest(url, postBodyJson, activity, true, requestCallback);
    }

    /**
     * The body is sent exactly as given. With needAccess_Token false no Authorization header is
     * added, but a 401 still goes through MyCallBack's refresh-and-replay, and the replay always
     * adds one.
     */
    public void postRequest(String url, String postBodyJson, final Context activity, boolean needAccess_Token, RequestCallback requestCallback) {
        RequestBody requestBody = RequestBody.create(OKClient.JSON, postBodyJson);
        Request.Builder builder = new Request.Builder()
                .url(url);
        if (needAccess_Token) {
            builder.addHeader("Authorization", HttpEngine.getInstance().getAccess_Token(activity));
        }
        Request request = builder.post(requestBody).build();
        // The body object is handed to MyCallBack so that a replay can reuse it as a POST.
        okHttpClient.newCall(request).enqueue(new MyCallBack(activity, requestCallback, url, requestBody, okHttpClient));

    }

    public void getRequest(String url, final Context activity, RequestCallback requestCallback) {
        // Defaults needAccess_Token to true.
        getRequest(url, activity, true, requestCallback);
    }

    public void getRequest(String url, final Context activity, boolean needAccess_Token, RequestCallback requestCallback) {
        Request.Builder builder = new Request.Builder().url(url);
        if (needAccess_Token) {
            String access_Token = HttpEngine.getInstance().getAccess_Token(activity);
            builder.addHeader("Authorization", access_Token);
        }
        Request request = builder.build();
        // Passing null as the body is what makes refreshCallBack replay this as a GET.
        okHttpClient.newCall(request).enqueue(new MyCallBack(activity, requestCallback, url, null, okHttpClient));
    }


    /**
     * Holds what is needed to rebuild a request (URL, optional body, client, context) so that the
     * same call can be sent again after a token refresh. Each replay creates a fresh MyCallBack,
     * so a replay that gets another 401 can start the cycle again.
     */
    public class MyCallBack implements Callback {


        private RequestCallback requestCallback;

        private String url;
        private Context activity;
        private OkHttpClient okHttpClient;
        /**
         * Null for GET requests; a non-null value means the request is replayed as a POST with
         * this same body.
         */
        private RequestBody requestBody;

        public MyCallBack(final Context activity, RequestCallback requestCallback, String url, RequestBody requestBody, OkHttpClient okHttpClient) {
            this.requestCallback = requestCallback;
            this.url = url;
            this.activity = activity;
            this.okHttpClient = okHttpClient;
            this.requestBody = requestBody;
        }

        /**
         * A ConnectException reports the no-network text through MessageError and then also calls
         * Error, so callers get two calls in that case. Any other IOException gets only Error.
         */
        @Override
        public void onFailure(Call call, IOException e) {
            if (e instanceof java.net.ConnectException) {
                requestCallback.MessageError(activity.getString(R.string.no_net));
            }
            requestCallback.Error();
        }

        /**
         * Only status 200 counts as success; other 2xx codes fall to the final else and report
         * Error.
         */
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                // A 200 resets RefreshTimes, including the 200 of a replay after a refresh.
                if (response.code() == 200) {
                    RefreshTimes = 0;
                    requestCallback.Success(response.body().string());
                } else if (response.code() == 400) {
                    String reStr = response.body().string();

                    JSONObject jsonObject = new JSONObject(reStr);
                    // The branches test the lowercased text of the whole body, not key names. For
                    // example, a body containing "message" anywhere but lacking a Message key
                    // makes getString throw, and the catch turns that into Error.
                    if (reStr.toLowerCase().contains("modelstate")) {
                        reStr = jsonObject.getJSONObject("ModelState").getJSONArray("").getString(0);
                    } else if (reStr.toLowerCase().contains("message")) {
                        reStr = jsonObject.getString("Message");
                    } else {
                        reStr = jsonObject.getString("error");
                        // Example: the body {"error":"invalid_grant"} clears the login and calls
                        // Invalid. Because reStr is non-empty, it then also calls
                        // MessageError("invalid_grant").
                        if (reStr.equalsIgnoreCase("invalid_grant")) {
                            if (activity instanceof BaseActivity)
                                ((BaseActivity) activity).clearLoginedStatus();
                            requestCallback.Invalid();
                        }
                    }
                    // An empty extracted message falls back to Error.
                    if (reStr.length() != 0) {
                        requestCallback.MessageError(reStr);
                    } else {
                        requestCallback.Error();
                    }

                } else if (response.code() == 401) {
                    Log.d("zxz", ":401 " + call.request().url().toString());

                    WXAuthorInfo wxToken = Tokentime.getWxToken(activity);
                    // The app's own refresh token is tried first; the stored WX refresh token is
                    // used only when that one is expired, null or empty.
                    if (!HttpEngine.getInstance().refreshTokenExpired(activity) && HttpEngine.getInstance().getRefresh_Token(activity) != null && HttpEngine.getInstance().getRefresh_Token(activity).length() > 0) {
                        //刷新access_token

                        boolean recentlyRefreshed;
                        // The check and the stamp happen under the OKClient lock, the same lock
                        // the outer refreshToken and refreshWxToken hold. Two 401s arriving
                        // together therefore cannot both start an app token refresh.
                        synchronized (OKClient.this) {
                            recentlyRefreshed = System.currentTimeMillis() - LastTokenRefreshTime < refreshIntervalMillis;
                            if (!recentlyRefreshed) {
                                LastTokenRefreshTime = System.currentTimeMillis();
                            }
                        }
                        if (recentlyRefreshed) {
                            // Starting refreshAccessToken below also updates LastTokenRefreshTime,
                            // so other 401s within this window start no second refresh. Within it
                            // the request is replayed with whatever token is stored.
                            Log.d("okClient","最近已刷新过token, 重新开始请求");
                            refreshCallBack.continueRequest();
                        }else {
                            refreshAccessToken(activity);
                        }
                    } else if (!wxToken.refreshTokenExpired() && !(wxToken.getRefreshToken() == null) && wxToken.getRefreshToken().length() > 0) {
                        refreshWxToken(activity, wxToken.getRefreshToken());
                    } else {
                        // When neither refresh token is usable, the caller is told the login is
                        // invalid, and the login state is not cleared here.
                        requestCallback.Invalid();
                    }
                } else {
                    // Any status other than 200, 400 or 401 reports Error without reading the
                    // body.
                    requestCallback.Error();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                requestCallback.Error();
            } finally {
                // Closes the body on every path, including after string() has consumed it;
                // failures while closing are only printed. Exceptions other than JSONException,
                // such as an IOException from reading the body, still leave onResponse after this
                // runs.
                if (response != null) {
                    try {
                        response.body().close();
                    } catch (Throwable e) {
                        System.out.println(e.getMessage());
                    }
                }
            }
        }

        /**
         * On success it stores all tokens and replays the request. A 400 whose error is not
         * invalid_grant reports Error.
         */
        private void refreshAccessToken(Context activity) {
            // Builds the same refresh POST as OKClient.refreshToken, but handles the answer here
            // instead of passing it to requestCallback.
            final String postData = "grant_type=refresh_token&refresh_token=" + HttpEngine.getInstance().getRefresh_Token(activity);
            RequestBody requestBody = RequestBody.create(OKClient.JSON, postData);
            Request request = new Request.Builder()
                    .url(URLName.getOauthApiUrl())
                    .post(requestBody)
                    .build();
            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure during the refresh reports Error, and the original request
                    // is not replayed.
                    requestCallback.Error();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            // The casts throw if a token field is not a string. That error and any
                            // missing key land in the catch below as Error.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            String access_token = (String) jsonObject.get("access_token");
                            String token_refresh = (String) jsonObject.get("refresh_token");
                            String token_type = (String) jsonObject.get("token_type");
                            // For example, 3600 means one hour; the value is passed unchanged to
                            // setAllToken.
                            int expires_in = jsonObject.getInt("expires_in");//单位秒
                            HttpEngine.getInstance().setAllToken(activity, token_type, access_token, token_refresh, expires_in);
                            // The replay runs only after setAllToken, so the rebuilt request reads
                            // the new access token from HttpEngine.
                            refreshCallBack.continueRequest();
                        } else if (response.code() == 400) {
                            String reStr = response.body().string();
                            JSONObject jsonObject = new JSONObject(reStr);
                            reStr = jsonObject.getString("error");
                            // Unlike the 400 branch in onResponse, invalid_grant here calls only
                            // Invalid, with no MessageError.
                            if (reStr.equalsIgnoreCase("invalid_grant")) {
                                if (activity instanceof BaseActivity)
                                    ((BaseActivity) activity).clearLoginedStatus();
                                requestCallback.Invalid();
                            } else {
                                requestCallback.Error();
                            }
                        } else {
                            // Other statuses close the body and report Error, with no replay.
                            response.body().close();
                            requestCallback.Error();
                        }

                    } catch (Exception e) {
                        requestCallback.Error();
                    }
                }
            });
        }

        /**
         * Refreshes the WX token, saves it, and logs in again with it through
         * Client.externalLogin. It then replays the original request after a short delay.
         */
        private void refreshWxToken(Context activity, String refresh_token) {
            Log.d("okclient", "refreshWxToken: ");
            String appId = V.getWxAppId(activity);
            final String url = URLName.getWxApiRootUrl() + "sns/oauth2/refresh_token?" + "appid=" + appId + "&grant_type=refresh_token" + "&refresh_token=" + refresh_token;

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    requestCallback.Error();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            try {
                                // The stored WXAuthorInfo is updated in place, so fields missing
                                // from the response, such as the unionid, keep their stored
                                // values.
                                WXAuthorInfo wxAuthorInfo = Tokentime.getWxToken(activity);

                                JSONObject jsonObj = new JSONObject(response.body().string());
                                wxAuthorInfo.setAccessToken(jsonObj.getString("access_token"));
                                wxAuthorInfo.setExpiresIn(jsonObj.getInt("expires_in"));
                                wxAuthorInfo.setRefreshToken(jsonObj.getString("refresh_token"));
                                wxAuthorInfo.setOpenid(jsonObj.getString("openid"));
                                Tokentime.updateWxToken(MyCallBack.this.activity, wxAuthorInfo);

                                new Client().externalLogin(MyCallBack.this.activity, 2, wxAuthorInfo.getAccessToken(), wxAuthorInfo.getOpenid(), wxAuthorInfo.getUnionid(), null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Reached even when the parsing above failed, since that JSONException
                            // is only printed. The replay waits 300 ms on a one-shot Timer, which
                            // cancels itself in run so that its thread ends.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    timer.cancel();
                                    refreshCallBack.continueRequest();
                                }
                            },300);

                        } else {
                            // A failed WX refresh reports Invalid rather than Error.
                            requestCallback.Invalid();
                        }
                    } catch (Exception e) {
                        requestCallback.Error();
                    }
                }
            });
        }

        /**
         * Rebuilds the original request with the access token now stored in HttpEngine: a null
         * requestBody gives a GET, otherwise a POST with the same body. The new MyCallBack reports
         * to the same requestCallback as the first attempt.
         */
        RefreshCallBack refreshCallBack = new RefreshCallBack() {
            @Override
            public void continueRequest() {
                if (requestBody == null) {
                    Request request = new Request.Builder()
                            .url(url)
                            .addHeader("Authorization", HttpEngine.getInstance().getAccess_Token(activity))
                            .build();
                    okHttpClient.newCall(request).enqueue(new MyCallBack(activity, requestCallback, url, requestBody, okHttpClient));
                } else {
                    Request request = new Request.Builder()
                            .url(url)
                            .addHeader("Authorization", HttpEngine.getInstance().getAccess_Token(activity))
                            .post(requestBody).build();
                    okHttpClient.newCall(request).enqueue(new MyCallBack(activity, requestCallback, url, requestBody, okHttpClient));
                }
                // After the replay is enqueued, every registered activity that is not null is cast
                // to BaseActivity and reloaded, not just the one that made the request.
                List<Activity> activities = SysApplication.getInstance().findActivityList();
                for (Activity activity : activities) {
                    if (activity!=null)
                        ((BaseActivity)activity).reload();
                }
            }
        };
    }

    /**
     * Results reported by MyCallBack. Success gets the raw 200 body, and MessageError gets a text
     * taken from a 400 body or the no-network string. Error is a generic failure, and Invalid
     * means no usable refresh token, an invalid_grant answer or a failed WX refresh.
     */
    public interface RequestCallback {
        void Success(String result);

        void MessageError(String err);

        void Error();

        void Invalid();
    }


    /**
     * Implemented by MyCallBack.refreshCallBack, whose continueRequest replays the stored request.
     */
    public interface RefreshCallBack {
        void continueRequest();
    }
}
