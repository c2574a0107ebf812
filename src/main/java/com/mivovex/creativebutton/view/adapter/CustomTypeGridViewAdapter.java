/*
 * Grid adapter for custom-type labels that does not handle taps itself. A tapped label is packed
 * into a Message, with the item as obj and the code given to the constructor as what. The message
 * goes to the caller's Handler. Several grids can share one handler and be told apart by that
 * code.
 */
package com.mivovex.creativebutton.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.CustomTypeInfo;
import com.mivovex.creativebutton.util.V;

import java.util.ArrayList;

public class CustomTypeGridViewAdapter extends MyBaseAdapter<CustomTypeInfo> {

	private Handler handler;
	private int code;

	public CustomTypeGridViewAdapter(Context context,
			ArrayList<CustomTypeInfo> arrayList, Handler handler, int code) {
		// This constructor of the base adapter takes only a context, so the list is assigned
		// directly afterwards.
		super(context);
		this.arrayList = arrayList;
		this.handler = handler;
		this.code = code;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		HoldView holdView;
		if (view == null) {
			holdView = new HoldView();
			view = layoutInflater.inflate(R.layout.layout_custom_item, null);
			// Inside a GridView each cell is at least as tall as a column is wide, which keeps the
			// cells square or taller; elsewhere the view's measured width is used.
			view.setMinimumHeight(parent instanceof GridView
					? ((GridView) parent).getColumnWidth() : view.getMeasuredWidth());
			holdView.tv_custom_item = V.f(view, R.id.custem_item);
			view.setTag(holdView);
		} else {
			holdView = (HoldView) view.getTag();
		}
		holdView.tv_custom_item.setText(arrayList.get(position).name);
		holdView.tv_custom_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Message.obtain takes a message from the system pool instead of allocating a new
				// one.
				Message message = Message.obtain();
				message.obj = arrayList.get(position);
				message.what = code;
				handler.sendMessage(message);
			}
		});
		return view;
	}

	class HoldView {
		private TextView tv_custom_item;
	}
}
