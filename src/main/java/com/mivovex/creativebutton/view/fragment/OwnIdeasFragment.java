/*
 * Shows one tab of the current user's ideas, either locked ideas (type 2) or favourites (type 3),
 * as a paged pull-to-refresh list. newInstance fixes the tab position and type, onAttach checks
 * them and binds the host activity as TabFragmentListener, and onCreateView connects the XListView
 * to a ListAdapter and requests the first page. loadIdeas fetches a page, merges it into ideaList,
 * which the adapter holds by reference, and reports the server total to the listener, while
 * mPageIndex and isLoading control refresh and load-more. Row buttons send share, like, hold and
 * delete requests, and their callbacks post view updates through a main-looper Handler.
 */
package com.mivovex.creativebutton.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.callback.IdeaAddShareCallback;
import com.mivovex.creativebutton.callback.IdeaLikeCallback;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.lisenter.TabFragmentListener;
import com.mivovex.creativebutton.model.bean.BreifIdeaInfo;
import com.mivovex.creativebutton.model.bean.PagedDataList;
import com.mivovex.creativebutton.model.bean.ShareIdeaInfo;
import com.mivovex.creativebutton.model.bean.ShareInfo;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.model.plug.SharePlug;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.PublishWorkActivity;
import com.mivovex.creativebutton.view.adapter.IdeaProductImageGridAdapter;
import com.mivovex.creativebutton.view.customview.ConfirmDialog;
import com.mivovex.creativebutton.view.customview.IdeaHoldDialog;
import com.mivovex.creativebutton.view.customview.Xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的idea类（收藏的/封存的）
 */
