/*
 * Shows the ImageItems from its arguments in a grid backed by AlbumDetailGridAdapter. The adapter
 * reports back through mHandler: what 0 shows the nine-image limit toast, and what 1 refreshes the
 * host's count label from the static selectTotal. what 2 opens WorksImagesActivity at the tapped
 * position with this whole list. It must be hosted by AlbumActivity, because it casts
 * getActivity() and writes that activity's TV_picNum.
 */
package com.mivovex.creativebutton.album;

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

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.util.V;

import java.io.Serializable;
import java.util.List;

public class AlbumDetailFragment extends Fragment {

	public static String PIC_SEAT = "pic_seat";
	public static String CURRENT_ALBUM = "current_album";
	private AlbumDetailGridAdapter adapter;
	private List<ImageItem> itemlist;
	private AlbumActivity activity;
	private GridView gridView;
	private int bucket_index;
	private static int scrolledX, scrolledY;

	/**
	 * For what 2, obj must be an Integer position. For what 1, the label reads "N / 9", or is
	 * hidden when the count is 0.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(activity, "最多选择9张图片", 400).show();
				break;
			case 1:
				if (AlbumDetailGridAdapter.selectTotal == 0) {
					activity.TV_picNum.setVisibility(View.GONE);
				} else {
					activity.TV_picNum.setVisibility(View.VISIBLE);
					activity.TV_picNum.setText(AlbumDetailGridAdapter.selectTotal
							+ " / " + 9 + "");
				}
				break;
			case 2:
				int position = (Integer) msg.obj;
				Intent intent = new Intent(activity, WorksImagesActivity.class);
				intent.putExtra(PIC_SEAT, position);
				intent.putExtra(CURRENT_ALBUM, (Serializable) itemlist);
				startActivityForResult(intent, activity.GOTOFINISH);
				break;

			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.layout_albumdetail_fragment, null);
		activity = (AlbumActivity) getActivity();
		gridView = V.f(view, R.id.detail_gridview);

		gridView.setSelector(new ColorDrawable(0));
		setData();
		Log.d("waixingren", itemlist.size() + "");
		adapter = new AlbumDetailGridAdapter(activity, itemlist, mHandler,
				bucket_index);
		gridView.setAdapter(adapter);
		adapter.setTextCallback(new AlbumDetailGridAdapter.TextCallback() {
			public void onListen(int count) {
			}
		});


		return view;
	}

	/**
	 * "imagelist" must be present. "bucket_id" falls back to 0, which is the case for the first
	 * fragment the activity adds.
	 */
	private void setData() {
		Bundle bundle = getArguments();
		itemlist = (List<ImageItem>) bundle.get("imagelist");
		bucket_index = bundle.getInt("bucket_id", 0);
	}

	/**
	 * The list argument is not read. The method only tells the adapter to redraw and queues what 1
	 * to refresh the count label.
	 */
	public void Update_ImageList(List<ImageItem> list) {
		adapter.notifyDataSetChanged();
		mHandler.sendEmptyMessage(1);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes the host when the image viewer returns CHECKISFINISH.
		if (requestCode == activity.GOTOFINISH) {
			if (resultCode == WorksImagesActivity.CHECKISFINISH) {
				activity.finish();
			}
		}
	};
}
