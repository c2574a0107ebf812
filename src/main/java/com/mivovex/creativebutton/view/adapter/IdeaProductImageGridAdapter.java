/*
 * Binds one idea's thumbnail URLs into grid cells, loading each through the shared ImageLoader
 * with in-memory caching and a failure drawable. Tapping a cell opens ImageDetailActivity with the
 * parallel large-image list and a start index. A null URL marks a spacer cell, which is hidden,
 * and the click handler maps a tapped position past that spacer back to its index in the
 * large-image list.
 */
package com.mivovex.creativebutton.view.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.library.browsepictures.ImageDetailActivity;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.view.activity.BaseActivity;

import java.util.ArrayList;

public class IdeaProductImageGridAdapter extends BaseAdapter {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

    Activity act;
	ArrayList<String> mList;

    /**
     * Large-image URLs, passed whole to the detail screen; this list holds no spacer, so its
     * indices can differ from grid positions.
     */
    ArrayList<String> mListX;//大图

	public IdeaProductImageGridAdapter(Activity act,
                                       ArrayList<String> mList,
                                       ArrayList<String> mListX) {
		this.act = act;
		this.mList = mList;
        this.mListX = mListX;
        options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.ic_pic_fail)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true).build();
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			holder = new Holder();
            view = View.inflate(act, R.layout.item_idea_product_image, null);
			holder.iv = ((ImageView) view
					.findViewById(R.id.item_idea_product_images_iv));
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
        // A null entry is the spacer cell, so both the image and the whole cell are hidden;
        // non-null entries set both back to visible because a recycled cell may have been hidden
        // by an earlier bind.
        final String imageUrl = mList.get(position);
		if (imageUrl != null) {
            holder.iv.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            Log.d("ImageUrl", holder.iv.getDrawable() + "::" + imageUrl);
            imageLoader.displayImage(imageUrl, holder.iv, options);

        } else {
            holder.iv.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
        holder.iv.setOnClickListener(new OnDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
                //跳过空图
                int index = position;
                if (mList.size() == 5) {
                    String str = mList.get(2);
                    if (str == null) {
                        if (index > 2 ) {
                            index = index - 1;
                        }
                    }
                }

				((BaseActivity) act).startToAcitivity(
								ImageDetailActivity.class, "ImageUrlList", mListX,
								"current", index);
            }

		});

		return view;
	}

	class Holder {
		private ImageView iv;
	}

}
