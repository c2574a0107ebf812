/*
 * Title bar layout that inflates its children and stores them in static fields, so the static
 * initTitlebar configures the most recently constructed bar.
 */
package com.mivovex.creativebutton.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivovex.creativebutton.R;

public class titlebarView extends RelativeLayout {


    static ImageView left_imageView,right_imageView;
    static TextView textView,right_text;

    public titlebarView(Context context,AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_titlebar, this);

        left_imageView = (ImageView)findViewById(R.id.titlebar_left);
        right_imageView = (ImageView)findViewById(R.id.titlebar_right);
        textView = (TextView)findViewById(R.id.titlebar_text);
        right_text = (TextView)findViewById(R.id.titlebar_righttext);

    }

    /**
     * Pass -1 as left_src to hide the left image, or null as righttext to hide the right text. A
     * right_src of -1 leaves the right image's visibility as it was. A bar must already have been
     * constructed, because the static view fields start null.
     */
    public static void initTitlebar(int left_src,String text,int right_src,String righttext){
        if(left_src==-1){
            left_imageView.setVisibility(GONE);
        }
        else {
            left_imageView.setVisibility(VISIBLE);
            left_imageView.setImageResource(left_src);
        }
        textView.setText(text);
        if (right_src!=-1){
            right_imageView.setVisibility(VISIBLE);
            right_imageView.setImageResource(right_src);
        }
        if(righttext==null){
            right_text.setVisibility(GONE);
        }
        if(righttext!=null){
            right_text.setText(righttext);
            right_text.setVisibility(VISIBLE);
        }
    }
}
