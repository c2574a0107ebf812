/*
 * Shows one bucket's images in a grid. The image list and bucket index come from the arguments
 * AlbumActivity builds, and the adapter is given the host's shared ImageLoader and mHandler.
 * mHandler handles three message codes: 0 toasts the nine-image limit, 1 refreshes the host's "n /
 * 9" counter, and 2 with an Integer position opens WorksImagesActivity on this list. When that
 * preview replies CHECKISFINISH, the host activity is closed.
 */
package com.mivovex.creativebutton.library.album;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.util.V;

import java.io.Serializable;
import java.util.List;

public class AlbumDetailFragment extends Fragment {

    private AlbumDetailGridAdapter adapter;
    private GridView gridView;
    private int bucket_index;
    private AlbumActivity activity;

    public static String PIC_SEAT = "pic_seat";
    public static String CURRENT_ALBUM = "current_album";

    private List<ImageItem> itemlist;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.layout_albumdetail_fragment, null);
        // The cast means this fragment can only be hosted by AlbumActivity, whose imageLoader and
        // TV_picNum it uses directly.
        activity = (AlbumActivity) getActivity();
        // 所有的图片
        gridView = V.f(view, R.id.detail_gridview);
        gridView.setSelector(new ColorDrawable(0));
        // With both flags true, image loading pauses while the grid is dragged or flung and
        // resumes when scrolling stops.
        gridView.setOnScrollListener(new PauseOnScrollListener(activity.imageLoader, true, true));    // 防止滑动时显示图片

        // setData must run before the adapter is built, because it fills itemlist and bucket_index
        // from the arguments.
        setData();
        Log.d("waixingren", itemlist.size() + "");
        adapter = new AlbumDetailGridAdapter(activity, itemlist, mHandler, bucket_index, activity.imageLoader);
        gridView.setAdapter(adapter);
        // The text callback is registered but does nothing; the counter is updated through message
        // 1 instead.
        adapter.setTextCallback(new AlbumDetailGridAdapter.TextCallback() {
            @Override
            public void onListen(int count) {
            }
        });
        return view;
    }

    /**
     * 获得数据
     */
    private void setData() {
        Bundle bundle = getArguments();
        @SuppressWarnings("unchecked")
        List<ImageItem> filelist = (List<ImageItem>) bundle.get(AlbumActivity.EXTRA_IMAGE_LIST);

        itemlist = filelist;

        // The first fragment added in AlbumActivity.initData has no "bucket_id" argument, so it
        // falls back to 0, the combined bucket.
        bucket_index = bundle.getInt("bucket_id", 0);

    }

    /**
     * 监听消息处理
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(activity, "最多选择" + "9" + "张图片",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // selectTotal is the static count shared with the adapter and the activity,
                    // for example 4 shows "4 / 9".
                    if (AlbumDetailGridAdapter.selectTotal == 0) {
                        activity.TV_picNum.setVisibility(View.GONE);
                    } else {
                        activity.TV_picNum.setVisibility(View.VISIBLE);
                        activity.TV_picNum.setText(AlbumDetailGridAdapter.selectTotal + " / " + "9");
                    }
                    break;
                case 2:// 点击图片进入缩略图
                    // msg.obj must be an Integer. Starting the preview from the fragment sends its
                    // result to this fragment's onActivityResult.
                    int position = (Integer) msg.obj;
                    Intent intent = new Intent(activity, WorksImagesActivity.class);
                    intent.putExtra(PIC_SEAT, position);
                    intent.putExtra(CURRENT_ALBUM, (Serializable) itemlist);
                    startActivityForResult(intent, AlbumActivity.GOTOFINISH);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The list argument is not used. This redraws the grid from the adapter's own items and then
     * queues message 1 to refresh the counter.
     */
    public void Update_ImageList(List<ImageItem> list) {
        adapter.notifyDataSetChanged();
        mHandler.sendEmptyMessage(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preview finished the selection, so the host activity closes along with it.
        if (requestCode == AlbumActivity.GOTOFINISH
                && resultCode == WorksImagesActivity.CHECKISFINISH) {
            activity.finish();
        }
    }
}
