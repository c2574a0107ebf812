/*
 * Lets the user get a profile picture either by taking a photo or by choosing from an album, then
 * rounds, saves and uploads it. The two option clicks start the camera or album activity for a
 * result and close the dialog. disposePicture takes the request and result codes of those
 * activities. A camera result launches CutPicActivity on the saved photo. A cut or album result
 * with code 200 reads the bitmap CutPicActivity left in its static field and shows an oval version
 * in the given ImageView. It uploads a JPEG copy on a background thread and reports the server
 * path through onPictureUploadListener.
 */
package com.mivovex.creativebutton.view.customview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.library.album.AlbumHelper;
import com.mivovex.creativebutton.library.album.ImageBucket;
import com.mivovex.creativebutton.library.cuthead.CutPicActivity;
import com.mivovex.creativebutton.library.cuthead.GetHeadAlbumActivity;
import com.mivovex.creativebutton.library.cuthead.GetHeadAlbumDetailFragment;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.net.UpImage;
import com.mivovex.creativebutton.util.ImageUtils;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.PublishWorkActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.List;

public class PictureDialog extends CustomDialog {

    /**
     * Request codes for startActivityForResult; disposePicture branches on them, so they must stay
     * distinct.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * Fixed name for the camera output, so each new photo overwrites the previous one in the cache
     * directory.
     */
    private static final String PHOTO_FILE_NAME = "creativebutton_head.jpg";

    private LinearLayout photograph_up_LL;
    private LinearLayout local_up_LL;


    private String up_pic_text;
    private Bitmap bitmap;
    private Bitmap cut_bitmap;
    private File file;
    /**
     * Set in the camera branch of disposePicture and deleted when the cut result arrives.
     */
    private File head_file; // 拍照后的图片储存地址

    private onPictureUploadListener pictureUploadListener;

    public void setOnPictureUploadListener(
            onPictureUploadListener pictureUploadListener) {
        this.pictureUploadListener = pictureUploadListener;
    }

    public PictureDialog(BaseActivity activity, int theme) {
        super(activity, theme);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.layout_camera_dialog);
        photograph_up_LL = (LinearLayout) findViewById(R.id.photograph_up);
        local_up_LL = (LinearLayout) findViewById(R.id.local_up);

        photograph_up_LL.setOnClickListener(new PictureDialogPhotographClick());
        local_up_LL.setOnClickListener(new PictureDialogLocalClick());
    }

    private class PictureDialogPhotographClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

                // Without a network connection, both options only close the dialog.
                if (Client.isNetworkConnected(activity))
                {
                // 调用相机拍照
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Without mounted storage the camera gets no output file, and disposePicture later
                // shows a toast instead of cropping.
                if (hasSdcard()) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(PublishWorkActivity
                                    .getExternalCacheDir(activity)
                                    + PHOTO_FILE_NAME)));
                }
                activity.startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
            }

            dismiss();
        }
    }

    private class PictureDialogLocalClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (Client.isNetworkConnected(activity)) {
                AlbumHelper mHelper = AlbumHelper.getHelper();

                mHelper.init(activity
                        .getApplicationContext());

                // The list goes out as a Serializable extra, so the list and its ImageBucket
                // entries have to be serializable.
                List<ImageBucket> mImagesList = mHelper
                        .getImagesBucketList(true);
                Intent intent = new Intent(activity,
                        GetHeadAlbumActivity.class);
                intent.putExtra("imageslist", (Serializable) mImagesList);
                activity.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
            }

            dismiss();
        }
    }

    /*
     * 判断sdcard是否被挂载
     */
    private boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public void disposePicture(int requestCode, int resultCode, Intent data,
                               ImageView head_image_iv) {
        // The cut request always deletes the camera photo first, whether cropping succeeded or was
        // cancelled.
        if (requestCode == PHOTO_REQUEST_CUT) {
            // 删除拍照后存储的文件。
            head_file.delete();
        }

        // Only result code 200 counts as success for the album and cut requests; any other code
        // skips straight to the gc call.
        if ((requestCode == PHOTO_REQUEST_GALLERY && resultCode == 200)
                || requestCode == PHOTO_REQUEST_CUT && resultCode == 200) {
            // The cropped image is handed over through a static field, cleared here so that field
            // no longer holds the bitmap after this call.
            bitmap=CutPicActivity.head_bitmap;
            CutPicActivity.head_bitmap=null;
            try {
                // Caps width at 256 while keeping the aspect ratio; multiplying before dividing
                // keeps integer precision, e.g. 1000x750 becomes 256x192 (256*750=192000,
                // /1000=192).
                if (bitmap.getWidth() > 256) {
                    bitmap = ThumbnailUtils
                            .extractThumbnail(bitmap, 256, 256 * bitmap.getHeight()
                                    / bitmap.getWidth());
                }
                // The oval copy is only shown locally; the uploaded file is made from the
                // unrounded bitmap.
                cut_bitmap = ImageUtils.toOvalBiemap(bitmap);

                // The timestamp gives each picture its own file, which the upload thread deletes
                // after reporting.
                String crop_url = PublishWorkActivity
                        .getExternalCacheDir(activity)
                        + "crop_" + System.currentTimeMillis() + ".jpg";

                file = new File(crop_url);
                final File up_file = file;
                FileOutputStream out = new FileOutputStream(crop_url);
                try {
                    // JPEG at quality 100; close sits in finally so the stream is released even if
                    // compress throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    out.close();
                }

                pictureUploadListener.camareGone();
                head_image_iv.setImageBitmap(cut_bitmap);

                // Uploads off the UI thread, strips quotes from the response, then reports the
                // path and deletes the temp file on the UI thread. Each picture uses its own temp
                // file, so a new picture before this finishes does not replace it.
                new Thread(new Runnable() {
                    private String picpath;

                    @Override
                    public void run() {
                        String text = UpImage
                                .uploadFile(up_file);
                        // Keeps the raw response with its quotes, while the listener gets the
                        // quote-stripped path.
                        up_pic_text = text;

                        picpath = text
                                .replaceAll("\"", "");

                        activity
                                .runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        pictureUploadListener.updatePicture(picpath);
                                        if (up_file.exists())
                                        {
                                            up_file.delete();
                                        }
                                    }
                                });
                    }
                }).start();
            } catch (Exception e) {
                // A failure in scaling, saving or starting the upload is only printed, so the
                // listener may not be called.
                e.printStackTrace();
            }

        } else if (requestCode == PHOTO_REQUEST_CAMERA) {
            if (hasSdcard()) {
                // 创建File对象,用于存储拍照后的图片
                head_file = new File(PublishWorkActivity.getExternalCacheDir(activity)
                            + PHOTO_FILE_NAME);
                // Cropping starts only if the camera actually wrote the photo; otherwise nothing
                // happens.
                if (head_file.exists()) {
                    Intent intent = new Intent(activity, CutPicActivity.class);
                    intent.putExtra(GetHeadAlbumDetailFragment.CURRENT_ALBUM,
                                Uri.fromFile(head_file).toString());
                    activity.startActivityForResult(intent, PHOTO_REQUEST_CUT);
                }
            } else {
                ToastUtils.show(activity, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT);
            }
        }
        // Runs after every branch, including request codes this method does not handle.
        System.gc();
    }

    public interface onPictureUploadListener {
        public void camareGone();
        public void updatePicture(String pic_url);
    }

}
