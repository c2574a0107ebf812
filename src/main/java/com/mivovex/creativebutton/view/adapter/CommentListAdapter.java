/*
 * List adapter for the comments under a detail page, and it must be created with a DetailsActivity
 * as its context. Each row shows the author's avatar, member badge, name with an optional reply
 * target, content and date. Tapping the avatar opens the author's profile. Tapping the row or the
 * content either sends the user to log in or prepares the activity's reply box to answer that
 * author. A long press on the content goes to the listener the caller supplies for copying.
 */
package com.mivovex.creativebutton.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.model.bean.CommentInfo;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.util.SoftKeyboardUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.DetailsActivity;
import com.mivovex.creativebutton.view.activity.UserProfileActivity;

import java.util.ArrayList;

public class CommentListAdapter extends MyBaseAdapter<CommentInfo> {

    private ImageLoader mImageLoader;
    private DisplayImageOptions mImgDisplayOptions;
    private DetailsActivity mActivity;
    private View.OnLongClickListener mLongClickListener;

    public CommentListAdapter(Context context, ArrayList<CommentInfo> arrayList, ImageLoader imageLoader, DisplayImageOptions imgDisplayOptions, View.OnLongClickListener longClickListenerForCopy) {
        super(context, arrayList);
        mImageLoader = imageLoader;
        mImgDisplayOptions = imgDisplayOptions;
        // The cast throws ClassCastException if the adapter is built with any context other than
        // DetailsActivity.
        mActivity = (DetailsActivity) context;
        mLongClickListener = longClickListenerForCopy;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holdView;
        final CommentInfo comment = arrayList.get(position);
        // Standard view-holder reuse: child views are looked up once per inflated row and then
        // cached in its tag.
        if (convertView == null) {
            holdView = new HoldView();
            convertView = layoutInflater.inflate(R.layout.item_detail_comment, null);
            holdView.ivAvatar = V.f(convertView, R.id.iv_user_avatar);
            holdView.ivAvatarVipIcon = V.f(convertView, R.id.iv_avatar_vip_icon);
            holdView.tvUserName = V.f(convertView, R.id.detail_comment_username);
            holdView.tvContent = V.f(convertView, R.id.detail_comment_content);
            holdView.tvDateString = V.f(convertView, R.id.detail_comment_date);
            holdView.rlItemMain = V.f(convertView, R.id.rl_detail_comment_item_main);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
            // A reused row still shows the previous comment's avatar, so the placeholder goes back
            // in before the new image loads.
            holdView.ivAvatar.setImageResource(R.drawable.head);
        }

        final UserInfo fromUser = comment.getFromUser();

        mImageLoader.displayImage(fromUser.getAvatar(), holdView.ivAvatar, mImgDisplayOptions);
        // Listeners are set again on every bind, so each one captures the comment now shown and
        // not the one the row first held.
        holdView.ivAvatar.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_user_avatar:
                        UserProfileActivity.start(context, fromUser.getID());
                        break;
                }
            }
        });

        // 会员标志
        holdView.ivAvatarVipIcon.setVisibility(fromUser.isShowVipIcon() ? View.VISIBLE : View.GONE);

        UserInfo toUser = comment.getToUser();
        // The reply suffix appears only when the target has a positive ID that differs from the
        // author's. For example, author "A" replying to user 7 "B" gives "A 回复 B", while an ID of
        // 0 or the author's own ID gives just "A". The format call with "%s" returns its argument
        // unchanged.
        holdView.tvUserName.setText(fromUser.getDisplayName().concat(
            String.format("%s", (toUser.getID() > 0 && toUser.getID() != fromUser.getID())
                    ? " 回复 ".concat(toUser.getDisplayName())
                    : "")
        ));

        holdView.tvContent.setText(comment.getContent());
        holdView.tvContent.setOnLongClickListener(mLongClickListener);

        // Shared by the row container and the content text, so a tap on either behaves the same.
        OnDoubleClickListener clickLisenter = new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (mActivity.needLogin()) {
                    mActivity.goLogin();
                } else {
                    UserInfo currentUser = mActivity.getCurrentUser();
                    // A null current user still allows replying; only a user's own comment is
                    // skipped.
                    if (currentUser == null || currentUser.getID() != comment.getFromUser().getID()) {
                        // Stores the reply target's ID and fills in the hint and icon before the
                        // keyboard opens, so what the user types is sent as an answer to this
                        // author.
                        mActivity.setReplayId(comment.getFromUser().getID());
                        mActivity.setEtReplyHint(String.format("回复%s：", comment.getFromUser().getDisplayName()));
                        mActivity.setIvReplyImage(R.drawable.ic_reply);
                        SoftKeyboardUtils.openInPut(mActivity, Context.INPUT_METHOD_SERVICE);
                    }
                }
            }
        };
        holdView.rlItemMain.setOnClickListener(clickLisenter);
        holdView.tvContent.setOnClickListener(clickLisenter);
        holdView.tvDateString.setText(comment.getDateString());

        return convertView;
    }

    class HoldView {
        public ImageView ivAvatar;
        public TextView tvUserName;
        public TextView tvContent;
        public TextView tvDateString;
        public RelativeLayout rlItemMain;
        public ImageView ivAvatarVipIcon;
    }
}
