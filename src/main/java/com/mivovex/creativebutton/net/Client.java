/*
 * Sends the app's requests to the server at the URLName.url prefix, one method per endpoint. Each
 * method builds a request, adds a bearer token read from shared preferences where needed, and
 * reduces the response to a status string, parsed object, bitmap or null. Most calls share the
 * pooled HttpClient that getClient builds once; register, resetpassword and shareToButton create
 * their own, and getHttpBitmap and goNotice use HttpURLConnection. Tokens pass through
 * preferences: warrant saves access_token when complete is "1" and NP_access_token otherwise,
 * getMessage and phoneWarrant send NP_access_token, phoneWarrant saves access_token, and the other
 * authorized calls send access_token.
 */
package com.mivovex.creativebutton.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.mivovex.creativebutton.BaseActivity;
import com.mivovex.creativebutton.entity.ServerReturnInfo;
import com.mivovex.creativebutton.util.SharedpreferencesUtils;
import com.mivovex.creativebutton.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个类是用来发送网络请求的
 *
 */
public class Client {
    /**
     * Shared client built lazily by getClient; it stays null until the first call, and every
     * method that calls getClient reuses this one instance and its connection pool.
     */
    public static HttpClient client;
    private static Timer timer = null;
    private static TimerTask task = null;

    /**
     * 判断是否连接到网络
     *
     * @param context 上下文
     * @return ture表示连接到网络,false表示当前未连接网络
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context skips the lookup and falls through to the toast and the false result.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active; a non-null network
            // still yields false when isAvailable is false, and that path returns without showing
            // the toast.
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        // Reached only for a null context or when no network is active.
        ToastUtils.show(context, "当前无网络连接", Toast.LENGTH_SHORT);
        return false;
    }

    /**
     * 获取客户端对象的方法
     *
     * @return 共享的客户端对象
     */
    public synchronized static HttpClient getClient() {
        // The method is synchronized, so concurrent first callers cannot both see null and build
        // two clients; later calls return the same instance.
        if (client == null) {
            //创建请求参数
            HttpParams httpParams = new BasicHttpParams();
            //设置超时时间
            long timeOut = 5000;
            // Both limits are in milliseconds: this one bounds the wait for a free connection from
            // the pool, and the connection timeout below bounds the TCP connect; the pool allows
            // at most 10 connections in total across all requests sharing the client.
            ConnManagerParams.setTimeout(httpParams, timeOut);
            //设置最大连接数
            int maxconnection = 10;
            ConnManagerParams.setMaxTotalConnections(httpParams, maxconnection);
            //设置连接超时
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            // Maps plain http to port 80 and https to port 443 so the pooled manager can open
            // sockets for either scheme in the base URL.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // ThreadSafeClientConnManager lets several threads execute requests on this single
            // client at once, drawing connections from the shared pool.
            client = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);
        }

