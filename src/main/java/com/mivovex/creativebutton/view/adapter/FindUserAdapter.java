/*
 * List adapter for user search results, showing each person's avatar, user name and signature.
 * Rows reuse cached child views through a holder stored in the view's tag. Avatars load through
 * the ImageLoader the caller supplies, using one shared set of display options: memory caching,
 * full-colour bitmaps and rounded corners.
 */
package com.mivovex.creativebutton.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.PersonInfo;
import com.mivovex.creativebutton.util.V;

import java.util.ArrayList;

public class FindUserAdapter extends MyBaseAdapter<PersonInfo> {
	private ImageLoader imageLoader;
	/**
	 * The RoundedBitmapDisplayer's corner radius of 90 is in pixels, so smaller avatars come out
	 * circular.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new RoundedBitmapDisplayer(90)).build();

	public FindUserAdapter(Context context, ArrayList<PersonInfo> arrayList,
			ImageLoader imageLoader) {
		super(context, arrayList);
		// Assigns the same list the base constructor just received.
		this.arrayList = arrayList;
		this.imageLoader = imageLoader;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		HoldView holdView;
		PersonInfo personInfo = arrayList.get(position);
		if (view == null) {
			holdView = new HoldView();
			view = layoutInflater.inflate(R.layout.layout_find_user_item, null);
			holdView.iv_head = V.f(view, R.id.find_user_pic);
			holdView.tv_name = V.f(view, R.id.find_user_name);
			// This tag is set only when the row is first inflated and is not refreshed when the
			// row is reused.
			holdView.iv_head.setTag(personInfo.Avatar);
			holdView.tv_signature = V.f(view, R.id.find_user_signature);
			view.setTag(holdView);
		} else {
			holdView = (HoldView) view.getTag();
            // Clears the avatar left from the previous row before the new one starts loading.
            holdView.iv_head.setImageResource(R.drawable.head);
		}

		// Null or empty fields are passed straight to the loader and the text views.
		imageLoader.displayImage(personInfo.Avatar, holdView.iv_head, options);
		holdView.tv_name.setText(personInfo.UserName);
		holdView.tv_signature.setText(personInfo.Signature);
		return view;
	}

	class HoldView {
		public ImageView iv_head;
		public TextView tv_name;
		public TextView tv_signature;

	}
}
