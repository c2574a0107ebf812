/*
 * Shows the album's images full-screen in a swipeable pager and lets the user pick up to 9 of
 * them. The image list and the starting index come from the launching intent. Each image gets its
 * own fragment, built by a FragmentStatePagerAdapter. Selection state lives in static fields owned
 * by other classes: AlbumActivity.IS_CHECK_LIST holds the chosen items and
 * AlbumDetailGridAdapter.selectTotal holds their count. Every toggle sends an IMAGELIST_UPDATE
 * broadcast so other screens can stay in step. Pressing finish moves the chosen items into
 * PublishWorkActivity.PUBLISH_PIC_LIST and resets that shared state.
 */
package com.mivovex.creativebutton.album;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivovex.creativebutton.BaseActivity;
import com.mivovex.creativebutton.PublishWorkActivity;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.browsepictures.viewpage.HackyViewPager;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;

import java.util.List;

public class WorksImagesActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Result code returned to the caller when the user finishes choosing images.
	 */
	public static int CHECKISFINISH=100;
	private HackyViewPager viewPager;
	private ImageView iv_isCheck,iv_return;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private List<ImageItem> list;
	private TextView tv_check_finish,tv_pic_num;
	/**
	 * Index of the page to open first, read from the intent; it is -1 when the extra is absent.
	 */
	private int seat;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_works_images);
		// initView must run before initData, because initData writes to iv_isCheck and tv_pic_num.
		initView();
		initData();
		fragmentManager=getSupportFragmentManager();
		// Builds a new fragment for each page and passes it the full image path under "asd" and
		// the thumbnail path under "thum", the keys that WorksImagesFrament reads back.
		FragmentStatePagerAdapter fspa=new FragmentStatePagerAdapter(fragmentManager) {
			
			@Override
			public int getCount() {
				
				return list.size();
			}
			
			@Override
			public Fragment getItem(int position) {
				WorksImagesFrament w=new WorksImagesFrament();
				Bundle data=new Bundle();
				data.putString("asd", list.get(position).imagePath);
				data.putString("thum", list.get(position).thumbnailPath);
				w.setArguments(data);
				return w;
			}
		};
		viewPager.setAdapter(fspa);
		viewPager.setCurrentItem(seat);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Any scroll state change (dragging, settling or idle) posts message 0, so the
				// check icon and the counter are refreshed after a swipe; onPageSelected does
				// nothing.
				handler.sendEmptyMessage(0);
			}
		});
		
	}
	private void initData() {
		list=(List<ImageItem>) getIntent().getSerializableExtra(AlbumDetailFragment.CURRENT_ALBUM);
		seat=getIntent().getIntExtra(AlbumDetailFragment.PIC_SEAT, -1);
		// Checking seat against -1 keeps list.get from being called with an invalid index; with no
		// position given, the icon shows as unselected.
		if(seat!=-1&&list.get(seat).isSelected){
			iv_isCheck.setImageResource(R.drawable.ic_choose_red);
		}else{
			iv_isCheck.setImageResource(R.drawable.ic_choose);
		}
		
		// The counter is 1-based: seat 2 in a list of 10 shows "3 / 10".
		tv_pic_num.setText((seat+1)+" / "+list.size());
	}
	private void initView() {
		viewPager=(HackyViewPager) V.f(this, R.id.works_iamges_viewpage);
		iv_isCheck=(ImageView) V.f(this, R.id.works_images_ischeck);
		tv_pic_num=(TextView) V.f(this, R.id.works_pic_num);
		iv_return=(ImageView) V.f(this, R.id.works_return);
		tv_check_finish=(TextView) V.f(this, R.id.checked_finish);
		
		iv_isCheck.setOnClickListener(this);
		iv_return.setOnClickListener(this);
		tv_check_finish.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回箭头
		case R.id.works_return:
			finish();
			break;
		case R.id.checked_finish://点击完成
			// Finishing needs at least one chosen image; otherwise only a toast is shown.
			if(AlbumActivity.IS_CHECK_LIST.size()>0){
				setResult(CHECKISFINISH);
				PublishWorkActivity.PUBLISH_PIC_LIST.addAll(AlbumActivity.IS_CHECK_LIST);
				AlbumActivity.IS_CHECK_LIST.clear();
				AlbumActivity.IS_CHECK_LIST=null;
				AlbumDetailGridAdapter.selectTotal=0;
				setResult(100);
				finish();
			}else{
				ToastUtils.show(this, "你还未选择照片", 0);
			}
			
			break;
		case R.id.works_images_ischeck://选择图片
			// isSelect stays false both when an image is deselected and when the limit is hit, and
			// the broadcast reports that value.
			boolean isSelect=false;
			ImageItem imageItem=list.get(viewPager.getCurrentItem());
			// Deselecting lowers the shared count and removes every entry whose imageId matches
			// this image.
			if(imageItem.isSelected){
				iv_isCheck.setImageResource(R.drawable.ic_choose);
				imageItem.isSelected=false;
				AlbumDetailGridAdapter.selectTotal--;
				for (int i = 0; i < AlbumActivity.IS_CHECK_LIST.size(); i++) {
					
					if(AlbumActivity.IS_CHECK_LIST.get(i).imageId.equals(imageItem.imageId)){
						AlbumActivity.IS_CHECK_LIST.remove(i);
					}
				}
				
			}else if(AlbumDetailGridAdapter.selectTotal<9){
				iv_isCheck.setImageResource(R.drawable.ic_choose_red);
				imageItem.isSelected=true;
				AlbumDetailGridAdapter.selectTotal++;
				isSelect=true;
				AlbumActivity.IS_CHECK_LIST.add(imageItem);
			}else{
				ToastUtils.show(this, "最多选择9张图片", 0);
			}
			// The broadcast is sent on every branch. It carries the item's bucket index and item
			// index so that receivers can find the matching grid cell.
			Intent mIntent = new Intent(IMAGELIST_UPDATE);
			int bucket_index=imageItem.index_bucket;
			int item_index=imageItem.index_item;
			mIntent.putExtra("index", bucket_index);
			mIntent.putExtra("position",item_index);
			mIntent.putExtra("isSelect", isSelect);
			sendBroadcast(mIntent);
			break;
		default:
			break;
		}
	}
	/**
	 * Created on the main thread, so message 0 runs there. It matches the check icon to the
	 * current page's isSelected flag and updates the counter.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int position=viewPager.getCurrentItem();
				ImageItem item=list.get(position);
				if(item.isSelected){
					iv_isCheck.setImageResource(R.drawable.ic_choose_red);
				}else{
					iv_isCheck.setImageResource(R.drawable.ic_choose);
				}
				setTitleText(position);
				break;

			default:
				break;
			}
		}
		
		private void setTitleText(int position) {
				if(tv_pic_num!=null){
					tv_pic_num.setText((position+1)+" / "+list.size());
				}
			
		}
	};
};
