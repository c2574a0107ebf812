/*
 * Shows one album image in a zoomable PhotoView, loading it in three stages. When the view is
 * created it shows a placeholder. Once the activity exists it shows the thumbnail, or a loading
 * drawable if there is none. Then, 800 ms after the page becomes visible, it shows the full image.
 * Both images are rotated by the EXIF orientation of the full image. Hiding the page cancels a
 * full-image load that has not run yet.
 */
package com.mivovex.creativebutton.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.browsepictures.photoview.PhotoView;
import com.mivovex.creativebutton.util.ImageUtils;
import com.mivovex.creativebutton.util.V;

public class WorksImagesFrament extends Fragment{
	private PhotoView potoView;
	private WorksImagesActivity activity;
	private String path,thumpath;
	private int degree;
	private Bitmap b;
	/**
	 * Created on the main thread, so LOAD_DATA posted through it also runs there.
	 */
	private Handler handler=new Handler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_works_images_fragment, null);
		activity=(WorksImagesActivity) getActivity();
		potoView=(PhotoView) V.f(view, R.id.works_image_fragment_photoview);
		potoView.setImageResource(R.drawable.albumdir_default);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// path is null only on first use; when the view is rebuilt, the arguments and the EXIF
		// orientation are not read again.
		if(path==null){
			Bundle bundle=getArguments();
			path=bundle.getString("asd");
			thumpath=bundle.getString("thum");
			degree=BitmapCache.getExifOrientation(path);
		}
		// The loading drawable is used when there is no thumbnail path, and also when decoding or
		// rotating the thumbnail gives null.
		if (thumpath==null) {
			b=BitmapFactory.decodeResource(getResources(), R.drawable.image_load);
		//如果本地存有缩略图
		}else{
			b=ImageUtils.getimage(thumpath, activity);
			b=bitmapRotato(b, degree);
			if(b==null){
				b=BitmapFactory.decodeResource(getResources(), R.drawable.image_load);
			}
		}
		potoView.setImageBitmap(b);
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	/**页面可见时延迟加载原图，不可见时取消加载
	*/
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
			if(!isVisibleToUser){
				handler.removeCallbacks(LOAD_DATA);
			}else{
				// The 800 ms delay means a page swiped past quickly never decodes its full-size
				// image.
				handler.postDelayed(LOAD_DATA, 800);
			}
	}
	private Runnable LOAD_DATA=new Runnable() {
		
		@Override
		public void run() {
			b=ImageUtils.getimage(path, activity);
			b=bitmapRotato(b, degree);
			potoView.setImageBitmap(b);
			Log.d("waixingren", "我还木有缓存");
		}
	};
	/**图片的旋转
	 */
	private Bitmap bitmapRotato(Bitmap b,int degree){
		// The rotation is applied about the origin, and createBitmap moves the result back into
		// place. A 90-degree turn makes a 400x300 bitmap 300x400. A null bitmap is returned
		// unchanged.
		Matrix matix=new Matrix();
		matix.postRotate(degree);
		if(b!=null){
			b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matix, true);
		}
		return b;
	}
}
