/*
 * Builds the pages of a ViewPager from a shared list of ideas. The constructor appends one extra
 * page with a negative id, which shows either a continue/reset prompt or a purchase page for when
 * the daily limit is reached. instantiateItem picks a layout by id and wires click handlers. These
 * handlers either send numeric message codes to the host activity's Handler or call OKClient for
 * favoriting, removing an unlock and creating an order. The two inner callbacks update the
 * IdeaInfo at their captured position and post icon and toast changes through the same Handler.
 * notifyDataSetChanged and getItemPosition share mChildCount so that pages are rebuilt after a
 * data change.
 */
package com.mivovex.creativebutton.view.adapter;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.model.bean.IdeaInfo;
import com.mivovex.creativebutton.model.bean.OrderExInfo;
import com.mivovex.creativebutton.model.bean.ShareInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.model.plug.HoldPlug;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.SharedpreferencesUtils;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.Tokentime;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.IdeaContentActivity;
import com.mivovex.creativebutton.view.activity.VipIntroActivity;
import com.mivovex.creativebutton.view.customview.IdeaShareDialog;
import com.mivovex.creativebutton.wxapi.WxAPiUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class IdeaContentViewPagerAdapter extends PagerAdapter {
    private static final String TAG = "IdeaContent";
    /**
     * The caller's list itself is stored, not copied, so the sentinel added in the constructor
     * also appears in the caller's list, and the callbacks edit its items in place.
     */
    private ArrayList<IdeaInfo> mIdeaList;
    private Handler mHandler;
    private IdeaContentActivity mActivity;
    /**
     * These four drawables are reloaded each time a normal idea page is built. Click handlers read
     * the fields at click time, so they use whatever the most recently built page loaded.
     */
    private Drawable d_isHold;
    private Drawable d_notHold;
    private Drawable d_isFavorate;
    private Drawable d_notFavorate;
    private HoldPlug mHoldPlug;
    private int mTodayReadCount;
    /**
     * A value of -1 is handled specially: it never selects the limit page, and it hides the count
     * hint on the first page.
     */
    private int mTodayRemainCount;

    /**
     * Negative ids mark the appended sentinel page, and instantiateItem switches on them. Every
     * other id, zero included, is rendered as a normal idea.
     */
    private static final int ID_FLAG_CONTINUNE=-1;
    private static final int ID_FLAG_OVER=-2;

    public IdeaContentViewPagerAdapter(IdeaContentActivity activity, ArrayList<IdeaInfo> ideaList,
                                       Handler handler, HoldPlug holdPlug, int today_read_count, int today_remain_count) {
        this.mActivity = activity;
        this.mIdeaList = ideaList;
        this.mHandler = handler;
        this.mHoldPlug = holdPlug;
        mTodayReadCount = today_read_count;
        mTodayRemainCount = today_remain_count;
        // Chooses which sentinel to append. For example, remaining 36 or 0 gives ID_FLAG_OVER,
        // while remaining 37 or -1 gives ID_FLAG_CONTINUNE. The sentinel always ends up at the
        // last index.
        IdeaInfo sepcialIdea = new IdeaInfo();
        if (mTodayRemainCount <= 36 && mTodayRemainCount != -1) {
            sepcialIdea.setId(ID_FLAG_OVER);
        } else {
            sepcialIdea.setId(ID_FLAG_CONTINUNE);
        }
        mIdeaList.add(sepcialIdea);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the View returned by instantiateItem, so it can be removed directly;
        // isViewFromObject relies on that same identity.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final View view;
        // The position indexes mIdeaList directly, so the last position is always the sentinel.
        final IdeaInfo ideaInfo = mIdeaList.get(position);
        switch (ideaInfo.getId()) {
            case ID_FLAG_CONTINUNE:
                view = LayoutInflater.from(mActivity).inflate(R.layout.layout_idea_tip_per_18, null);
                TextView tvReset = V.f(view, R.id.idea_read_reset);
                TextView tvContinune = V.f(view, R.id.idea_read_continue);
                tvReset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "onClick: reset");
                        // Message code 14 is handled by the owning activity's Handler. This
                        // adapter only sends it.
                        mHandler.sendEmptyMessage(14);
                    }
                });
                // Continue uses OnDoubleClickListener's onNoDoubleClick callback and passes the
                // sentinel's own position in arg1 along with code 15.
                tvContinune.setOnClickListener(new OnDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        Log.d(TAG, "onNoDoubleClick: continue");
                        Message msg = Message.obtain();
                        msg.what = 15;
                        msg.arg1 = position;
                        mHandler.sendMessage(msg);
                    }
                });
                break;
            case ID_FLAG_OVER://观看达到上限，提示买单/升级VIP
                view = LayoutInflater.from(mActivity).inflate(R.layout.layout_read36, null);
                final TextView tvBuyChargeBag = V.f(view, R.id.tv_buy_charge_bag);
                TextView tvUptoVip = V.f(view, R.id.tv_upgrade_to_vip);
                tvBuyChargeBag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IWXAPI wxapi = WxAPiUtil.getWxApiForPay(mActivity);
                        // If the payment API is unavailable, the only effect is a toast posted
                        // through mHandler, and no order request is made.
                        if (!WxAPiUtil.isWxAvilible(wxapi)) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(mActivity, mActivity.getString(R.string.weixin_not_avalible), Toast.LENGTH_SHORT);
                                }
                            });
                        } else {
                            // The button stays disabled while the order request is in flight. Each
                            // of the four callbacks below re-enables it, so it does not stay
                            // locked after a failure.
                            tvBuyChargeBag.setClickable(false);
                            ToastUtils.show(mActivity, "正在跳转到微信支付", Toast.LENGTH_SHORT);
                            // Posts to the add-order URL built with argument 1, with an empty
                            // body. Error and MessageError post their toasts through mHandler
                            // instead of showing them directly.
                            OKClient.getInstance().postRequest(URLName.getAddOrderApiUrl(1), "",
                                    mActivity, new OKClient.RequestCallback() {
                                        @Override
                                        public void Error() {
                                            tvBuyChargeBag.setClickable(true);
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.show(mActivity, mActivity.getString(R.string.common_unkown_error), Toast.LENGTH_SHORT);
                                                }
                                            });
                                        }

                                        @Override
                                        public void Invalid() {
                                            tvBuyChargeBag.setClickable(true);
                                            // An Invalid response hands control to the activity's
                                            // login flow.
                                            mActivity.goLogin();
                                        }

                                        @Override
                                        public void Success(String msg) {
                                            tvBuyChargeBag.setClickable(true);
                                            Log.d(TAG, "Success: " + msg);
                                            Gson gson = new Gson();
                                            // Gson maps the success body onto OrderExInfo, which
                                            // is passed with the same IWXAPI instance to
                                            // WxAPiUtil.sendPayReq.
                                            OrderExInfo order = gson.fromJson(msg, OrderExInfo.class);
                                            WxAPiUtil.sendPayReq(wxapi, order);
                                        }

                                        @Override
                                        public void MessageError(final String message) {
                                            tvBuyChargeBag.setClickable(true);
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.show(mActivity, message, Toast.LENGTH_SHORT);
                                                }
                                            });
                                        }
                                    });
                        }
                    }
                });
                tvUptoVip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "onClick: toVipIntro");
                        VipIntroActivity.start(mActivity);
                    }
                });
                break;
            default:
                view = LayoutInflater.from(mActivity).inflate(R.layout.itme_idea, null);
                final TextView tv_favorite = V.f(view, R.id.idea_favorate);
                final TextView tv_award = V.f(view, R.id.idea_item_award);
                TextView tv_idea_contentTextView = V.f(view, R.id.idea_content);
                ImageView iv_share = V.f(view, R.id.idea_item_share);
                //字母数字前加空格
                String str = ideaInfo.getContent();
                String regex = "[a-z0-9]+";
                Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(str);
                str = matcher.replaceAll(" $0");

                // These loops strip every leading and trailing space, including any already
                // present in the stored content, not only those just inserted.
                while (str.startsWith(" ")) {
                    str = str.substring(1, str.length());
                }

                while (str.endsWith(" ")) {
                    str = str.substring(0, str.length() - 1);
                }
                // The text is wrapped in curly quotes and passed through Html.fromHtml, so markup
                // in the content is interpreted rather than shown literally.
                tv_idea_contentTextView.setText(Html.fromHtml("“" + str + "”"));
                // setCompoundDrawables draws nothing sensible unless bounds have been set, so each
                // drawable gets bounds from its minimum size before use.
                d_isHold = mActivity.getResources().getDrawable(R.drawable.ic_shaishai_activate);
                d_isHold.setBounds(0, 0, d_isHold.getMinimumWidth(), d_isHold.getMinimumHeight());
                d_notHold = mActivity.getResources().getDrawable(R.drawable.ic_shaishai);
                d_notHold.setBounds(0, 0, d_isHold.getMinimumWidth(), d_isHold.getMinimumHeight());

                d_isFavorate = mActivity.getResources().getDrawable(R.drawable.ic_detail_favorite_w);
                d_isFavorate.setBounds(0, 0, d_isFavorate.getMinimumWidth(), d_isFavorate.getMinimumHeight());
                d_notFavorate = mActivity.getResources().getDrawable(R.drawable.ic_detail_favorite_w_line);
                d_notFavorate.setBounds(0, 0, d_notFavorate.getMinimumWidth(), d_notFavorate.getMinimumHeight());

                // Sets the initial top icons from the item's hold and favorite flags; later taps
                // change them through the callbacks.
                isHoldSetting(tv_award, ideaInfo);
                isFavoriteSetting(tv_favorite, ideaInfo);

                tv_favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Nothing happens for id 0 or when offline. Otherwise the body is
                            // {"EntityType":3,"EntityID":id}, and the button stays disabled until
                            // IdaeFavsCallBack answers.
                            if (ideaInfo.getId() != 0 && Client.isNetworkConnected(mActivity)) {
                                tv_favorite.setClickable(false);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("EntityType", 3);
                                jsonObject.put("EntityID", ideaInfo.getId());
                                OKClient.getInstance().ideaFavs(mActivity, jsonObject.toString(),
                                        new IdaeFavsCallBack(position, mActivity, mHandler, tv_favorite, d_isFavorate, d_notFavorate));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                tv_award.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An unlocked item goes through either code 11 or mHoldPlug's dialog,
                        // which gets the list, position, view and active icon. A held item takes
                        // the delete path below.
                        if (!ideaInfo.isHold()) {
                            //解锁
                            if (Tokentime.queryUserAwardCount(mActivity) >= 3) {
                                //解锁个数达到3则不能解锁
                                mHandler.sendEmptyMessage(11);
                            } else {
                                //解锁次数小于3 直接解锁
                                mHoldPlug.ideaHoldDialogShow(mIdeaList, position, tv_award, d_isHold);

                            }
                        } else {
                            //取消解锁
                            try {
                                // Removing an unlock disables the button and sends the item's hold
                                // id to deleteAwardIdea. DeleteAwardCallBack re-enables the button
                                // on every outcome.
                                tv_award.setClickable(false);
                                final JSONObject jsonObject = new JSONObject();
                                jsonObject.put("", ideaInfo.getHoldID());
                                OKClient.getInstance().deleteAwardIdea(mActivity, ideaInfo.getHoldID(),
                                        new DeleteAwardCallBack(position, mActivity, mHandler, tv_award, d_notHold));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                iv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing uses the raw stored content, not the spaced and quoted text
                        // shown on the page. The URL is built from the idea id with type 3.
                        ShareInfo shareInfo = new ShareInfo();
                        shareInfo.share_id = ideaInfo.getId();
                        shareInfo.share_url = URLName.getShareUrl(ideaInfo.getId(), 3);
                        shareInfo.share_str = ideaInfo.getContent();
                        IdeaShareDialog ideaShareDialog = new IdeaShareDialog(mActivity, R.style.camera, shareInfo);
                        ideaShareDialog.show();
                    }
                });

                //灵感提示
                LinearLayout ll_idea_hint_initialize = V.f(view, R.id.idea_content_hint_ll_initialize);
                // The general hint appears on every page except the first until the one-time flag
                // is stored. After that it is hidden everywhere.
                if (ideaContentShadisRun() || position == 0) {
                    ll_idea_hint_initialize.setVisibility(View.GONE);
                } else {
                    ll_idea_hint_initialize.setVisibility(View.VISIBLE);
                }


                //首页灵感提示
                if (position == 0 && !ideaContentShadisRun()) {
                    final LinearLayout ll_idea_hint = V.f(view, R.id.idea_content_hint_ll);
                    TextView view1 = V.f(view, R.id.idea_content_hint);
                    TextView view2 = V.f(view, R.id.idea_content_do);
                    TextView view3 = V.f(view, R.id.idea_item_hint_award);
                    TextView view4 = V.f(view, R.id.idea_item_hint_faverite);
                    ImageView view5 = V.f(view, R.id.bubble_triangle_left);
                    ImageView view6 = V.f(view, R.id.bubble_triangle_right);

                    final RelativeLayout rl_idea_count_hint = V.f(view, R.id.idea_hint_count);
                    if (mTodayRemainCount == -1) {
                        rl_idea_count_hint.setVisibility(View.GONE);
                        ll_idea_hint.setVisibility(View.VISIBLE);
                    } else {
                        rl_idea_count_hint.setVisibility(View.VISIBLE);
                    }
                    // Code 7 is sent each time page 0 is built while the flag is unset. Code 8 is
                    // sent when the hint is dismissed.
                    mHandler.sendEmptyMessage(7);
                    //ll Hint 消失的事件
                    View.OnClickListener hintIsReadLisenter = new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ll_idea_hint.setVisibility(View.GONE);
                            mHandler.sendEmptyMessage(8);
                            //记录提示已显示
                            SharedpreferencesUtils.depsit(mActivity, "idea_content_shad_is_run", "idea_content_shad_is_run");
                        }
                    };
                    //数量提示点击后显示灵感提示
                    View.OnClickListener countIsReadLisenter = new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rl_idea_count_hint.setVisibility(View.GONE);
                            ll_idea_hint.setVisibility(View.VISIBLE);
                        }
                    };
                    // The listener for the activity's rl_user_need_hint is chosen once, from
                    // ll_idea_hint's visibility at this moment.
                    if (ll_idea_hint.getVisibility() == View.VISIBLE) {
                        mActivity.rl_user_need_hint.setOnClickListener(hintIsReadLisenter);
                    } else {
                        mActivity.rl_user_need_hint.setOnClickListener(countIsReadLisenter);
                    }
                    rl_idea_count_hint.setOnClickListener(countIsReadLisenter);
                    ll_idea_hint.setOnClickListener(hintIsReadLisenter);
                }
                break;
        }
        // The inflated view is both added to the container and returned as the page key, which is
        // what isViewFromObject compares.
        container.addView(view);
        return view;
    }

    //一次性提示
    private boolean ideaContentShadisRun() {
        // The flag counts as set only when the stored value equals the key text, ignoring case. A
        // null or empty value means the hints have not yet been dismissed.
        String isAuto = SharedpreferencesUtils.get(mActivity, "idea_content_shad_is_run");
        if (isAuto != null && isAuto.length() != 0 && isAuto.equalsIgnoreCase("idea_content_shad_is_run")) {
            return true;
        } else {
            return false;
        }
    }

    private void isHoldSetting(TextView tv_hold, IdeaInfo ideaInfo) {
        if (ideaInfo.isHold()) {
            tv_hold.setCompoundDrawables(null, d_isHold, null, null);
        } else {
            tv_hold.setCompoundDrawables(null, d_notHold, null, null);
        }
    }

    /**
     * Returns 36 when Tokentime.getShareTime is true, and 18 otherwise.
     */
    private int getTotal(int today_read_count) {
        int total;
        if (Tokentime.getShareTime(mActivity)) {
            total = 36;
        } else {
            total = 18;
        }
        return total;
    }

    private void isFavoriteSetting(TextView iv_favorite, IdeaInfo ideaInfo) {
        if (ideaInfo.isFavorite()) {
            iv_favorite.setCompoundDrawables(null, d_isFavorate, null, null);
        } else {
            iv_favorite.setCompoundDrawables(null, d_notFavorate, null, null);
        }
    }

    @Override
    public int getCount() {
        // The count includes the sentinel page, so it is one more than the number of real ideas.
        return mIdeaList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    //notifyDataSetChanged后强制重建所有页面
    @Override
    public int getItemPosition(Object object) {
        // Each call while the counter is positive decrements it and returns POSITION_NONE, which
        // makes ViewPager destroy and rebuild that page. With 4 pages, the first four calls after
        // notifyDataSetChanged return POSITION_NONE.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    public static boolean GET_MORE_IDEA_AUTHOR = false;

    @Override
    public void notifyDataSetChanged() {
        // The counter must be set before super.notifyDataSetChanged, because that call is what
        // triggers the getItemPosition calls that consume it.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    private int mChildCount = 0;

    /**
     * Holds the favorite view and drawables captured at click time, and reports failures to the
     * activity as codes 4 (Error), 5 (Invalid) and 6 (MessageError, with the text in obj).
     */
    class IdaeFavsCallBack implements OKClient.RequestCallback {
        private Handler handler;
        private TextView tv_favorite;
        private Drawable d_isFavorate;
        private Drawable d_notFavorate;
        private int position;
        private BaseActivity activity;

        public IdaeFavsCallBack(int position, BaseActivity activer, Handler handler,
                                TextView tv_favorite, Drawable d_isFavorate, Drawable d_notFavorate) {
            this.position = position;
            this.activity = activer;
            this.handler = handler;
            this.tv_favorite = tv_favorite;
            this.d_isFavorate = d_isFavorate;
            this.d_notFavorate = d_notFavorate;
        }

        /**
         * These runnables are posted through the handler so that icon and toast updates run on the
         * handler's thread.
         */
        Runnable ideaIsFavorite = new Runnable() {
            @Override
            public void run() {
                tv_favorite.setCompoundDrawables(null, d_isFavorate, null, null);
                ToastUtils.show(activity, activity.getString(R.string.fav_result_message), Toast.LENGTH_SHORT);
            }
        };

        Runnable ideaNotFavorite = new Runnable() {
            @Override
            public void run() {
                tv_favorite.setCompoundDrawables(null, d_notFavorate, null, null);
                ToastUtils.show(activity, activity.getString(R.string.fav_cancel), Toast.LENGTH_SHORT);
            }
        };

        @Override
        public void Error() {
            tv_favorite.setClickable(true);
            handler.sendEmptyMessage(4);
        }

        @Override
        public void Invalid() {
            tv_favorite.setClickable(true);
            handler.sendEmptyMessage(5);
        }

        @Override
        public void Success(String msg) {
            tv_favorite.setClickable(true);
            // The success branch flips the item's local favorite flag whichever way it currently
            // points, and picks the matching icon and toast. The new state is decided locally and
            // not read from the response.
            if (!mIdeaList.get(position).isFavorite()) {
                mIdeaList.get(position).setFavorite(true);
                handler.post(ideaIsFavorite);
            } else {
                mIdeaList.get(position).setFavorite(false);
                handler.post(ideaNotFavorite);
            }
        }

        @Override
        public void MessageError(final String message) {
            tv_favorite.setClickable(true);
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = message;
            handler.sendMessage(msg);
        }
    }

    /**
     * Handles the reply to deleteAwardIdea, using the same message codes 4, 5 and 6 as
     * IdaeFavsCallBack for failures.
     */
    class DeleteAwardCallBack implements OKClient.RequestCallback {

        private Handler handler;
        private TextView tv_award;
        private Drawable d_notAward;
        private int position;
        private BaseActivity activity;
        /**
         * Runs Tokentime.deleteUserAwardCount, then shows the not-held icon and a cancellation
         * toast, all on the handler's thread.
         */
        Runnable deleteAwardIdeaRun = new Runnable() {
            @Override
            public void run() {
                Tokentime.deleteUserAwardCount(activity);
                tv_award.setCompoundDrawables(null, d_notAward, null, null);
                ToastUtils.show(activity, activity.getString(R.string.lock_cancel), Toast.LENGTH_SHORT);
            }
        };

        public DeleteAwardCallBack(int position, BaseActivity activity, Handler handler, TextView tv_award, Drawable d_notAward) {
            this.position = position;
            this.activity = activity;
            this.handler = handler;
            this.tv_award = tv_award;
            this.d_notAward = d_notAward;
        }

        @Override
        public void Error() {
            tv_award.setClickable(true);
            handler.sendEmptyMessage(4);
        }

        @Override
        public void Invalid() {
            tv_award.setClickable(true);
            handler.sendEmptyMessage(5);
        }

        @Override
        public void Success(String msg) {
            tv_award.setClickable(true);
            // The hold flag is cleared before posting, so the next tap on this view takes the
            // unlock branch in instantiateItem's award listener.
            mIdeaList.get(position).setHold(false);
            handler.post(deleteAwardIdeaRun);
        }

        @Override
        public void MessageError(String message) {
            tv_award.setClickable(true);
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = message;
            handler.sendMessage(msg);
        }
    }
}
