/*
 * Full-screen pager for browsing an album's images and toggling which ones are picked for
 * publishing. The image list and starting position arrive in the launching intent. A state pager
 * adapter builds one fragment per image, and each fragment borrows a placeholder bitmap decoded by
 * this activity. Picks live in shared static state: AlbumActivity.IS_CHECK_LIST,
 * AlbumDetailGridAdapter.selectTotal and each item's isSelected flag, and every toggle updates all
 * three together. Confirming moves the picks into PublishWorkActivity.PUBLISH_PIC_LIST and
 * finishes with result 100.
 */
package com.mivovex.creativebutton.library.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.library.browsepictures.viewpage.HackyViewPager;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.PublishWorkActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@SuppressWarnings("deprecation")
public class WorksImagesActivity extends FragmentActivity implements View.OnClickListener {

    private HackyViewPager     viewPager;
    private ImageView         iv_isCheck,iv_return;
    private FragmentTransaction transaction;
    private FragmentManager    fragmentManager;
    private List<ImageItem>     list ;
    /**
     * Starting page index from the intent; it is -1 when the extra is absent.
     */
    private int                seat;
    /**
     * Result code set when the user confirms the selection; the confirm handler also passes the
     * literal 100, which is the same value.
     */
    public static int CHECKISFINISH = 100;
    private TextView tv_pic_num,tv_check_finish;
    /**
     * Placeholder bitmap decoded from a raw resource. Fragments show it when they have no
     * thumbnail and must not recycle it, because this activity recycles it in onDestroy.
     */
    public Bitmap image_load;


    /**
     * Message 0 syncs the check icon and the "n / total" counter with the page now shown; for
     * example, page index 2 of 5 shows "3 / 5".
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                int position = viewPager.getCurrentItem();
                if(list.get(position).isSelected){
                    iv_isCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_choose_red));
                }else{
                    iv_isCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_choose));
                }
                if(tv_pic_num!=null){
                    tv_pic_num.setText((position+1) +" / "+list.size());
                }
                break;
            }
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_images);
        // initView must run first because initData writes to the check icon and counter views.
        // initData must run before the adapter is set because getCount reads list.
        initView();
        initData();
        fragmentManager = getSupportFragmentManager();
         FragmentStatePagerAdapter fspa = new FragmentStatePagerAdapter(fragmentManager){

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Each page gets the full path under "asd" and the thumbnail path under "thum";
                // the fragment reads these keys back from its arguments.
                WorksImagesFrament wif = new WorksImagesFrament();
                Bundle data = new Bundle();
                data.putString("asd", list.get(position).imagePath);
                data.putString("thum", list.get(position).thumbnailPath);
                wif.setArguments(data);
                return wif;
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
            
            // The refresh runs on every scroll-state change rather than in onPageSelected. It goes
            // through the handler, so the icon and counter are re-read from the current item
            // whenever a drag starts, settles or stops.
            @Override
            public void onPageScrollStateChanged(int arg0) {
                handler.sendEmptyMessage(0);
            }
        });
    }
    private void initData()
    {
        // The caller must put a serializable List<ImageItem> under CURRENT_ALBUM.
        list = (List<ImageItem>) getIntent().getSerializableExtra(AlbumDetailFragment.CURRENT_ALBUM);
        seat = getIntent().getIntExtra(AlbumDetailFragment.PIC_SEAT, -1);
        // With no position extra (-1), the unchecked icon is used and the counter reads "0 / n".
        if(seat!=-1&&list.get(seat).isSelected){
            iv_isCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_choose_red));
        }else{
            iv_isCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_choose));
        }
        tv_pic_num.setText((seat+1) +" / "+list.size());
        // Decodes the placeholder once; any error while closing the stream is ignored.
        InputStream is = getResources().openRawResource(R.raw.image_load);
        try {
            image_load= BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    private void initView()
    {
        viewPager = V.f(this,R.id.works_iamges_viewpage);
        iv_isCheck = V.f(this,R.id.works_images_ischeck);
        tv_pic_num = V.f(this, R.id.works_pic_num);
        iv_return = V.f(this, R.id.works_return);
        tv_check_finish = V.f(this, R.id.checked_finish);
        iv_isCheck.setOnClickListener(this);
        iv_return.setOnClickListener(this);
        tv_check_finish.setOnClickListener(this);
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.works_return:
                finish();
                break;
            case R.id.checked_finish:
                // Confirms only when something is picked; otherwise a toast tells the user nothing
                // is selected yet.
                if(AlbumActivity.IS_CHECK_LIST.size()>0){
                    setResult(CHECKISFINISH);
                    PublishWorkActivity.PUBLISH_PIC_LIST.addAll(AlbumActivity.IS_CHECK_LIST);
                    AlbumActivity.IS_CHECK_LIST.clear();
                    // After the picks are copied to the publish list, the shared check list is
                    // cleared and set to null and the count is reset, so no picks carry over from
                    // this session.
                    AlbumActivity.IS_CHECK_LIST=null;
                    AlbumDetailGridAdapter.selectTotal = 0;
                    setResult(100);
                    finish();
                }else{
                    ToastUtils.show(WorksImagesActivity.this, "您还未选择照片", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.works_images_ischeck:
                // Stays false both when an item is unselected and when the limit refuses a pick,
                // so in either case the broadcast tells the grid the item is unchecked.
                boolean isSelect = false;
                ImageItem imageItem = list.get(viewPager.getCurrentItem());
                if(imageItem.isSelected){
                    iv_isCheck.setImageResource(R.drawable.ic_choose);
                    imageItem.isSelected = false;
                    // Deselecting keeps the three stores in step: the item's flag, the shared
                    // count, and the check-list entry with the same imageId.
                    AlbumDetailGridAdapter.selectTotal--;
                    for(int i=0;i<AlbumActivity.IS_CHECK_LIST.size();i++){
                        if(AlbumActivity.IS_CHECK_LIST.get(i).imageId.equals(imageItem.imageId)){
                            AlbumActivity.IS_CHECK_LIST.remove(i);
                        }
                    }
                }else{
                    // At most nine picks are allowed: with selectTotal at 8 a ninth is accepted,
                    // and at 9 the toast refuses it.
                    if(AlbumDetailGridAdapter.selectTotal<9){
                        iv_isCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_choose_red));
                        imageItem.isSelected = true;
                        AlbumDetailGridAdapter.selectTotal++;
                        isSelect = true;
                        AlbumActivity.IS_CHECK_LIST.add(imageItem);
                    }else{
                        ToastUtils.show(WorksImagesActivity.this, "最多选择9张图片", Toast.LENGTH_SHORT);
                    }
                }
                // notify the album grid so it can refresh this item's check state
                Intent mIntent = new Intent(AlbumActivity.IMAGELIST_UPDATE);
                // The bucket and item indices let the receiver locate this image in its own data.
                int bucket_index = imageItem.index_bucket;
                int item_index = imageItem.index_item;
                mIntent.putExtra("index", bucket_index);
                mIntent.putExtra("position", item_index);
                mIntent.putExtra("isSelect", isSelect);
                sendBroadcast(mIntent);
                break;
        }
    }
    @Override
    protected void onDestroy()
    {
    	// Clears the grid adapter's shared display flag and frees the placeholder, which is why
    	// fragments skip recycling it.
    	AlbumDetailGridAdapter.ISSHOW = false;
        image_load.recycle();
        image_load = null;
        super.onDestroy();
    }
}
