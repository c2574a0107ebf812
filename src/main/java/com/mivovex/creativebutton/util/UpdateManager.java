/*
 * Downloads an APK on a background thread, writes it to apkPath and then hands it to the system
 * installer. The worker reports through a Handler bound to the main looper. Progress updates,
 * dismissing the dialog and starting the install therefore all run on the UI thread.
 * showDownloadDialog must be called before any message arrives, since it creates the dialog the
 * handler updates. The cancel button only sets a volatile flag, which the copy loop checks between
 * reads.
 */
package com.mivovex.creativebutton.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包并交给系统安装
 */
public class UpdateManager {
    /**
     * Message codes sent from the download thread to the handler; DOWNLOADING carries the whole
     * percentage in arg1.
     */
    private static final int DOWNLOADING = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_FAIL = 3;

    private Context context;
    private String downloadUrl;
    private String saveDir;
    private String apkPath;
    private ProgressDialog dialog;
    /**
     * Volatile because the UI thread sets it and the download thread reads it. Once it is set, the
     * loop stops before its next read and no finish message is sent, so nothing is installed.
     */
    private volatile boolean cancelled = false;

    /**
     * Bound explicitly to the main looper, so messages land on the UI thread whichever thread
     * built this object.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING:
                    dialog.setProgress(msg.arg1);
                    break;
                case DOWNLOAD_FINISH:
                    dialog.dismiss();
                    installApk();
                    break;
                case DOWNLOAD_FAIL:
                    dialog.dismiss();
                    ToastUtils.show(context, "新版本下载失败", Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    /**
     * @param saveDir the folder of apkPath, created when missing
     * @param apkPath where the downloaded package is written
     */
    public UpdateManager(Context context, String downloadUrl, String saveDir, String apkPath) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.saveDir = saveDir;
        this.apkPath = apkPath;
    }

    /**
     * Shows the download progress and starts the download. A mandatory update has no cancel
     * button and the dialog can't be dismissed until the download ends.
     */
    public void showDownloadDialog(boolean isMandatory) {
        dialog = new ProgressDialog(context);
        dialog.setTitle("正在下载新版本");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        // The back key cannot close it; for an optional update only the cancel button ends it
        // early.
        dialog.setCancelable(false);
        if (!isMandatory) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    cancelled = true;
                }
            });
        }
        dialog.show();
        new Thread(downloadApk).start();
    }

    private Runnable downloadApk = new Runnable() {
        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                // getContentLength returns -1 when the server sends no Content-Length, which turns
                // off the progress updates below.
                int length = conn.getContentLength();
                is = conn.getInputStream();
                // mkdirs returns false when the folder already exists; its result is ignored, and
                // a folder that can't be made shows up as FileOutputStream throwing.
                new File(saveDir).mkdirs();
                fos = new FileOutputStream(apkPath);
                byte[] buf = new byte[4096];
                // A long, so count * 100 can't overflow for packages over about 21 MB, where an
                // int would.
                long count = 0;
                int progress = 0;
                int read;
                while (!cancelled && (read = is.read(buf)) != -1) {
                    fos.write(buf, 0, read);
                    count += read;
                    // Without a Content-Length the bar stays at 0 until the end.
                    if (length > 0 && count * 100 / length > progress) {
                        // e.g. length 2,000,000 and count 1,020,000 give 51; a message is posted
                        // only when the whole percent rises, so there are at most 100 of them.
                        progress = (int) (count * 100 / length);
                        handler.obtainMessage(DOWNLOADING, progress, 0).sendToTarget();
                    }
                }
                // The file is closed before FINISH is posted, so it is complete when the installer
                // reads it; the second close in finally does nothing.
                fos.close();
                is.close();
                conn.disconnect();
                if (!cancelled) {
                    handler.sendEmptyMessage(DOWNLOAD_FINISH);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as a malformed URL or an HTTP error status that makes
                // getInputStream throw, dismisses the dialog and shows the failure toast.
                handler.sendEmptyMessage(DOWNLOAD_FAIL);
            } finally {
                closeQuietly(fos);
                closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    };

    /**
     * Swallows close errors so cleanup in finally can't replace the exception already being
     * handled.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // NEW_TASK lets the start work when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
