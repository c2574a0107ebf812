/*
 * Shows a paged list of notices of one type, loaded from the server, and marks the loaded unread
 * ones as read. onCreate reads the type from the intent and requests page 1. loadNotices merges
 * each page into noticeList and advances mPageIndex, and the inner adapter renders that list.
 * Pull-to-refresh resets to page 1, and load-more requests whatever page mPageIndex points at.
 * isLoading and mPageIndex are shared by the request callbacks and the XListView listener methods,
 * and list updates are posted to the main thread.
 */
package com.mivovex.creativebutton.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.model.bean.NoticeInfo;
import com.mivovex.creativebutton.model.bean.PagedDataList;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.adapter.MyBaseAdapter;
import com.mivovex.creativebutton.view.customview.Xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView callbacks so the list view can trigger refresh, load-more and
 * scroll-to-top on this activity.
 */
public class NoticeListActivity extends BaseActivity implements XListView.IXListViewListener {

    private ImageView ivPageBack;
    private TextView tvPageTitle;
    private XListView listView;
    private NoticeListAdapter listAdapter;

    /**
     * Backing list shared with listAdapter by reference, so it is mutated in place and the adapter
     * is notified rather than replaced.
     */
    private ArrayList<NoticeInfo> noticeList = new ArrayList<>();

    /**
     * True while a notice request is in flight; onRefresh skips its request while it is set.
     */
    protected boolean isLoading = false;
    /**
     * One-based number of the next page to request; it only advances when a page returns items.
     */
    protected int mPageIndex = 1;
    protected static final int PAGE_SIZE = 10;
    /**
     * Bound to the main looper so network callbacks can post list and toast updates to the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private int noticeType;
    private DisplayImageOptions imgDisplayOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Opens the list for one notice type; the extra key must match the one read in onCreate.
     */
    public static void start(Context context, int noticeType) {
        Intent intent = new Intent(context, NoticeListActivity.class);
        intent.putExtra("noticeType", noticeType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a login the layout and views are never set up, so nothing else in this activity
        // should run in that case.
        if (needLogin()) {
            goLogin();
        } else {
            setContentView(R.layout.activity_notice_list);

            // An intent without the extra falls back to type 1, which shows the plain notice
            // layout without the original-content block.
            noticeType = getIntent().getIntExtra("noticeType", 1);
            initView();
            loadNotices(mPageIndex);
        }
    }

    /**
     * Maps types 1 to 4 to fixed titles; any other value gets a generic title rather than failing.
     */
    private String getPageTitle(int noticeType) {
        String title;
        switch (noticeType) {
            case 1:
                title = "通知";
                break;
            case 2:
                title = "评论";
                break;
            case 3:
                title = "回复";
                break;
            case 4:
                title = "收到的赞";
                break;
            default:
                title = "消息";
                break;
        }
        return title;
    }

    /**
     * The views must be found before the adapter is attached, and the image loader must be set up
     * here because getView uses imgDisplayOptions.
     */
    private void initView() {
        this.ivPageBack = V.f(this, R.id.iv_page_back);
        this.tvPageTitle = V.f(this, R.id.tv_page_title);
        this.listView = V.f(this, R.id.listview);

        tvPageTitle.setText(getPageTitle(noticeType));
        listAdapter = new NoticeListAdapter(this, noticeList);
        listView.setAdapter(listAdapter);
        // Enabling pull-load lets XListView call onLoadMore when the user reaches the bottom.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

        // imageLoading
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).denyCacheImageMultipleSizesInMemory().threadPoolSize(3)
                .memoryCache(new WeakMemoryCache()).memoryCacheSize(2 * 1024 * 1024).writeDebugLogs().build();
        // Sets up the shared ImageLoader singleton with three loading threads and a 2 MB
        // weak-reference memory cache before any row asks for an image.
        imageLoader.init(config);
        // RGB_565 stores two bytes per pixel instead of four, EXACTLY scales to the target view
        // size, and cacheInMemory lets recycled rows reuse decoded bitmaps.
        imgDisplayOptions = new DisplayImageOptions.Builder().considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).build();

        ivPageBack.setOnClickListener(new OnDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The pageIndex argument only goes into the request URL; the Success callback decides whether
     * to clear the list from mPageIndex.
     */
    private void loadNotices(int pageIndex) {
        isLoading = true;

        // The URL carries page size, page number and notice type, so each request fetches one page
        // of one type.
        OKClient.getInstance().getRequest(URLName.getNoticesApiUrl(PAGE_SIZE, pageIndex, noticeType), this, new OKClient.RequestCallback() {
            @Override
            public void Error() {
                // The flag is cleared before posting, so a refresh can start again even if the
                // reset runs later.
                isLoading = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null) {
                            listView.resetState();
                        }
                    }
                });
            }

