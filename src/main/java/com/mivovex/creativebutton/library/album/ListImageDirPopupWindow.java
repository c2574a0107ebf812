/*
 * A focusable popup holding a ListView of image folders. Each row shows the folder's first image
 * through the shared ImageLoader, the folder name, and its image count followed by the unit 张. A
 * row tap passes the folder and its position to the listener set by setOnImageDirSelected, if
 * there is one. The list given to the constructor is kept by reference, not copied.
 */
package com.mivovex.creativebutton.library.album;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.util.V;

import java.util.List;

/**
 * 选择相册文件夹的弹窗，列出每个文件夹的第一张图、名字和张数
 */
public class ListImageDirPopupWindow extends PopupWindow {

    private List<ImageBucket> mDatas;
    private OnImageDirSelected mImageDirSelected;

    public ListImageDirPopupWindow(int width, int height, List<ImageBucket> datas, View convertView) {
        // The last argument true makes the window focusable, so it takes key and touch input while
        // it is open.
        super(convertView, width, height, true);
        mDatas = datas;
        // 有背景点外面才能关闭
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOutsideTouchable(true);

        // The list is looked up in the content view passed in, so that layout must contain
        // R.id.listview.
        ListView listView = V.f(convertView, R.id.listview);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mDatas.size();
            }

            @Override
            public Object getItem(int position) {
                return mDatas.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Rows are inflated once and then reused; the image, name and count are all set on
                // each bind, so recycled rows never keep old values.
                if (view == null) {
                    view = View.inflate(parent.getContext(), R.layout.item_list_dir, null);
                }
                ImageBucket bucket = mDatas.get(position);
                ImageView iv = V.f(view, R.id.dir_item_image);
                // “所有图片”在没有图片时为空
                if (bucket.imageList.isEmpty()) {
                    // Clearing the image stops a recycled row from showing another folder's
                    // picture.
                    iv.setImageDrawable(null);
                } else {
                    // Loaded with the loader's default options, unlike the grids, which pass their
                    // own.
                    ImageLoader.getInstance().displayImage("file://" + bucket.imageList.get(0).imagePath, iv);
                }
                ((TextView) V.f(view, R.id.dir_item_name)).setText(bucket.bucketName);
                ((TextView) V.f(view, R.id.dir_item_count)).setText(bucket.count + "张");
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps made before a listener is set are ignored.
                if (mImageDirSelected != null) {
                    mImageDirSelected.selected(mDatas.get(position), position);
                }
            }
        });
    }

    public void setOnImageDirSelected(OnImageDirSelected mImageDirSelected) {
        this.mImageDirSelected = mImageDirSelected;
    }

    public interface OnImageDirSelected {
        void selected(ImageBucket folder, int position);
    }
}
