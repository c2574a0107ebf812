/*
 * Binds a list of SuggestionInfo items to item_suggestion rows, each showing the author's avatar,
 * name, signature, date, content, like count and reply count. getView inflates a row only when no
 * recycled view is offered, keeps its child views in a HoldView stored as the row's tag, and on
 * every bind resets each field and listener, because a recycled row still holds the previous
 * item's state. A tap on the avatar opens the author's profile, and a tap on the content or the
 * comment count opens a details screen. A tap on the like count sends a like toggle through
 * OKClient with a SuggestionLikeCallback that receives the row's like view and the shared icons.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.callback.SuggestionLikeCallback;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.model.bean.SuggestionInfo;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.UserProfileActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionListAdapter extends BaseAdapter {
    /**
     * The caller's list is stored as given, so the adapter shows whatever it holds at the time; a
     * null list counts as empty.
     */
    private ArrayList<SuggestionInfo> mSuggestionList;
    private BaseActivity activity;
    /**
     * Loaded once per adapter; the same two instances serve every row and are passed to every
     * SuggestionLikeCallback.
     */
    private Drawable iconLiked, iconLike;
    private DisplayImageOptions options;
    /**
     * The adapter only hands this on to each SuggestionLikeCallback and never posts to it itself.
     */
    private Handler mHandler;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public SuggestionListAdapter(BaseActivity activity, ArrayList<SuggestionInfo> mSuggestionList, Handler mHandler) {
        this.activity = activity;
        this.mSuggestionList = mSuggestionList;
        this.mHandler = mHandler;

        // Each icon's bounds are set once to its minimum size, before any row or callback uses it.
        iconLiked = ContextCompat.getDrawable(activity, R.drawable.ic_home_like_active);
        iconLiked.setBounds(0, 0, iconLiked.getMinimumWidth(), iconLiked.getMinimumHeight());

        iconLike = ContextCompat.getDrawable(activity, R.drawable.ic_home_like);
        iconLike.setBounds(0, 0, iconLike.getMinimumWidth(), iconLike.getMinimumHeight());

        // Avatars decode as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888), are scaled
        // down exactly to the target view size, follow EXIF orientation, and stay in the loader's
        // memory cache when rows scroll back.
        options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .build();
    }

    @Override
    public int getCount() {
        return mSuggestionList != null ? mSuggestionList.size() : 0;
    }

    @Override
    public SuggestionInfo getItem(int position) {
        // Null is returned for a null list or a position at or past the end, e.g. size 3 and
        // position 3.
        return mSuggestionList != null && position < mSuggestionList.size() ? mSuggestionList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        SuggestionInfo itemInfo = getItem(position);
        // A missing item gives id 0.
        return itemInfo == null ? 0L : itemInfo.getID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HoldView view;
        final SuggestionInfo suggestionInfo = getItem(position);
        // The item and its ID are final so the listeners created below can capture them; the next
        // bind of this row replaces those listeners with ones for the new item.
        final int entityID = suggestionInfo.getID();

        // Child lookups happen only for a freshly inflated row; a recycled convertView gets its
        // HoldView back from the tag.
        if (convertView == null) {
            view = new HoldView();
            // With a null parent, the layout_ attributes on the root of item_suggestion are not
            // applied against the list.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_suggestion, null);
            view.ivAvatar = V.f(convertView, R.id.suggestion_userinfo_avatar);
            view.tvUserName = V.f(convertView, R.id.suggestion_userinfo_name);
            view.tvDate = V.f(convertView, R.id.suggestion_date);
            view.tvContent = V.f(convertView, R.id.suggestion_content);
            view.tvLike = V.f(convertView, R.id.suggestion_like);
            view.tvComment = V.f(convertView, R.id.suggestion_comment);
            view.tvSignature = V.f(convertView, R.id.suggestion_userinfo_signature);
            convertView.setTag(view);
        } else {
            view = (HoldView) convertView.getTag();
        }

        String avatar = suggestionInfo.getSuggestUser().getAvatar();
        // A null or empty avatar skips loading and clears any image or pending load from an earlier bind.
        if (avatar != null && avatar.length() > 0) {
            imageLoader.displayImage(avatar, view.ivAvatar, options);
        } else {
            imageLoader.cancelDisplayTask(view.ivAvatar);
            view.ivAvatar.setImageDrawable(null);
        }

        // The listener captures this bind's author, so a tap opens the profile of the user
        // currently shown in the row.
        final UserInfo suggestUser = suggestionInfo.getSuggestUser();
        view.ivAvatar.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The profile URL comes from the author's ID and is passed to startToAcitivity
                // under the key "url".
                String requestUrl = URLName.getProfileUrl(suggestUser.getID());
                Log.d("RequestUrl_user", requestUrl);
                activity.startToAcitivity(UserProfileActivity.class, "url", requestUrl);
            }
        });
        view.tvUserName.setText(suggestUser.getDisplayName());
        view.tvSignature.setText(suggestUser.getSignature());
        view.tvDate.setText(suggestionInfo.getDateString());
        String content = suggestionInfo.getContent().trim();
        view.tvContent.setText(content);
        // One listener serves both the content text and the comment count, and isComment is true
        // only for the comment count. The colour name read from tvContent's tag is the one set by
        // the switch below, which has always run before any tap.
        OnDoubleClickListener contentClickListener = new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                boolean isComment = v.getId() == R.id.suggestion_comment;
                activity.startDetailsActivity(entityID, 4, (String) view.tvContent.getTag(), isComment);
            }
        };
        view.tvContent.setOnClickListener(contentClickListener);
        view.tvLike.setText(String.valueOf(suggestionInfo.getLikeCount()));
        // The icon follows the item's liked flag on every bind, so a recycled row never keeps the
        // previous item's icon.
        view.tvLike.setCompoundDrawablesWithIntrinsicBounds(suggestionInfo.isCurrentUserLiked() ? iconLiked : iconLike, null, null, null);
        view.tvComment.setText(String.valueOf(suggestionInfo.getReplyCount()));

        view.tvLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The view becomes unclickable before the request goes out, so later taps are
                // ignored; nothing in this listener makes it clickable again.
                v.setClickable(false);
                JSONObject postData = new JSONObject();
                // If a put fails, the exception is only printed and the request still goes out
                // with whatever fields were added.
                try {
                    postData.put("EntityType", 4);
                    postData.put("EntityID", entityID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The body carries EntityType 4, the same constant passed to startDetailsActivity,
                // and this item's ID, e.g. EntityID 12. The callback gets this row's like view,
                // the item, the handler and both icons.
                OKClient.getInstance().addOrDeleteLike(activity, postData.toString(),
                        new SuggestionLikeCallback(activity, view.tvLike, suggestionInfo, mHandler, iconLike, iconLiked)
                );
            }
        });
        view.tvComment.setOnClickListener(contentClickListener);
        Resources res = convertView.getContext().getResources();
        // Backgrounds repeat every five rows. Positions 0 and 3 give 1 and 4 (red, tag "red"), 1
        // gives 2 (yellow drawable, tag "gold"), 2 gives 3 (gray drawable, tag "yellow") and 4
        // gives 0 (silver). Position 5 starts over at red.
        switch ((position + 1) % 5) {
            case 0:
                view.tvContent.setBackgroundDrawable(res.getDrawable(R.drawable.item_idea_content_bg_silver));
                view.tvContent.setTag("silver");
                break;
            case 1:
            case 4:
                view.tvContent.setBackgroundDrawable(res.getDrawable(R.drawable.item_idea_content_bg_red));
                view.tvContent.setTag("red");
                break;
            case 2:
                view.tvContent.setBackgroundDrawable(res.getDrawable(R.drawable.item_idea_content_bg_yellow));
                view.tvContent.setTag("gold");
                break;
            case 3:
                view.tvContent.setBackgroundDrawable(res.getDrawable(R.drawable.item_idea_content_bg_gray));
                view.tvContent.setTag("yellow");
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Holds the seven child views of one row so that rebinding a recycled row needs no lookups.
     */
    private class HoldView {
        public ImageView ivAvatar;
        public TextView tvUserName, tvDate, tvContent, tvLike, tvComment, tvSignature;
    }
}
