/*
 * Lists product types; each row shows a dot image, a name, an arrow and an expandable grid of that
 * type's products, fed by ProductItemGridViewAdapter. Tapping a row header either expands the
 * grid, animating its height from 0 to a measured full height and sending the row position to the
 * presenter's handler, or collapses it to 0 and hides it. Expand state lives on each
 * ProductTypeInfo (isOpen, isAnimation, mHeight), and getView reads it back when it rebinds a
 * reused row.
 */
package com.mivovex.creativebutton.view.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.model.bean.ProductItemInfo;
import com.mivovex.creativebutton.model.bean.ProductTypeInfo;
import com.mivovex.creativebutton.presenters.pframent.IdeaPresenters;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.customview.NoScrollGridView;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class ProductTypeListAdapter extends MyBaseAdapter<ProductTypeInfo> {

	private IdeaPresenters mIdeaPresenter;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ProductTypeListAdapter(Context context,
			ArrayList<ProductTypeInfo> list, IdeaPresenters presenter,
			ImageLoader imageLoader, DisplayImageOptions options) {
		super(context);
		this.context = context;
		arrayList = list;
		this.mIdeaPresenter = presenter;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public ProductTypeInfo getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HoldView holdview;
		if (convertView == null) {
			holdview = new HoldView();
			convertView = layoutInflater.inflate(R.layout.layout_listview_product_type, null);
			holdview.type_image = V.f(convertView, R.id.product_type_dot);
			holdview.tv_productName = V.f(convertView, R.id.product_type_name);
			holdview.rl_product_type_item = V.f(convertView, R.id.product_type_item_rl);
			holdview.gv_proudcut_item = V.f(convertView, R.id.product_item_gv);
			holdview.iv_next = V.f(convertView, R.id.product_item_next);

			convertView.setTag(holdview);
		} else {
			holdview = (HoldView) convertView.getTag();
			
				// Rebinding a reused row restores its grid to the item's state. A closed item with
				// isAnimation set collapses with animation once; isAnimation is then cleared, so
				// later binds snap the grid straight to height 0.
				if (!arrayList.get(position).isOpen) {
					// 收缩
					if(arrayList.get(position).isAnimation && convertView.getVisibility() == View.VISIBLE){
						TranslateAnimation mHiddenAction = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, -1.0f);
						holdview.gv_proudcut_item.setAnimation(mHiddenAction);
						animateClose(holdview.gv_proudcut_item);
					}else{
						holdview.gv_proudcut_item.setVisibility(View.GONE);
						LayoutParams layoutParams = holdview.gv_proudcut_item.getLayoutParams();
						layoutParams.height = 0;
						((View)holdview.gv_proudcut_item.getParent()).setLayoutParams(layoutParams);
					}
					arrayList.get(position).isAnimation = false;
					holdview.iv_next.setImageResource(R.drawable.arrow_gray_dowm);
				} else {
					// 显示
					holdview.gv_proudcut_item.setVisibility(View.VISIBLE);
					// mHeight was stored by animateOpen, so an open row gets its full height back
					// without measuring again.
					LayoutParams layoutParams =holdview.gv_proudcut_item.getLayoutParams(); 
					layoutParams.height = arrayList.get(position).mHeight;
					((View)holdview.gv_proudcut_item.getParent()).setLayoutParams(layoutParams);
					holdview.iv_next.setImageResource(R.drawable.arrow_gray_up);
				}
		}

		// 添加图片上的点,和名称
		imageLoader.displayImage(arrayList.get(position).Pic,
				holdview.type_image, options);
		holdview.tv_productName.setText(arrayList.get(position).name);

		// gridview上的子布局
		if (arrayList.get(position).product.size() % 2 == 1) {
			// 如果是单数,补一个空的进去
			ProductItemInfo productItemInfo = new ProductItemInfo();
			productItemInfo.isEmty = true;
			arrayList.get(position).product.add(productItemInfo);
		}
		// A new grid adapter is built on every bind, pointing at this row's product list.
		ProductItemGridViewAdapter productItemGridViewAdapter = new ProductItemGridViewAdapter(
				context, arrayList.get(position).product, mIdeaPresenter,
				imageLoader, options);
		holdview.gv_proudcut_item.setAdapter(productItemGridViewAdapter);

		final HoldView view = holdview;
		holdview.rl_product_type_item.setOnClickListener(new OnDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				if (!arrayList.get(position).isOpen) {
					// 打开子条目
					// -----------------------此处为下拉展示的主体代码---------------------
					TranslateAnimation mShowAction = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, -1.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					view.gv_proudcut_item.setAnimation(mShowAction);

					animateOpen(view.gv_proudcut_item, position);
					view.iv_next.setImageResource(R.drawable.arrow_gray_up);

					// 向presenter传回position
					Message msg = Message.obtain();
					msg.obj = position;
					mIdeaPresenter.handler.sendMessage(msg);

				} else {
					// 收缩子条目
					TranslateAnimation mHiddenAction = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, -1.0f);
					view.gv_proudcut_item.setAnimation(mHiddenAction);
					
					animateClose(view.gv_proudcut_item);
					
					view.iv_next.setImageResource(R.drawable.arrow_gray_dowm);
					arrayList.get(position).isOpen = false;
				}
			}
		});
		return convertView;
	}

	// 打开时的伸缩画面
	private void animateOpen(final View view,final int position) {
		view.setVisibility(View.VISIBLE);
		// The grid is measured before animating because the target is its full content height;
		// that height is saved to mHeight for later rebinds.
		int mHeight = getTargetHeight(view);
		arrayList.get(position).mHeight =  mHeight;
		ValueAnimator animator = createAnimator(view, 0, mHeight);
		animator.start();
	}

	// 关闭时的收缩画面
	private void animateClose(final View view) {
		// The animation starts from the current laid-out height, and the view is hidden only when
		// it ends, so the grid stays visible while it shrinks.
		int orignHeight = view.getHeight();
		ValueAnimator animator = createAnimator(view,orignHeight, 0);
		animator.addListener(new AnimatorListenerAdapter(){  
            @Override  
            public void onAnimationEnd(Animator animation) {  
                view.setVisibility(View.GONE);  
            }  
        });
		animator.start();
	}
	
	private ValueAnimator createAnimator(final View view,int min,int max){
		// Each frame writes the current int into the layout height. For example, opening to 300 px
		// steps the height from 0 up to 300 over the 500 ms set below.
		ValueAnimator animator = ValueAnimator.ofInt(min, max);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = (Integer) valueAnimator.getAnimatedValue();
				LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.height = value;
				((View)view.getParent()).setLayoutParams(layoutParams);
			}
		});
		animator.setDuration(500);
		return animator;
	}
	
	// 测量view的高度
	private int getTargetHeight(final View view) {
		try {
			// getDeclaredMethod finds onMeasure only when the view's own runtime class declares
			// it. Any reflection failure is caught, and the height from the view's last measure is
			// returned instead.
			Method m = view.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
			m.setAccessible(true);
			// Width is capped at the parent's measured width and height is UNSPECIFIED, so the
			// measured height is what the content needs at that width.
			m.invoke(view,
							MeasureSpec.makeMeasureSpec(
									((View) view.getParent()).getMeasuredWidth(),
									MeasureSpec.AT_MOST),
									MeasureSpec.makeMeasureSpec(0,
											MeasureSpec.UNSPECIFIED));
		} catch (Exception e) {}
	return view.getMeasuredHeight();
}

	
	class HoldView {
		private ImageView type_image;
		private TextView tv_productName;
		private ImageView iv_next;
		private RelativeLayout rl_product_type_item;
		private NoScrollGridView gv_proudcut_item;
	}


}
