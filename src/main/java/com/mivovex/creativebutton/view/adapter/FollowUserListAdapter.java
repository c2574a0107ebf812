/*
 * Binds a list of users to rows that show an avatar, a VIP badge, a name, an optional signature
 * and a follow button whose icon reflects the followed and ever-followed flags; entries with an ID
 * of zero or less render an empty-data hint instead. Tapping the button posts the same follow
 * request through OKClient whether or not the user is followed, and the success handler flips the
 * local flag on the UI thread, adjusts a running count and, when hosted by UserProfileActivity,
 * updates the other tab and either the tab text or the followed list. Errors go to the supplied
 * Handler as what 100, an invalid session sends the user to login, and every outcome re-enables
 * the button. The count starts at the list size and is resynced whenever notifyDataSetChanged
 * runs.
 */
package com.mivovex.creativebutton.view.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.UserProfileActivity;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

public class FollowUserListAdapter extends MyBaseAdapter<UserInfo> {
    private BaseActivity activity;
    /**
     * The same list reference handed to the superclass; getView reads rows from it directly, so
     * changes to it must be followed by notifyDataSetChanged to keep the count in step.
     */
    private ArrayList<UserInfo> userList;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    private Handler mHandler;
    private int mTabIndex;
    /**
     * Stays true until the first notifyDataSetChanged, or until the first successful follow
     * request finds count at zero.
     */
    boolean isFirstTime=true;
    /**
     * Counter shown on the host's tab: starts at the list size, goes down by one per unfollow and
     * up by one per follow, and is reset to the list size by notifyDataSetChanged.
     */
    private int count;

    public FollowUserListAdapter(BaseActivity context, ArrayList<UserInfo> arrayList, int tabIndex, Handler handler) {
        super(context, arrayList);
        this.activity = context;
        this.userList = arrayList;
        this.mTabIndex = tabIndex;
        this.mHandler = handler;
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving avatar memory;
        // EXACTLY scales each image to the view size and considerExifParams honours the photo's
        // orientation tag.
        options = new DisplayImageOptions.Builder().considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
                .build();
        count=userList.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Resyncs after a reload; for example, if toggles had pushed count to 7 but the new list
        // holds 5 users, count becomes 5.
        count=userList.size();
        isFirstTime=false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserInfo userInfo = userList.get(position);

        // The hint view is inflated fresh and gets no tag, so it is never mistaken for a reusable
        // item row.
        if (userInfo.getID() <= 0) {
            // 数据为空的提示
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_data_empty_hint, null);
            return convertView;
        }

