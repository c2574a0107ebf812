/*
 * Builds the views for a swipe-style page set: one ImageView per drawable in image_id, decoded
 * with low-memory options, plus four dot views matched to those pages by index. A boolean in the
 * activity's private preferences, keyed by the activity's version, is read by isFirst and set to
 * true by setIsFirst. The product type is fetched separately through the shared OKClient and
 * reported to the caller's callback.
 */
package com.mivovex.creativebutton.model.mactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Callback;

public class LinkPageModel {
    /**
     * Array order is page order, and the last entry is styled differently from the rest; its four
     * entries line up by index with the four dots from getDotImageArray.
     */
    private int[] image_id = {R.drawable.sz, R.drawable.tt, R.drawable.nc, R.drawable.yd};


    public ArrayList<View> getImageList(BaseActivity activity) {
        ArrayList<View> image_list = new ArrayList<View>();
        Options opt = new Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving each bitmap's
        // memory; the purgeable and input-shareable flags are hints honoured only by older Android
        // releases.
        opt.inPreferredConfig = Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        for (int i = 0; i < image_id.length; i++) {
            ImageView imageView = new ImageView(activity);
            InputStream is = activity.getResources().openRawResource(image_id[i]);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(is, null, opt);
            } finally {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            imageView.setImageBitmap(bitmap);
            // With four ids, indexes 0 to 2 are stretched with FIT_XY, while index 3 keeps the
            // default scaling over the yd_background colour.
            if (i != image_id.length - 1) {
                imageView.setScaleType(ScaleType.FIT_XY);
            } else {
                imageView.setBackgroundResource(R.color.yd_background);
            }
            image_list.add(imageView);
        }
        return image_list;
    }

    public ImageView[] getDotImageArray(BaseActivity activity) {
        // The dots follow the ids dot1 to dot4, so dot[i] belongs to page i of getImageList.
        ImageView[] dot = {
                (ImageView) V.f(activity, R.id.dot1),
                (ImageView) V.f(activity, R.id.dot2),
                (ImageView) V.f(activity, R.id.dot3),
                (ImageView) V.f(activity, R.id.dot4)
        };
        return dot;
    }


    public boolean isFirst(BaseActivity activity) {
        SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);
        // The key joins the prefix with the activity version, e.g. version 3 gives "isRunning3",
        // so each new version starts with no stored key and reads the default false until
        // setIsFirst runs.
        boolean isFirst = sp.getBoolean("isRunning" + activity.getVersion(), false);
        return isFirst;
    }

    public void setIsFirst(BaseActivity activity) {
        SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);
        Editor e = sp.edit();
        e.putBoolean("isRunning" + activity.getVersion(), true);
        // commit writes synchronously and returns whether the write succeeded; that result is not
        // checked here.
        e.commit();
    }

    /**
     * Passes the product-type request to the shared OKClient, which reports through the given
     * callback.
     */
    public void getProductType(Callback callback) {
        OKClient.getInstance().getProductType(callback);
    }
}
