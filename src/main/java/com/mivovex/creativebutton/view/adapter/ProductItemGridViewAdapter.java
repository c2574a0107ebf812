/*
 * Binds each product of a type into a grid cell, reusing cells through a HoldView tag so inflation
 * and view lookups happen once per cell. Real items show their name and, when Pic is non-empty, an
 * image loaded by the shared ImageLoader; a click posts a message to the IdeaPresenters handler.
 * Items flagged isEmty, the padding entries added by the type list, render as blank cells that
 * ignore taps.
 */
package com.mivovex.creativebutton.view.adapter;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.ProductItemInfo;
import com.mivovex.creativebutton.presenters.pframent.IdeaPresenters;
import com.mivovex.creativebutton.util.V;

import java.util.ArrayList;

public class ProductItemGridViewAdapter extends MyBaseAdapter<ProductItemInfo> {

	private IdeaPresenters mIdeaPresenter ; 
	private ImageLoader mImageLoader ; 
	private DisplayImageOptions mOptions ; 
	
	public ProductItemGridViewAdapter(Context context,ArrayList<ProductItemInfo> arrayList,IdeaPresenters mIdeaPresenters,ImageLoader imageLoader,DisplayImageOptions options) {
		super(context, arrayList);
		this.mIdeaPresenter = mIdeaPresenters ; 
		this.mImageLoader = imageLoader ; 
		this.mOptions = options ; 
	}

	
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView holdView =null ;
		if(convertView == null){
			holdView = new HoldView() ; 
			convertView = layoutInflater.inflate(R.layout.layout_product_item,null) ; 
			holdView.iv_product_pic = V.f(convertView, R.id.product_item_pic) ; 
			holdView.tv_product_name = V.f(convertView, R.id.product_item_name) ; 
			holdView.ll_product_item = V.f(convertView, R.id.product_item) ; 
			convertView.setTag(holdView);
		}else{
			holdView  =(HoldView) convertView.getTag();
		}
		if (!arrayList.get(position).isEmty) {
			ProductItemInfo p = arrayList.get(position);
			if (p.Pic != null && p.Pic.length() > 0)
				mImageLoader.displayImage(p.Pic, holdView.iv_product_pic,
						mOptions);
			else {
				// A recycled cell may still have a load pending from its previous item; cancelling
				// it keeps that late image from landing here after the picture is cleared.
				mImageLoader.cancelDisplayTask(holdView.iv_product_pic);
				holdView.iv_product_pic.setImageDrawable(null);
			}
			holdView.tv_product_name.setText(p.name);
			// The listener is set again on every bind because cells are recycled, so it must
			// capture this call's position.
			holdView.ll_product_item.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// The presenter's handler tells a product selection apart by
							// PRODUCT_SELECTED, and obj carries the ProductItemInfo.
							Message msg = Message.obtain();
							// 选中商品
							msg.what = IdeaPresenters.PRODUCT_SELECTED;
							
							msg.obj = arrayList.get(position);
							mIdeaPresenter.handler.sendMessage(msg);
						}
					});
				} else {
			// For a placeholder, reset every part of the cell, including the listener, so a reused
			// cell shows nothing and ignores taps.
			mImageLoader.cancelDisplayTask(holdView.iv_product_pic);
			holdView.iv_product_pic.setImageDrawable(null);
			holdView.tv_product_name.setText("");
			holdView.ll_product_item.setOnClickListener(null);
		}
		return convertView;
	}
	
	class HoldView{
		private ImageView iv_product_pic ; 
		private TextView tv_product_name ; 
		private LinearLayout ll_product_item ; 
	}
}
