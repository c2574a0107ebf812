/*
 * Builds each article row once and keeps a HoldView in the row's tag, so a recycled row only gets
 * its image, title and date replaced. The list and context come from MyBaseAdapter. Images load
 * through the ImageLoader passed in, using this adapter's options.
 */
package com.mivovex.creativebutton.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.ArticlesInfo;
import com.mivovex.creativebutton.util.V;

import java.util.ArrayList;

/**
 * 文章列表adapter：左边图片，右边标题和日期。行在代码里搭建，不用布局文件
 */
public class ArticlesListViewAdapter extends MyBaseAdapter<ArticlesInfo> {
    private ImageLoader imageLoader;
    /**
     * Decoded bitmaps stay in the memory cache. RGB_565 uses 2 bytes per pixel instead of the 4 of
     * ARGB_8888. A failed load shows the ic_pic_fail drawable.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnFail(R.drawable.ic_pic_fail).build();

    public ArticlesListViewAdapter(Context context, ArrayList<ArticlesInfo> arrayList, ImageLoader imageLoader) {
        super(context, arrayList);
        this.imageLoader = imageLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holdView;
        // A row is built only when the ListView has no recycled view to give. Otherwise the views
        // are found again through the tag.
        if (convertView == null) {
            holdView = new HoldView();
            // This padding value is used both around the row and as the gap between the image and
            // the text column.
            int pad = V.dpToPx(context, 10);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(pad, pad, pad, pad);

            holdView.ivImage = new ImageView(context);
            holdView.ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(holdView.ivImage, new LinearLayout.LayoutParams(V.dpToPx(context, 100), V.dpToPx(context, 70)));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            // A width of 0 with weight 1 gives the text column all the width left after the 100dp
            // image and the padding.
            LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            textsParams.leftMargin = pad;
            row.addView(texts, textsParams);

            holdView.tvTitle = new TextView(context);
            holdView.tvTitle.setTextColor(Color.BLACK);
            holdView.tvTitle.setTextSize(16);
            holdView.tvTitle.setMaxLines(2);
            // A height of 0 with weight 1 lets the title take the space the date does not use,
            // which pushes the date to the bottom of the column.
            texts.addView(holdView.tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

            holdView.tvDate = new TextView(context);
            holdView.tvDate.setTextColor(Color.GRAY);
            holdView.tvDate.setTextSize(12);
            holdView.tvDate.setGravity(Gravity.BOTTOM);
            texts.addView(holdView.tvDate);

            convertView = row;
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        // The position indexes the list directly, because this adapter adds no header rows.
        ArticlesInfo articlesInfo = arrayList.get(position);
        imageLoader.displayImage(articlesInfo.img_url, holdView.ivImage, options);
        holdView.tvTitle.setText(articlesInfo.title);
        holdView.tvDate.setText(articlesInfo.dataString);
        return convertView;
    }

    /**
     * Holds the three views a row needs, so rebinding does not search the row's view tree.
     */
    class HoldView {
        public ImageView ivImage;
        public TextView tvTitle;
        public TextView tvDate;
    }
}
