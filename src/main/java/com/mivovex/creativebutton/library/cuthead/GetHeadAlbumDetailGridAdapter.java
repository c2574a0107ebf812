/*
 * Backs the single-pick photo grid used to choose an avatar. Each ImageItem's file is shown
 * through the given ImageLoader, and a tap becomes handler message 2 carrying the position.
 * Nothing is selected or counted here, unlike the multi-select grid, which shares the same cell
 * layout.
 */
package com.mivovex.creativebutton.library.cuthead;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.library.album.ImageItem;
import com.mivovex.creativebutton.util.V;

import java.util.List;

/**
 * 头像选图的网格，只选一张：点击图片发消息 2（obj 为位置），由 GetHeadAlbumDetailFragment 打开剪裁
 */
public class GetHeadAlbumDetailGridAdapter extends BaseAdapter {

    private GetHeadAlbumActivity activity;
    private List<ImageItem> dataList;
    private Handler mHandler;
    private ImageLoader imageLoader;
    /**
     * Same options as the multi-select grid: EXIF orientation is honoured and images are cached in
     * memory.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .cacheInMemory(true)
            .build();

    /**
     * bucketIndex 只为与多选网格同形，单选用不到
     */
    public GetHeadAlbumDetailGridAdapter(GetHeadAlbumActivity activity, List<ImageItem> list,
                                         Handler mHandler, int bucketIndex, ImageLoader imageLoader) {
        this.activity = activity;
        this.dataList = list;
        this.mHandler = mHandler;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The check mark is hidden only at inflate time; recycled cells were inflated here as
            // well, so theirs is already hidden.
            convertView = View.inflate(activity, R.layout.item_album_grid, null);
            // 单选，不显示勾选框
            V.f(convertView, R.id.album_grid_check).setVisibility(View.GONE);
        }
        ImageView iv = V.f(convertView, R.id.album_grid_image);
        imageLoader.displayImage("file://" + dataList.get(position).imagePath, iv, options);
        // The listener is replaced on every bind so that it carries the current position.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no open-once flag here; each tap sends its own message.
                Message.obtain(mHandler, 2, (Integer) position).sendToTarget();
            }
        });
        return convertView;
    }
}
