/*
 * Renders the feed of brief ideas. Each row shows the author's avatar, VIP badge, name and
 * signature, an optional remark, the update date, the quoted idea text on a background chosen from
 * the row position, an image grid, and like, comment, share and product actions. Taps on the text,
 * remark or comment count open the detail screen. Like and share post EntityType/EntityID JSON
 * through OKClient, handing results to callbacks that receive the row's views and the shared
 * Handler. A row whose ID is -1 is rendered as the empty-data hint instead.
 */
package com.mivovex.creativebutton.view.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.model.plug.SharePlug;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.RedirectActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIdeasListAdapter extends MyBaseAdapter<BreifIdeaInfo> {

    private BaseActivity activity;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Drawable iconLike;//喜欢
    private Drawable iconLiked; //喜欢过

    /**
     * The same list object is handed to the base class, so items added through the base helpers
     * are seen here.
     */
    private ArrayList<BreifIdeaInfo> ideaList;
    private DisplayImageOptions options;
    private Handler mHandler;

    public MyIdeasListAdapter(BaseActivity activity, ArrayList<BreifIdeaInfo> ideaList, Handler handler) {
        super(activity, ideaList);
        this.activity = activity;
        this.ideaList = ideaList;
        this.mHandler = handler;

        // Both like icons are loaded once and shared by every row; the right one is set on the
        // like count on each bind, and both are passed to IdeaLikeCallback.
        this.iconLiked = ContextCompat.getDrawable(activity, R.drawable.ic_home_like_active);
        this.iconLiked.setBounds(0, 0, iconLiked.getMinimumWidth(), iconLiked.getMinimumHeight());
        this.iconLike = ContextCompat.getDrawable(activity, R.drawable.ic_home_like);
        this.iconLike.setBounds(0, 0, iconLike.getMinimumWidth(), iconLike.getMinimumHeight());
        options = new DisplayImageOptions.Builder().considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true).build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final BreifIdeaInfo breifIdeaInfo = ideaList.get(position);
        // The -1 placeholder gets a freshly inflated hint view with no tag, so it is never taken
        // from convertView.
        if (breifIdeaInfo.getID() == -1) {
            return LayoutInflater.from(activity).inflate(R.layout.layout_data_empty_hint,
                    null);
        }

        HoldView holdView;
        // A recycled view without a tag is the empty hint, so it is discarded and a full row is
        // inflated in its place.
        if (convertView == null || convertView.getTag() == null) {
            holdView = new HoldView();
            convertView = LayoutInflater.from(activity)
                    .inflate(R.layout.item_breif_idea, null);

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
        } else {
            holdView = (HoldView) convertView.getTag();
        }

        // With four images, a null spacer is inserted at index 2, giving five cells in three
        // columns; IdeaProductImageGridAdapter hides that cell and shifts tapped indices back. The
        // insertion changes the item's own list, so on a later bind its size is 5 and it takes the
        // last branch without inserting again.
        if (breifIdeaInfo.getImageList() != null) {
            int listSize = breifIdeaInfo.getImageList().size();
            if (listSize == 0) {
                holdView.gridView.setVisibility(View.GONE);

            } else if (listSize == 1) {
                holdView.gridView.setVisibility(View.VISIBLE);
                holdView.gridView.setNumColumns(2);

            } else if (listSize == 4) {
                holdView.gridView.setVisibility(View.VISIBLE);
                breifIdeaInfo.getImageList().add(2, null);
                holdView.gridView.setNumColumns(3);
            } else {
                holdView.gridView.setVisibility(View.VISIBLE);
                holdView.gridView.setNumColumns(3);
            }

        } else {
            holdView.gridView.setVisibility(View.GONE);
        }


        // A new grid adapter is built on every bind, so even a recycled row shows the current
        // item's images.
        holdView.gridView.setAdapter(new IdeaProductImageGridAdapter(activity, breifIdeaInfo.getImageList(), breifIdeaInfo.getImageListX()));

        String headImgUrl = breifIdeaInfo.getLockUser().getAvatar();
        if (headImgUrl != null && headImgUrl.length() > 0) {
            imageLoader.displayImage(headImgUrl, holdView.ivAvatar, options);
        } else {
            // Cancelling stops an avatar load that was started for the row's earlier item from
            // landing on this recycled view.
            imageLoader.cancelDisplayTask(holdView.ivAvatar);
            holdView.ivAvatar.setImageDrawable(null);
        }
        holdView.ivAvatarVipIcon.setVisibility(breifIdeaInfo.getLockUser().isShowVipIcon() ? View.VISIBLE : View.GONE);
        holdView.tvName.setText(breifIdeaInfo.getLockUser().getDisplayName());
        String sign = breifIdeaInfo.getLockUser().getSignature();
        if (sign != null && sign.trim().length() > 0) {
            holdView.tvSignature.setText(sign.trim());
            holdView.tvSignature.setVisibility(View.VISIBLE);
        } else {
            holdView.tvSignature.setVisibility(View.GONE);
        }

        //如果存在备注
        if (breifIdeaInfo.getRemark() == null || breifIdeaInfo.getRemark().length() == 0) {
            holdView.tvRemark.setVisibility(View.GONE);
        } else {
            holdView.tvRemark.setVisibility(View.VISIBLE);
            holdView.tvRemark.setText(breifIdeaInfo.getRemark());
        }

        holdView.tvDate.setText(breifIdeaInfo.getDateString() + "更新");
        final String ideaContent = breifIdeaInfo.getIdea().getContent();
        holdView.tvIdea.setText(String.format("“ %s ”", ideaContent));

        //点击想法内容跳转至详情页
        final HoldView view = holdView;
        OnDoubleClickListener itemClickDetails = new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // One listener serves the text, the remark and the comment count; only a tap on
                // the comment count asks the detail screen to focus its comment input. The colour
                // tag set at the end of getView is passed along as the text's background name.
                boolean isFoucusOnComment = (v.getId() == R.id.breif_idea_comment);
                int ideaID = breifIdeaInfo.getID();
                int ideaType = breifIdeaInfo.getType();
                activity.startDetailsActivity(ideaID, ideaType, (String) view.tvIdea.getTag(), isFoucusOnComment);
            }
        };
        holdView.tvIdea.setOnClickListener(itemClickDetails);
        // A remark set to GONE cannot be tapped, so the listener is only needed when it is shown.
        if (holdView.tvRemark.getVisibility() == View.VISIBLE) {
            holdView.tvRemark.setOnClickListener(itemClickDetails);
        }

        //喜欢
        holdView.tvLike.setText(String.valueOf(breifIdeaInfo.getLikeCount()));
        // Shows the active icon when the current user has liked the item and the plain icon
        // otherwise.
        holdView.tvLike.setCompoundDrawablesWithIntrinsicBounds(breifIdeaInfo.isCurrentUserLiked() ? iconLiked : iconLike, null, null, null);

        //评论
        holdView.tvComment.setText(String.valueOf(breifIdeaInfo.getCommentCount()));

        //分享
        holdView.tvShare.setText(String.valueOf(breifIdeaInfo.getShareCount()));

        //喜欢
        holdView.tvLike.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {

                //需要登录的状态
                if (activity.needLogin()) {
                    activity.goLogin();
                    return;
                }

                // The body names the item by type and ID, for example
                // {"EntityType":1,"EntityID":42}; if put throws, the trace is printed and whatever
                // was already added is still sent.
                JSONObject postData = new JSONObject();
                try {
                    postData.put("EntityType", breifIdeaInfo.getType());
                    postData.put("EntityID", breifIdeaInfo.getID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The same request is sent whatever the current liked state is; IdeaLikeCallback
                // receives the like view, the item, the Handler and both icons to apply the
                // response.
                OKClient.getInstance().addOrDeleteLike(activity, postData.toString(),
                        new IdeaLikeCallback(activity, view.tvLike, breifIdeaInfo, mHandler, iconLike, iconLiked));
            }
        });

        //评论
        holdView.tvComment.setOnClickListener(itemClickDetails);

        //分享
        holdView.tvShare.setOnClickListener(new OnDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                //调用分享组件
                SharePlug sharePlug = new SharePlug(activity);
                ShareInfo shareInfo = new ShareInfo(
                        new ShareIdeaInfo(breifIdeaInfo.getID(),
                                breifIdeaInfo.getType(),
                                breifIdeaInfo.getIdea().getContent()));

                sharePlug.setData(shareInfo);
                sharePlug.showDialog();

                //请求服务器分享数
                JSONObject postData = new JSONObject();
                try {
                    postData.put("EntityType", breifIdeaInfo.getType());
                    postData.put("EntityID", breifIdeaInfo.getID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OKClient.getInstance().postRequest(URLName.getAddShareApiUrl(), postData.toString(),
                        activity, new IdeaAddShareCallback(view.tvShare, mHandler));
            }
        });

        // getProduct is dereferenced with no null check, so every non-placeholder item needs a
        // product.
        final ProductInfo product = breifIdeaInfo.getProduct();
        holdView.tvProduct.setText(product.getName());
        holdView.tvProduct.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {

                // Opens RedirectActivity under the extra key "url", with the idea list URL built
                // from the product's ID and name.
                activity.startToAcitivity(RedirectActivity.class, "url",
                        URLName.getIdeaListUrl(product.getID(), product.getName()));

                Log.d("RequestUrl", URLName.getIdeaListUrl(product.getID(), product.getName()));
            }
        });

        //根据position设置背景
        Resources resources = activity.getResources();
        // Colours cycle every five rows by (position + 1) % 5: positions 0 to 4 give 1, 2, 3, 4
        // and 0, which means red, yellow, gray, red and silver, and the cycle repeats from
        // position 5. The tag records the colour name for the detail screen.
        switch ((position + 1) % 5) {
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
        }

        return convertView;
    }

    /**
     * Views of one row, found once when the row is inflated and stored as its tag.
     */
    public class HoldView {
        public ImageView ivAvatar;
        public ImageView ivAvatarVipIcon;
        public TextView tvName;
        public TextView tvDate;
        public TextView tvIdea;
        public TextView tvLike;
        public TextView tvComment;
        public TextView tvShare;
        public TextView tvProduct;
        public TextView tvSignature;
        public TextView tvRemark;
        public GridView gridView;
    }
}
