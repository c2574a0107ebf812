/*
 * Loads and shows the personal center data and handles logging out, moving slow work off the main
 * thread and delivering every result through one main-looper Handler. quit and getPicture run
 * model calls on new threads, while getPersonInfo hands this object to OKClient, whose callbacks
 * turn outcomes into messages. The handler tells messages apart by what equal to LOAD_SUCCESS or
 * by the type and text of obj, then updates the view and the activity's login state. The picture
 * itself travels through the bitmap field rather than the message, so the worker must write it
 * before posting.
 */
package com.mivovex.creativebutton.presenters.pframent;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.GsonBuilder;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.model.mfragment.PersonCenterModel;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.SharedpreferencesUtils;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.fragment.PersonCenterView;

/**
 * 个人中心业务处理类
 */

public class PersonCenterPresenters implements OKClient.RequestCallback{

    /**
     * Only Success sets what to this value; every other message keeps the default what of 0 and is
     * identified by obj alone.
     */
    private static final int LOAD_SUCCESS=200;//网络请求返回成功
    private PersonCenterView personCenterView;
    private PersonCenterModel personCenterModel;
    /**
     * Written by the getPicture worker thread before it posts GETPICTURE_SUCCESS, and read by the
     * handler when that flag arrives.
     */
    private Bitmap bitmap;
    private BaseActivity activity;
    /**
     * These flag strings are matched case-insensitively in the handler, next to the literal flags
     * "error" and "goToLogin".
     */
    private static String GETPICTURE_SUCCESS="getpicture_success";
    private static String GETPICTURE_ERROR="getpicture_error";


    public PersonCenterPresenters(PersonCenterView personCenterView, BaseActivity activity) {
        this.personCenterView = personCenterView;
        personCenterModel = new PersonCenterModel(activity);
        this.activity=activity;
    }

    /**
     * 退出登录
     */
    public void quit(){
        // The progress shown here is dismissed by the handler, which calls progressDismiss first
        // for every message it receives.
        personCenterView.showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; the Boolean result is posted as obj, and the handler
                // acts only when it is true.
                boolean result  = personCenterModel.quit();
                Message msg = new Message();
                msg.obj=result;
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * 获取用户个人信息
     */
    public void getPersonInfo(){
        // Results come back through the RequestCallback methods below: Success, Error, Invalid or
        // MessageError.
        OKClient.getInstance().getMyInfo(activity, this);
    }

    /**
     * 获取个人头像
     */
    public void getPicture(Client client,String user_head){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null bitmap posts GETPICTURE_ERROR, which makes the view show no picture.
                bitmap = personCenterModel.getPicture(user_head);
                if(bitmap!=null){
                    Message msg=new Message();
                    msg.obj=GETPICTURE_SUCCESS;
                    handler.sendMessage(msg);
                }else {
                    Message msg=new Message();
                    msg.obj=GETPICTURE_ERROR;
                    handler.sendMessage(msg);
                }
            }
        }).start();

    }

    @Override
    public void Error() {
        Message msg = new Message();
        msg.obj="error";
        handler.sendMessage(msg);
    }

    @Override
    public void Invalid() {
        Message msg = new Message();
        msg.obj="goToLogin";
        handler.sendMessage(msg);
    }

    @Override
    public void Success(String json) {
        // For null, empty or the literal text "null", nothing is posted, so the handler never runs
        // for this response.
        if (json == null || json.length() == 0 || json.equalsIgnoreCase("null")) {

        } else {
            Message msg=new Message();
            msg.what=LOAD_SUCCESS;
            // Dates inside the JSON are parsed in the "yyyy-MM-dd" form, for example "2000-01-31".
            UserInfo userInfo = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd")
                    .create()
                    .fromJson(json, UserInfo.class);
            msg.obj=userInfo;
            handler.sendMessage(msg);
            // The parsed user is also stored on the activity as the current user.
            activity.setCurrentUser(userInfo);
        }
    }

    @Override
    public void MessageError(String message) {
        Message msg = new Message();
        msg.obj="error";
        handler.sendMessage(msg);
    }

    /**
     * Bound to the main looper, so the view is always updated on the UI thread, whichever thread
     * posted the message.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            personCenterView.progressDismiss();
            final Object result =msg.obj;
            final int msgFlage = msg.what;
            if (msgFlage == LOAD_SUCCESS) {
                UserInfo userInfo = (UserInfo) msg.obj;
                personCenterView.setPersonInfo(userInfo);
            }else if (result instanceof Boolean) {
                // A false result falls through with no action besides the progress dismissal
                // above.
                boolean isLogin = (boolean) result;
                if(isLogin)
                {
                    //清除用户信息
                    activity.deleteCurrentUser();
                    // Removes the stored "userName" preference along with the activity's current
                    // user.
                    SharedpreferencesUtils.delete(activity,"userName");
                    personCenterView.outloginRefresh();
                    personCenterView.notLoginViewState();
                }
            }else if(result instanceof String)
            {
                //登录状态失效
                if(((String)result).equalsIgnoreCase("goToLogin")  )
                {
                    //清除登陆后的一些信息状态
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            activity.clearLoginedStatus();
                        }
                    }).start();
                    // clearLoginedStatus runs on its own thread, so the view switches to the
                    // logged-out state without waiting for it.
                    personCenterView.notLoginViewState();
                } else if(((String)result).equalsIgnoreCase("error"))//请求出错
                {
                    personCenterView.notLoginViewState();
                }else if(((String)result).equalsIgnoreCase(GETPICTURE_SUCCESS))
                {
                    // The picture is taken from the field, not the message, so it is the bitmap
                    // the worker stored just before posting this flag.
                    personCenterView.setPicture(bitmap);
                }else if(((String)result).equalsIgnoreCase(GETPICTURE_ERROR)){
                    personCenterView.setPicture(null);
                }
            }
        }
    };
}
