/*
 * Asks the server whether a newer app version exists and drives the about screen's loading circle
 * and dialogs. queryCanUpload shows the circle and hands an OkHttp callback to the model. The
 * callback parses the JSON reply, stores the download URL, mandatory flag and display name in
 * fields, and then posts UPDATE or NOUPDATE to the handler, which updates the view on the thread
 * that built the presenter. On a failed call, a non-200 code or a JSONException nothing is posted,
 * so the circle stays up.
 */
package com.mivovex.creativebutton.presenters.pactivity;

import android.os.Handler;
import android.os.Message;

import com.mivovex.creativebutton.model.mactivity.AboutModel;
import com.mivovex.creativebutton.view.activity.AboutView;
import com.mivovex.creativebutton.view.activity.BaseActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutPresenters {

    /**
     * Message codes shared by the callback and the handler; they must stay distinct.
     */
    private final int UPDATE = 0;
    private final int NOUPDATE = 1;

    private AboutView aboutView;
    private AboutModel aboutModel;
    private BaseActivity activity;

    /**
     * Written by the callback before UPDATE is posted and read later by upload, so they only hold
     * server values once an update has been found.
     */
    private String downloadUrl;
    private boolean isMandatory;
    private String serverVersionName;

    public AboutPresenters(BaseActivity activity,AboutView aboutView) {
        this.aboutView = aboutView;
        this.aboutModel = new AboutModel();
        this.activity = activity;
    }

    /**
     * Built without a Looper argument, so it runs on the creating thread's looper; this lets the
     * network callback touch the view safely.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UPDATE:

                    aboutView.showEnquiryDialog(isMandatory, serverVersionName);
                    aboutView.canclLoadCircle();

                    break;
                case NOUPDATE:
                    aboutView.showToast();
                    aboutView.canclLoadCircle();
                    break;
                default:
                    break;
            }
        }
    };

    public void queryCanUpload(String version) {

        aboutView.showLoadCircle();
        aboutModel.getUpdateUrl(new getVersionInformationCallBack());
    }

    /**
     * Relies on the fields stored by the last UPDATE result.
     */
    public void upload() {
        aboutView.showDownloadDialog(downloadUrl, isMandatory);
    }

    public class getVersionInformationCallBack implements okhttp3.Callback {

        @Override
        public void onFailure(Call call, IOException e) {
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response.code() == 200) {

                String version = activity.getVersion();
                String result = response.body().string();

                try {

                    JSONObject object = new JSONObject(result);
                    // The three parts are joined as digit strings, not compared one by one: Major
                    // "1", Minor "3", Revision "0" gives 130.
                    int serverVersion = Integer.valueOf(object.getString("Major")
                            + object.getString("Minor")
                            + object.getString("Revision"));
                    // Dots are dropped from the installed version, so "1.2.9" becomes 129; with
                    // the server's 130 an update is offered.
                    int appVersion = Integer.valueOf(version.replace(".", ""));

                    // Display form for the dialog, e.g. "V1.3.0".
                    serverVersionName = "V" + object.getString("Major")
                            + "." + object.getString("Minor")
                            + "." + object.getString("Revision");

                    if(serverVersion > appVersion) {
                        downloadUrl = object.getString("DownloadUrl");
                        isMandatory = object.getBoolean("IsMandatory");
                        handler.sendEmptyMessage(UPDATE);
                    }else {
                        //无需升级
                        handler.sendEmptyMessage(NOUPDATE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
