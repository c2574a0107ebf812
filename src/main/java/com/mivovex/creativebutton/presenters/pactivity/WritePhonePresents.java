/*
 * Requests a verification code for a typed phone number. getMessage checks the network and the
 * number, then runs WritePhoneModel.getMessage on a new thread. The reply goes to a Handler, so
 * the view's loading, success and failure callbacks run on the thread that built the presenter.
 */
package com.mivovex.creativebutton.presenters.pactivity;

import android.os.Handler;
import android.os.Message;

import com.mivovex.creativebutton.model.mactivity.WritePhoneModel;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.WritePhoneView;

public class WritePhonePresents {

    /**
     * Set by the worker thread inside getMessage just before it picks which message to send.
     */
    private String return_messgae;

    /**
     * Because these are final ints set from literals, they are constant expressions, which the
     * handler's switch needs for its case labels.
     */
    private final int is_success=1;

    private final int is_error=2;

    private WritePhoneView writePhoneView;

    private WritePhoneModel writePhoneModel;

    private Client client;

    private BaseActivity activity;

    public WritePhonePresents(WritePhoneView writePhoneView, BaseActivity activity)
    {
        this.writePhoneView=writePhoneView;

        writePhoneModel=new WritePhoneModel();

        this.activity=activity;

        client=new Client();
    }

    /**
     * index is never read here; it travels through the message and comes back in requestSuccess,
     * so the view can tell which request finished.
     */
    public void getMessage(final String phoneNum,final int index)
    {
        writePhoneView.closeInPut();
        // With no network nothing else happens: no loading, no request and no view callback apart
        // from closeInPut.
        if(Client.isNetworkConnected(activity)) {
            // matches needs the whole string to fit. "13812345678" passes (1, then a digit from 3
            // to 8, then nine more digits), while "12345678901" or a ten-digit number goes to
            // phoneIsWrong.
            if (phoneNum.length() != 0 && phoneNum.matches("^1[3-8][0-9]{9}")) {

                writePhoneView.runLoading();

                // The model call blocks, so it runs off the calling thread, and only the handler
                // touches the view afterwards.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        return_messgae = writePhoneModel.getMessage(client, activity, phoneNum, index);

                        // Client.getPasscode answers "" when the code is sent (or not yet
                        // answered), which hands back the caller's index. Any other reply becomes
                        // the error text.
                        if (return_messgae.equals("")) {
                            Message msg = Message.obtain();
                            msg.what = is_success;
                            msg.obj = index;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = is_error;
                            msg.obj = return_messgae;
                            handler.sendMessage(msg);
                        }
                    }
                }).start();

            } else {
                writePhoneView.phoneIsWrong();
            }
        }
    }

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that creates the
     * presenter, and that thread must have one.
     */
    Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // Loading is closed first for every message, whether success or error.
            writePhoneView.closeLoading();
            switch (msg.what)
            {
                case is_success:
                    // The index was boxed into an Integer in msg.obj, and this cast unboxes it.
                    int index=(int)msg.obj;
                    writePhoneView.requestSuccess(index);
                    break;
                case is_error:
                    String error=(String)msg.obj;
                    writePhoneView.requestFail(error);
                    break;
                default:
                    break;
            }

        }
    };
}
