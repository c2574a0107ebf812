/*
 * Builds the personal-center screen, which shows the signed-in user's name, location and avatar
 * fetched from the server, or a signed-out layout, and routes taps to profile, login, web-page,
 * about, share and sign-out actions. Each network call runs on a plain background thread, and its
 * result is posted back with runOnUiThread before any view is touched. The host activity must be a
 * BaseActivity that also implements OutloginListener. The host's share dialog and share icons are
 * shared with this fragment, which registers itself as their click listener. A confirmed sign-out
 * clears the stored token and share time, notifies the host, and then switches the views to the
 * signed-out state.
 */
package com.mivovex.creativebutton.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovex.creativebutton.AboutActivity;
import com.mivovex.creativebutton.AgreementActivity;
import com.mivovex.creativebutton.BaseActivity;
import com.mivovex.creativebutton.LoginActivity;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.UserInfoActivity;
import com.mivovex.creativebutton.net.Client;
import com.mivovex.creativebutton.util.ImageUtils;
import com.mivovex.creativebutton.util.ShareUtils;
import com.mivovex.creativebutton.util.SharedpreferencesUtils;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenter extends BaseFragment implements View.OnClickListener

{

    /**
     * Host activity cast once in onCreateView; its share dialog, share icons and report row are
     * read from here.
     */
    private BaseActivity activity;

    private LinearLayout person_center_info_LL, personal_go_LL;

    private TextView myaddress_TV, my_hold_TV, my_favorites_TV, my_share_TV,
            sendtofriend_TV, about_us_TV, istime_TV, username_TV,
            personal_quit_TV, cancel_TV, affirm_TV;

    private ImageView person_head_IV;

    /**
     * Share texts are filled only inside shareInit and reset to null after each share.
     */
    private String share_str, share_title, user_name, user_head, user_address,
            share_url;

    /**
     * Sign-out confirmation dialog, built once per view creation; its two buttons also report to
     * onClick.
     */
    private Dialog dialog;


    /**
     * Set in onAttach and called only after the server confirms sign-out.
     */
    private OutloginListener listener;

    /**
     * Callback the host implements so it can refresh its own state after this fragment signs the
     * user out.
     */
    public interface OutloginListener {
        public void outloginRefresh();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement OutloginListener.
        listener = (OutloginListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)

    {
        View view = inflater.inflate(R.layout.layout_personal_center, null);
        activity = (BaseActivity) getActivity();

        // Called before the activity's share icons and share_dialog are used below and in onClick.
        activity.shareDiaLogInit();


        dialog = new Dialog(getActivity(), R.style.camera);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_quit_dialog);
        Window dialogWindow = dialog.getWindow();
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();// 获取屏幕尺寸
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // The dialog width is 80 percent of the screen width, so a 1080 px wide display gives an
        // 864 px dialog.
        lp.width = (int) (display.getWidth() * 0.8); // 设置宽度为屏幕的0.8
        dialogWindow.setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        affirm_TV = (TextView) dialog.findViewById(R.id.quit_dialog_affirm);
        cancel_TV = (TextView) dialog.findViewById(R.id.quit_dialog_cancel);
        affirm_TV.setOnClickListener(this);
        cancel_TV.setOnClickListener(this);


        // The report row is hidden here because this screen only shares the app; Suggest shows the
        // row again for share type 2.
        activity.report_LL.setVisibility(View.GONE);


        // These icons belong to the activity, so onClick also has to handle R.id.friend, wetchat
        // and sina.
        activity.friend_IV.setOnClickListener(this);
        activity.wetchat_IV.setOnClickListener(this);
        activity.iv_Sina.setOnClickListener(this);

        person_center_info_LL = V.f(view, R.id.personal_center_info);
        personal_go_LL = V.f(view, R.id.personal_go);
        my_hold_TV = V.f(view, R.id.personal_center_myhold);
        my_favorites_TV = V.f(view, R.id.personal_center_favorites);
        my_share_TV = V.f(view, R.id.personal_center_myshare);
        sendtofriend_TV = V.f(view, R.id.personal_center_send);
        about_us_TV = V.f(view, R.id.personal_center_about);
        personal_quit_TV = V.f(view, R.id.personal_quit);
        istime_TV = V.f(view, R.id.personal_center_istime);
        person_head_IV = V.f(view, R.id.personal_center_pic);
        username_TV = V.f(view, R.id.personal_center_name);
        myaddress_TV = V.f(view, R.id.personal_center_adress);

        personal_go_LL.setOnClickListener(this);
        my_hold_TV.setOnClickListener(this);
        my_favorites_TV.setOnClickListener(this);
        my_share_TV.setOnClickListener(this);
        sendtofriend_TV.setOnClickListener(this);
        about_us_TV.setOnClickListener(this);
        personal_quit_TV.setOnClickListener(this);
        // Runs after every view is bound, since the callback writes into these views.
        getPersonInfo();

        return view;
    }

    public void onClick(View v)
    {
        Intent intent;
        switch (v.getId()) {
            case R.id.personal_go:
                // A stored access_token counts as signed in; without one, the login screen opens
                // instead, tagged with fragment 3.
                if (SharedpreferencesUtils.get(getActivity(), "access_token") != null) {
                    intent = new Intent(activity, UserInfoActivity.class);
                    // 标记从哪里来的
                    intent.putExtra("whereGo", 2);
                    activity.startActivityForResult(intent, 200);
                } else {
                    intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("fragment", 3);
                    activity.startActivityForResult(intent, 100);

                }
                break;

            case R.id.personal_center_myhold:
                activity.startActivityForResult(new Intent(activity,
                        AgreementActivity.class).putExtra("url", HOLD_URL), 100);
                break;
            case R.id.personal_center_favorites:
                activity.startActivityForResult(new Intent(activity,
                        AgreementActivity.class).putExtra("url", FAVORITES_URL), 100);
                break;
            case R.id.personal_center_myshare:

                activity.startActivityForResult(new Intent(activity,
                        AgreementActivity.class).putExtra("url", SHARE_URL), 100);
                break;
            case R.id.personal_center_send:
                // Reuses the activity's share dialog; a tap on one of its icons comes back here as
                // a wetchat, friend or sina case.
                activity.share_dialog.show();
                break;
            case R.id.personal_center_about:
                startToAcitivity(AboutActivity.class);
                break;
            case R.id.personal_quit:
                dialog.show();
                break;
            case R.id.quit_dialog_cancel:
                dialog.cancel();
                break;
            case R.id.quit_dialog_affirm:
                dialog.cancel();
                // Sign-out is attempted only when online; when offline the dialog just closes and
                // the session stays as it is.
                if (Client.isNetworkConnected(getActivity())) {
                    // Captured on the UI thread because the worker needs the activity both for the
                    // request and for posting the result back.
                    final Activity host = getActivity();
                    new Thread(new Runnable() {// Thread的构造方法

                        private boolean goOut;

                        @Override
                        public void run() {
                            // Blocking server call, so it runs off the UI thread; its result is
                            // kept in a field so the posted Runnable can read it.
                            goOut = Client.goOut(host);

                            host.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Only a true result clears the local credentials; on false
                                    // the screen stays signed in without any message.
                                    if (goOut) {
                                        SharedpreferencesUtils.delete(
                                                host, "access_token");
                                        SharedpreferencesUtils.delete(
                                                host, "share-time");
                                        listener.outloginRefresh();
                                        notLoginViewState();
                                    }
                                }
                            });

                        }
                    }).start();// 用thread对象的start方法

                }

                break;

            case R.id.wetchat:
                shareInit(R.id.wetchat);
                break;
            case R.id.friend:
                shareInit(R.id.friend);
                break;
            case R.id.sina:

                shareInit(R.id.sina);
                break;
        }
    }

    /**
     * Does nothing when offline, leaving the layout exactly as it was inflated.
     */
    private void getPersonInfo() {

        if (Client.isNetworkConnected(getActivity())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Client client = new Client();
                    // Fetched on the worker thread; the raw response string is handed to the
                    // overload below on the UI thread.
                    final String info = client.getUserInfo(getActivity());

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            getPersonInfo(client, info);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * The strings "400" and "401" both lead to the signed-out layout, and "400" also shows a
     * toast; any other text is parsed as a JSON object with UserName, Avatar and LocationName.
     */
    private void getPersonInfo(final Client client, String info) {
        if (info.equals("400")) {
            notLoginViewState();
            Log.d("waixingren", "400");
            ToastUtils.show(getActivity(), "服务器出错", 0);
        } else if (info.equals("401")) {
            Log.d("waixingren", "401");
            notLoginViewState();
        } else {
            Log.d("waixingren", info);
            // Visibility is switched before parsing, so bad JSON still leaves the signed-in layout
            // showing.
            person_center_info_LL.setVisibility(View.VISIBLE);
            istime_TV.setVisibility(View.GONE);
            username_TV.setVisibility(View.VISIBLE);
            try {
                JSONObject jsonObject = new JSONObject(info);
                user_name = jsonObject.getString("UserName");
                user_head = jsonObject.getString("Avatar");
                user_address = jsonObject.getString("LocationName");
                myaddress_TV.setText(user_address);
                username_TV.setText(user_name);
                personal_quit_TV.setVisibility(View.VISIBLE);
                // The default head image is shown while the avatar downloads, and stays if the
                // download returns null.
                person_head_IV.setImageResource(R.drawable.head);
                // A non-empty Avatar URL is downloaded on another worker thread and cropped to an
                // oval before display.
                if (!user_head.equals("")) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = client.getHttpBitmap(user_head);
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (bitmap != null) {
                                        Bitmap outpit = ImageUtils.toOvalBiemap(bitmap);
                                        System.out.println(outpit == null);
                                        person_head_IV.setImageBitmap(outpit);
                                    } else {
                                        person_head_IV.setImageResource(R.drawable.head);
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    noHead();//头像状态基本
                    personal_quit_TV.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                // A missing key or invalid JSON only prints the trace; views updated before the
                // failure keep their new values.
                e.printStackTrace();
            }
        }
    }

    /**
     * Used both for failed profile fetches and after sign-out; the quit button is made INVISIBLE
     * rather than GONE, so it keeps its space in the layout.
     */
    private void notLoginViewState() {
        noHead();
        person_center_info_LL.setVisibility(View.GONE);
        istime_TV.setVisibility(View.VISIBLE);
        username_TV.setVisibility(View.GONE);
        personal_quit_TV.setVisibility(View.INVISIBLE);
    }

    private void noHead() {
        person_head_IV.setImageResource(R.drawable.head);
    }

    /**
     * Fills title, text and URL for the platform of the tapped icon, hands them to
     * ShareUtils.shareInit, then clears them. logo_image stays 0 when index matches none of the
     * three ids.
     */
    private void shareInit(int index) {
        int logo_image = 0;
        if (share_str == null || share_str.length() == 0) {
            if (index == R.id.sina) {
                share_str = "@创意按钮 #自动生成idea的APP# " + ShareUtils.SHARE_URL + "能自动生成idea的APP真tm有了！";
                share_title = "能自动生成idea的APP真tm有了";
                share_url = ShareUtils.SHARE_URL;
                logo_image = R.drawable.sinalog;
            } else if (index == R.id.wetchat) {
                share_str = "想要好创意?下它!想不到好创意?上它!";
                share_title = "能自动生成idea的APP真tm有了";
                share_url = ShareUtils.SHARE_URL;
                logo_image = R.drawable.logo1;
            } else if (index == R.id.friend) {
                share_str = "想要好创意?下它!想不到好创意?上它!";
                share_title = "能自动生成idea的APP真tm有了!";
                share_url = ShareUtils.SHARE_URL;
                logo_image = R.drawable.logo1;
            }
        }
        ShareUtils.shareInit(activity, activity, share_title, share_str, share_url, logo_image, index);
        // Reset so that the next tap rebuilds the texts for whichever platform is chosen then.
        share_str = null;
        share_title = null;
        share_url = null;
        activity.share_dialog.cancel();
    }
}
