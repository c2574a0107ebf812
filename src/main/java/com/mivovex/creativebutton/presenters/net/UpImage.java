package com.mivovex.creativebutton.presenters.net;

import android.app.Activity;
import android.content.Context;

import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.view.activity.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Multipart (form-data) picture uploads with the app's Authorization header. The requests are
 * synchronous, so callers run them off the UI thread.
 */
public class UpImage {
    private static final MediaType FILE = MediaType.parse("application/octet-stream");

    /**
     * Uploads the current user's avatar as the part "file".
     *
     * @return the server's reply (the new avatar's URL as a quoted JSON string), or null when
     * the upload failed
     */
    public static String uploadFile(File file) {
        // The header needs a Context for the stored token; any open screen will do.
        List<Activity> activities = SysApplication.getInstance().findActivityList();
        Context context = activities.get(activities.size() - 1);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(FILE, file))
                .build();
        try {
            Response response = post(context, URLName.getUploadAvatarApiUrl(), body);
            try {
                return response.code() == 200 ? response.body().string() : null;
            } finally {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uploads a work's pictures to url, one part per entry of files (name "0", "1", ... to the
     * local path).
     *
     * @return "200" on success, otherwise the error text to show
     */
    public static String formUpload(Context context, String url, Map<String, String> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : files.entrySet()) {
            File file = new File(entry.getValue());
            builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(FILE, file));
        }
        try {
            Response response = post(context, url, builder.build());
            response.close();
            return response.code() == 200 ? "200" : BaseActivity.server_error;
        } catch (IOException e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    private static Response post(Context context, String url, RequestBody body) throws IOException {
        OKClient.getInstance();
        Request request = new Request.Builder().url(url)
                .addHeader("Authorization", HttpEngine.getInstance().getAccess_Token(context))
                .post(body).build();
        return OKClient.okHttpClient.newCall(request).execute();
    }
}
