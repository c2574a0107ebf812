/*
 * Backs a grid of picked images in which an item whose imageId is "-1" shows an add-image
 * placeholder and every other item loads its picture through a BitmapCache. User actions are not
 * handled here but sent to the caller's Handler. A delete tap sends what 1 with the cell position,
 * and a placeholder tap sends what 2. Every bound cell also sends what 3. The image path stored as
 * the view tag lets the asynchronous cache callback ignore a bitmap that arrives after a recycled
 * view has been rebound to another item.
 */
package com.mivovex.creativebutton.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.album.BitmapCache;
import com.mivovex.creativebutton.album.ImageItem;
import com.mivovex.creativebutton.util.V;

import java.util.List;

public class GridViewAdapter extends MyBaseAdapter<ImageItem> {

	final String TAG = getClass().getSimpleName();

	BitmapCache cache;

	private Handler mHandler;

	public GridViewAdapter(Context context, List<ImageItem> arraylist, Handler handler) {
		super(context);
		this.arrayList = arraylist;
		cache = new BitmapCache();
		this.mHandler = handler;
	}

	/**
	 * Runs when the cache delivers a bitmap. The first extra parameter is cast to String, and the
	 * bitmap is applied only if the view's tag still equals it.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,
				Object... params) {

			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null) {
					Log.d("waixingren", 3 + "");
					if (imageView.getTag() != null
							&& imageView.getTag().equals(url)) {

						imageView.setImageBitmap(bitmap);
					}
				} else {
					Log.e(TAG, "callback, bmp not match");
				}
			} else {
				Log.e(TAG, "callback, bmp null");
			}
		}
	};

	/**
	 * Keeps the two child views of an inflated cell, so a recycled convertView is rebound without
	 * looking them up again.
	 */
	class Holder {
		private ImageView iv_add, iv_delete;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.layout_gridview_item,
					null);

			holder.iv_add = V.f(convertView, R.id.send_work_pic);
			holder.iv_delete = V.f(convertView, R.id.close);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ImageItem item = arrayList.get(position);

		Log.d("waixingren", item.imageId + "::::" + position);
		// 加载图片
		holder.iv_add.setTag(item.imagePath);
		// "-1" marks the add placeholder: it gets a fixed icon and no delete button. Real items go
		// through the cache, which matches results against the path tag set just above.
		if (item.imageId.equals("-1")) {
			Log.d("waixingren", "什么时候该来1");
			holder.iv_add.setImageResource(R.drawable.ic_add_img);
			holder.iv_delete.setVisibility(View.GONE);
		} else {
			Log.d("waixingren", "什么时候该来2");
			cache.displayBmp(holder.iv_add, item.thumbnailPath, item.imagePath,
					callback);
			holder.iv_delete.setVisibility(View.VISIBLE);
		}
		//删除按钮点击事件
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The position is boxed as obj, and the handler owns the removal; this adapter
				// never changes its own list.
				Message message = Message.obtain(mHandler, 1, position);
				message.sendToTarget();
			}
		});
		//添加图片
		holder.iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the placeholder forwards taps, so a tap on a real thumbnail does nothing.
				if (item.imageId.equals("-1")) {

					Message message = Message.obtain(mHandler, 2, position);
					message.sendToTarget();
				}
			}
		});
		
		// This is posted on every getView call, so the handler receives it on each rebind during
		// scrolling or layout, not once per item.
		Message message = Message.obtain(mHandler, 3, position);
		message.sendToTarget();

		return convertView;
	}
}
