/*
 * Album picker for choosing a head photo: it receives image folders through the Intent, shows
 * every image in a GetHeadAlbumDetailFragment, and lets the title open a drop-down of folders that
 * swaps in a fragment for the chosen one. initView configures the shared ImageLoader, which the
 * fragments later pass to their adapters. Selection state lives in static fields (IS_CHECK_LIST,
 * AlbumDetailGridAdapter.selectTotal), and clearAndFinish resets them on back or return. A
 * finishing result from a child screen also closes this activity.
 */
package com.mivovex.creativebutton.library.cuthead;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.library.album.AlbumDetailGridAdapter;
import com.mivovex.creativebutton.library.album.ImageBucket;
import com.mivovex.creativebutton.library.album.ImageItem;
import com.mivovex.creativebutton.library.album.ListImageDirPopupWindow;
import com.mivovex.creativebutton.library.album.WorksImagesActivity;
import com.mivovex.creativebutton.presenters.pactivity.PublishWorkPresenters;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.adapter.GridViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetHeadAlbumActivity extends FragmentActivity implements View.OnClickListener,
        ListImageDirPopupWindow.OnImageDirSelected {

    /** 相册 */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private GetHeadAlbumDetailFragment albumDetailFragment;
    /** 文件夹列表 */
    List<ImageBucket> dataList;
    /** 图片的路径集合 */
    private List<ImageItem> allImageItems;
    /** 标题 */
    private TextView TV_title;
    /** 标题背景 */
    private RelativeLayout rl;
    /** ImageLoader对象 */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    public static String IMAGELIST_UPDATE = "image_update";
    /**
     * This key names both the Intent extra and the fragment argument that hold an image list.
     */
    public final static String EXTRA_IMAGE_LIST = "imagelist";
    /** 选中上传的图片 */
    public static List<ImageItem> IS_CHECK_LIST;
    /** 跳到完成result请求码 */
    public static int GOTOFINISH = 100;
    /**
     * Rebuilt each time the title is tapped.
     */
    private ListImageDirPopupWindow mListImageDirPopupWindow;
    private int mScreenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_head_albumdir);
        //设置最多可选的图片数
        AlbumDetailGridAdapter.selectTotal = PublishWorkPresenters.PUBLISH_SIZE;
        //初始化View
        initView();
        //初始化数据
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //接收显示的数据
        Intent intent = getIntent();
        dataList = (List<ImageBucket>) intent.getSerializableExtra("imageslist");
        allImageItems = new ArrayList<ImageItem>();
        IS_CHECK_LIST = new ArrayList<ImageItem>();
        //把文件夹列表里面最近的放到第一个
        Collections.reverse(dataList);
        // Example: folders [A, B, C] become [C, B, A]. Each folder's images are reversed in place
        // and appended, so allImageItems holds C's images last-first, then B's, then A's.
        for (ImageBucket bucket : dataList) {
            Collections.reverse(bucket.imageList);
            //allImageItems:放所有图片文件中的图片集合，方便当选择所有图片的时候图片按最新排序
            allImageItems.addAll(bucket.imageList);
        }
        // 首次初始化布局时，加载全部图片
        fragmentManager = getSupportFragmentManager();
        // The fragment is only added when the container is empty, so a fragment restored after
        // recreation is not duplicated.
        if (fragmentManager.findFragmentById(R.id.album_fragment) == null) {
            transaction = fragmentManager.beginTransaction();
            albumDetailFragment = new GetHeadAlbumDetailFragment();
            Bundle data = new Bundle();
            // This same allImageItems instance also becomes the image list of the all-images
            // folder built below.
            data.putSerializable(EXTRA_IMAGE_LIST, (Serializable) allImageItems);
            albumDetailFragment.setArguments(data);
            transaction.add(R.id.album_fragment, albumDetailFragment, "fragment");
            transaction.show(albumDetailFragment);
            transaction.commit();
        }

        //增加所有图片的文件夹，点击后跳到默认相片
        ImageBucket allbucket = new ImageBucket();
        // Continuing the example: [C, B, A] plus this folder gives [C, B, A, all], and the reverse
        // below yields [all, A, B, C]. That restores the original order, with all images first at
        // position 0.
        allbucket.bucketName = "所有图片";
        allbucket.count = allImageItems.size();
        allbucket.imageList = allImageItems;
        dataList.add(allbucket);
        //把文件夹列表里面最近的放到第一个
        Collections.reverse(dataList);
    }

    /**
     * 初始化View
     */
    private void initView() {
        ImageView iv_return = V.f(this, R.id.albumdir_return);
        TV_title = V.f(this, R.id.albumdir_title);
        rl = V.f(this, R.id.albumdir_rl);

        //ImageLoader初始化配置
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .denyCacheImageMultipleSizesInMemory()// 同一图片不缓存多种尺寸
                .threadPoolSize(3) // 指定线程数量 3个
                .memoryCache(new WeakMemoryCache()) // 缓存策略：弱引用缓存
                .memoryCacheSize(2 * 1024 * 1024) // 内存缓存的最大值 2M
                .writeDebugLogs() // 打印debug log
                .build();
        //初始化配置
        imageLoader.init(config);

        TV_title.setText("选择相册");
        //点击标题，显示选择文件夹
        TV_title.setOnClickListener(this);
        //点击返回按钮
        iv_return.setOnClickListener(this);
    }

    /**
     * 标题和返回点击事件
     *
     * @param v
     */
    public void onClick(View v) {
        switch (v.getId()) {
            //点击返回按钮，清空选择并结束
            case R.id.albumdir_return:
                clearAndFinish();
                break;
            //点击标题，显示图片文件夹列表
            case R.id.albumdir_title:
                //初始化窗体
                initListDirPopupWindw(dataList);
                // Shown under the title bar rl, then the window behind it is dimmed to 30%
                // opacity; the dismiss listener restores full opacity.
                mListImageDirPopupWindow.showAsDropDown(rl, 0, 0);
                //设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
                break;
        }
    }

    /**
     * 初始化弹窗列表，并设置消失监听，点击后改回背景颜色正常
     * 设置图片文件夹被选中监听
     *
     * @param dataList
     */
    private void initListDirPopupWindw(List<ImageBucket> dataList) {

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The popup is full width and half the screen height.
        mScreenHeight = outMetrics.heightPixels;

        mListImageDirPopupWindow = new ListImageDirPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (mScreenHeight * 0.5), dataList, LayoutInflater.from(
                getApplicationContext()).inflate(R.layout.list_dir, null));

        //设置消失监听，点击后改回背景颜色正常
        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = GetHeadAlbumActivity.this.getWindow().getAttributes();
                lp.alpha = 1.0f;
                GetHeadAlbumActivity.this.getWindow().setAttributes(lp);
            }
        });
        //设置图片文件夹被选中监听
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    /**
     * 图片文件夹选中后的回调监听，更换相册内的选中的图片
     *
     * @param floder 选中的文件夹
     */
    @Override
    public void selected(ImageBucket floder, int position) {

        // Replaces the current fragment with a new one for this folder. bucket_id carries the
        // folder's position in dataList, where 0 is the all-images folder.
        TV_title.setText(floder.bucketName);
        //更换不同图片文件夹内的图片
        transaction = fragmentManager.beginTransaction();
        albumDetailFragment = new GetHeadAlbumDetailFragment();
        Bundle data = new Bundle();
        data.putSerializable(EXTRA_IMAGE_LIST, (Serializable) floder.imageList);
        data.putInt("bucket_id", position);
        albumDetailFragment.setArguments(data);
        transaction.replace(R.id.album_fragment, albumDetailFragment);
        transaction.show(albumDetailFragment);
        transaction.commit();
        // Dismissing also fires the dismiss listener, which undims the window.
        mListImageDirPopupWindow.dismiss();
    }

    /**
     * Activity返回值回调
     */
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //完成后直接结束界面
        if (requestCode == GOTOFINISH && resultCode == WorksImagesActivity.CHECKISFINISH) {
            imageLoader.clearMemoryCache();
            System.gc();
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, then GridViewAdapter.TO_ALBUM is set to true on every
        // destroy, whatever caused it.
        super.onDestroy();
        //设置标志位
        GridViewAdapter.TO_ALBUM = true;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press (repeat count 0) clears state. super still runs, so the default
        // back handling also applies.
        if (KeyEvent.KEYCODE_BACK == keyCode
                && event.getRepeatCount() == 0) {
            clearAndFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     *  清空、结束当前activity
     */
    private void clearAndFinish() {
        //重置选择的图片个数
        AlbumDetailGridAdapter.selectTotal = 0;
        //清空选择图片集合
        if (IS_CHECK_LIST != null) {
            // Clearing before nulling also empties the list for any code that still holds the same
            // reference.
            IS_CHECK_LIST.clear();
        }

        //清理内存
        imageLoader.clearMemoryCache();
        System.gc();
        //置空图片列表
        IS_CHECK_LIST = null;
        finish();
    }
}
