/*
 * Hosts a photo picker. It takes the image buckets from a serializable intent extra, builds a
 * combined bucket of all their images at the front of the list, and shows one bucket at a time in
 * an AlbumDetailFragment grid. Selection is kept in static fields, IS_CHECK_LIST for the chosen
 * items and AlbumDetailGridAdapter.selectTotal for their count, so it outlives any one fragment
 * and is reset here when the screen is left. Tapping the title opens a half-screen bucket list,
 * and a pick there swaps in a new fragment. An IMAGELIST_UPDATE broadcast marks one image selected
 * or not and refreshes the grid. Finishing appends the chosen items to
 * PublishWorkActivity.PUBLISH_PIC_LIST; going back drops them.
 */
package com.mivovex.creativebutton.library.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.presenters.pactivity.PublishWorkPresenters;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.PublishWorkActivity;
import com.mivovex.creativebutton.view.adapter.GridViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 相册主界面
 *
 */
public class AlbumActivity extends FragmentActivity implements View.OnClickListener, ListImageDirPopupWindow.OnImageDirSelected {

    /**
     * Index of the bucket last picked in the popup. The default 0 is the combined bucket, which
     * initData puts at the front of dataList.
     */
    private int position;// 显示第几个相册

    public static String IMAGELIST_UPDATE = "image_update";
    /**
     * Recreated empty in initData and set to null by both ways of leaving, so it only holds a list
     * while this screen is open.
     */
    public static List<ImageItem> IS_CHECK_LIST;// 被选择的图片
    private TextView TV_title;
    public TextView TV_picNum;
    private RelativeLayout rl;
    private RelativeLayout RL_bottom;

    private List<ImageItem> allImageItems;//所有照片数据

    private AlbumDetailFragment albumDetailFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    private int mScreenHeight;

    public static final String EXTRA_IMAGE_LIST = "imagelist";

    /**
     * After initData this holds the intent's buckets in their original order, with the combined
     * bucket at index 0. The popup position and the broadcast's "index" both index into it.
     */
    List<ImageBucket> dataList;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private ListImageDirPopupWindow mListImageDirPopupWindow;// 弹出相册所有照片的popwindow

    /**
     * Request code for the preview screen. A CHECKISFINISH reply to it closes this activity.
     */
    public static int GOTOFINISH = 100;

