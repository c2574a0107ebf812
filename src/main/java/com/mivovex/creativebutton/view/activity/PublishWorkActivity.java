package com.mivovex.creativebutton.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.library.album.AlbumActivity;
import com.mivovex.creativebutton.library.album.ImageItem;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.presenters.pactivity.PublishWorkPresenters;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.adapter.GridViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布作品界面：显示idea内容，从相册选最多9张图片并上传到该idea（晒/封存）。
 */
public class PublishWorkActivity extends BaseActivity implements PublishWorkView {

    /**
     * The grid's list: the picked images, then the add tile (imageId "-1") while fewer than 9 are
     * picked. The album screens append their picks to it before returning 100.
     */
    public static List<ImageItem> PUBLISH_PIC_LIST = new ArrayList<ImageItem>();
    /**
     * Result code after a successful upload.
     */
    public static final int UPLOAD_SUCCESS = 200;
    /**
     * refreshCheckImage only handles request 100, which is also the album's result code.
     */
    private static final int REQUEST_ALBUM = 100;

    private PublishWorkPresenters publishWorkPresenters;
    private GridViewAdapter gridViewAdapter;
    private EditText etContent;
    private TextView tvHint;
    private TextView tvPublish;
    private ImageView ivLoading;
    private int ideaType;

    /**
     * @param ideaType EntityType of the idea (pin or lock), which picks the upload path
     * @param entityId the idea's id, read back as the "entityId" extra by PublishWorkModel
     */
    public static void startForResult(BaseActivity activity, int ideaType, int entityId, int requestCode) {
        Intent intent = new Intent(activity, PublishWorkActivity.class);
        intent.putExtra("type", ideaType);
        intent.putExtra("entityId", entityId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The app's external cache dir (the internal one without external storage), ending in a
     * separator so a file name can be appended.
     */
    public static String getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * GridViewAdapter reports: what 1 = delete the image at obj, 2 = the add tile was tapped,
     * 3 = a cell was bound.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    publishWorkPresenters.deleteImage(PUBLISH_PIC_LIST, (Integer) msg.obj);
                    break;
                case 2:
                    Intent intent = new Intent(PublishWorkActivity.this, AlbumActivity.class);
                    publishWorkPresenters.setBucketList(intent);
                    startActivityForResult(intent, REQUEST_ALBUM);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_work);
        ideaType = getIntent().getIntExtra("type", 0);
        publishWorkPresenters = new PublishWorkPresenters(this, this);
        // A new screen starts with only the add tile and no picked images.
        PublishWorkPresenters.PUBLISH_SIZE = 0;
        PUBLISH_PIC_LIST.clear();
        PUBLISH_PIC_LIST.addAll(publishWorkPresenters.initGridList());

        ImageView ivBack = V.f(this, R.id.iv_page_back);
        TextView tvTitle = V.f(this, R.id.tv_page_title);
        tvPublish = V.f(this, R.id.tv_page_action);
        etContent = V.f(this, R.id.et_publish_content);
        tvHint = V.f(this, R.id.tv_publish_hint);
        ivLoading = V.f(this, R.id.iv_loading);
        GridView gridView = V.f(this, R.id.gv_publish_images);

        tvTitle.setText("发布作品");
        gridViewAdapter = new GridViewAdapter(this, PUBLISH_PIC_LIST, handler);
        gridView.setAdapter(gridViewAdapter);
        publishWorkPresenters.textIsVisiable(PUBLISH_PIC_LIST);
        buttonUnEnable();
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                buttonEnable();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvPublish.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                publishWorkPresenters.publishWork(PUBLISH_PIC_LIST, getIntent(), ideaType);
            }
        });
        publishWorkPresenters.initData(getIntent(), ideaType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album has already appended its picks after the add tile; this moves the tile back
        // to the end.
        if (resultCode == 100) {
            publishWorkPresenters.refreshCheckImage(requestCode, resultCode, PUBLISH_PIC_LIST);
        }
    }

    @Override
    public void setIdeaContent(String ideaContent) {
        etContent.setText(ideaContent);
        etContent.setSelection(etContent.length());
    }

    @Override
    public void gridViewnotify() {
        gridViewAdapter.notifyDataSetChanged();
        publishWorkPresenters.textIsVisiable(PUBLISH_PIC_LIST);
    }

    @Override
    public void textIsVisibility() {
        tvHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void textUnVisibility() {
        tvHint.setVisibility(View.GONE);
    }

    @Override
    public void runLoading() {
        progressShow(ivLoading);
    }

    @Override
    public void closeLoading() {
        progressCancle(ivLoading);
    }

    @Override
    public void publishSuccess() {
        setResult(UPLOAD_SUCCESS);
        finish();
    }

    @Override
    public void publishFail() {
        // The pictures stay, so publishing can be tried again.
        buttonEnable();
    }

    @Override
    public void buttonUnEnable() {
        tvPublish.setEnabled(false);
    }

    @Override
    public void buttonEnable() {
        tvPublish.setEnabled(true);
    }

    @Override
    public void requestError() {
        // The idea text could not be loaded; the field stays empty and pictures can still be
        // published.
        buttonEnable();
    }

    @Override
    public void showToast(final String msg) {
        // The presenter also calls this from its upload thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(PublishWorkActivity.this, msg, Toast.LENGTH_SHORT);
            }
        });
    }
}
