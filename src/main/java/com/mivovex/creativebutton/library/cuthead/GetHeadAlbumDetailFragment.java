/*
 * Grid of one folder's images inside GetHeadAlbumActivity: the arguments give the image list and
 * folder index, the adapter reports taps through mHandler, and a tap opens CutPicActivity for that
 * image. When cropping returns HEAD_BITMAP_RESULT, the fragment passes that code to its host
 * activity and finishes it.
 */
package com.mivovex.creativebutton.library.cuthead;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.library.album.ImageItem;
import com.mivovex.creativebutton.util.V;

import java.util.List;

public class GetHeadAlbumDetailFragment extends Fragment {

    /** 相册详情 */
    private GetHeadAlbumDetailGridAdapter adapter;
    /** Fragment所在的Activity */
    private GetHeadAlbumActivity activity;
    /** 显示的Detail照片 */
    private GridView gridView;
    /** Detail照片所在文件夹的id */
    private int bucket_index;
    /** Detail目录的图片的集合 */
    private List<ImageItem> itemlist;
    /** 传递所选图片全路径的Intent键 */
    public static  String CURRENT_ALBUM = "current_album";
    /** 跳到剪裁按钮的请求码 */
    private static final int CUT_PIC = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.layout_albumdetail_fragment, null);
        // The host must be a GetHeadAlbumActivity; its imageLoader is handed to the adapter.
        activity = (GetHeadAlbumActivity) getActivity();
        //找到gridView
        gridView = V.f(view, R.id.detail_gridview);
        //设置选择的图片的背景色透明
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        //设置显示的数据
        setData();

        // setData runs first because the adapter is built from itemlist and bucket_index.
        adapter = new GetHeadAlbumDetailGridAdapter(activity, itemlist, mHandler,
                bucket_index, activity.imageLoader);
        gridView.setAdapter(adapter);
        return view;
    }

    /**
     * 设置显示的数据
     */
    private void setData() {
        Bundle bundle = getArguments();
        itemlist = (List<ImageItem>) bundle.get(GetHeadAlbumActivity.EXTRA_IMAGE_LIST);
        // The first fragment, added in initData, puts no bucket_id, so it defaults to 0.
        bucket_index = bundle.getInt("bucket_id", 0);
    }

    /**
     * 点击后跳到下一个页面，并把本fragment的点击图片位置消息
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //选择图片
                case 2:
                    //点击照片的位置
                    int position = (Integer) msg.obj;
                    // Message 2 carries the tapped position as an Integer in obj, which is used as
                    // an index into itemlist.
                    Intent intent = new Intent(activity, CutPicActivity.class);
                    //点击的这张照片的全路径名
                    ImageItem imageItem = itemlist.get(position);
                    intent.putExtra(CURRENT_ALBUM, "file://" + imageItem.imagePath);
                    startActivityForResult(intent, CUT_PIC);
                    break;
            }
        }
    };

    /**
     * Activity的回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the same result code lets whatever started GetHeadAlbumActivity see the crop
        // as done, and both screens close.
        if (requestCode == CUT_PIC && resultCode == CutPicActivity.HEAD_BITMAP_RESULT) {
            activity.setResult(CutPicActivity.HEAD_BITMAP_RESULT);
            activity.finish();
        }
    }
}