            @Override
            public void Invalid() {
                isLoading = false;
                // The server reported the session as invalid, so the user is sent to log in again.
                goLogin();
            }

            @Override
            public void Success(String response) {
                isLoading = false;
                // The response is parsed into a paged wrapper whose data list holds NoticeInfo
                // items.
                PagedDataList<NoticeInfo> result =
                        new Gson().fromJson(response, new TypeToken<PagedDataList<NoticeInfo>>() {}.getType());

                // Page 1 replaces the whole list. On page 2, a list that holds only one entry with
                // a non-positive ID is treated as the empty-list marker and dropped, so real items
                // are not appended after it.
                if (mPageIndex == 1) {
                    noticeList.clear();
                } else if (mPageIndex == 2 && noticeList.size() == 1 && noticeList.get(0).getID() <= 0) {
                    noticeList.clear();
                }

                // An empty page shows a toast when earlier pages already produced items; otherwise
                // a blank NoticeInfo is added so the adapter has a row to draw as the empty hint.
                if (result.getDataList().size() == 0) {
                    // For example, after page 1 returned 10 items mPageIndex is 2, so an empty
                    // page 2 keeps those 10 rows and only shows the toast.
                    if (mPageIndex > 1 && noticeList.size() > 0) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(NoticeListActivity.this, "已经到最后了", Toast.LENGTH_SHORT);
                            }
                        });
                    } else {
                        noticeList.add(new NoticeInfo());
                    }
                } else {
                    // The page counter only moves forward when items arrived, so the next
                    // load-more asks for the following page.
                    noticeList.addAll(result.getDataList());
                    mPageIndex++;

                    // Collects the IDs of every unread notice in the whole list, not just the new
                    // page, and posts them as an IntArray field to the mark-read endpoint.
                    JSONArray unreadArr = new JSONArray();
                    for (NoticeInfo notice : noticeList) {
                        if (!notice.isRead())
                        unreadArr.put(notice.getID());
                    }
                    JSONObject json = new JSONObject();
                    try {
                        json.put("IntArray", unreadArr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The result of the mark-read request is ignored; none of its callbacks act on
                    // it.
                    OKClient.getInstance().postRequest(URLName.getNoticeMarkReadApiUrl(), json.toString(), NoticeListActivity.this, new OKClient.RequestCallback() {
                        @Override
                        public void Error() {

                        }

                        @Override
                        public void MessageError(String errorMessage) {

                        }

                        @Override
                        public void Success(String response) {

                        }

                        @Override
                        public void Invalid() {

                        }
                    });
                }

                // The adapter is notified and the pull state reset on the UI thread whichever
                // branch ran above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.notifyDataSetChanged();
                        if (listView != null) {
                            listView.resetState();
                        }
                    }
                });
            }

            @Override
            public void MessageError(final String errorMessage) {
                isLoading = false;
                // The server's error text is shown as a toast after the pull header or footer is
                // reset.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null) {
                            listView.resetState();
                        }
                        ToastUtils.show(NoticeListActivity.this, errorMessage, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    /**
     * Renders each notice row, using the enclosing activity's noticeType, imageLoader and
     * imgDisplayOptions.
     */
    public class NoticeListAdapter extends MyBaseAdapter<NoticeInfo> {

        /**
         * Icon placed beside the content text of liked-type rows.
         */
        Drawable likedIcon = ContextCompat.getDrawable(NoticeListActivity.this, R.drawable.ic_home_like_active);

        public NoticeListAdapter(Context context, ArrayList<NoticeInfo> list) {
            super(context, list);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set once here at the icon's minimum size.
            likedIcon.setBounds(0, 0, likedIcon.getMinimumWidth(), likedIcon.getMinimumHeight());
        }

        @Override
        public long getItemId(int position) {
            // Uses the notice's server ID as the row ID, or 0 when there is no item.
            NoticeInfo item = (NoticeInfo) getItem(position);
            return (item == null ? 0L : item.getID());
        }

        class ViewHolder {
            public ImageView ivAvatar;
            public ImageView ivAvatarVipIcon;
            public TextView tvUserName;
            public TextView tvContent;
            public TextView tvDate;
            public FrameLayout flOri;
            public TextView tvOriContent;
            public ImageView ivThumb;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View resultView = null;
            final NoticeInfo item = (NoticeInfo) getItem(position);

            // Any item whose ID is not positive, such as the blank marker added for an empty first
            // page, is drawn as the empty hint instead of a notice row.
            if (getCount() == 0 || item.getID() <= 0) {
                convertView = layoutInflater.inflate(R.layout.layout_data_empty_hint, null);
                resultView = convertView;
            } else {
                if (item == null) {
                    resultView = null;
                } else {
                    ViewHolder holdView;

                    // A recycled empty hint has no ViewHolder tag, so it is replaced too.
                    if (convertView == null || convertView.getTag() == null) {
                        holdView = new ViewHolder();
                        convertView = layoutInflater.inflate(R.layout.item_notice, null);
                        holdView.ivAvatar = V.f(convertView, R.id.iv_user_avatar);
                        holdView.ivAvatarVipIcon = V.f(convertView, R.id.iv_avatar_vip_icon);
                        holdView.tvUserName = V.f(convertView, R.id.tv_username);
                        holdView.tvContent = V.f(convertView, R.id.tv_content);
                        holdView.tvDate = V.f(convertView, R.id.tv_date);
                        holdView.flOri = V.f(convertView, R.id.fl_ori);
                        holdView.tvOriContent = V.f(convertView, R.id.tv_ori_content);
                        holdView.ivThumb = V.f(convertView, R.id.iv_thumb);
                        convertView.setTag(holdView);
                    } else {
                        holdView = (ViewHolder) convertView.getTag();
                        // Resets the recycled avatar to the default head image so the previous
                        // row's avatar does not show while the new one loads.
                        holdView.ivAvatar.setImageResource(R.drawable.head);
                    }

                    final UserInfo fromUser = item.getFromUser();
                    // The avatar URL comes from the sending user and is loaded asynchronously into
                    // the holder's image view.
                    imageLoader.displayImage(fromUser.getAvatar(), holdView.ivAvatar, imgDisplayOptions);
                    // A new listener is attached on each bind so that the click opens the profile
                    // of this row's sender, not the user of an earlier binding.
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
                    // The VIP badge and the name follow the sender's own flags and display name.
                    holdView.ivAvatarVipIcon.setVisibility(fromUser.isShowVipIcon() ? View.VISIBLE : View.GONE);
                    holdView.tvUserName.setText(fromUser.getDisplayName());
                    holdView.tvDate.setText(item.getDateString());

                    // Liked-type rows show only the icon with empty text; other rows show the
                    // content and clear any icon left on a recycled view.
                    if (noticeType == 4) {
                        holdView.tvContent.setCompoundDrawables(likedIcon, null, null, null);
                        holdView.tvContent.setText("");
                    } else {
                        holdView.tvContent.setText(item.getContent());
                        holdView.tvContent.setCompoundDrawables(null, null, null, null);
                    }

                    String thumb = item.getThumbPic();
                    // Every type except 1 shows the original-content block, which holds a
                    // thumbnail when the notice has a non-empty thumbnail URL and the original
                    // text otherwise.
                    if (noticeType != 1) {
                        holdView.flOri.setVisibility(View.VISIBLE);
                        if (thumb != null && thumb.length() > 0) {
                            imageLoader.displayImage(thumb, holdView.ivThumb, imgDisplayOptions, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                // When the thumbnail fails to load, the view gets a fallback image
                                // instead of staying blank.
                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    ((ImageView) view).setImageResource(R.drawable.ic_pic_fail);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                            holdView.ivThumb.setVisibility(View.VISIBLE);
                            holdView.tvOriContent.setVisibility(View.GONE);
                        } else {
                            holdView.tvOriContent.setText(item.getOriginalContent());
                            holdView.ivThumb.setVisibility(View.GONE);
                            holdView.tvOriContent.setVisibility(View.VISIBLE);
                        }

                        // Tapping the name, the content, the date or the original block opens the
                        // notice's target entity by ID and type.
                        View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DetailsActivity.start(NoticeListActivity.this, item.getEntityID(), item.getEntityType());
                            }
                        };
                        holdView.tvUserName.setOnClickListener(clickListener);
                        holdView.tvContent.setOnClickListener(clickListener);
                        holdView.tvDate.setOnClickListener(clickListener);
                        holdView.flOri.setOnClickListener(clickListener);
                    } else {
                        // Type 1 notices have no original entity, so the block is hidden.
                        holdView.flOri.setVisibility(View.GONE);
                    }
                    resultView = convertView;
                }
            }
            return resultView;
        }
    }

    @Override
    public void onRefresh() {
        // Posted to the main looper; a refresh is dropped while another request is running, and it
        // restarts paging at page 1.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isLoading) {
                    mPageIndex = 1;
                    loadNotices(mPageIndex);
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Requests the page mPageIndex points at, which is the page after the last one that
        // returned items.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                loadNotices(mPageIndex);
            }
        });
    }

    @Override
    public void backToTop() {
        // Scrolls the list back to its first row on the UI thread.
        if (listView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                 listView.setSelection(0);
                }
            });
        }
    }
}
