/*
 * Supplies the rows of a ListView that shows idea posts, with an optional slide banner as the
 * first row whenever the slide list is non-empty. Each row index is mapped onto the idea list,
 * shifted by one when the banner exists. getView builds the banner once and keeps its pager and
 * dot indicators in fields. Idea rows are recycled through a HoldView stored in the row's tag and
 * are rebound on every call. Taps on a row open details, profile, product, login or share screens,
 * or send like and share requests through OKClient with callbacks that share the handler and the
 * like icons.
 */
package com.mivovex.creativebutton.view.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.callback.IdeaAddShareCallback;
import com.mivovex.creativebutton.callback.IdeaLikeCallback;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.model.bean.BreifIdeaInfo;
import com.mivovex.creativebutton.model.bean.ProductInfo;
import com.mivovex.creativebutton.model.bean.ShareIdeaInfo;
import com.mivovex.creativebutton.model.bean.ShareInfo;
import com.mivovex.creativebutton.model.bean.SilidInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.model.plug.SharePlug;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.RedirectActivity;
import com.mivovex.creativebutton.view.activity.UserProfileActivity;
import com.mivovex.creativebutton.view.customview.SlideViewPager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 伪循环列表adapter
 *
 */
public class RoundRobinListAdapter extends BaseAdapter{
    
    /**
     * Serves as the context for inflation and drawables, and as the launcher for the login,
     * detail, profile and redirect screens.
     */
    private BaseActivity activity;  // 父Activity
    /**
     * The list is kept as passed in and is read by index on every call. An entry whose ID is -1 is
     * drawn as the empty-data hint instead of a post.
     */
    private ArrayList<BreifIdeaInfo> ideaList;  // 产品点子列表
    /**
     * Its size decides whether the banner row exists and whether row indices are shifted. The
     * single-touch listener also indexes it by page position.
     */
    private ArrayList<SilidInfo> slideList; // 点子对应的广告图列表

    private SlideViewPager viewPager;
    private LinearLayout slideIndicatorContainer;   // 广告图的圆点指示布局
    /**
     * Holds one dot per slide, and a dot's index matches the page index given to onPageSelected.
     */
    private ImageView[] slideIndicators;    // 广告图圆点指示的集合
    private View slideView; // 广告图的布局view
    private RoundRobinSlidePagerAdapter roundRobinSlidePagerAdapter;   // 伪循环广告图adapter
    /**
     * Passed to the like and share callbacks.
     */
    private Handler mHandler;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * RGB_565 uses two bytes per pixel instead of four. Images are cached in memory, scaled
     * exactly to the target view, and rotated according to their EXIF data.
     */
    private DisplayImageOptions options;

    /**
     * Both icons are built once in the constructor and shared by every row. Each row shows one or
     * the other depending on its liked state, and both are handed to IdeaLikeCallback so it can
     * switch between them.
     */
    private Drawable iconLiked;
    private Drawable iconLike;

    /**
     * 自定义listView的ViewHolder
     *
     */
    public class HoldView {
        public GridView gridView;
        public ImageView ivAvatar;
        public ImageView ivAvatarVipIcon;
        public TextView tvIdea;
        public TextView tvName;
        public TextView tvSignature;  // 签名
        public TextView tvDate;
        public TextView tvLike;
        public TextView tvComment;
        public TextView tvShare;
        public TextView tvProduct; // 产品名
        public TextView tvRemark; // 备注
    }

