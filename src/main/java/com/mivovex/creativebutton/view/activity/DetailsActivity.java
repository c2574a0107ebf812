/*
 * Shows the details of one idea or one suggestion and lets the user like, share, copy and reply to
 * it; the entity type passed in the launching Intent picks the mode, where 4 means suggestion and
 * any other value means idea. onCreate binds the views and reads the extras in initView, then asks
 * DetailsPresenters to load. The DetailsView methods showIdeaDetail and showSuggestionDetail fill
 * the same shared views and keep the loaded object in mIdeaInfo or mSuggestion, which the click
 * handlers read later. One click listener routes the reply, like, comment, share, product and back
 * taps; like and share go through OKClient with callbacks that get the counter views. Reply state
 * (replyId, hint, reply icon) returns to its defaults after a successful reply or when the input
 * loses focus.
 */
package com.mivovex.creativebutton.view.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.callback.IdeaAddShareCallback;
import com.mivovex.creativebutton.callback.IdeaLikeCallback;
import com.mivovex.creativebutton.callback.SuggestionLikeCallback;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.model.bean.BreifIdeaInfo;
import com.mivovex.creativebutton.model.bean.ProductInfo;
import com.mivovex.creativebutton.model.bean.ShareIdeaInfo;
import com.mivovex.creativebutton.model.bean.ShareInfo;
import com.mivovex.creativebutton.model.bean.SuggestionInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.model.plug.SharePlug;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.presenters.pactivity.DetailsPresenters;
import com.mivovex.creativebutton.util.SoftKeyboardUtils;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.adapter.CommentListAdapter;
import com.mivovex.creativebutton.view.adapter.IdeaProductImageGridAdapter;
import com.mivovex.creativebutton.view.customview.MyGridView;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends BaseShareActivity implements DetailsView, View.OnFocusChangeListener {
    private ImageView ivGoBack;
    private ImageView ivProgress;
    private TextView details_title;
    private DetailsPresenters detailsPresenters;
    private ImageView IV_reply;
    /**
     * Read from the "id" extra, defaulting to 0; sent with every load and every reply.
     */
    private int entityId;
    /**
     * The value 4 switches this class to suggestion mode everywhere; 0, the default for a missing
     * extra, and any other value mean idea mode.
     */
    private int entityType;
    /**
     * Target of the next reply, set through setReplayId and reset to 0 by replySuccess.
     */
    private int replyId;
    private String reLoadUrl;
    /**
     * The "red" default is overwritten in initView by the extra, which is null when absent;
     * getBgColorResId maps null back to the red background.
     */
    private String color = "red";
    private boolean isfresh = false;
    /**
     * When true and the entity has comments, the show methods scroll the page toward the comment
     * list once it is displayed.
     */
    private boolean focusToComment = false;
    private String reply_str;
    private EditText etReply;
    /**
     * Default reply hint for the current mode, set in initView and restored after a reply, on an
     * error and when the input loses focus.
     */
    private String hint;
    private Context mContext;
    private int mTouchX;
    private int mTouchY;

    /**
     * Process-wide loader instance, configured in initView and shared with the comment adapters.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imgDisplayOptions;

    /**
     * Only one of mIdeaInfo and mSuggestion is filled, depending on the mode; both stay null until
     * a show method runs, and the click handlers check them before acting.
     */
    private BreifIdeaInfo mIdeaInfo = null;
    private ProductInfo mProduct = null;
    private SuggestionInfo mSuggestion = null;

    private ImageView ivAvatar;
    private ImageView ivAvatarVipIcon;
    private TextView tvUserName;
    private TextView tvSignature;
    private TextView tvDate;
    private TextView tvContent;
    private TextView tvIdeaRemark;
    private MyGridView gvIdeaImages;
    private TextView tvLike;
    private TextView tvComment;
    private TextView tvShare;
    private TextView tvIdeaProduct;
    private ListView lvCommemnts;

    /**
     * Bounds are set in initView because the like handler draws these with setCompoundDrawables,
     * which uses the bounds already on the drawable.
     */
    private Drawable iconLike, iconLiked;

    /**
     * @param id   idea or suggestion id
     * @param type entity type (4: suggestion, otherwise idea)
     */
    public static void start(Context context, int id, int type) {
        // Opens in red with no jump to the comments.
        start(context, id, type, "red", false);
    }

    /**
     * These extra keys must match the ones initView reads back.
     */
    public static void start(Context context, int id, int type, String color, boolean focusToComment) {
        Intent intent = new Intent(context, DetailsActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("color", color);
        intent.putExtra("focusToComment", focusToComment);
        context.startActivity(intent);
    }

    /**
     * Stores the id that the next reply tap sends as its target.
     */
    public void setReplayId(int replyId) {
        this.replyId = replyId;
    }

    public void setIvReplyImage(int replyImage) {
        this.IV_reply.setImageResource(replyImage);
    }

    /**
     * Requesting focus runs onFocusChange, which sends a logged-out user to login and clears the
     * focus again.
     */
    public void setEtReplyHint(String hint) {
        this.etReply.setHint(hint);
        this.etReply.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The layout must be set before initView looks views up, and initView must run before the
        // load because it reads entityId and entityType from the Intent; otherwise the load would
        // be sent with 0 and 0.
        setContentView(R.layout.activity_details);
        detailsPresenters = new DetailsPresenters(this, this);
        initView();
        detailsPresenters.loadDetailInfo(entityId, entityType);
    }

    private void initView() {
        Intent intent = getIntent();
        entityId = intent.getIntExtra("id", 0);
        entityType = intent.getIntExtra("type", 0);
        color = intent.getStringExtra("color");
        focusToComment = intent.getBooleanExtra("focusToComment", false);

        // Bounds at the minimum size make these drawables visible when passed to
        // setCompoundDrawables.
        iconLiked = ContextCompat.getDrawable(this, R.drawable.ic_home_like_active);
        iconLiked.setBounds(0, 0, iconLiked.getMinimumWidth(), iconLiked.getMinimumHeight());
        iconLike = ContextCompat.getDrawable(this, R.drawable.ic_home_like);
        iconLike.setBounds(0, 0, iconLike.getMinimumWidth(), iconLike.getMinimumHeight());

        // header
        details_title = V.f(this, R.id.details_title);
        ivProgress = V.f(this, R.id.progress_detail);
        ivGoBack = V.f(this, R.id.agreement_return);
        IV_reply = V.f(this, R.id.detail_reply_image);
        // The reply field is looked up only when it is not bound yet.
        if (etReply == null) {
            etReply = V.f(this, R.id.detail_reply_et);
        }
        // Routes every focus change of the reply field through the login check in onFocusChange.
        etReply.setOnFocusChangeListener(this);

        ivGoBack.setOnClickListener(clickLisenter);
        IV_reply.setOnClickListener(clickLisenter);

        if (entityType == 4) {
            details_title.setText("交流一下");
            hint = getString(R.string.suggestion_reply_hint);
        } else {
            details_title.setText("idea详情");
            hint = getString(R.string.idea_reply_hint);
        }
        etReply.setHint(hint);
        // The reply field starts without focus, so the keyboard and the login check wait for the
        // user.
        etReply.clearFocus();

        // center
        // user info
        ivAvatar = V.f(this, R.id.iv_user_avatar);
        ivAvatarVipIcon = V.f(this, R.id.iv_avatar_vip_icon);
        tvUserName = V.f(this, R.id.detail_username);
        tvSignature = V.f(this, R.id.detail_signature);
        tvDate = V.f(this, R.id.detail_idea_date);

        //    idea content
        tvContent = V.f(this, R.id.detail_idea_content);
        tvIdeaRemark = V.f(this, R.id.detail_idea_remark);
        gvIdeaImages = V.f(this, R.id.detail_idea_images);

        tvLike = V.f(this, R.id.detail_idea_like);
        tvComment = V.f(this, R.id.detail_idea_comment);
        tvShare = V.f(this, R.id.detail_idea_share);
        tvIdeaProduct = V.f(this, R.id.detail_idea_product);

        // comments
        lvCommemnts = V.f(this, R.id.detail_comment_list);

        //image loader options
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(3)
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(2 * 1024 * 1024)
                .writeDebugLogs()
                .build();
        imageLoader.init(config);

        // RGB_565 takes 2 bytes per pixel instead of 4, and EXACTLY scales each image to its
        // target view; these options are also passed to the comment adapters.
        imgDisplayOptions = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .build();

        // idea content bg
        tvContent.setBackgroundResource(getBgColorResId(color));
        // Suggestions have no remark, share, product or images, and showSuggestionDetail never
        // fills those views, so they are hidden here.
        if (entityType == 4) {
            tvIdeaRemark.setVisibility(View.GONE);
            tvShare.setVisibility(View.GONE);
            tvIdeaProduct.setVisibility(View.GONE);
            gvIdeaImages.setVisibility(View.GONE);
        }

        // long press
        tvContent.setOnLongClickListener(longClickListener);
        tvIdeaRemark.setOnLongClickListener(longClickListener);

        // The progress indicator stays up until cancelProgress runs.
        showProgress();
    }

    /**
     * Shared by the content, the remark and the comment adapters. It returns false, so the long
     * click is not reported as consumed.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View view) {
            showPopupWindow(view);
            return false;
        }
    };

    /**
     * Expects the view to be a TextView, because the copy button casts it to read its text.
     */
    private void showPopupWindow(final View view) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_win_copy, null);
        // The popup is created focusable and closes itself after a copy.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        TextView button = (TextView) contentView.findViewById(R.id.tv_copy);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView tv = (TextView) view;
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("idea", tv.getText()));
                popupWindow.dismiss();
                ToastUtils.show(mContext, "已复制到剪贴板", Toast.LENGTH_SHORT);
            }
        });

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.cat_bg));

        // Converts 25 dp to pixels, rounded: at density 2.0 this gives 25*2+0.5 = 50.5, which
        // becomes 50 px.
        int margin = (int) (25 * getResources().getDisplayMetrics().density + 0.5f);
        // The anchor is the view's bottom-left corner. For a view 300 px wide and 100 px high at
        // density 2, the offsets are x = 150-50 = 100 and y = -100-50 = -150, so the popup sits
        // above the view near its middle.
        popupWindow.showAsDropDown(view, view.getWidth() / 2 - margin, 0 - view.getHeight() - margin);
    }

    /**
     * Adds a single copy item whose id is the view's id, and attaches the view as the item's
     * action view so onContextItemSelected can read the text back.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuItem item = menu.add(0, v.getId(), 0, "复制");
        item.setActionView(v);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Casts the stored view, so a context menu only works here for TextViews.
        TextView tv = (TextView) item.getActionView();
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("idea", tv.getText()));
        ToastUtils.show(this, "已复制到剪贴板", Toast.LENGTH_SHORT);
        return true;
    }

    /**
     * Only "gold", "silver" and "gray" change the result; "red", null and any other string keep
     * the red background.
     */
    @SuppressWarnings("ConstantConditions")
    private int getBgColorResId(String color) {
        int resId = R.drawable.item_idea_content_bg_red;
        if (color == null)
            return resId;

        switch (color) {
            case "gold":
                resId = R.drawable.item_idea_content_bg_yellow;
                break;
            case "silver":
                resId = R.drawable.item_idea_content_bg_silver;
                break;
            case "gray":
                resId = R.drawable.item_idea_content_bg_gray;
                break;
        }
        return resId;
    }

    @Override
    public void reload() {
        // Repeats the first load with the stored id and type.
        detailsPresenters.loadDetailInfo(entityId, entityType);
    }

    /**
     * Created on the UI thread with no looper argument, so it runs there. It is passed to the like
     * and share callbacks and is also used to post the comment scroll.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 401) {
            } else if (msg.what == 2) {
            }
        }
    };

    public void Load() {
        handler.sendEmptyMessage(401);
    }

    /**
     * A single listener for all tappable views, dispatched by view id; unknown ids do nothing.
     */
    private OnDoubleClickListener clickLisenter = new OnDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.detail_reply_image:
                    // 回复
                    if (needLogin()) {
                        goLogin();
                        break;
                    }
                    // Closes the keyboard, then reads the reply text trimmed; an empty string is
                    // passed on as is.
                    SoftKeyboardUtils.closeInPut(DetailsActivity.this, Context.INPUT_METHOD_SERVICE);
                    reply_str = etReply.getText().toString().trim(); // 获取输入的回复

                    // With no network the tap ends here and the typed text stays in the field.
                    if (!Client.isNetworkConnected(DetailsActivity.this)) {
                        return;
                    }

                    // The outcome comes back through this class's DetailsView methods:
                    // replySuccess clears the field, and replyError keeps the text.
                    detailsPresenters.replyMessage(DetailsActivity.this, entityType, entityId, replyId, reply_str);
                    break;

                case R.id.detail_idea_like:
                    boolean isSuggestion = entityType == 4;
                    // A tap before the matching entity has loaded is ignored, which keeps the
                    // getters below from running on null.
                    if ((!isSuggestion && mIdeaInfo == null) || (isSuggestion && mSuggestion == null)) {
                        // nothing loaded yet
                        break;
                    }
                    v.setClickable(false);
                    JSONObject data = new JSONObject();
                    try {
                        // Suggestions always send type 4; ideas send their own getType value,
                        // which need not match entityType.
                        data.put("EntityType", isSuggestion ? 4 : mIdeaInfo.getType());
                        data.put("EntityID", isSuggestion ? mSuggestion.getID() : mIdeaInfo.getID());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The callback gets the counter view, the model object, the handler and both
                    // icons, so it can redraw the like state when the response arrives.
                    OKClient.RequestCallback callback = isSuggestion ?
                            new SuggestionLikeCallback(DetailsActivity.this, tvLike, mSuggestion, handler, iconLike, iconLiked) :
                            new IdeaLikeCallback(DetailsActivity.this, tvLike, mIdeaInfo, handler, iconLike, iconLiked);
                    OKClient.getInstance().addOrDeleteLike(DetailsActivity.this, data.toString(), callback);

                    // For ideas only, the counter and icon are redrawn right away from mIdeaInfo's
                    // current like state, using the bounds set in initView.
                    if (!isSuggestion) {
                        if (mIdeaInfo.isCurrentUserLiked()) {
                            tvLike.setText(String.valueOf(mIdeaInfo.getLikeCount()));
                            tvLike.setCompoundDrawables(iconLiked, null, null, null);
                        } else {
                            tvLike.setText(String.valueOf(mIdeaInfo.getLikeCount()));
                            tvLike.setCompoundDrawables(iconLike, null, null, null);
                        }
                    }
                    break;
                // Focuses the reply field, opens the keyboard, and puts back the default icon and
                // hint.
                case R.id.detail_idea_comment:
                    etReply.requestFocus();
                    SoftKeyboardUtils.openInPut(DetailsActivity.this, Context.INPUT_METHOD_SERVICE);
                    setIvReplyImage(R.drawable.ic_discuss);
                    setEtReplyHint(hint);
                    break;
                // Runs only for ideas, since the share view is hidden for suggestions. It shows
                // the share dialog and also reports the share to the add-share API, whose callback
                // gets tvShare.
                case R.id.detail_idea_share:
                    if (mIdeaInfo != null) {
                        SharePlug sharePlug = new SharePlug(DetailsActivity.this);
                        ShareInfo info = new ShareInfo(
                                new ShareIdeaInfo(mIdeaInfo.getID(), mIdeaInfo.getType(), mIdeaInfo.getIdea().getContent())
                        );
                        sharePlug.setData(info);
                        sharePlug.showDialog();

                        JSONObject data1 = new JSONObject();
                        try {
                            data1.put("EntityType", mIdeaInfo.getType());
                            data1.put("EntityID", mIdeaInfo.getID());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        OKClient.getInstance().postRequest(URLName.getAddShareApiUrl(), data1.toString(), DetailsActivity.this,
                                new IdeaAddShareCallback(tvShare, handler));
                    }
                    break;
                // Opens RedirectActivity with the idea-list URL built from the product's id and
                // name.
                case R.id.detail_idea_product:
                    // go to pruduct idea list
                    if (mProduct != null) {
                        startToAcitivity(RedirectActivity.class, "url", URLName.getIdeaListUrl(
                                mProduct.getID(), mProduct.getName()));
                    }
                    break;
                case R.id.agreement_return:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child result of 500 for request 200 is passed on to this activity's caller as result
        // 700.
        if (requestCode == 200 && resultCode == 500) {
            setResult(700);
        }
    }

    /**
     * Expects the pin user, the idea and the product to be non-null, since their getters are
     * called without checks.
     */
    @Override
    public void showIdeaDetail(BreifIdeaInfo idea) {
        mIdeaInfo = idea;
        imageLoader.displayImage(mIdeaInfo.getPinUser().getAvatar(), ivAvatar, imgDisplayOptions);
        ivAvatar.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                UserProfileActivity.start(mContext, mIdeaInfo.getPinUser().getID());
            }
        });
        ivAvatarVipIcon.setVisibility(mIdeaInfo.getPinUser().isShowVipIcon() ? View.VISIBLE : View.GONE);
        tvUserName.setText(mIdeaInfo.getPinUser().getDisplayName());

        String sign = mIdeaInfo.getPinUser().getSignature();
        // A signature that is null or only whitespace hides the view; otherwise the trimmed text
        // is shown.
        if (sign == null || sign.trim().length() <= 0) {
            tvSignature.setVisibility(View.GONE);
        } else {
            tvSignature.setText(sign.trim());
        }
        // Adds the "提交" suffix to the insertion date.
        tvDate.setText(mIdeaInfo.getInsDateString().concat("提交"));
        //   idea content =>  tvContent  tvIdeaRemark
        tvContent.setText(String.format("“ %s ”", mIdeaInfo.getIdea().getContent()));
        String ideaRemark = mIdeaInfo.getRemark();
        if (ideaRemark == null || ideaRemark.length() == 0) {
            tvIdeaRemark.setVisibility(View.GONE);
        } else {
            tvIdeaRemark.setText(mIdeaInfo.getRemark());
        }

        tvLike.setText(String.valueOf(mIdeaInfo.getLikeCount()));
        // This local shadows the field of the same name. setCompoundDrawablesWithIntrinsicBounds
        // sizes the icon itself and ignores the bounds set in initView.
        Drawable iconLike = mIdeaInfo.isCurrentUserLiked() ?
                this.iconLiked : this.iconLike;
        tvLike.setCompoundDrawablesWithIntrinsicBounds(iconLike, null, null, null);
        tvLike.setOnClickListener(clickLisenter);
        tvComment.setText(String.valueOf(mIdeaInfo.getCommentCount()));
        tvComment.setOnClickListener(clickLisenter);
        tvShare.setText(String.valueOf(mIdeaInfo.getShareCount()));
        tvShare.setOnClickListener(clickLisenter);
        mProduct = mIdeaInfo.getProduct();
        tvIdeaProduct.setText(mProduct.getName());
        tvIdeaProduct.setOnClickListener(clickLisenter);

        // Picks the column count from the image count. Example: 1 image gives 2 columns; 4 images
        // get a null inserted at index 2, giving 5 cells in 3 columns, so the rows read image,
        // image, blank and image, image; 0 or a null list hides the grid.
        if (mIdeaInfo.getImageList() != null) {
            int length = mIdeaInfo.getImageList().size();
            if (length == 0) {
                gvIdeaImages.setVisibility(View.GONE);
            } else if (length == 1) { // one image => 2 columns
                gvIdeaImages.setVisibility(View.VISIBLE);
                gvIdeaImages.setNumColumns(2);
            } else if (length == 4) {
                // 4 images: a blank third cell lays them out as two rows of two in 3 columns
                gvIdeaImages.setVisibility(View.VISIBLE);
                // Changes the list held by mIdeaInfo in place, so its size is 5 from here on.
                mIdeaInfo.getImageList().add(2, null);
                gvIdeaImages.setNumColumns(3);
            } else {
                gvIdeaImages.setVisibility(View.VISIBLE);
                gvIdeaImages.setNumColumns(3);
            }
        } else {
            gvIdeaImages.setVisibility(View.GONE);
        }
        // The adapter is set even when the list is null or the grid is hidden.
        gvIdeaImages.setAdapter(new IdeaProductImageGridAdapter(this, mIdeaInfo.getImageList(), mIdeaInfo.getImageListX()));

        // Uses the comment count from the model, not the list's size, to choose between the
        // comment list and the empty-state hint and border.
        if (mIdeaInfo.getCommentCount() > 0) {
            lvCommemnts.setAdapter(new CommentListAdapter(this, mIdeaInfo.getComments(), imageLoader, imgDisplayOptions, longClickListener));
            if (focusToComment) {
                final ScrollView sv = V.f(this, R.id.sv_details_wrap);
                final RelativeLayout rl = V.f(this, R.id.rl_detail_idea_wrap);
                final RelativeLayout rlFooter = V.f(this, R.id.detail_idea_footer);
                // Posted so the scroll runs on a later pass of the main queue, after the views
                // have been measured. It scrolls by the wrap's height minus the footer's height;
                // for example, 1200 - 150 = 1050 px.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sv.scrollBy(0, rl.getMeasuredHeight() - rlFooter.getMeasuredHeight());
                    }
                });
            }
            lvCommemnts.setVisibility(View.VISIBLE);
            V.f(this, R.id.tv_comment_none_hint).setVisibility(View.GONE);
            V.f(this, R.id.tv_comment_none_border).setVisibility(View.GONE);
        } else {
            lvCommemnts.setVisibility(View.GONE);
            V.f(this, R.id.tv_comment_none_hint).setVisibility(View.VISIBLE);
            V.f(this, R.id.tv_comment_none_border).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same steps as showIdeaDetail, with the suggest user, the reply count and the replies; the
     * idea-only views were already hidden in initView.
     */
    @Override
    public void showSuggestionDetail(SuggestionInfo suggestion) {
        mSuggestion = suggestion;
        imageLoader.displayImage(mSuggestion.getSuggestUser().getAvatar(), ivAvatar, imgDisplayOptions);
        ivAvatar.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                UserProfileActivity.start(mContext, mSuggestion.getSuggestUser().getID());
            }
        });
        ivAvatarVipIcon.setVisibility(mSuggestion.getSuggestUser().isShowVipIcon() ? View.VISIBLE : View.GONE);
        tvUserName.setText(mSuggestion.getSuggestUser().getDisplayName());

        String sign = mSuggestion.getSuggestUser().getSignature();
        if (sign == null || sign.trim().length() <= 0) {
            tvSignature.setVisibility(View.GONE);
        } else {
            tvSignature.setText(sign.trim());
        }
        // The date is shown without the suffix used for ideas.
        tvDate.setText(mSuggestion.getDateString());
        //   suggestion content =>  tvContent
        tvContent.setText(mSuggestion.getContent().trim());

        tvLike.setText(String.valueOf(mSuggestion.getLikeCount()));
        Drawable iconLike = mSuggestion.isCurrentUserLiked() ?
                this.iconLiked : this.iconLike;
        tvLike.setCompoundDrawablesWithIntrinsicBounds(iconLike, null, null, null);
        tvLike.setOnClickListener(clickLisenter);
        tvComment.setText(String.valueOf(mSuggestion.getReplyCount()));
        tvComment.setOnClickListener(clickLisenter);

        // Uses the reply count, not the replies list, to choose between the list and the
        // empty-state hint.
        if (mSuggestion.getReplyCount() > 0) {
            lvCommemnts.setAdapter(new CommentListAdapter(this, mSuggestion.getReplies(), imageLoader, imgDisplayOptions, longClickListener));

            if (focusToComment) {
                final ScrollView sv = V.f(this, R.id.sv_details_wrap);
                final RelativeLayout rl = V.f(this, R.id.rl_detail_idea_wrap);
                final RelativeLayout rlFooter = V.f(this, R.id.detail_idea_footer);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sv.scrollBy(0, rl.getMeasuredHeight() - rlFooter.getMeasuredHeight());
                    }
                });
            }

            lvCommemnts.setVisibility(View.VISIBLE);
            V.f(this, R.id.tv_comment_none_hint).setVisibility(View.GONE);
            V.f(this, R.id.tv_comment_none_border).setVisibility(View.GONE);
        } else {
            lvCommemnts.setVisibility(View.GONE);
            V.f(this, R.id.tv_comment_none_hint).setVisibility(View.VISIBLE);
            V.f(this, R.id.tv_comment_none_border).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void replySuccess() {
        // Clears the field and returns the hint, icon and replyId to their defaults, so the next
        // reply goes to the entity with no target set.
        etReply.setText("");
        etReply.setHint(hint); // state 0
        IV_reply.setImageResource(R.drawable.ic_discuss); // state 0
        replyId = 0;
    }

    @Override
    public void replyError(String errMsg) {
        // Keeps the typed text so the user can retry. A null or empty message falls back to the
        // inherited server_error text.
        etReply.setHint(hint); // state 0
        ToastUtils.show(this, errMsg == null || errMsg.length() == 0 ?
                server_error
                : errMsg, Toast.LENGTH_SHORT);
    }

    @Override
    public void showProgress() {
        // Uses the progress helpers of the base class on the header's progress image.
        progressShow(ivProgress);
    }

    @Override
    public void cancelProgress() {
        progressCancle(ivProgress);
    }

    /**
     * Checks v.isFocused() instead of hasFocus. Gaining focus while logged out clears the focus
     * and opens login; that clearFocus causes another call with the focus lost, which restores the
     * default hint and icon.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.isFocused() && !isLogin()) {
            v.clearFocus();
            goLogin();
        } else if (!v.isFocused()) {
            etReply.setHint(hint);
            setIvReplyImage(R.drawable.ic_discuss);
        }
    }

    @Override
    public void unLongPress(WebView detail_webview) {
        // replaces the web view's long-press listener with one that does not consume the event
        detail_webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }
}
