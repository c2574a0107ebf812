/*
 * Lets the user hold an idea from a list. ideaHoldDialogShow opens a confirmation dialog and
 * records which idea and which TextView it concerns. confirmHold then sends the hold request
 * through OKClient with this object as the callback, and the RequestCallback methods update the
 * idea and the view. The TextView is made unclickable while a request is in flight, and each
 * callback makes it clickable again. Toasts, the drawable change and the jump to login are posted
 * to handler, so they run on the looper thread handler was created on.
 */
package com.mivovex.creativebutton.model.plug;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.IdeaInfo;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.LoginActivity;
import com.mivovex.creativebutton.view.customview.IdeaHoldDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 创意留用插件
 */
public class HoldPlug implements IdeaHoldDialog.IdeaConfirmListener, com.mivovex.creativebutton.presenters.net.OKClient.RequestCallback {

    private Drawable drawable;
    private BaseActivity activity;
    /**
     * Message codes for handler. MessageError uses the literal 2, which equals hold_isOver.
     */
    private final int hold_isSuccess = 1, hold_isOver = 2, hold_error = 3, hold_invalid = 4;
    private IdeaHoldDialog ideaHoldDialog;
    private ArrayList<IdeaInfo> list;
    private int position;
    private TextView tv;
    /**
     * The no-argument Handler constructor binds to the current thread's looper, so messages are
     * handled on the thread that constructed HoldPlug.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String hold_over;
            switch (msg.what) {
                case hold_isSuccess:
                    // Puts drawable above the text. setCompoundDrawables uses the drawable's
                    // existing bounds, so the caller must have set them.
                    tv.setCompoundDrawables(null, drawable, null, null);
                    ToastUtils.show(activity, activity.getString(R.string.lock_result_message), Toast.LENGTH_SHORT);
                    break;
                case hold_isOver:
                    hold_over = (String) msg.obj;
                    ToastUtils.show(activity, hold_over, Toast.LENGTH_SHORT);
                    break;
                case hold_error:
                    ToastUtils.show(activity, activity.getString(R.string.common_unkown_error), Toast.LENGTH_SHORT);
                    break;
                case hold_invalid:
                    ToastUtils.show(activity, "登录过期，请重新登陆", Toast.LENGTH_SHORT);
                    // After an expired-session response, sends the user to LoginActivity.
                    activity.startToAcitivity(LoginActivity.class);
                    break;
            }
        }

        ;
    };


    public HoldPlug(BaseActivity activity) {
        this.activity = activity;
        // The dialog reports back to this object through confirmHold and cancelHold.
        ideaHoldDialog = new IdeaHoldDialog(activity, R.style.camera, this);
    }

    public void ideaHoldDialogShow(ArrayList<IdeaInfo> list, int position, TextView TextView,
                                   Drawable drawable) {
        ideaHoldDialog.show();
        // These fields must be set before the user confirms, because confirmHold and the callbacks
        // read them.
        this.list = list;
        this.position = position;
        this.tv = TextView;
        this.drawable = drawable;
    }

    /**
     * 确定留用
     */
    @Override
    public void confirmHold(String message) {
        // With no network nothing happens: the dialog stays open and no request is sent.
        if (Client.isNetworkConnected(activity)) {// 检测网络
            try {
                ideaHoldDialog.dismiss();
                // The request body carries the id of the idea at position, the user's message as
                // Remark, and an EventID of 0.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("IdeaID", list.get(position).getId());
                jsonObject.put("Remark", message);
                jsonObject.put("EventID", 0);
                OKClient.getInstance().holdIdea(activity, jsonObject.toString(), this);
                // Blocks repeat taps until one of the callbacks below makes the view clickable
                // again.
                tv.setClickable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 不留下来
     */
    @Override
    public void cancelHold() {
        tv.setClickable(true);
    }

    /**
     * 未知错误
     */
    @Override
    public void Error() {
        tv.setClickable(true);
        handler.sendEmptyMessage(hold_error);
    }

    /**
     * 登录失效
     */
    @Override
    public void Invalid() {
        tv.setClickable(true);
        handler.sendEmptyMessage(hold_invalid);
    }

    /**
     * 留下可以
     */
    @Override
    public void Success(String json) {
        try {
            tv.setClickable(true);
            // Expects IdeaLockID as a string of digits. For {"IdeaLockID":"57"} the idea is marked
            // held with hold id 57; a missing or non-numeric value goes to the catch and shows the
            // error toast.
            JSONObject jsonObject = new JSONObject(json);
            list.get(position).setHold(true);
            list.get(position).setHoldID(Integer.parseInt(jsonObject.getString("IdeaLockID")));
            handler.sendEmptyMessage(hold_isSuccess);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(hold_error);
        }
    }

    /**
     * 留下不可以
     */
    @Override
    public void MessageError(String result) {
        tv.setClickable(true);
        Message msg = Message.obtain();
        // The server's text travels in obj and is shown as the toast.
        msg.what = 2;
        msg.obj = result;
        handler.sendMessage(msg);
    }

}