    /**
     * The lists and handler are stored as given. Both lists must be non-null, because getCount and
     * getView call size() on them at once.
     */
    public RoundRobinListAdapter(BaseActivity act, ArrayList<BreifIdeaInfo> itemlist, ArrayList<SilidInfo>slidelist, Handler _mHandler) {
        activity = act;
        ideaList = itemlist;
        slideList = slidelist;
        mHandler = _mHandler;

        iconLiked = ContextCompat.getDrawable(activity, R.drawable.ic_home_like_active);
        // Each icon's bounds are set to its minimum size.
        iconLiked.setBounds(0, 0, iconLiked.getMinimumWidth(), iconLiked.getMinimumHeight());
        iconLike = ContextCompat.getDrawable(activity, R.drawable.ic_home_like);
        iconLike.setBounds(0, 0, iconLike.getMinimumWidth(), iconLike.getMinimumHeight());

        options = new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true)
            .build();
    }
    
    /**
     * listView条目总数
     */
    @Override
    public int getCount() {
        // With 10 ideas and 3 slides the list has 11 rows. With 10 ideas and no slides it has 10.
        if (slideList.size() == 0) {
            return ideaList.size();
        } else {
            return ideaList.size() + 1;
        }
    }

    /**
     * listview的某个条目
     */
    @Override
    public Object getItem(int position) {
        // When slides exist, row 1 maps to ideaList[0]. Row 0 is then the banner, which has no
        // idea behind it, so callers must not ask for it.
        return ideaList.get(slideList.size() != 0 ? (position-1) : position);
    }

    /**
     * 某个条目的item Id
     */
    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the position, so row 0 is type 1 even when there is no banner.
        // In that case the first idea row recycles apart from the other rows.
        if(position>0){
            return 0;
        }else{
            return 1;
        }
    }

    /**
     * 利用resource填充数据
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Resources resources = activity.getResources();
        View result;
        // A count of 0 means no banner, so row 0 is an idea row.
        final int adcount = slideList.size();
        // 广告图列表非空，则优先显示广告图列表
        if(adcount !=0 && position == 0){
            // The header is built once and kept in slideView. Later calls for row 0 return the
            // stored view rather than inflating and wiring a new pager.
            if (slideView!=null){
                return slideView;
            }
            // Inflated without a parent, so the layout's root layout parameters are not applied.
            slideView = LayoutInflater.from(activity).inflate(R.layout.item_breif_silid, null);
            viewPager = (SlideViewPager) slideView.findViewById(R.id.item_breif_silid_viewpager);
            slideIndicatorContainer = (LinearLayout) slideView.findViewById(R.id.index_slide_indicators);

            // Because the banner is built only once, the dots are normally created and added to
            // the container a single time.
            if ( slideIndicators== null || slideIndicators.length == 0) {
                slideIndicators = new ImageView[adcount];
                for (int i = 0; i < adcount; i++) {
                    ImageView imageView = new ImageView(activity);
                    int dimens = (int) resources.getDimension(R.dimen.slide_indicator_size);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimens, dimens);
                    // The gap between dots is 12 raw pixels, not a scaled dimension.
                    params.leftMargin = 12;
                    imageView.setLayoutParams(params);
                    slideIndicators[i] = imageView;
                    // Only the first dot starts in the active state.
                    if (i == 0) {
                        slideIndicators[i].setBackgroundResource(R.drawable.slide_indicator_active);
                    } else {
                        slideIndicators[i].setBackgroundResource(R.drawable.slide_indicator);
                    }
                    slideIndicatorContainer.addView(slideIndicators[i]);
                }
            }
            // 自定义循环adapter
            roundRobinSlidePagerAdapter = new RoundRobinSlidePagerAdapter(activity, slideList);
            // A new pager adapter is created only on this one-time path, so later changes to
            // slideList reach it only through the same list reference.
            viewPager.setAdapter(roundRobinSlidePagerAdapter);
            // Taps on a slide go to the onSingleTouchListener field at the bottom of the class.
            viewPager.setOnSingleTouchListener(onSingleTouchListener);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageSelected(int i) {
                    // The value i is used directly as a dot index, so the pager must report pages
                    // in the range 0 to adcount-1. For 3 slides and i = 1, dot 1 is set active
                    // while dots 0 and 2 are set back to the plain drawable.
                    for (int j = 0; j < slideIndicators.length; j++) {
                        // 将当前广告图的指示设为选中状态，其余恢复为未选中
                        slideIndicators[i].setBackgroundResource(R.drawable.slide_indicator_active);
                        if (i != j) {
                            slideIndicators[j].setBackgroundResource(R.drawable.slide_indicator);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {}
            });
            // Keeps up to three pages on each side of the current page in memory.
            viewPager.setOffscreenPageLimit(3);
            result = slideView;
        } else{
            final BreifIdeaInfo info;
            // Uses the same shift as getItem. Without slides row 0 is ideaList[0]; with slides row
            // 1 is ideaList[0].
            if (slideList.size() == 0) {
                info = ideaList.get(position);
            } else {
                info = ideaList.get(position - 1);
            }
            if (info.getID()==-1){
                // The hint view is inflated again on every call and gets no tag.
                result = LayoutInflater.from(activity).inflate(R.layout.layout_data_empty_hint, null);
            } else {
                HoldView holdView=null;
                // A recycled view is reused only if it carries a HoldView. The banner and hint
                // views have no tag, so passing one of them here leads to a fresh row being
                // inflated.
                if (convertView != null && convertView.getTag() != null) {
                    holdView = (HoldView) convertView.getTag();
                } else {
                    holdView = new HoldView();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_breif_idea, null);

                    holdView.ivAvatar = V.f(convertView, R.id.iv_user_avatar);
                    holdView.ivAvatarVipIcon = V.f(convertView, R.id.iv_avatar_vip_icon);
                    holdView.tvName = V.f(convertView, R.id.breif_idea_name);
                    holdView.tvDate = V.f(convertView, R.id.breif_idea_date);
                    holdView.tvIdea = V.f(convertView, R.id.breif_idea_content);
                    holdView.tvLike = V.f(convertView, R.id.breif_idea_like);
                    holdView.tvComment = V.f(convertView, R.id.breif_idea_comment);
                    holdView.tvShare = V.f(convertView, R.id.breif_idea_share);
                    holdView.tvProduct = V.f(convertView, R.id.breif_idea_product);
                    holdView.tvSignature = V.f(convertView, R.id.breif_idea_signature);
                    holdView.tvRemark = V.f(convertView, R.id.breif_idea_remark);
                    holdView.gridView = V.f(convertView, R.id.breif_idea_image);
                    convertView.setTag(holdView);
                }
                // The column count follows the image count: none or a null list hides the grid,
                // and one image uses two columns. Four images get a null inserted at index 2 in a
                // three-column grid. So [a,b,c,d] becomes [a,b,null,c,d], which lays out as a, b
                // and a blank cell on the first line and c, d on the second. Any other count uses
                // three columns.
                if (info.getImageList()!=null) {
                    int imageCount = info.getImageList().size();
                    if (imageCount == 0){
                        holdView.gridView.setVisibility(View.GONE);
                    } else if (imageCount == 1){
                        holdView.gridView.setVisibility(View.VISIBLE);
                        holdView.gridView.setNumColumns(2);
                    } else if (imageCount == 4){
                        holdView.gridView.setVisibility(View.VISIBLE);
                        ArrayList<String> images = info.getImageList();
                        images.add(2, null);
                        holdView.gridView.setNumColumns(3);
                    } else {
                        holdView.gridView.setVisibility(View.VISIBLE);
                        holdView.gridView.setNumColumns(3);
                    }
                } else {
                    holdView.gridView.setVisibility(View.GONE);
                }
                // A new grid adapter is created on every bind with the image list and the second
                // image list, so the grid never shows a previous row's images.
                IdeaProductImageGridAdapter adapter = new IdeaProductImageGridAdapter(activity, info.getImageList(), info.getImageListX());
                holdView.gridView.setAdapter(adapter);
                String headImgUrl = info.getPinUser().getAvatar();
                // Without an avatar URL, any pending load on this recycled ImageView is cancelled
                // and the image is cleared. Otherwise a late load could put another row's picture
                // there.
                if(headImgUrl!=null && headImgUrl.length()>0)
                    imageLoader.displayImage(headImgUrl, holdView.ivAvatar, options);
                else {
                    imageLoader.cancelDisplayTask(holdView.ivAvatar);
                    holdView.ivAvatar.setImageDrawable(null);
                }

                // Listeners are set again on each bind so that their captured info belongs to the
                // row now shown.
                holdView.ivAvatar.setOnClickListener(new OnDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        UserProfileActivity.start(activity, info.getPinUser().getID());
                    }
                });
                holdView.ivAvatarVipIcon.setVisibility(info.getPinUser().isShowVipIcon() ?
                    View.VISIBLE : View.GONE);

                holdView.tvName.setText(info.getPinUser().getDisplayName());

                String sign = info.getPinUser().getSignature();
                // A signature made only of whitespace is treated as missing, and a shown signature
                // is trimmed.
                if (sign != null && sign.trim().length() > 0) {
                    holdView.tvSignature.setText(sign.trim());
                    holdView.tvSignature.setVisibility(View.VISIBLE);
                } else {
                    holdView.tvSignature.setVisibility(View.GONE);
                }

                if (info.getRemark() != null && info.getRemark().length() != 0) {
                    holdView.tvRemark.setVisibility(View.VISIBLE);
                    holdView.tvRemark.setText(info.getRemark());
                } else {
                    holdView.tvRemark.setVisibility(View.GONE);
                }

                // The date string is shown with the suffix 更新 appended.
                holdView.tvDate.setText(info.getDateString() + "更新");
                String ideaContent= info.getIdea().getContent();
                holdView.tvIdea.setText(String.format("“ %s ”", ideaContent));
                // A final copy so the anonymous listeners can read this row's views.
                final HoldView finalHoldView = holdView;
                //设置点子内容点击监听
                OnDoubleClickListener ideaContentClickListener = new OnDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // One listener serves the content, the remark and the comment count. Only
                        // a tap on the comment count asks the details screen to scroll to
                        // comments.
                        boolean shouldScrollToComment = false;
                        if (v.getId() == R.id.breif_idea_comment) {
                            shouldScrollToComment = true;
                        }
                        int ideaId = info.getID();
                        int ideaType = info.getType();
                        // The colour name passed on is the tag set by the switch below. That
                        // switch runs before getView returns, so the tag is in place before any
                        // tap can happen.
                        activity.startDetailsActivity(ideaId, ideaType, (String)finalHoldView.tvIdea.getTag(), shouldScrollToComment);
                    }
                };
                holdView.tvIdea.setOnClickListener(ideaContentClickListener);
                // A hidden remark gets no new listener on this bind.
                if (holdView.tvRemark.getVisibility() == View.VISIBLE) {
                    holdView.tvRemark.setOnClickListener(ideaContentClickListener);
                }
                holdView.tvLike.setText(String.valueOf(info.getLikeCount()));
                // The like count shows the filled icon when the current user has liked the post
                // and the outline icon otherwise.
                holdView.tvLike.setCompoundDrawablesWithIntrinsicBounds(info.isCurrentUserLiked() ? iconLiked : iconLike, null, null, null);
                holdView.tvComment.setText(String.valueOf(info.getCommentCount()));
                holdView.tvShare.setText(String.valueOf(info.getShareCount()));

                holdView.tvLike.setOnClickListener(new OnDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // Logged-out users are sent to login and no like request is made.
                        if(activity.needLogin()) {
                            activity.goLogin();
                        } else {
                            // A put failure is only printed, so the request still goes out with
                            // whatever fields were set.
                            JSONObject JSON = new JSONObject();
                            try {
                                JSON.put("EntityType", info.getType());
                                JSON.put("EntityID", info.getID());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The callback gets the like view, the row's info, the handler and
                            // both icons.
                            OKClient.getInstance().addOrDeleteLike(activity, JSON.toString(),
                                new IdeaLikeCallback(activity, finalHoldView.tvLike, info, mHandler, iconLike, iconLiked));
                        }
                    }

                });
                holdView.tvComment.setOnClickListener(ideaContentClickListener);
                holdView.tvShare.setOnClickListener(new OnDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // The share dialog is shown, and then the share is posted to the server
                        // straight away in the same tap, without waiting for the dialog's outcome.
                        SharePlug sharePlug = new SharePlug(activity);
                        ShareInfo shareInfo = new ShareInfo(new ShareIdeaInfo(info.getID(), info.getType(), info.getIdea().getContent()));
                        sharePlug.setData(shareInfo);
                        sharePlug.showDialog();

                        JSONObject JSON = new JSONObject();
                        try {
                            JSON.put("EntityType", info.getType());
                            JSON.put("EntityID", info.getID());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // IdeaAddShareCallback gets the share count view and the handler.
                        OKClient.getInstance().postRequest(URLName.getAddShareApiUrl(), JSON.toString(), activity,
                            new IdeaAddShareCallback(finalHoldView.tvShare, mHandler));
                    }
                });

                // getProduct must return non-null, because its name is read right away.
                final ProductInfo product = info.getProduct();
                holdView.tvProduct.setText(product.getName());

                holdView.tvProduct.setOnClickListener(new OnDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // The idea-list URL is built from the product id and name and opened
                        // through RedirectActivity under the extra key "url". The same URL is then
                        // logged.
                        activity.startToAcitivity(RedirectActivity.class, "url", URLName.getIdeaListUrl(product.getID(), product.getName()));
                        Log.d("RequestUrl", URLName.getIdeaListUrl(product.getID(), product.getName()));
                    }
                });
                // The colour index is the row position when a banner exists and the position plus
                // 1 when it does not, so the first idea row always gets index 1 (red). With a
                // banner, rows 1 to 5 get red, gold, gray, red and silver, and the pattern then
                // repeats. Positions are never negative, so the default case is not reached.
                switch ((slideList.size()>0?position:position + 1) % 5) {
                    case 0:
                        holdView.tvIdea.setBackgroundDrawable(resources.getDrawable(R.drawable.item_idea_content_bg_silver));
                        holdView.tvIdea.setTag("silver");
                        break;
                    case 1:
                    case 4:
                        holdView.tvIdea.setBackgroundDrawable(resources.getDrawable(R.drawable.item_idea_content_bg_red));
                        holdView.tvIdea.setTag("red");
                        break;
                    case 2:
                        holdView.tvIdea.setBackgroundDrawable(resources.getDrawable(R.drawable.item_idea_content_bg_yellow));
                        holdView.tvIdea.setTag("gold");
                        break;
                    case 3:
                        holdView.tvIdea.setBackgroundDrawable(resources.getDrawable(R.drawable.item_idea_content_bg_gray));
                        holdView.tvIdea.setTag("gray");
                        break;
                    default:
                        break;
                }
                // The tagged row view is returned so the list can hand it back as convertView
                // later.
                result = convertView;
            }
        }
        return result;
    }

    /**
     * 伪循环广告图单击监听
     */
    SlideViewPager.OnSingleTouchListener onSingleTouchListener = new SlideViewPager.OnSingleTouchListener()
    {
        // The position is used directly as an index into slideList, so it must be less than
        // slideList.size(). The slide's link is opened through RedirectActivity under the extra
        // key "url".
        @Override
        public void onSingleTouch(int position) {
            // 通过RedirectActivity中转跳转
            activity.startToAcitivity(RedirectActivity.class, "url", slideList.get(position).getLinkUrl());
        }
    };
}
