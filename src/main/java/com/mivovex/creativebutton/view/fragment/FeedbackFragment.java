/*
 * Lets a logged-in user send free-text feedback to the suggestion endpoint. The text field and the
 * submit button each check needLogin first and send the user to login instead of acting.
 * Submitting trims the text, refuses an empty result, wraps it in a JSON body and posts it through
 * OKClient while the button is unclickable. Every callback branch hands its UI work to the
 * fragment's handler and makes the button clickable again, so this screen has at most one feedback
 * request pending at a time.
 */
package com.mivovex.creativebutton.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends BaseFragment {
    private BaseActivity activity;
    private EditText etFeedback;
    private TextView tvFeedbackBtn;
    /**
     * Created along with the fragment, so it posts to the looper of the thread that built it. The
     * callbacks use it to get back there from whatever thread OKClient calls them on.
     */
    Handler handler=new Handler();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view= (LinearLayout) inflater.inflate(R.layout.fragment_feedback,container,false);
        activity=(BaseActivity) getActivity();
        etFeedback= V.f(view,R.id.et_feedback);
        tvFeedbackBtn=(TextView) V.f(view,R.id.tv_feedback_btn);
        etFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.needLogin()) {
                    // Focus is dropped before leaving for login so the field is not left focused
                    // when the login screen opens.
                    etFeedback.clearFocus();
                    activity.goLogin();
                }
            }
        });
        tvFeedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.needLogin()) {
                    activity.goLogin();
                    return;
                }
                // Trimming makes input of only spaces, such as "   ", count as length 0 so it is
                // refused below.
                String content=etFeedback.getText().toString().trim();
                if(content.length()==0){
                    ToastUtils.show(activity, getString(R.string.suggest_require_content), Toast.LENGTH_SHORT);
                    return;
                }
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("Content", content);
                    // Device is always sent as the fixed value 1. A JSONException here is only
                    // printed, and the request still goes out with whatever was added before it.
                    jsonObject.put("Device", 1);
                }catch (JSONException e){e.printStackTrace();}
                // Stays disabled until one of the four callbacks below re-enables it, which blocks
                // repeat submits while the request is pending.
                tvFeedbackBtn.setClickable(false);
                OKClient.getInstance().postRequest(URLName.getPostSuggestApiUrl(), jsonObject.toString(), activity, new OKClient.RequestCallback() {
                    @Override
                    public void Error() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                tvFeedbackBtn.setClickable(true);
                                ToastUtils.show(activity, activity.getString(R.string.common_unkown_error), Toast.LENGTH_SHORT);
                            }
                        });
                    }

                    @Override
                    public void Invalid() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                tvFeedbackBtn.setClickable(true);
                                // The Invalid outcome re-enables the button and sends the user to
                                // login without showing a message.
                                activity.goLogin();
                            }
                        });
                    }

                    @Override
                    public void Success(String json) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                tvFeedbackBtn.setClickable(true);
                                // Only success clears the typed text. Every failure path keeps it
                                // so the user can send it again.
                                etFeedback.setText("");
                                ToastUtils.show(activity, activity.getString(R.string.submit_success), Toast.LENGTH_SHORT);
                            }
                        });
                    }

                    @Override
                    public void MessageError(final String message) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                tvFeedbackBtn.setClickable(true);
                                // The server's message is shown unchanged.
                                ToastUtils.show(activity, message, Toast.LENGTH_SHORT);

                            }
                        });
                    }
                });
            }
        });
        return view;
    }
}