public class OwnIdeasFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * Number of items requested per page; both list URLs receive it.
     */
    protected static final int PAGE_SIZE = 10;
    /**
     * Request code passed to PublishWorkActivity.startForResult when the add-image button of a
     * locked idea is tapped.
     */
    protected static final int CODE_UPLOAD = 1;
    protected XListView listView;
    protected ListAdapter listAdapter;
    private TabFragmentListener mListener;
    /**
     * Both start at -1, so a fragment built with the plain constructor instead of newInstance
     * fails the check in onAttach.
     */
    private int mPosition = -1;
    /**
     * Value 2 selects the locked-ideas URL and the item_idea_lock row; value 3 selects the
     * item_idea_fav row. loadIdeas uses the favourites URL for any value other than 2.
     */
    private int mIdeaType = -1;
    /**
     * Server-side total from the last page response. The delete handler decrements it before
     * reporting it to the listener.
     */
    private int mAllCount = 0;

    /**
     * The same list object is handed to ListAdapter, so pages merged here and rows removed by the
     * adapter change one collection.
     */
    protected ArrayList<BreifIdeaInfo> ideaList = new ArrayList<BreifIdeaInfo>();

    /**
     * Set when loadIdeas starts and cleared by its callback. onRefresh and onLoadMore do nothing
     * while it is true.
     */
    protected boolean isLoading = false;
    /**
     * Next page to request, starting at 1. It advances only when a response carries data, so a
     * load-more after an empty page asks for the same page again.
     */
    protected int mPageIndex = 1;
    /**
     * Bound to the main looper, so posted runnables touch views on the UI thread whatever thread a
     * network callback uses.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * Sets position and type directly on the new instance. Both must be non-negative, or onAttach
     * throws.
     */
    public static OwnIdeasFragment newInstance(int position, int ideaType) {
        OwnIdeasFragment f = new OwnIdeasFragment();
        f.mPosition = position;
        f.mIdeaType = ideaType;
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mPosition < 0 || mIdeaType < 0) {
            throw new RuntimeException("必须使用OwnIdeasFragment.newInstance(int,int)方法实例化对象");
        }
        // The host must implement TabFragmentListener; the cast below depends on this check.
        if (!(context instanceof TabFragmentListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement TabFragmentListener");
        }
        mListener = (TabFragmentListener) context;
        if (mListener != null) {
            mListener.onFragmentAttached(mPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_list, null);
        listView = V.f(view, R.id.listview);
        listAdapter = new ListAdapter(ideaList);
        listView.setAdapter(listAdapter);
        // Enables the pull-up footer, which calls onLoadMore through the listener set next.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

        if (mListener != null) {
            mListener.onFragmentViewCreated(mPosition);
        }
        // Runs on every view creation with the current mPageIndex, which is 1 for a new fragment.
        loadIdeas(mPageIndex);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; every later use of the listener checks for null first.
        mListener = null;
    }

    /**
     * 加载数据
     */
    private void loadIdeas(int pageIndex) {
        // Set before the request is sent, so pull gestures made during this load are ignored.
        isLoading = true;
        // The current user's ID is used only for the locked-ideas URL.
        UserInfo u = activity.getCurrentUser();
        String s;
        if (mIdeaType == 2) {
            s = URLName.getLockedIdeasApiUrl(u.getID(), PAGE_SIZE, pageIndex);
        } else {
            s = URLName.getIdeaFavsApiUrl(PAGE_SIZE, pageIndex);
        }

        OKClient.getInstance().getRequest(s, activity, new OKClient.RequestCallback() {
            @Override
            public void Error() {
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
                // Treated as a login problem: the flag is cleared and the user is sent to the
                // login screen.
                activity.goLogin();
            }

            @Override
            public void Success(String str) {
                // Parses the body into a page holding a total count and an item list. mAllCount is
                // set here, before the UI runnable below runs.
                Gson gson = new Gson();
                final PagedDataList<BreifIdeaInfo> result = gson
                        .fromJson(str, new TypeToken<PagedDataList<BreifIdeaInfo>>() {
                        }.getType());
                mAllCount = result.getAllCount();
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Cleared on the UI thread, so a new load cannot start until this page has
                        // been merged.
                        isLoading = false;
                        // mPageIndex still holds the page just loaded, because it is incremented
                        // only further down. Page 1 replaces the whole list. Page 2 drops the list
                        // only when it holds a single entry whose ID is zero or less.
                        if (mPageIndex == 1) {
                            ideaList.clear();
                        } else if (mPageIndex == 2) {
                            if (ideaList.size() == 1 && ideaList.get(0).getID() <= 0) {
                                ideaList.clear();
                            }
                        }
                        ArrayList<BreifIdeaInfo> _list = new ArrayList<BreifIdeaInfo>();
                        // For an empty page, a load-more over existing rows shows only a toast.
                        // Otherwise an entry built with the no-arg constructor is added; getView
                        // renders it as the empty-data hint if its ID is negative.
                        if (result.getDataList().size() == 0) {// 没有数据了
                            if (mPageIndex > 1 && ideaList.size() > 0) {// 加载更多
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        ToastUtils.show(getActivity(), "已经到最后了", Toast.LENGTH_SHORT);
                                    }
                                });
                            } else {// 全都没有
                                _list.add(new BreifIdeaInfo());
                            }
                        } else {// 有数据
                            _list.addAll(result.getDataList());
                            // Example: page 1 returns 10 items, so mPageIndex becomes 2 and the
                            // next onLoadMore requests page 2.
                            mPageIndex++;
                        }
                        // New rows go to the end of the shared list, and notifyDataSetChanged
                        // redraws the adapter over it.
                        ideaList.addAll(_list);
                        listAdapter.notifyDataSetChanged();
                        if (listView != null) { // 刷新
                            listView.resetState();
                        }
                    }
                });

                // Called from the callback itself, not from the UI runnable, so the host may
                // receive the total before the rows are merged.
                if (mListener != null) {
                    mListener.onDataLoad(mPosition, mAllCount);
                }
            }

            @Override
            public void MessageError(final String str) {
                // The server's message is shown as a toast on the UI thread after the list header
                // or footer is reset.
                isLoading = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null) {
                            listView.resetState();
                        }
                        ToastUtils.show(activity, str, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        // Posted so the isLoading check and the new request start on the main thread.
        mHandler.post(new Runnable() {
            public void run() {
                // A refresh is skipped while any load is running. onLoadMore makes the same check.
                if(!isLoading){
                    // Resetting to page 1 makes Success clear the old rows before adding the fresh
                    // ones.
                    mPageIndex = 1;
                    loadIdeas(mPageIndex);
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        mHandler.post(new Runnable() {
            public void run() {
                if (!isLoading) {
                    // Requests mPageIndex, the page after the last one that returned data.
                    loadIdeas(mPageIndex);
                }
            }
        });
    }

    @Override
    public void backToTop() {
        // Acts only once the list view exists; the scroll to the first row is posted to the UI
        // thread.
        if (listView != null) {
            mHandler.post(new Runnable() {
                public void run() {
                    listView.setSelection(0);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adapter over ideaList that picks the favourite or locked row layout by mIdeaType, plus an
     * empty-hint row for entries with a negative ID. It keeps the two like icons and the hold
     * dialog most recently opened.
     */
    public class ListAdapter extends BaseAdapter {
        private ArrayList<BreifIdeaInfo> mList;
        private Drawable iconLiked, iconLike;
        /**
         * Holds the hold dialog most recently shown from any row. confirmHold dismisses whichever
         * dialog this field holds at that moment.
         */
        private IdeaHoldDialog dialog;

        public ListAdapter(ArrayList<BreifIdeaInfo> ideaList) {
            super();
            this.mList = ideaList;
            // Each icon's bounds are set to its minimum size. Both icons are later passed to
            // IdeaLikeCallback.
            iconLiked = ContextCompat.getDrawable(activity, R.drawable.ic_home_like_active);
            iconLiked.setBounds(0, 0, iconLiked.getMinimumWidth(), iconLiked.getMinimumHeight());
            iconLike = ContextCompat.getDrawable(activity, R.drawable.ic_home_like);
            iconLike.setBounds(0, 0, iconLike.getMinimumWidth(), iconLike.getMinimumHeight());
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList == null ? null : mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // A null item maps to ID 0; any other item maps to its server ID.
            return getItem(i) == null ? 0 : mList.get(i).getID();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View view = null;
            final HoldView holdView;
            final BreifIdeaInfo ideaInfo = mList.get(position);

            // A negative ID marks an entry that is not an idea. Its hint layout gets no tag, so
            // the check below never reuses it as a real row.
            if (getCount() == 0 || ideaInfo.getID() < 0) {// 无数据
                view = LayoutInflater.from(activity)
                        .inflate(R.layout.layout_data_empty_hint, null);
            } else {
                // convertView is reused only if it carries a HoldView tag. Type 3 rows look up
                // lock and delete buttons; type 2 rows look up the add-image button, image grid,
                // like and comment views.
                if (convertView == null || convertView.getTag() == null) {
                    holdView = new HoldView();
                    if (mIdeaType == 3) {
                        view = LayoutInflater.from(activity).inflate(R.layout.item_idea_fav, null);
                        holdView.tvLock = V.f(view, R.id.tv_idea_lock);
                        holdView.tvDelete = V.f(view, R.id.tv_idea_delete);
                    } else if (mIdeaType == 2) {
                        view = LayoutInflater.from(activity).inflate(R.layout.item_idea_lock, null);
                        holdView.tvAddImg = V.f(view, R.id.tv_add_img);
                        holdView.gridView = V.f(view, R.id.gv_idea_image);
                        holdView.tvLike = V.f(view, R.id.tv_idea_like);
                        holdView.tvComment = V.f(view, R.id.tv_idea_comment);
                    }
                    // These four views exist in both row layouts.
                    holdView.tvProduct = V.f(view, R.id.tv_idea_product);
                    holdView.tvDate = V.f(view, R.id.tv_idea_date);
                    holdView.tvIdea = V.f(view, R.id.tv_idea_content);
                    holdView.tvShare = V.f(view, R.id.tv_idea_share);
                    view.setTag(holdView);
                } else {
                    view = convertView;
                    holdView = (HoldView) view.getTag();
                }

                holdView.tvProduct.setText(ideaInfo.getProduct().getName());
                holdView.tvDate.setText(ideaInfo.getDateString());
                // The idea text is wrapped in curly quotation marks with a space inside each mark.
                holdView.tvIdea.setText("“ " + ideaInfo.getIdeaContent() + " ”");
                // A tap opens the share dialog with the idea's ID, type and content. It then posts
                // EntityType and EntityID to the add-share URL; IdeaAddShareCallback receives the
                // share view and the handler.
                holdView.tvShare.setOnClickListener(new OnDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        SharePlug sharePlug = new SharePlug(activity);
                        ShareInfo shareInfo = new ShareInfo(new ShareIdeaInfo(ideaInfo.getID(),
                                ideaInfo.getType(), ideaInfo.getIdeaContent()));
                        sharePlug.setData(shareInfo);
                        sharePlug.showDialog();

                        JSONObject postData = new JSONObject();
                        try {
                            postData.put("EntityType",ideaInfo.getType());
                            postData.put("EntityID",ideaInfo.getID());

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        OKClient.getInstance().postRequest(URLName.getAddShareApiUrl(), postData.toString(),
                                activity, new IdeaAddShareCallback(holdView.tvShare,mHandler));
                    }
                });
                if (mIdeaType == 3) {// 个人收藏
                    // Built on every bind of a type 3 row, so it captures this row's idea and
                    // views. The dialog calls it back with the entered text.
                    IdeaHoldDialog.IdeaConfirmListener ideaConfirmListener = new IdeaHoldDialog.IdeaConfirmListener() {
                        @Override
                        public void confirmHold(String holdContent) {
                            // Without a network connection nothing happens, and the dialog stays
                            // open.
                            if (Client.isNetworkConnected(activity)) {
                                // Disabled while the request runs. Error, Invalid and MessageError
                                // enable it again; Success leaves it disabled and changes its
                                // label.
                                holdView.tvLock.setEnabled(false);
                                try {
                                    dialog.dismiss();

                                    JSONObject jsonObject = new JSONObject();
                                    // The body holds the idea ID, the dialog text as Remark, and
                                    // EventID 0.
                                    jsonObject.put("IdeaID", ideaInfo.getID());
                                    jsonObject.put("Remark", holdContent);
                                    jsonObject.put("EventID", 0);
                                    OKClient.getInstance().holdIdea(activity, jsonObject.toString(),
                                            new OKClient.RequestCallback() {
                                                @Override
                                                public void Error() {
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            holdView.tvLock.setEnabled(true);
                                                        }
                                                    });

                                                }

                                                @Override
                                                public void Invalid() {
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            holdView.tvLock.setEnabled(true);
                                                        }
                                                    });

                                                    // The button is enabled again on the UI thread
                                                    // before the user is sent to login.
                                                    activity.goLogin();
                                                }

                                                @Override
                                                public void Success(String str) {
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The label switches to the held text and a
                                                            // confirmation toast is shown. The button stays
                                                            // disabled.
                                                            holdView.tvLock.setText("已晒过");
                                                            ToastUtils.show(activity,
                                                                    activity.getString(R.string.lock_result_message),
                                                                    Toast.LENGTH_SHORT
                                                            );
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void MessageError(final String str) {
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            holdView.tvLock.setEnabled(true);
                                                            ToastUtils.show(activity, str, Toast.LENGTH_SHORT);
                                                        }
                                                    });
                                                }
                                            });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void cancelHold() {

                        }
                    };
                    // A positive lock ID means this favourite was already held, so the button
                    // shows the held text and is disabled. Otherwise it is enabled, and each tap
                    // opens a new IdeaHoldDialog.
                    if (ideaInfo.getLockID() > 0) {
                        holdView.tvLock.setText("已晒过");
                        holdView.tvLock.setEnabled(false);
                    } else {
                        holdView.tvLock.setText("晒过");
                        holdView.tvLock.setEnabled(true);
                        holdView.tvLock.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Stored in the adapter field so that confirmHold can dismiss it.
                                dialog = new IdeaHoldDialog(activity, R.style.camera, ideaConfirmListener);
                                dialog.show();
                            }
                        });
                    }
                    // Deleting asks for confirmation first. On confirmation the delete button is
                    // disabled while the request runs.
                    holdView.tvDelete.setOnClickListener(new OnDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            ConfirmDialog dialog = new ConfirmDialog(activity, "确定删除",
                                    "删除本条私藏的idea\n将无法恢复");
                            dialog.setConfirmButtonText("删除");
                            dialog.setOnConfirmClickListener(new ConfirmDialog.onConfirmClickListener() {
                                @Override
                                public void AffirmClick() {
                                    holdView.tvDelete.setEnabled(false);
                                    JSONObject jo = new JSONObject();
                                    try {
                                        jo.put("EntityType",ideaInfo.getType());
                                        jo.put("EntityID",ideaInfo.getID());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The favourite is identified by EntityType and EntityID, the
                                    // same fields the share request sends.
                                    OKClient.getInstance().postRequest(URLName.getDeleteIdeaFavApiUrl(),
                                            jo.toString(), activity, new OKClient.RequestCallback() {
                                                @Override
                                                public void Error() {
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            holdView.tvDelete.setEnabled(true);
                                                        }
                                                    });

                                                }

                                                @Override
                                                public void Invalid() {
                                                    // The user is sent to the login screen.
                                                    activity.goLogin();
                                                }

                                                @Override
                                                public void Success(String str) {
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            holdView.tvDelete.setEnabled(true);
                                                            ToastUtils.show(activity, "已删除",
                                                                    Toast.LENGTH_SHORT);
                                                            // Removes the entry by object from the shared
                                                            // ideaList, redraws the rows, and reports the
                                                            // lowered total. Example: a total of 12 becomes 11
                                                            // through --mAllCount before onDataLoad receives it.
                                                            mList.remove(ideaInfo);
                                                            listAdapter.notifyDataSetChanged();
                                                            if (mListener != null) {
                                                                mListener.onDataLoad(mPosition, --mAllCount);
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void MessageError(final String str) {
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            holdView.tvDelete.setEnabled(true);
                                                            ToastUtils.show(activity, str,
                                                                    Toast.LENGTH_SHORT);
                                                        }
                                                    });
                                                }
                                            });
                                }
                            });
                            dialog.show();
                        }
                    });
                } else if (mIdeaType == 2) {// 已封存
                    // Like, comment and share counts come from the idea. The like icon is
                    // iconLiked when the current user has liked the idea, and iconLike otherwise.
                    holdView.tvLike.setText(String.valueOf(ideaInfo.getLikeCount()));
                    holdView.tvLike.setCompoundDrawablesWithIntrinsicBounds(
                            ideaInfo.isCurrentUserLiked() ? iconLiked : iconLike, null, null, null);
                    holdView.tvComment.setText(String.valueOf(ideaInfo.getCommentCount()));
                    holdView.tvShare.setText(String.valueOf(ideaInfo.getShareCount()));

                    // A null or empty image list means nothing has been uploaded, so the add-image button
                    // appears instead of the grid.
                    if (ideaInfo.getImageList() != null && !ideaInfo.getImageList().isEmpty()) {
                        // Column count depends on the image count: one image uses two columns,
                        // four images use three columns with a null inserted at index 2, and any
                        // other count uses three columns. With four images, row one shows images 0
                        // and 1 and a blank cell, and row two shows images 2 and 3. The insertion
                        // changes the idea's own list to five entries, so a later bind of the same
                        // idea takes the last branch.
                        int imageCount = ideaInfo.getImageList().size();
                        if (imageCount == 0) {
                            holdView.gridView.setVisibility(View.GONE);
                        } else if (imageCount == 1) {
                            holdView.gridView.setVisibility(View.VISIBLE);
                            holdView.gridView.setNumColumns(2);
                        } else if (imageCount == 4) {
                            holdView.gridView.setVisibility(View.VISIBLE);
                            ideaInfo.getImageList().add(2, null);
                            holdView.gridView.setNumColumns(3);
                        } else {
                            holdView.gridView.setVisibility(View.VISIBLE);
                            holdView.gridView.setNumColumns(3);
                        }
                        // Whatever branch ran above, the add-image button is hidden and the grid
                        // is shown.
                        holdView.tvAddImg.setVisibility(View.GONE);
                        holdView.gridView.setVisibility(View.VISIBLE);
                        // The grid adapter receives both image lists the idea provides.
                        holdView.gridView.setAdapter(new IdeaProductImageGridAdapter(activity,
                                ideaInfo.getImageList(), ideaInfo.getImageListX()));
                    } else {
                        holdView.gridView.setVisibility(View.GONE);
                        holdView.tvAddImg.setVisibility(View.VISIBLE);
                        holdView.tvAddImg.setOnClickListener(new OnDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                // Opens the publisher for this idea from the host activity, with
                                // CODE_UPLOAD as the request code.
                                PublishWorkActivity.startForResult(activity, mIdeaType, ideaInfo.getID(), CODE_UPLOAD);
                            }
                        });
                    }

                    // ID and type are read once here, and the click handlers below capture them.
                    final int entityID = ideaInfo.getID();
                    final int entityType = ideaInfo.getType();
                    holdView.tvIdea.setOnClickListener(new OnDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            // The content view's tag holds the colour name set at the end of
                            // getView. The last argument is false here and true for the comment
                            // button.
                            activity.startDetailsActivity(entityID, entityType,
                                    (String) holdView.tvIdea.getTag(), false);
                        }
                    });
                    holdView.tvLike.setOnClickListener(new OnDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            // 点赞或取消
                            if (activity.needLogin()) {
                                // A user who must log in first is sent to login, and no request is
                                // sent.
                                activity.goLogin();
                            } else {
                                JSONObject postData = new JSONObject();
                                try {
                                    postData.put("EntityType", entityType);
                                    postData.put("EntityID", entityID);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Posts EntityType and EntityID to toggle the like.
                                // IdeaLikeCallback receives the like view, the idea, the handler
                                // and both icons.
                                OKClient.getInstance().addOrDeleteLike(activity, postData.toString(),
                                        new IdeaLikeCallback(activity, holdView.tvLike, ideaInfo, mHandler, iconLike, iconLiked));
                            }
                        }
                    });
                    holdView.tvComment.setOnClickListener(new OnDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            activity.startDetailsActivity(entityID, entityType,
                                    (String) holdView.tvIdea.getTag(), true);
                        }
                    });
                }

                // 内容背景切换
                Resources res = getResources();
                // Row backgrounds cycle every five positions. Position 0 gives (0+1)%5 = 1, red; 1
                // gives gold; 2 gives gray; 3 gives red again; 4 gives 0, silver; position 5
                // starts over at red. The tag keeps the colour name that the content and comment
                // handlers pass to the details screen.
                switch ((position + 1) % 5) {
                    case 1:
                    case 4:
                        holdView.tvIdea.setBackgroundDrawable(res
                                .getDrawable(R.drawable.item_idea_content_bg_red));
                        holdView.tvIdea.setTag("red");
                        break;
                    case 2:
                        holdView.tvIdea.setBackgroundDrawable(res
                                .getDrawable(R.drawable.item_idea_content_bg_yellow));
                        holdView.tvIdea.setTag("gold");
                        break;
                    case 3:
                        holdView.tvIdea.setBackgroundDrawable(res
                                .getDrawable(R.drawable.item_idea_content_bg_gray));
                        holdView.tvIdea.setTag("gray");
                        break;
                    case 0:
                        holdView.tvIdea.setBackgroundDrawable(res
                                .getDrawable(R.drawable.item_idea_content_bg_silver));
                        holdView.tvIdea.setTag("silver");
                        break;
                    default:
                        break;
                }
            }

            return view;
        }

        /**
         * Cached child views of one row. Only the fields used by the row's idea type are filled;
         * the rest stay null.
         */
        public class HoldView {
            public TextView tvProduct, tvDate, tvIdea, tvShare;
            public TextView tvAddImg, tvLike, tvComment;
            public TextView tvLock, tvDelete;
            public GridView gridView;
        }
    }

}