        return client;
    }

    /**
     * 登录授权的方法
     *
     * @param userNameAndPassword 参数是用户名和密码
     * @return 方法的返回值是返回服务的返回值
     */
    public ServerReturnInfo warrant(String userNameAndPassword, Context context) {
        //1.创建一个客户端对象
        HttpClient httpClient = getClient();
        //2.创建一个请求类型
        HttpPost httppost = new HttpPost(URLName.url + "appserver.example/oauth/token");
        //3.执行请求发送数据
        HttpResponse httpResponse;
        try {
            // The caller's string is sent verbatim as the JSON request body; no fields are added
            // here.
            StringEntity entityStr = new StringEntity(userNameAndPassword, HTTP.UTF_8);
            entityStr.setContentEncoding(HTTP.UTF_8);
            entityStr.setContentType("application/json; charset=utf-8");
            httppost.setEntity(entityStr);
            httpResponse = httpClient.execute(httppost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                // The success body must carry string fields access_token, complete and userName; a
                // missing field makes get throw JSONException, the call returns an
                // exception-wrapping ServerReturnInfo, and nothing is stored because every get
                // runs before the first save.
                String s = EntityUtils.toString(httpEntity, HTTP.UTF_8);

                JSONObject jsonObject = new JSONObject(s);
                String access_token = (String) jsonObject.get("access_token");
                String complete = jsonObject.getString("complete");

                String userName = (String) jsonObject.get("userName");
                SharedpreferencesUtils.depsit(context, "userName", userName);
                Log.d("waixingren", userName);

                // Only the exact string "1" stores the token as access_token, the key the other
                // authorized calls read; any other value stores it as NP_access_token, which
                // getMessage and phoneWarrant send instead.
                if (complete.equals("1")) {
                    //保存授权码
                    SharedpreferencesUtils.depsit(context, "access_token", access_token);
                    Log.d("waixingren", "OK" + complete);
                } else {
                    SharedpreferencesUtils.depsit(context, "NP_access_token", access_token);
                    Log.d("waixingren", "NP");
                }
                // Callers get complete back to decide which login path was taken.
                ServerReturnInfo info = new ServerReturnInfo(complete);
                return info;
            } else {
                // Any status other than 200 is expected to carry a JSON body with error and
                // error_description; a body that is not JSON ends in the JSONException branch.
                HttpEntity httpEntity = httpResponse.getEntity();
                String s = EntityUtils.toString(httpEntity, HTTP.UTF_8);
                JSONObject jsonObject = new JSONObject(s);
                String error_description = (String) jsonObject.get("error_description");
                String error = (String) jsonObject.get("error");
                Log.d("waixingren", s + ":code");
                ServerReturnInfo info = new ServerReturnInfo(error, error_description);
                return info;
            }
        } catch (ClientProtocolException e) {
            // Network and protocol failures are wrapped in a ServerReturnInfo rather than thrown.
            e.printStackTrace();
            ServerReturnInfo info = new ServerReturnInfo(e);
            return info;
        } catch (IOException e) {
            e.printStackTrace();
            ServerReturnInfo info = new ServerReturnInfo(e);
            return info;
        } catch (JSONException e) {
            Log.d("", "json空指针或者json解析错误");
            e.printStackTrace();
            ServerReturnInfo info = new ServerReturnInfo(e);
            return info;
        } finally {
            //4.关闭连接
            httppost.abort();
        }


    }

    /**
     * 注册账户接口的请求
     *
     * @param moblie
     * @param username
     * @param password
     * @param avater
     * @param id
     * @param gender
     * @return "200"表示注册成功，失败会有相应的错误信息返回
     */
    public String register(String moblie, String username, String password, String avater, int id, int gender) {
        // Uses its own DefaultHttpClient, so the pool size and timeouts set in getClient do not
        // apply to this request.
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(URLName.url + "appserver.example/api/account/register");
        try {
            // Field names in the body are the server's: the moblie argument goes under Mobile and
            // id under CityID.
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("Mobile", moblie);
            jsonobject.put("UserName", username);
            jsonobject.put("Password", password);
            jsonobject.put("Avatar", avater);
            jsonobject.put("CityID", id);
            jsonobject.put("Gender", gender);
            StringEntity s = new StringEntity(jsonobject.toString(), HTTP.UTF_8);
            s.setContentEncoding(HTTP.UTF_8);
            s.setContentType("application/json; charset=utf-8");
            httppost.setEntity(s);
            HttpResponse httpResponse = httpClient.execute(httppost);
            HttpEntity httpEntity = httpResponse.getEntity();
            // The body is read before the status check so both the log on 200 and the parsing on
            // 400 can use it.
            String result = EntityUtils.toString(httpEntity, HTTP.UTF_8);
            // Result protocol: the literal "200" means success; anything else is display text from
            // the server, a fixed failure text for other statuses, or a caught exception's
            // message.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                System.out.println(result + "R+");
                return "200";
            } else if (httpResponse.getStatusLine().getStatusCode() == 400) {
                JSONObject json = new JSONObject(result);
                // The contains test ignores case but the ModelState lookup does not, so a key with
                // other casing throws JSONException and the method returns that exception's
                // message; when found, the entry holds a JSON array of messages and only the first
                // is returned.
                if (result.toLowerCase().contains("modelstate")) {//返回是错误信息存在与modlestate中。
                    JSONArray array = new JSONArray(json.getJSONObject("ModelState").getString(""));
                    return array.getString(0);
                } else {
                    return json.getString("Message");
                }
            } else {
                // Statuses other than 200 and 400, such as 500, return this fixed failure text.
                return "注册失败";
            }

        } catch (ClientProtocolException e) {
            Log.d("waixingren", "client");
            e.printStackTrace();
            return e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            return e.getMessage();
        } catch (JSONException e) {
            return e.getMessage();
        } finally {
            httppost.abort();
        }
    }

    /**
     * 获取验证码的请求方法
     *
     * @param listHttpName 手机号码
     * @param ismessage    作为isreg参数传给服务器
     * @return 200表示获取验证码成功，否则是相关的错误信息
     */
    public String getMessage(Context context, String listHttpName, boolean ismessage) {
        String httpResult = "";
        // 1.创建客户端
        HttpClient httpClient = getClient();
        // The boolean is appended as the text true or false for the isreg query parameter.
        HttpGet httpGet = new HttpGet(URLName.url + "appserver.example/api/SMS/Passcode?mobile=" + listHttpName + "&isreg=" + ismessage);
        //2.相请求头的内容添加头信息。
        HttpResponse httpResponse = null;
        // The request is authorized with NP_access_token, which warrant saves when complete is not
        // "1".
        try {
            // 从sharedpreferences里面取access_token的值
            String NP_access_token = SharedpreferencesUtils.get(context, "NP_access_token");
            // 添加头信息
            httpGet.setHeader("Authorization", "Bearer " + NP_access_token);
            httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            // On 200 the body is read only to be logged and the result is the literal "200"; on
            // other statuses the server's Message field is returned for display.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String ss = EntityUtils.toString(httpEntity, HTTP.UTF_8);
                Log.d("waixingren", ss + "xxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
                httpResult = "200";
            } else {
                String s = EntityUtils.toString(httpEntity, HTTP.UTF_8);
                JSONObject jsonObject = new JSONObject(s);
                String error_description = (String) jsonObject.get("Message");
                httpResult = error_description;
                Log.d("waixingren", s + "str");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            httpResult = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            httpResult = e.getMessage();
        } catch (JSONException e) {
            e.printStackTrace();
            httpResult = e.getMessage();
        }

        return httpResult;
    }

    /**
     * 用户重置密码
     *
     * @param newpassword     新密码
     * @param confirmPassword 确认密码
     * @return "200"表示成功，否则返回服务器的响应内容或错误信息
     */
    public String resetpassword(Context context, String newpassword, String confirmPassword) {
        // Like register, builds a fresh DefaultHttpClient instead of using the shared one.
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(URLName.url + "appserver.example/api/account/resetpassword");
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("NewPassword", newpassword);
            jsonobject.put("ConfirmPassword", confirmPassword);
            StringEntity s = new StringEntity(jsonobject.toString(), HTTP.UTF_8);
            s.setContentEncoding(HTTP.UTF_8);
            s.setContentType("application/json; charset=utf-8");
            // 添加头信息
            String access_token = SharedpreferencesUtils.get(context, "access_token");
            // Sends access_token, the key warrant writes when complete is "1" and phoneWarrant
            // writes on success.
            httppost.setHeader("Authorization", "Bearer " + access_token);
            httppost.setEntity(s);
            HttpResponse httpResponse;
            httpResponse = httpClient.execute(httppost);
            HttpEntity httpEntity = httpResponse.getEntity();
            String result = EntityUtils.toString(httpEntity, HTTP.UTF_8);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                return "200";
            } else {
                System.out.println(result);
                Log.d("waixingren", httpResponse.getStatusLine().getStatusCode() + "");
                // A non-200 status returns the raw response body, not a parsed message, so callers
                // may receive JSON text.
                return result;
            }
        } catch (ClientProtocolException e) {
            Log.d("waixingren", "client");
            e.printStackTrace();
            return e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            return e.getMessage();
        } catch (JSONException e) {
            return e.getMessage();
        } finally {
            httppost.abort();
        }
    }

    /**
     * Posts the caller's JSON to the token endpoint with an X-Code header of 1 and, as bearer, the
     * NP_access_token that warrant stores when complete is not "1".
     */
    public String phoneWarrant(String userNameAndPassword, Context context) {
        String error = "";
        HttpClient httpClient = getClient();
        HttpPost httppost = new HttpPost(URLName.url + "appserver.example/oauth/token");
        try {
            // 从sharedpreferences里面取access_token的值
            String NP_access_token = SharedpreferencesUtils.get(context, "NP_access_token");
            // 添加头信息
            httppost.setHeader("X-Code", "1");
            httppost.setHeader("Authorization", "Bearer " + NP_access_token);
            StringEntity entityStr = new StringEntity(userNameAndPassword, HTTP.UTF_8);
            entityStr.setContentType("application/json; charset=utf-8");
            httppost.setEntity(entityStr);
            // 执行请求发送数据
            HttpResponse httpResponse = httpClient.execute(httppost);
            // On 200 the token is saved as access_token whatever complete says, unlike warrant,
            // and complete's value becomes the return value.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                String s = EntityUtils.toString(httpEntity, HTTP.UTF_8);
                JSONObject jsonObject = new JSONObject(s);
                String access_token = (String) jsonObject.get("access_token");
                error = (String) jsonObject.get("complete");
                SharedpreferencesUtils.depsit(context, "access_token", access_token);
                String userName = (String) jsonObject.get("userName");
                SharedpreferencesUtils.depsit(context, "userName", userName);
                Log.d("waixingren", userName);
            } else {
                HttpEntity httpEntity = httpResponse.getEntity();
                String s = EntityUtils.toString(httpEntity, HTTP.UTF_8);
                JSONObject jsonObject = new JSONObject(s);
                // The return value is overloaded: complete on success, error_description on a
                // non-200 status, or an exception message, so callers cannot tell these apart by
                // type.
                error = (String) jsonObject.get("error_description");

                System.out.println(s);
                Log.d("waixingren", httpResponse.getStatusLine().getStatusCode() + ":code");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            error = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            error = e.getMessage();
        } catch (JSONException e) {
            e.printStackTrace();
            error = e.getMessage();
        } finally {
            httppost.abort();
        }

        return error;
    }

    /**
     * 获取城市列表信息
     *
     * @return 城市列表，失败返回null
     */
    public JSONArray getCity() {
        // Stays null if the request or parsing fails; null is the failure signal to callers.
        JSONArray jsonArray = null;
        //1.创建一个客户端
        HttpClient httpClient = getClient();
        //2.创建一个get请求方式，并把url地址传入
        HttpGet httpGet = new HttpGet(URLName.url + "appserver.example/api/Regions");
        //3.执行get请求,获得响应对象
        HttpResponse httpResponse;
        try {
            // The status code is not checked: any body that parses as a JSON array is returned,
            // and an error body that is a JSON object fails parsing and leaves null.
            httpResponse = httpClient.execute(httpGet);
            //4.获取实体对象
            HttpEntity httpEntity = httpResponse.getEntity();
            //5.读取数据
            String s = EntityUtils.toString(httpEntity, HTTP.UTF_8);
            //json反序列化
            jsonArray = new JSONArray(s);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    /**
     * Sends access_token as bearer and returns the raw user-info JSON text on 200, otherwise the
     * status code as text such as "401", or a caught exception's message.
     */
    public String getUserInfo(Context context) {

        HttpClient httpClient = getClient();
        HttpGet httpget = new HttpGet(URLName.url + "appserver.example/api/Account/UserInfo");
        try {
            String access_token = SharedpreferencesUtils.get(context, "access_token");
            httpget.setHeader("Authorization", "Bearer " + access_token);
            HttpResponse httpResponse = httpClient.execute(httpget);
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpEntity, HTTP.UTF_8);
                return result;
            } else {
                return httpResponse.getStatusLine().getStatusCode() + "";
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            return e.getMessage();
        } finally {
            httpget.abort();
        }
    }

    /*
     * 根据url路径下载图片
     */
    public Bitmap getHttpBitmap(String url) {
        URL myFileURL;
        // Returned as null when the url is malformed, the connection fails or the data cannot be
        // decoded, since every exception is caught below.
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            myFileURL = new URL(url);
            //打开连接
            conn = (HttpURLConnection) myFileURL.openConnection();
            //设置超时
            conn.setConnectTimeout(6000);
            // Only the 6000 ms connect timeout is set; caching is disabled so each call fetches
            // fresh bytes.
            conn.setDoInput(true);
            conn.setUseCaches(false);
            //获取数据流
            InputStream is = conn.getInputStream();
            // decodeStream returns null rather than throwing when the bytes are not an image.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // Disconnects in finally whether or not decoding succeeded.
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * 退出登陆
     *
     * @param context
     * @return true表示退出成功
     */
    public static boolean goOut(Context context) {
        // Uses the shared client and posts an empty request with access_token as bearer.
        HttpClient httpClient = getClient();
        HttpPost httppost = new HttpPost(URLName.url + "appserver.example/api/Account/Logout");
        String access_token = SharedpreferencesUtils.get(context, "access_token");
        httppost.setHeader("Authorization", "Bearer " + access_token);
        try {
            HttpResponse httpResponse = httpClient.execute(httppost);
            // Only status 200 returns true; any other status logs the body and returns false.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                Log.d("waixingren", "OK");
                return true;
            } else {
                Log.d("waixingren", EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8));
                return false;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httppost.abort();
        }
        // Reached only after a caught network or protocol exception, so those failures also report
        // false.
        return false;
    }

    /**
     * 用来修改用户的信息
     *
     * @param context 上下文
     * @param key     参数key
     * @param value   参数中的vlaue
     * @return 200表示成功，0表示失败
     */
    public static int upUserData(Context context, String key, Object value) {
        HttpClient httpClient = getClient();
        HttpPost httpPost = new HttpPost(URLName.url + "appserver.example/api/Account/UserInfo");
        String access_token = SharedpreferencesUtils.get(context, "access_token");
        httpPost.setHeader("Authorization", "Bearer " + access_token);
        // The body holds exactly one field, key mapped to value, so each call updates a single
        // user attribute.
        JSONObject json = new JSONObject();
        try {
            // 参数中的数据加入json对象中
            json.put(key, value);
            // 将json对象写入请求体中
            StringEntity stringEntity = new StringEntity(json.toString(), HTTP.UTF_8);
            stringEntity.setContentType("application/json; charset=utf-8");
            Log.d("waixingren", stringEntity.toString());
            httpPost.setEntity(stringEntity);
            // 执行请求
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // Returns the int 200 on success and 0 for any other status or any caught exception.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                Log.d("waixingren", "传输成功");
                return 200;
            } else {
                Log.d("waixingren", EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8));
                return 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpPost.abort();
        }
        return 0;
    }

    /**
     * 用来获取Notice数据
     *
     * @param context 上下文
     * @return 成功返回数据，请求失败返回null
     */
    public static String goNotice(Context context) {
        // Uses HttpURLConnection instead of the shared client and returns the body text only for
        // status 200; every other status and every caught exception return null.
        URL url = null;
        HttpURLConnection conn = null;
        try {

            url = new URL(URLName.url + "appserver.example/api/Notices");
            conn = (HttpURLConnection) url.openConnection();
            String access_token = SharedpreferencesUtils.get(context, "access_token");
            conn.setRequestProperty("Authorization", "Bearer " + access_token);
            conn.setRequestMethod("GET");
            // 60 * 100 is 6000 ms, the same connect limit getHttpBitmap uses.
            conn.setConnectTimeout(60 * 100);
            if (conn.getResponseCode() == 200) {
                InputStream inStream = conn.getInputStream();
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // Copies the stream in 1024-byte chunks into memory and decodes only once at the
                // end, so a multibyte UTF-8 character split across two reads is still decoded
                // whole.
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                outStream.close();
                inStream.close();
                byte[] data = outStream.toByteArray();
                return new String(data, "UTF-8");
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * 根据id查询想法内容
     */
    public static String getIdeadText(Context context, int id, int type) {
        // 1.创建客户端
        HttpClient httpClient = getClient();
        // id and type go into the path and query as decimal text; for example id 12 and type 3
        // give IdeaPins/12?type=3.
        HttpGet httpGet = new HttpGet(URLName.url + "appserver.example/api/IdeaPins/" + id + "?type=" + type);
        //2.相请求头的内容添加头信息。
        HttpResponse httpResponse = null;
        String httpResult = "";
        try {
            // 从sharedpreferences里面取access_token的值
            String access_token = SharedpreferencesUtils.get(context,
                    "access_token");
            // 添加头信息
            httpGet.setHeader("Authorization", "Bearer " + access_token);
            httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                httpResult = EntityUtils.toString(httpEntity, HTTP.UTF_8);
            } else {
                // A non-200 status returns the code as text, e.g. "404", so callers must tell a
                // code from the JSON body by its content.
                httpResult = httpResponse.getStatusLine().getStatusCode() + "";
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            httpResult = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            httpResult = e.getMessage();
        }

        return httpResult;
    }


    /**
     * 分享一个想法
     *
     * @param ideaID
     * @return "200"表示成功，否则返回错误提示
     */
    public static String shareToButton(Context context, int ideaID, String ideaContent, String remark) {
        // Another request on its own DefaultHttpClient rather than the shared one.
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(URLName.url + "appserver.example/api/IdeaPins");
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("IdeaID", ideaID);
            // A null remark is sent as an empty string so the Remark field is always present in
            // the body.
            if (remark == null) {
                jsonobject.put("Remark", "");
            } else {
                jsonobject.put("Remark", remark);
            }
            jsonobject.put("IdeaContent", ideaContent);
            StringEntity s = new StringEntity(jsonobject.toString(), HTTP.UTF_8);
            Log.d("waixingren", jsonobject.toString());
            s.setContentEncoding(HTTP.UTF_8);
            s.setContentType("application/json; charset=utf-8");
            //获得授权码
            String access_token = SharedpreferencesUtils.get(context,
                    "access_token");
            httppost.setHeader("Authorization", "Bearer " + access_token);
            httppost.setEntity(s);
            HttpResponse httpResponse;
            httpResponse = httpClient.execute(httppost);
            HttpEntity httpEntity = httpResponse.getEntity();
            String result = EntityUtils.toString(httpEntity, HTTP.UTF_8);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                return "200";
            } else if (httpResponse.getStatusLine().getStatusCode() == 401) {
                return "您还未登陆";
            } else {
                System.out.println(result);
                Log.d("waixingren", httpResponse.getStatusLine().getStatusCode() + "");
                return "分享失败";
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return "分享失败";
        } catch (IOException e) {
            e.printStackTrace();
            return "分享失败";
        } catch (JSONException e) {
        } finally {
            httppost.abort();
        }
        // Reached only when building the JSON throws, since the empty JSONException handler falls
        // through to this generic failure text.
        return "分享失败";
    }

    /**
     * @param context
     * @return "200"表示成功，"401"表示未登录，否则返回服务器的响应内容或错误信息
     */
    public static String replyMessage(Context context, int entity_type, int entity_id, int touserid, String content) {
        // Uses the shared client; unlike shareToButton, a 401 comes back as the code "401" rather
        // than a message.
        HttpClient httpClient = getClient();
        HttpPost httppost = new HttpPost(URLName.url + "appserver.example/api/Messages");
        JSONObject json = new JSONObject();
        //服务器错误的标志
        String error = "";
        try {
            json.put("EntityType", entity_type);
            json.put("EntityID", entity_id);
            json.put("ToUserID", touserid);
            json.put("Content", content);
            Log.d("waixingren", entity_type + ":" + entity_id + ":" + touserid + ":" + content);
            // 将json对象写入请求体中
            StringEntity stringEntity = new StringEntity(json.toString(), HTTP.UTF_8);
            stringEntity.setContentEncoding(HTTP.UTF_8);
            stringEntity.setContentType("application/json; charset=utf-8");
            String access_token = SharedpreferencesUtils.get(context, "access_token");
            httppost.setHeader("Authorization", "Bearer " + access_token);
            httppost.setEntity(stringEntity);
            HttpResponse httpResponse = httpClient.execute(httppost);


            // The body is read before the status check, so it is consumed on every status and can
            // be returned as the error text.
            String result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                return "200";
            } else if (httpResponse.getStatusLine().getStatusCode() == 401) {
                // 没有登陆的状态
                return "401";
            } else {
                Log.d("waixingren", result);
                error = result;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            error = e.getMessage();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            error = e.getMessage();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            error = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            error = e.getMessage();
        } finally {
            httppost.abort();
        }
        // Holds either the server's response body or a caught exception's message.
        return error;
    }

    /**
     * 获取最新的版本号
     *
     * @return 服务器版本和本地版本不同时返回下载链接，
     * 版本相同或请求失败返回null
     */
    public static String getVersion(BaseActivity activity) {
        // Stays null unless a 200 response reports a version different from the installed one.
        String url = null;
        // 1.创建客户端对象
        HttpClient httpClient = getClient();
        // 2.把请求地址设置到Get请求方法中
        HttpGet httpGet = new HttpGet(URLName.url + "appserver.example/api/Notices/version");
        // 3.执行请求,获取响应结果的实体
        try {
            // A non-200 status leaves url null, the same result as an up-to-date app.
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == 200) {
                String json = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                Log.d("renhao", "Json数据 :" + json);
                JSONObject object = new JSONObject(json);
                String Major = object.getString("Major");
                String Minor = object.getString("Minor");
                String Revision = object.getString("Revision");
                // 服务器版本号
                String sysVersion = (Major + "." + Minor + "." + Revision);

                // 获取apk的版本号
                String locVersion = activity.getVersion();

                // Versions are compared as exact strings: Major 1, Minor 2 and Revision 0 build
                // "1.2.0", which differs from a local "1.2" and so returns DownloadUrl even though
                // the numbers match.
                if (!sysVersion.equals(locVersion)) {
                    url = object.getString("DownloadUrl");
                    System.out.println("下载的路径 : " + url);
                }

            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            httpGet.abort();
        }
        return url;
    }
}
