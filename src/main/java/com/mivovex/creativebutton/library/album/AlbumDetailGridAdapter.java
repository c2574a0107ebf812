/*
 * Backs the multi-select photo grid. Each cell loads its file through the given ImageLoader and
 * shows a red or plain check mark from ImageItem.isSelected. Tapping the check toggles the item
 * and keeps the static selectTotal and AlbumActivity.IS_CHECK_LIST in step. It then reports the
 * new count through the optional TextCallback and handler message 1, and redraws. Tapping the
 * picture posts message 2 for a preview, guarded by the static ISSHOW flag.
 */
package com.mivovex.creativebutton.library.album;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.util.V;

import java.util.List;

/**
 * 相册图片的多选网格，连同发布页已有的图片最多选 9 张。
 * handler 消息：0 超过上限，1 已选数目变了，2 点击图片预览（obj 为位置）
 */
public class AlbumDetailGridAdapter extends BaseAdapter {

    /** 已选图片数，各相册页面共用 */
    public static int selectTotal = 0;
    /** 预览页是否已打开，防止连点打开多个 */
    public static boolean ISSHOW = false;

    private AlbumActivity activity;
    private List<ImageItem> dataList;
    private Handler mHandler;
    private ImageLoader imageLoader;
    private TextCallback textcallback;
    /**
     * Memory-cached, and honours the EXIF orientation so photos taken sideways show upright in the
     * cell.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .cacheInMemory(true)
            .build();

    public AlbumDetailGridAdapter(AlbumActivity activity, List<ImageItem> list, Handler mHandler,
                                  int bucketIndex, ImageLoader imageLoader) {
        this.activity = activity;
        this.dataList = list;
        this.mHandler = mHandler;
        this.imageLoader = imageLoader;
        // 预览页按这两个下标通知 AlbumActivity 更新选中状态
        for (int i = 0; i < list.size(); i++) {
            // The caller's items are stamped in place; for example, the third image of bucket 2
            // gets index_bucket 2 and index_item 2.
            list.get(i).index_bucket = bucketIndex;
            list.get(i).index_item = i;
        }
    }

    /**
     * Optional; when it is null, only the handler messages report a change in the count.
     */
    public void setTextCallback(TextCallback listener) {
        textcallback = listener;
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
        // Recycled cells are reused as they are, which is why both the picture and the check icon
        // are set again on every bind.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_album_grid, null);
        }
        ImageView iv = V.f(convertView, R.id.album_grid_image);
        ImageView selected = V.f(convertView, R.id.album_grid_check);
        final ImageItem item = dataList.get(position);
        imageLoader.displayImage("file://" + item.imagePath, iv, options);
        selected.setImageResource(item.isSelected ? R.drawable.ic_choose_red : R.drawable.ic_choose);

        // A fresh listener per bind captures this position's item, so a recycled cell never acts
        // on the item it showed before.
        selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On deselect, the entries of IS_CHECK_LIST are matched by imageId rather than by
                // object identity.
                if (item.isSelected) {
                    item.isSelected = false;
                    selectTotal--;
                    for (int i = 0; i < AlbumActivity.IS_CHECK_LIST.size(); i++) {
                        if (AlbumActivity.IS_CHECK_LIST.get(i).imageId.equals(item.imageId)) {
                            AlbumActivity.IS_CHECK_LIST.remove(i);
                        }
                    }
                } else if (selectTotal < 9) {
                    item.isSelected = true;
                    selectTotal++;
                    AlbumActivity.IS_CHECK_LIST.add(item);
                } else {
                    // At the cap of 9 the pick is refused: message 0 goes out and the method
                    // returns before the callback, message 1 and the redraw.
                    mHandler.sendEmptyMessage(0);
                    return;
                }
                if (textcallback != null) {
                    textcallback.onListen(selectTotal);
                }
                mHandler.sendEmptyMessage(1);
                // Redraws the grid so every check icon follows its item's isSelected.
                notifyDataSetChanged();
            }
        });
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While ISSHOW stays true, further picture taps are ignored.
                if (!ISSHOW) {
                    ISSHOW = true;
                    // The position is boxed into Message.obj, so the handler reads it back as an
                    // Integer.
                    Message.obtain(mHandler, 2, (Integer) position).sendToTarget();
                }
            }
        });
        return convertView;
    }

    public interface TextCallback {
        void onListen(int count);
    }
}