    private TextView TV_read_pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumdir);

        // The count starts from the number of images already queued for publishing, so the "n / 9"
        // counter includes earlier picks.
        AlbumDetailGridAdapter.selectTotal = PublishWorkPresenters.PUBLISH_SIZE;
        // initView must run before initData, because initData sets TV_picNum's visibility and
        // text.
        initView();
        registerBoradcastReceiver();
        initData();
    }

    // 获取所有照片
    private void initData() {


        dataList = (List<ImageBucket>) getIntent().getSerializableExtra("imageslist");

        allImageItems = new ArrayList<>();
        IS_CHECK_LIST = new ArrayList<>();

        // dataList is reversed twice, here and again after the combined bucket is appended. With
        // buckets [A, B] it goes to [B, A], then [B, A, all], then [all, A, B]: the original order
        // with the combined bucket first. Each bucket's own image list stays reversed, and
        // allImageItems holds B's images before A's.
        Collections.reverse(dataList);

        for (ImageBucket bucket : dataList) {
            Collections.reverse(bucket.imageList);
            allImageItems.addAll(bucket.imageList);
        }

        fragmentManager = getSupportFragmentManager();
        // A restored screen keeps its fragment, so only a new one adds the first grid.
        albumDetailFragment = (AlbumDetailFragment) fragmentManager.findFragmentById(R.id.album_fragment);
        if (albumDetailFragment == null) {
            transaction = fragmentManager.beginTransaction();

            albumDetailFragment = new AlbumDetailFragment();
            Bundle data = new Bundle();
            // The first grid shows every image, which matches the default position 0 and the
            // fragment's default bucket_id of 0.
            data.putSerializable(EXTRA_IMAGE_LIST, (Serializable) allImageItems);
            albumDetailFragment.setArguments(data);

            transaction.add(R.id.album_fragment, albumDetailFragment, "fragment");

            transaction.show(albumDetailFragment);
            transaction.commit();
        }

        // The combined bucket holds the same item objects as the real buckets, so a selection flag
        // set through one bucket shows in the other.
        ImageBucket allbucket = new ImageBucket();
        allbucket.bucketName = "所有图片";
        allbucket.count = allImageItems.size();
        allbucket.imageList = allImageItems;
        dataList.add(allbucket);

        Collections.reverse(dataList);

        // The counter is hidden at zero. Otherwise it reads against a cap of nine, for example 3
        // images already queued gives "3 / 9".
        if (AlbumDetailGridAdapter.selectTotal == 0) {
            TV_picNum.setVisibility(View.GONE);
        } else {
            TV_picNum.setVisibility(View.VISIBLE);
            TV_picNum.setText(AlbumDetailGridAdapter.selectTotal + " / 9");
        }
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        TextView checked_finish = V.f(this, R.id.album_checked_finish);
        ImageView iv_return = V.f(this, R.id.albumdir_return);
        TV_title = V.f(this, R.id.albumdir_title);
        TV_picNum = V.f(this, R.id.pic_num);
        TV_read_pic = V.f(this, R.id.read_checked);
        rl = V.f(this, R.id.albumdir_rl);

        // Sets the shared ImageLoader to three threads, a weak-reference memory cache capped at 2
        // MB, and one cached size per image.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).denyCacheImageMultipleSizesInMemory().threadPoolSize(3).memoryCache(new WeakMemoryCache()).memoryCacheSize(2 * 1024 * 1024).writeDebugLogs().build();
        imageLoader.init(config);

        RL_bottom = V.f(this, R.id.albume_bottom);

        TV_title.setText("选择相册");

        TV_title.setOnClickListener(this);
        TV_read_pic.setOnClickListener(this);
        iv_return.setOnClickListener(this);
        checked_finish.setOnClickListener(this);

        // The bottom bar consumes every touch, so taps on its empty area do not reach the grid
        // beneath it.
        RL_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {   //拦截父控件的事件
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.albumdir_return:
                // 清楚被选图片和数目
                clearAndFinish();
                break;
            case R.id.albumdir_title:
                // The popup is rebuilt on each title tap from the current dataList, so the bucket
                // list always matches what initData built.
                initListDirPopupWindw(dataList);
                mListImageDirPopupWindow.showAsDropDown(rl, 0, 0);

                // 设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the window to 30% while the popup is open. The popup's dismiss listener
                // sets it back to 1.0.
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
                break;
            case R.id.album_checked_finish:
                if (IS_CHECK_LIST.size() > 0) {
                    setResult(WorksImagesActivity.CHECKISFINISH);

                    // The items are copied into the publish list before IS_CHECK_LIST is cleared.
                    // selectTotal is reset to 0 so the next visit recounts from PUBLISH_SIZE.
                    PublishWorkActivity.PUBLISH_PIC_LIST.addAll(IS_CHECK_LIST);
                    IS_CHECK_LIST.clear();
                    AlbumDetailGridAdapter.selectTotal = 0;
                    IS_CHECK_LIST = null;
                    // 清楚内存缓存
                    imageLoader.clearMemoryCache();
                    System.gc();

                    setResult(100);
                    finish();
                } else {
                    ToastUtils.show(AlbumActivity.this, "您还未选择照片", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.read_checked:
                // Previews only the chosen items, starting at the first one. A CHECKISFINISH reply
                // comes back to onActivityResult and closes this screen.
                if (IS_CHECK_LIST.size() > 0) {
                    Intent intent = new Intent(AlbumActivity.this, WorksImagesActivity.class);
                    intent.putExtra(AlbumDetailFragment.CURRENT_ALBUM, (Serializable) IS_CHECK_LIST);
                    intent.putExtra(AlbumDetailFragment.PIC_SEAT, 0);
                    intent.putExtra("bucket_id", position);
                    startActivityForResult(intent, GOTOFINISH);

                } else {
                    ToastUtils.show(AlbumActivity.this, "您还未选择照片", Toast.LENGTH_SHORT);
                }
                break;
        }

    }


    /**
     * 初始化弹出的popUpWindow
     *
     * @param dataList
     */
    private void initListDirPopupWindw(List<ImageBucket> dataList) {

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;
        // The popup spans the full width and half the screen height, for example 960 px on a 1920
        // px tall display.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.5), dataList, LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_dir, null));

        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            // 设置背景颜色变化
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        // 设置选择文件夹的回调
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    /**
     * 相册listpopupwindow选中更新fragment
     */
    @Override
    public void selected(ImageBucket floder, int position) {

        // Each pick builds a fresh fragment from that bucket's list and replaces the current one,
        // so albumDetailFragment always points at the grid on screen, which the broadcast receiver
        // updates.
        this.position = position;
        TV_title.setText(floder.bucketName);


        transaction = fragmentManager.beginTransaction();

        albumDetailFragment = new AlbumDetailFragment();
        Bundle data = new Bundle();
        data.putSerializable(EXTRA_IMAGE_LIST, (Serializable) floder.imageList);
        // The bucket index goes to the new fragment, which hands it to its grid adapter together
        // with the items.
        data.putInt("bucket_id", position);
        albumDetailFragment.setArguments(data);

        transaction.replace(R.id.album_fragment, albumDetailFragment);

        transaction.show(albumDetailFragment);
        transaction.commit();
        mListImageDirPopupWindow.dismiss();
    }

    // 广播接收,字面意思
    BroadcastReceiver ImageUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as -1. An update is applied only when both the bucket index
            // and the image index within that bucket are present.
            int index = intent.getIntExtra("index", -1);
            int indexs = intent.getIntExtra("position", -1);
            boolean isSelect = intent.getBooleanExtra("isSelect", false);
            //如果没有位置，就不要去操作了
            if (index != -1 && indexs != -1) {
                ImageBucket allbucket = dataList.get(index);
                List<ImageItem> l = allbucket.imageList;
                // The flag is set on an item object that is shared between buckets. Marking image
                // 2 of bucket 1 also marks the same picture in the combined bucket 0.
                l.get(indexs).isSelected = isSelect;
                // Update_ImageList does not read the list passed in. It redraws the current
                // adapter and refreshes the counter, so the change shows because the items are
                // shared objects.
                albumDetailFragment.Update_ImageList(l);
            }
        }
    };

    /**
     * 注册内部广播receiver
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(IMAGELIST_UPDATE);
        // 注册广播
        registerReceiver(ImageUpdateReceiver, myIntentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preview reports that selection is done, so this screen closes too. The static
        // selection fields are not reset on this path.
        if (requestCode == GOTOFINISH
                && resultCode == WorksImagesActivity.CHECKISFINISH) {
            imageLoader.clearMemoryCache();
            System.gc();
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration done in onCreate. TO_ALBUM is set to true on every destroy,
        // whichever way the screen was left.
        unregisterReceiver(ImageUpdateReceiver);
        GridViewAdapter.TO_ALBUM = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event clears the selection. The key is still passed to super,
        // which handles back as usual.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            // 清楚被选图片和数目
            clearAndFinish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resets the shared count and drops the selection without copying it anywhere. The null check
     * covers a call after the finish button has already set the list to null.
     */
    private void clearAndFinish() {
        AlbumDetailGridAdapter.selectTotal = 0;
        if (IS_CHECK_LIST != null) {
            IS_CHECK_LIST.clear();
        }
        // 清楚内存缓存
        imageLoader.clearMemoryCache();
        System.gc();
        IS_CHECK_LIST = null;
        finish();
    }
}
