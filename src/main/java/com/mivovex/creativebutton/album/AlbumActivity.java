/*
 * Lets the user pick photos from the image buckets received in the "imageslist" extra, with an
 * added "all images" bucket placed first. A title tap opens a popup of buckets and dims the
 * window; choosing a bucket swaps in an AlbumDetailFragment for it. Picks live in the static
 * IS_CHECK_LIST and the static AlbumDetailGridAdapter.selectTotal counter. The finish button
 * appends them to PublishWorkActivity.PUBLISH_PIC_LIST, while back and return reset both. A
 * receiver for IMAGELIST_UPDATE copies a selection flag changed elsewhere into the matching bucket
 * and refreshes the fragment.
 */
package com.mivovex.creativebutton.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivovex.creativebutton.BaseActivity;
import com.mivovex.creativebutton.PublishWorkActivity;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AlbumActivity extends BaseActivity implements View.OnClickListener,
		ListImageDirPopupWindow.OnImageDirSelected {

	public static final String CHECK_IMAGES_PATH = "checked_path";
	public static final String DIRNAME = "DirName";
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	private TextView TV_title, TV_read_pic;
	public TextView TV_picNum;
	private RelativeLayout rl, RL_bottom;
	AlbumHelper helper;
	List<ImageBucket> dataList;
	private AlbumDetailFragment albumDetailFragment;

	private FragmentTransaction transaction;
	private FragmentManager fragmentManager;
	private List<ImageItem> allImageItems;
	private ListImageDirPopupWindow mListImageDirPopupWindow;
	private int mScreenHeight, position;
	ListView albumdirListView;
	ImageBucketAdapter adapter;
	public static int GOTOFINISH = 100;
	/**
	 * Shared static state: it is created in initData and set to null by both the finish button and
	 * clearAndFinish.
	 */
	public static List<ImageItem> IS_CHECK_LIST;

	/**
	 * "index" is read as a position in dataList after its reorder, so 0 is the all-images bucket;
	 * "position" indexes that bucket's images. A missing value (-1) makes the broadcast a no-op.
	 */
	BroadcastReceiver ImageUpdateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			int index = intent.getIntExtra("index", -1);
			int indexs = intent.getIntExtra("position", -1);
			boolean isSelect = intent.getBooleanExtra("isSelect", false);
			if (-1 == index || -1 == indexs) {
				return;
			}
			ImageBucket allbucket = dataList.get(index);
			allbucket.imageList.get(indexs).isSelected = isSelect;
			albumDetailFragment.Update_ImageList(allbucket.imageList);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albumdir);
		// The counter starts from PublishWorkActivity.PUBLISH_SIZE rather than 0, so the "N / 9"
		// label includes that amount.
		AlbumDetailGridAdapter.selectTotal = PublishWorkActivity.PUBLISH_SIZE;
		initView();
		registerBoradcastReceiver();
		initData();
	}

	private void initData() {
		dataList = (List<ImageBucket>) getIntent().getSerializableExtra(
				"imageslist");
		allImageItems = new ArrayList<ImageItem>();
		IS_CHECK_LIST = new ArrayList<ImageItem>();
		// The buckets and each bucket's images are reversed in place, and allImageItems collects
		// images in this reversed order.
		Collections.reverse(dataList);
		Iterator<ImageBucket> it = dataList.iterator();
		while (it.hasNext()) {
			ImageBucket bucket = it.next();
			Collections.reverse(bucket.imageList);
			// Both lists hold the same ImageItem objects, so an isSelected change made through a
			// bucket also shows in the all-images list.
			allImageItems.addAll(bucket.imageList);
		}
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		albumDetailFragment = new AlbumDetailFragment();
		Bundle data = new Bundle();
		// No "bucket_id" is put here, so the fragment reads 0, which is the all-images bucket's
		// position after the reorder below.
		data.putSerializable("imagelist", (Serializable) allImageItems);
		albumDetailFragment.setArguments(data);
		transaction.add(R.id.album_fragment, albumDetailFragment, "fragment");
		transaction.show(albumDetailFragment);
		transaction.commit();

		ImageBucket allbucket = new ImageBucket();
		allbucket.bucketName = "所有图片";
		allbucket.count = allImageItems.size();
		allbucket.imageList = allImageItems;
		dataList.add(allbucket);
		// The second reverse restores the original bucket order with the new bucket first, e.g.
		// [A,B] -> [B,A] -> [B,A,All] -> [All,A,B]. The images inside each bucket stay reversed.
		Collections.reverse(dataList);

		if (AlbumDetailGridAdapter.selectTotal == 0) {
			TV_picNum.setVisibility(View.GONE);
		} else {
			TV_picNum.setVisibility(View.VISIBLE);
			TV_picNum
					.setText(AlbumDetailGridAdapter.selectTotal + " / " + 9 + "");
		}
	}

	private void initView() {
		TextView checked_finish = (TextView) V.f(this,
				R.id.album_checked_finish);
		ImageView iv_return = V.f(this, R.id.albumdir_return);
		TV_title = V.f(this, R.id.albumdir_title);
		TV_picNum = V.f(this, R.id.pic_num);
		TV_read_pic = V.f(this, R.id.read_checked);
		rl = V.f(this, R.id.albumdir_rl);
		RL_bottom = V.f(this, R.id.albume_bottom);
		TV_title.setText("选择相册");
		TV_title.setOnClickListener(this);
		TV_read_pic.setOnClickListener(this);
		iv_return.setOnClickListener(this);
		checked_finish.setOnClickListener(this);
		// Returning true consumes every touch on the bottom bar itself, so it does not fall
		// through to the views beneath it.
		RL_bottom.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.albumdir_return:
			clearAndFinish();
			break;
		case R.id.albumdir_title:
			// A new popup is built on each title tap. Alpha 0.3 dims the window until the popup's
			// dismiss listener restores 1.0.
			initListDirPopupWindw(dataList);
			mListImageDirPopupWindow.showAsDropDown(rl, 0, 0);
			// 设置背景颜色变暗
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = .3f;
			getWindow().setAttributes(lp);
			break;
		case R.id.album_checked_finish:
			// The result delivered is 100, the last value set before finish. The picks are copied
			// into PUBLISH_PIC_LIST before the shared list is cleared and nulled, and the counter
			// is zeroed.
			if (IS_CHECK_LIST.size() > 0) {
				setResult(WorksImagesActivity.CHECKISFINISH);
				PublishWorkActivity.PUBLISH_PIC_LIST.addAll(IS_CHECK_LIST);
				IS_CHECK_LIST.clear();
				AlbumDetailGridAdapter.selectTotal = 0;
				IS_CHECK_LIST = null;
				setResult(100);
				finish();
			} else {
				ToastUtils.show(this, "你还未选择照片", 0);
			}
			break;
		case R.id.read_checked:
			// Previews only the picked items from index 0, under request code GOTOFINISH, so
			// onActivityResult can close this screen.
			if (IS_CHECK_LIST.size() > 0) {
				Intent intent = new Intent(this, WorksImagesActivity.class);
				intent.putExtra(albumDetailFragment.CURRENT_ALBUM,
						(Serializable) IS_CHECK_LIST);
				intent.putExtra(albumDetailFragment.PIC_SEAT, 0);
				intent.putExtra("bucket_id", position);
				startActivityForResult(intent, GOTOFINISH);
			} else {
				ToastUtils.show(this, "你还未选择照片", 0);
			}
			break;
		}
	}

	private void initListDirPopupWindw(List<ImageBucket> dataList) {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mScreenHeight = outMetrics.heightPixels;

		// The popup spans the width and half the screen height, e.g. 1920 px gives 960.
		mListImageDirPopupWindow = new ListImageDirPopupWindow(
				WindowManager.LayoutParams.MATCH_PARENT,
				(int) (mScreenHeight * 0.5),
				dataList,
				LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.list_dir, null));

		mListImageDirPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					// 恢复背景颜色
					@Override
					public void onDismiss() {
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.alpha = 1.0f;
						getWindow().setAttributes(lp);
					}
				});
		// 设置选择文件夹的回调
		mListImageDirPopupWindow.setOnImageDirSelected(this);
	}

	@Override
	public void selected(ImageBucket floder, int position) {
		// The position is the index in dataList, where 0 is the all-images bucket. replace
		// discards the previous fragment together with its adapter.
		this.position = position;
		TV_title.setText(floder.bucketName);
		transaction = fragmentManager.beginTransaction();
		albumDetailFragment = new AlbumDetailFragment();
		Bundle data = new Bundle();
		data.putSerializable("imagelist", (Serializable) floder.imageList);
		data.putInt("bucket_id", position);
		albumDetailFragment.setArguments(data);
		transaction.replace(R.id.album_fragment, albumDetailFragment);
		transaction.show(albumDetailFragment);
		transaction.commit();
		mListImageDirPopupWindow.dismiss();
	}

	/**
	 * 注册广播接收器
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(IMAGELIST_UPDATE);
		// 注册广播
		registerReceiver(ImageUpdateReceiver, myIntentFilter);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		Log.d("waixingren", arg0 + ":" + arg1);
		// Closes the picker when the preview, started with GOTOFINISH, reports CHECKISFINISH.
		if (arg0 == GOTOFINISH) {
			if (arg1 == WorksImagesActivity.CHECKISFINISH) {
				finish();
			}
		}
	}

	/**
	 * 销毁广播
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 销毁BroadcastReceiver
		unregisterReceiver(ImageUpdateReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& event.getRepeatCount() == 0) {
			clearAndFinish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The null check allows a second call after the finish button or an earlier call has already
	 * nulled the list.
	 */
	private void clearAndFinish(){
		AlbumDetailGridAdapter.selectTotal = 0;
		if (IS_CHECK_LIST != null) {
			IS_CHECK_LIST.clear();
		}
		IS_CHECK_LIST = null;
		finish();
	}
}
