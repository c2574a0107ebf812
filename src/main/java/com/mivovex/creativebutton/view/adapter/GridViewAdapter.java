/*
 * Binds image items to a picture grid in which an item whose imageId is "-1" is the add tile and
 * every other item is a photo with a delete badge. Photos load asynchronously through BitmapCache,
 * and the callback draws a bitmap only while the cell's tag still holds that item's path, since a
 * recycled cell may have been rebound. Each bind and tap reports to the supplied Handler by
 * message code, with the position as obj: 1 deletes, 2 opens the album, 3 marks the position as
 * bound. A static flag lets the add tile send only one album request until some code sets it back
 * to true.
 */
package com.mivovex.creativebutton.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.library.album.BitmapCache;
import com.mivovex.creativebutton.library.album.ImageItem;
import com.mivovex.creativebutton.util.V;

import java.util.List;

public class GridViewAdapter extends MyBaseAdapter<ImageItem> {
	/**
	 * 图片缓存工具
	 */
	BitmapCache cache;
	final String TAG = getClass().getSimpleName();
	//是否去相册
	public static boolean TO_ALBUM = true;
	private Handler mHandler;

	public GridViewAdapter(Context context, List<ImageItem> arraylist,Handler mhandler) {
		// The superclass gets no list here, so the inherited arrayList is assigned directly.
		super(context);
		this.arrayList = arraylist;
		cache = new BitmapCache();
		mHandler=mhandler;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = layoutInflater.inflate(R.layout.layout_gridview_item, null);
			holder.iv_add = V.f(convertView, R.id.send_work_pic);
			holder.iv_delete=V.f(convertView, R.id.close);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
		final ImageItem imageItem = (ImageItem) arrayList.get(position);
		Log.d("waixingren", imageItem.imageId + "::::" + position);
		// The image callback compares this tag with its first extra parameter and draws only on a
		// match, so a late load for a cell's earlier item is dropped.
		holder.iv_add.setTag(imageItem.imagePath);
		if(imageItem.imageId.equals("-1")){
			Log.d("waixingren", "什么时候该来1");
			holder.iv_add.setImageResource(R.drawable.ic_add_img);
			holder.iv_delete.setVisibility(View.GONE);
		}else{
			Log.d("waixingren", "什么时候该来2");
			cache.displayBmp(holder.iv_add, imageItem.thumbnailPath, imageItem.imagePath,
					callback);
			holder.iv_delete.setVisibility(View.VISIBLE);
		}
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// what 1: delete the image at this position
				Message message = Message.obtain(mHandler, 1, (Integer) position);
				message.sendToTarget();
			}
		});
		holder.iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the add tile opens the album, and only while the flag is still true.
				if(imageItem.imageId.equals("-1")&&TO_ALBUM){
					TO_ALBUM=false;
					// what 2: open the album
					Message message = Message.obtain(mHandler, 2, (Integer) position);
					message.sendToTarget();
				}
			}
		});
		// what 3: item at this position was bound
		Message temp=Message.obtain(mHandler, 3, (Integer) position);
		temp.sendToTarget();
		return convertView;
	}


	class Holder {
		private ImageView iv_add;
		private ImageView iv_delete;
	}

	/**
	 * 为异步线程加载图片，提供回调
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,
				Object... params) {
			// A null view ends the callback after logging; nothing is drawn.
			if (imageView == null) {
				Log.e(TAG, "callback, bmp null");
				return;
			}
			if (bitmap != null) {
				String url = (String) params[0];
				if (url != null) {
					Log.d("waixingren", "3");
					// The tag must be set and equal to the loaded path; for a cell rebound from
					// path A to path B, a late bitmap for A is ignored.
					if(imageView.getTag()!=null) {
						if (imageView.getTag().equals(url)) {
							imageView.setImageBitmap(bitmap);
						}
					}
				} else {
					Log.e(TAG, "callback, bmp not match");
				}
			} else {
				Log.e(TAG, "callback, bmp null");
			}
		}
	};

}