        final HoldView holdViewCopy;
        HoldView holdView;
        // A recycled hint view has no tag, so the tag check forces a new item layout instead of a
        // failed cast to HoldView.
        if (convertView == null || convertView.getTag() == null) {
            holdView = new HoldView();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_follow_user, null);
            holdView.ivAvatar = V.f(convertView, R.id.iv_user_avatar);
            holdView.ivAvatarVipIcon = V.f(convertView, R.id.iv_avatar_vip_icon);
            holdView.tvName = V.f(convertView, R.id.tv_user_name);
            holdView.tvSignature = V.f(convertView, R.id.tv_user_signature);
            holdView.btnFollow = V.f(convertView, R.id.btn_follow);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        // Final copy so the anonymous click and network callbacks can reach the row's views.
        holdViewCopy=holdView;
        String headImgUrl = userInfo.getAvatar();
        // A null or empty avatar URL starts no image load and clears an earlier row's picture.
        if (headImgUrl != null && headImgUrl.length() > 0){
            imageLoader.displayImage(headImgUrl, holdView.ivAvatar,options);
        } else {
            imageLoader.cancelDisplayTask(holdView.ivAvatar);
            holdView.ivAvatar.setImageDrawable(null);
        }
        // Set again on every bind so a recycled row opens the profile of the user it now shows.
        holdView.ivAvatar.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                UserProfileActivity.start(activity, userInfo.getID());
            }
        });
        Log.d("UserInfo", userInfo.getID()+" - "+userInfo.isFollowed());
        holdView.ivAvatarVipIcon.setVisibility(userInfo.isShowVipIcon() ? View.VISIBLE : View.GONE);
        holdView.tvName.setText(userInfo.getDisplayName());
        String sign = userInfo.getSignature();
        if (sign != null && sign.trim().length() > 0) {
            holdView.tvSignature.setText(sign.trim());
            holdView.tvSignature.setVisibility(View.VISIBLE);
        } else {
            holdView.tvSignature.setVisibility(View.GONE);
        }

        UserInfo currentUser = activity.getCurrentUser();
        // The signed-in user's own row hides the follow button.
        if (currentUser != null && currentUser.getID() == userInfo.getID()) {
            holdView.btnFollow.setVisibility(View.GONE);
        } else {
            holdView.btnFollow.setVisibility(View.VISIBLE);
            //是否关注该粉丝
            if (userInfo.isFollowed()) {
                holdView.btnFollow.setImageResource(R.drawable.ic_followed);
            } else if (userInfo.isEverFollowed()) {
                holdView.btnFollow.setImageResource(R.drawable.ic_refollow);
            } else {
                holdView.btnFollow.setImageResource(R.drawable.ic_follow);
            }
        }

        holdView.btnFollow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled so repeated taps send no second request; each of the four callbacks
                // below enables it again.
                holdViewCopy.btnFollow.setEnabled(false);
                OKClient.getInstance().postRequest(URLName.getFollowApiUrl(userInfo.getID()), "", activity,  new OKClient.RequestCallback() {

                    @Override
                    public void Success(String json) {
                        // Runs on the callback's thread, outside runOnUiThread; when the list was
                        // empty at construction and never refreshed, count is seeded once from
                        // getCount().
                        if(count==0&&isFirstTime) {
                            isFirstTime=false;
                            count=getCount();
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The direction comes from the local flag: a followed user becomes
                                // unfollowed and count drops, say from 5 to 4; otherwise the user
                                // is marked followed and ever-followed and count rises.
                                if (userInfo.isFollowed()) {
                                    userInfo.setFollowed(false);
                                    holdViewCopy.btnFollow.setImageResource(R.drawable.ic_refollow);
                                    if (RongIM.getInstance() != null) {
                                        String avatar = userInfo.getAvatar();
                                        // Refreshes the chat SDK's cached entry for this user,
                                        // keyed by the ID as a string, with a null avatar URI when
                                        // there is no avatar.
                                        RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(String.valueOf(userInfo.getID()),userInfo.getUserName(), avatar == null ? null : Uri.parse(avatar)));
                                    }
                                    count--;
                                } else {
                                    userInfo.setFollowed(true);
                                    userInfo.setEverFollowed(true);

                                    holdViewCopy.btnFollow.setImageResource(R.drawable.ic_followed);
                                    count++;
                                }
                                if (activity instanceof UserProfileActivity) {
                                    UserProfileActivity aty = (UserProfileActivity) activity;
                                    // tab 1 and tab 2 refer to each other
                                    int tab = mTabIndex == 1 ? 2 : 1;
                                    // Tells the profile screen that this user's follow status
                                    // changed in the other tab's list.
                                    aty.updateUserFollowStatus(tab, userInfo.getID());
                                    // Only on the viewer's own profile: tab 1 shows the new count
                                    // in its title, any other tab reloads the followed users.
                                    if (aty.isSelf()) {
                                        if(mTabIndex==1) {
                                            aty.updateTabText(mTabIndex,count);
                                        }else {
                                            aty.loadFollowedUsers();
                                        }
                                    }
                                }
                                holdViewCopy.btnFollow.setEnabled(true);
                            }
                        });
                    }

                    @Override
                    public void MessageError(String msg) {
                        // Sends what 100 with the server's message as obj; Error sends the same
                        // what with no obj, so the handler must accept a null obj.
                        Message message = mHandler.obtainMessage();
                        message.what = 100;
                        message.obj = msg;
                        mHandler.sendMessage(message);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holdViewCopy.btnFollow.setEnabled(true);
                            }
                        });
                    }

                    @Override
                    public void Error() {
                        mHandler.sendEmptyMessage(100);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holdViewCopy.btnFollow.setEnabled(true);
                            }
                        });
                    }

                    @Override
                    public void Invalid() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holdViewCopy.btnFollow.setEnabled(true);
                            }
                        });
                        // Called on the callback's thread, after the re-enable has been posted to
                        // the UI thread.
                        activity.goLogin();
                    }
                });
            }
        });

        // Only the first row gets 10 dp of top padding; the others are reset to zero because a
        // recycled view may still carry it.
        if (position == 0) {
            convertView.setPadding(0, V.dpToPx(activity, 10), 0, 0);
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }

        return convertView;
    }

    public class HoldView {
        public ImageView ivAvatar;
        public ImageView ivAvatarVipIcon;
        public TextView tvName;
        public TextView tvSignature;
        public ImageButton btnFollow;
    }
}
