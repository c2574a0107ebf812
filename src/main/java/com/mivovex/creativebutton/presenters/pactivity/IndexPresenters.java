/*
 * Checks for a newer app version when the index screen opens. The OkHttp callback compares the
 * server's version digits with the installed version, stores the download URL, mandatory flag and
 * display name, and posts UPDATE or NOUPDATE. The handler then shows the update dialog or starts
 * loading the notice status through App. upload shows the download dialog from the stored fields,
 * so it depends on an earlier UPDATE.
 */
package com.mivovex.creativebutton.presenters.pactivity;

import android.os.Handler;
import android.os.Message;

import com.mivovex.creativebutton.App;
import com.mivovex.creativebutton.model.mactivity.IndexModel;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.IndexView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexPresenters {

    public boolean noticeNumUpdated = false;

    private final int UPDATE = 0;
    private final int NOUPDATE = 1;
    private final int MUST_UPDATE = 3;
    private static final int GETNOTICE_SUCCESS = 401;
    private static final int GETNOTICE_ERROR = 402;

    private IndexView indexView;
    private IndexModel indexModel;
    private BaseActivity activity;

    /**
     * Set by the callback before UPDATE is posted; they keep their defaults until then.
     */
    private String downloadUrl;
    private boolean isMandatory;
    private String serverVersionName;


    public IndexPresenters(IndexView indexView, BaseActivity activity) {
        this.indexView = indexView;
        this.indexModel = new IndexModel();
        this.activity = activity;
    }

    /**
     * Handles only UPDATE and NOUPDATE; other codes fall to default.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UPDATE:

                    indexView.showEnquiryDialog(isMandatory, serverVersionName);

                    break;
                // Notice status is loaded only on this path, so it is not loaded when an update is
                // offered or the check fails.
                case NOUPDATE:
                    // 无需升级
                    App.loadNoticeStatus();
                    break;
                default:
                    break;
            }
        }
    };

    public void queryCanUpload() {

        indexModel.getVersionInformation(new getVersionInformationCallBack());
    }

    public void upload() {
        indexView.showDownloadDialog(downloadUrl, isMandatory);
    }

    public class getVersionInformationCallBack implements okhttp3.Callback {

        @Override
        public void onFailure(Call call, IOException e) {
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // A failed call, a non-200 code or a JSONException posts nothing, so neither the
            // dialog nor the notice load happens.
            if (response.code() == 200) {

                String version = activity.getVersion();
                String result = response.body().string();

                try {

                    JSONObject object = new JSONObject(result);
                    // Parts are joined as digit strings: Major "2", Minor "0", Revision "1" gives
                    // 201.
                    int serverVersion = Integer.valueOf(object.getString("Major")
                            + object.getString("Minor")
                            + object.getString("Revision"));
                    // "2.0.0" becomes 200; with a server value of 201 the update dialog is shown.
                    int appVersion = Integer.valueOf(version.replace(".", ""));

                    serverVersionName = "V" + object.getString("Major")
                            + "." + object.getString("Minor")
                            + "." + object.getString("Revision");

                    // Equal or lower server values go to NOUPDATE.
                    if (serverVersion > appVersion) {
                        downloadUrl = object.getString("DownloadUrl");
                        isMandatory = object.getBoolean("IsMandatory");
                        handler.sendEmptyMessage(UPDATE);

                    } else {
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
