/*
 * Drives the SMS code screen. It formats the phone number for display, runs the resend countdown,
 * and checks or re-requests the code. Network calls run on new threads and post messages to the
 * handler, which hides the loading view on every message and then moves to the next step or shows
 * the error. The index argument selects the flow and the screen that follows a successful check.
 */
package com.mivovex.creativebutton.presenters.pactivity;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.mivovex.creativebutton.model.mactivity.IdentModel;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.IdentView;

public class IdentPresenters {

    private IdentModel identModel;
    private IdentView identView;
    private Client client;

    private BaseActivity activity;
    private CountDownTimer countDownTimer;
    private String return_message;
    /**
     * Message codes for the handler; they must stay distinct.
     */
    private final int complete = 1;
    private final int resetPassword = 2;
    private final int pefertInfo = 3;
    private final int error = 4;
    private final int getMessage = 5;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every result, success or error, ends the loading state started by checkMessage or
            // reGetMessage.
            identView.closeLoading();
            switch (msg.what) {
                case complete:
                    identView.completePhone();
                    break;
                case resetPassword:
                    identView.resetPassword();
                    break;
                case pefertInfo:
                    identView.pefertInfo();
                    break;
                case error:
                    String error_str = (String) msg.obj;
                    identView.requestError(error_str);
                    break;
                case getMessage:
                    String error_str_2 = (String) msg.obj;
                    // "" means the code was sent, so nothing is shown. Any other string is
                    // shown as an error.
                    if (!error_str_2.equals("")) {
                        identView.requestError(error_str_2);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public IdentPresenters(IdentView identView, BaseActivity activity) {
        this.identView = identView;
        this.activity = activity;
        client = new Client();
        identModel = new IdentModel();
    }

    /**
     * Needs at least 11 characters, or substring throws. "13812345678" is split into "138", "1234"
     * and "5678".
     */
    public void setPhoneNum(String phoneNum) {
        String start = phoneNum.substring(0, 3);
        String mid = phoneNum.substring(3, 7);
        String last = phoneNum.substring(7, 11);
        identView.setPhoneNum(start, mid, last);
    }

    /**
     * With isRun true a new timer is built and started; with isRun false a running timer is
     * cancelled, and if none exists nothing happens.
     */
    public void countDown(long millisInFuture, long countDownInterval, boolean isRun) {
        if (isRun) {
            countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds left, truncated: 59500 ms shows "59".
                    identView.setCountDown("" + millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    identView.setCountDownFinish();
                    // Clearing the field lets a later stop call see that no timer is running.
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            };
            countDownTimer.start();
        } else if (!isRun && countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Input is closed before the network check, so it closes even when offline; offline, nothing
     * else happens.
     */
    public void checkMessage(final String ident, final String phoneNum, final int index) {

        identView.closeInPut();
        if (Client.isNetworkConnected(activity)) {

            // Codes shorter than six characters are rejected locally without a request.
            if (ident.length() < 6) {
                identView.notEnough();
            } else {
                identView.runLoading();
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // verifyPasscode returns "200" on success; any other string is shown as
                        // the error.
                        String return_message = client.verifyPasscode(activity, phoneNum, ident, index);
                        if (return_message.equals("200")) {
                            // 1 leads to the profile step, 2 to password reset and 3 to phone
                            // completion. Any other index posts nothing, so the loading view
                            // stays.
                            switch (index) {
                                case 1:
                                    handler.sendEmptyMessage(pefertInfo);
                                    break;
                                case 2:
                                    handler.sendEmptyMessage(resetPassword);
                                    break;
                                case 3:
                                    handler.sendEmptyMessage(complete);
                                    break;
                                default:
                                    break;
                            }

                        } else {
                            Message message = Message.obtain();
                            message.what = error;
                            message.obj = return_message;
                            handler.sendMessage(message);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Acts only when the countdown view shows the resend label, so taps while the seconds are
     * counting are ignored.
     */
    public void reGetMessage(String countDown_str, final String phoneNum, final int index) {

        if (countDown_str.equals("重新获取短信")) {
            if (Client.isNetworkConnected(activity)) {

                identView.runLoading();
                identView.changeCountDownText();
                // Restarts a 60-second countdown with one-second ticks before the request is sent.
                countDown(60 * 1000, 1 * 1000, true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // The result is always posted; the handler shows it only when it is not
                        // empty.
                        String return_message = client.getPasscode(activity, phoneNum, index);
                        Message message = Message.obtain();
                        message.what = getMessage;
                        message.obj = return_message;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        }
    }
}
