/*
 * Shows one image as a pager page, first as a quick thumbnail and then at full size. Its path,
 * thumbnail path and EXIF rotation are read lazily from the arguments by whichever of
 * onActivityCreated or setUserVisibleHint runs first. When the page becomes visible, a background
 * thread decodes and rotates the full image and posts it as message 1 to the handler. The handler
 * then puts it into the PhotoView on the main thread. The activity's placeholder bitmap is shared
 * and never recycled here.
 */
package com.mivovex.creativebutton.library.album;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.library.browsepictures.photoview.PhotoView;
import com.mivovex.creativebutton.util.ImageUtils;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;

@SuppressWarnings("deprecation")
public class WorksImagesFrament extends Fragment
{
	private PhotoView potoView;

	private String path;
	private String thumpath;
	/**
	 * The bitmap currently displayed, which may be the activity's shared placeholder.
	 */
	private Bitmap b;
	private WorksImagesActivity activity;
	private int degree;
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Message 1 carries the full-size bitmap. A null bitmap means decoding failed, and a
			// toast reports it unless the view has already been released.
			case 1:
				b = (Bitmap) msg.obj;
				if (b != null && potoView != null)
				{
					potoView.setImageBitmap(b);
				}
				else if (potoView != null)
				{
					ToastUtils.show(activity, "图片过大或者文件不存在", Toast.LENGTH_SHORT);
				}
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.layout_works_images_fragment, null);
		activity = (WorksImagesActivity) getActivity();
		potoView = (PhotoView)V.f(view, R.id.works_image_fragment_photoview);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		if (path == null)
		{
			Bundle bundle = getArguments();
			path = bundle.getString("asd");
			thumpath = bundle.getString("thum");
			degree = BitmapCache.getExifOrientation(path);
		}
		// Without a thumbnail path the shared placeholder is shown; a thumbnail that fails to
		// decode also falls back to it.
		if (thumpath == null)
		{
			potoView.setImageBitmap(activity.image_load);
		}
		else
		{
			b = ImageUtils.getimage(thumpath, activity);
			b = bitmapRotato(b, degree);
			if (b == null)
			{
				b = activity.image_load;
			}
			potoView.setImageBitmap(b);
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart()
	{
		super.onStart();



	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser)
		{
			// Removes any queued runs of LOAD_DATA posted to this handler once the page goes out
			// of view.
			handler.removeCallbacks(LOAD_DATA);

		}
		else
		{
			if (path == null)
			{
				Bundle bundle = getArguments();
				path = bundle.getString("asd");
				thumpath = bundle.getString("thum");
				degree = BitmapCache.getExifOrientation(path);
			}
			// Each time the page becomes visible, a new thread decodes the full image again.
			new Thread(LOAD_DATA).start();
		}
	}

	// loads the full-size image off the UI thread and hands it to the handler
	private Runnable LOAD_DATA = new Runnable()
	{

		@Override
		public void run()
		{
			Bitmap full = ImageUtils.getimage(path);
			full = bitmapRotato(full, degree);
			Message msg = Message.obtain();
			msg.obj = full;
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Returns a rotated, filtered copy; for example, 90 degrees swaps width and height. A null
	 * input is returned unchanged.
	 */
	private Bitmap bitmapRotato(Bitmap b, int degree)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return (b != null) ? Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true) : b;
	}

	@Override
	public void onDestroy()
	{
		if (b != null)
		{
			potoView.setImageDrawable(null);
			potoView = null;
			try
			{
				// The placeholder belongs to the activity, which recycles it itself.
				if (b != activity.image_load)
				{
					b.recycle();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			b = null;
		}
		System.gc();
		super.onDestroy();
	}
}
