/*
 * Shows a four-page swipe guide on the first run only; on later runs it forwards at once to
 * IndexActivity. A flag in this activity's private preferences records that the guide has been
 * seen, page changes recolor four indicator dots, and a tap on the last page opens the main
 * screen.
 */
package com.mivovex.creativebutton;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.mivovex.creativebutton.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * 动画   滑动页面
 * */

public class LinkPageActivity extends BaseActivity {
  //申明viewPager
	private ViewPager viewPager;
	private ArrayList<View> list;
	
	private ViewPagerAdapter vpa;
	
	private ImageView view1,view2,view3,view4;
	
	/**
	 * Index of the selected page, updated by onPageSelected.
	 */
	private int position;
	private boolean isRunning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link_page);
		// finish() does not return from onCreate, so on later runs the pager is still built before
		// the activity closes.
		whetherRunningAnimation();
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		//加载图片到ImageView,并调整图片的size
		setResources();
		
	    vpa = new ViewPagerAdapter(this,list);
	    
	    viewPager.setAdapter(vpa);
	    
	    dotChange();
	    
	    goToOtherAcitivity();
	}
	/**
	 * 跳转到主页
	 * */
	private void goToOtherAcitivity(){
		view4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startToAcitivity(IndexActivity.class);
				finish();
			}
		});
	}

	/**
	 * 滑动时提示圆点变化
	 * */
	private void dotChange(){
		//设置小圆点
		final ImageView[] dot = {(ImageView) findViewById(R.id.dot1),
		                         (ImageView) findViewById(R.id.dot2),
		                         (ImageView) findViewById(R.id.dot3),
		                         (ImageView) findViewById(R.id.dot4)
		                        };
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				position = arg0;
				//改变当前圆点颜色
				Log.d("waixingren", position+"");
				// Dot i turns white only when it matches the selected page index, e.g. page 2
				// lights dot3 and dims the other three.
				for(int i = 0;i<dot.length;i++){
					if(arg0 == i){
						dot[i].setImageResource(R.drawable.whitedot);
					}else {
						dot[i].setImageResource(R.drawable.dot);
					}
				}
			}
		});
	}

	/**
	 * 加载图片到ImageView,并调整图片的size
	 * */
	private void setResources(){
		view1 = new ImageView(this);  
		view1.setImageResource(R.drawable.nc);
		view1.setScaleType(ImageView.ScaleType.FIT_XY);
		
		view2 = new ImageView(this);
		view2.setImageResource(R.drawable.sz);
		view2.setScaleType(ImageView.ScaleType.FIT_XY);
		
		view3 = new ImageView(this);
		view3.setImageResource(R.drawable.tt);
		view3.setScaleType(ImageView.ScaleType.FIT_XY);
        
        view4 = new ImageView(this);
		view4.setImageResource(R.drawable.yd);
		
        
        
        // Page order is view2, view3, view1, view4; view4 comes last and is the only page whose
        // click opens IndexActivity.
        list = new ArrayList<>();
        list.add(view2);
        list.add(view3);
        list.add(view1);
        list.add(view4);
	}
	
	/**
	 * 判断是否是第一次运行
	 * */
	private void whetherRunningAnimation(){
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		isRunning = sp.getBoolean("isRunning", false);
		if(isRunning){
			startToAcitivity(IndexActivity.class);
			finish();
		}
		// The flag is written on every launch, so only the first run ever shows the guide.
		isRunning = true;
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isRunning", isRunning);
		editor.commit();
	}

}
