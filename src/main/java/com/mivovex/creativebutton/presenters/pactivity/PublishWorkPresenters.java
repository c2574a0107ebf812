/*
 * Backs the publish-work screen: it keeps the grid of chosen images with a trailing add-image
 * tile, loads the idea text on a worker thread, and publishes by re-encoding each image off the
 * main thread before handing a map of files to the model. The static PUBLISH_SIZE counts the real
 * images without the add tile and bounds the publish loop, so refreshCheckImage or deleteImage
 * must run before publishWork. Worker threads report through handler with four what codes. After a
 * publish succeeds or fails, the temporary files are deleted and PUBLISH_SIZE is reset to 0.
 */
package com.mivovex.creativebutton.presenters.pactivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.library.album.BitmapCache;
import com.mivovex.creativebutton.library.album.ImageItem;
import com.mivovex.creativebutton.model.bean.ResponseInfo;
import com.mivovex.creativebutton.model.mactivity.PublishWorkModel;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.util.ImageUtils;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.PublishWorkView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishWorkPresenters {

	private PublishWorkView publishWorkView;
	private PublishWorkModel publishWorkModel;
	private ArrayList<File> filelist;
	private Bitmap bitmap;
	private FileOutputStream out;
	private Map<String, String> fileMap;
	private BaseActivity activity;
	public final static String EXTRA_IMAGES_LIST = "imageslist";
	/**
	 * This is static and therefore shared by every instance; refreshCheckImage and deleteImage set
	 * it, and the publish branches of handler reset it.
	 */
	public static int PUBLISH_SIZE = 0;

	public PublishWorkPresenters(PublishWorkView publishWorkView,
			BaseActivity activity) {
		this.publishWorkView = publishWorkView;
		this.activity = activity;
		publishWorkModel = new PublishWorkModel();
	}

	/**
	 * refresh the selected images
	 * 
	 * @param requestCode
	 * @param responseCode
	 * @param list
	 */
	public void refreshCheckImage(int requestCode, int responseCode,
			List<ImageItem> list) {
		// Only request code 100 is handled. The add tile has imageId "-1", and it is removed
		// before being appended again at the end.
		if (requestCode == 100) {
			for (int i = 0; i < list.size(); i++) {
				ImageItem item = list.get(i);
				if (item.imageId.equals("-1")) {
					list.remove(item);
				}
			}
			// The grid holds at most nine entries. With 8 or fewer images the tile is appended and
			// PUBLISH_SIZE leaves it out, e.g. 3 images give a size of 4 and PUBLISH_SIZE 3; with
			// 9 images no tile is added and PUBLISH_SIZE is 9.
			if (list.size() <= 8) {
				list.add(publishWorkModel.getAddImage());
				PUBLISH_SIZE = list.size() - 1;
			} else {
				PUBLISH_SIZE = list.size();
			}
			publishWorkView.gridViewnotify();
		}
	}

	/**
	 * initData
	 * 
	 * @param intent
	 * @param type
	 */

	public void initData(Intent intent, int type) {
		int id = publishWorkModel.getIdeaID(intent);

		publishWorkView.runLoading();
		new Thread(new Runnable() {

			@Override
			public void run() {
				ResponseInfo responseInfo = publishWorkModel.getIdeaStr(
						activity, id, type);
				Message msg = Message.obtain();
				try {
					// Success needs the result "success" in any case and JSON shaped as
					// {"Idea":{"Content":...}}; a missing key throws JSONException and is reported
					// as get_ideaStr_error.
					if (responseInfo.getResult().equalsIgnoreCase("success")) {
						String JsonStr = responseInfo.getData();
						JSONObject jsonobject = new JSONObject(JsonStr);
						JSONObject datawrap = jsonobject.getJSONObject("Idea");
						String contentStr = datawrap.getString("Content");
						msg.what = get_ideaStr_success;
						msg.obj = contentStr;
						handler.sendMessage(msg);
					} else {
						msg.what = get_ideaStr_error;
						handler.sendEmptyMessage(get_ideaStr_error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = get_ideaStr_error;
					handler.sendEmptyMessage(get_ideaStr_error);
				}
			}
		}).start();
	}

	private final int get_ideaStr_success = 0x1;
	private final int get_ideaStr_error = 0x2;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Loading is closed for every message, before the switch.
			publishWorkView.closeLoading();
			switch (msg.what) {
			case get_ideaStr_success:
				String content = (String) msg.obj;
				publishWorkView.setIdeaContent(content);
				break;
			case get_ideaStr_error:
				publishWorkView.showToast(BaseActivity.server_error);
				publishWorkView.requestError();
				break;

			case publish_success:
				publishWorkView.showToast(activity
						.getString(R.string.upload_success));
				publishWorkView.publishSuccess();
				// These are the temporary image files that publishWork wrote.
				for (int i = 0; i < filelist.size(); i++) {
					filelist.get(i).delete();
					PUBLISH_SIZE = 0;
				}

				break;

			case publish_fail:
				String error = (String) msg.obj;
				publishWorkView.showToast(error);
				publishWorkView.publishFail();
				for (int i = 0; i < filelist.size(); i++) {
					filelist.get(i).delete();
					PUBLISH_SIZE = 0;
				}

				break;

			}
		}

	};

	/**
	 * initGridList
	 */
	public List<ImageItem> initGridList() {
		List<ImageItem> list = new ArrayList<ImageItem>();
		ImageItem publishImage = publishWorkModel.getAddImage();
		list.add(publishImage);
		return list;
	}

	/**
	 * publish_success
	 */
	private final int publish_success = 0x3;
	/**
	 * publish_fail
	 */
	private final int publish_fail = 0x4;

	/**
	 * publish the work
	 * 
	 * @param list
	 * @param intent
	 * @param type
	 */
	public void publishWork(final List<ImageItem> list, final Intent intent,
			final int type) {
		if (Client.isNetworkConnected(activity)) {
			// A single entry equal to the add tile means that no image has been chosen.
			if (list.size() == 1
					&& list.get(0).equals(publishWorkModel.getAddImage())) {
				publishWorkView.showToast(activity
						.getString(R.string.upload_require_image));
			} else {
				publishWorkView.buttonUnEnable();
				publishWorkView.runLoading();
				publishWorkView.showToast(activity
						.getString(R.string.upload_loading));
				// A fresh map and list are made for each publish; the handler later deletes every
				// file in filelist.
				fileMap = new HashMap<String, String>();
				filelist = new ArrayList<File>();
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The loop covers indexes 0 to PUBLISH_SIZE-1, so the trailing add tile is
						// skipped.
						for (int i = 0; i < PUBLISH_SIZE; i++) {
							File file = null;
							bitmap = null;
							ImageItem item = list.get(i);
							String imagepath = item.imagePath;
							bitmap = ImageUtils.getimage(imagepath, activity);
							int degree = 0;
							// The rotation comes from the image's EXIF orientation and stays 0
							// when there is no path.
							if (null != imagepath) {

								degree = BitmapCache
										.getExifOrientation(item.imagePath);
							}
							bitmap = getRotatePic(bitmap, degree);
							// Image i is written as i.jpg in the external storage root, so the
							// files from one publish reuse the names from the last one.
							file = new File(
									Environment.getExternalStorageDirectory(),
									i + ".jpg");
							filelist.add(file);
							try {
								out = new FileOutputStream(file);
								// The bitmap is encoded as PNG; because PNG is lossless, the
								// quality value of 100 is ignored.
								bitmap.compress(Bitmap.CompressFormat.PNG, 100,
										out);
								try {
									out.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								bitmap.recycle();
								// The map key is the image's index as a decimal string, and the
								// value is the file path.
								fileMap.put(i + "", file.getPath());
							} catch (FileNotFoundException e) {

								// A file that cannot be opened is left out of fileMap but still
								// stays in filelist.
								publishWorkView.showToast(item.imagePath
										+ "文件不存在");
							}
						}
						String publishResult = publishWorkModel.publishWork(
								activity, intent, type, fileMap);
						Message msg = Message.obtain();
						// Only "200" means success; any other returned string becomes the toast
						// text on failure.
						if (publishResult.equals("200")) {
							msg.what = publish_success;
							handler.sendMessage(msg);
						} else {
							msg.what = publish_fail;
							msg.obj = publishResult;
							handler.sendMessage(msg);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Rotates the whole bitmap by degree with a Matrix, and createBitmap filters the result; for
	 * 90 or 270 degrees the width and height of the result swap.
	 */
	private Bitmap getRotatePic(Bitmap iniBitmap, int degree) {
		// 获取这个图片的宽和高
		int with = iniBitmap.getWidth();
		int hight = iniBitmap.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);// 按指定角度旋转
		// 生成旋转后的图片
		Bitmap rotatedBitmap = Bitmap.createBitmap(iniBitmap, 0, 0, with, hight,
				matrix, true);

		return rotatedBitmap;
	}

	/**
	 * delete the choose image
	 * 
	 * @param list
	 * @param position
	 */
	public void deleteImage(List<ImageItem> list, int position) {
		// After the removal, PUBLISH_SIZE briefly holds the full size so the last entry can be
		// checked; the tile is re-added if that entry is a real image. E.g. nine images and no
		// tile: remove one to get 8, add the tile to get 9, so PUBLISH_SIZE becomes 8.
		ImageItem imageItem = list.get(position);
		list.remove(imageItem);
		PUBLISH_SIZE = list.size();
		if (!list.get(PUBLISH_SIZE - 1).imageId.equals("-1")) {
			list.add(publishWorkModel.getAddImage());
		}
		PUBLISH_SIZE = list.size() - 1;
		publishWorkView.gridViewnotify();
	}

	public void setBucketList(Intent intent) {
		// The model's whole bucket list is put into the intent as a Serializable under
		// "imageslist".
		intent.putExtra(EXTRA_IMAGES_LIST, (Serializable) publishWorkModel
				.getAllImageBucket(activity));
	}

	public void textIsVisiable(List<ImageItem> list) {
		// A single entry, such as the lone add tile from initGridList, shows the hint text.
		if (list.size() == 1) {
			publishWorkView.textIsVisibility();
		} else {
			publishWorkView.textUnVisibility();
		}
	}

}
