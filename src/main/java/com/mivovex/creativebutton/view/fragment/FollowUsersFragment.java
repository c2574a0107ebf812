/*
 * One page of tabbed user lists. Position 1 requests the URL from getFollowedApiUrl, and any other
 * position requests getFollowerApiUrl. The list sits under a header placeholder whose height the
 * tab holder sets through adjustHeaderViewHeight, and scroll events go to mScrollTabHolder tagged
 * with this page's position. loadUsers fetches page 1 with up to 999 entries in one request,
 * replaces the list contents and reports the total count to mTabFragmentListener.
 * updateFollowState flips one user's follow flag in place.
 */
package com.mivovex.creativebutton.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.PagedDataList;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.UserProfileActivity;
import com.mivovex.creativebutton.view.adapter.FollowUserListAdapter;
import com.mivovex.creativebutton.view.customview.ScollingTricks.ScrollTabHolderFragment;

import java.util.ArrayList;

public class FollowUsersFragment extends ScrollTabHolderFragment{
    protected FollowUserListAdapter listAdapter;
    protected ListView listView;
    /**
     * Shared with the adapter. It is cleared and refilled in place rather than replaced, so the
     * adapter keeps reading the same list.
     */
    protected ArrayList<UserInfo> dataList = new ArrayList<>();

    /**
     * Holds the latest parsed response; the count sent to onDataLoad is read from it.
     */
    PagedDataList<UserInfo> result = new PagedDataList<>();

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread the
     * callbacks use.
     */
    Handler mHandler=new Handler(Looper.getMainLooper());

    public static FollowUsersFragment newInstance(int position) {
        FollowUsersFragment f = new FollowUsersFragment();
        // The position is set directly on the new instance. It chooses the URL in loadUsers and is
        // the index passed to the listeners.
        f.mPosition = position;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow_users, container, false);
        listView = V.f(view, R.id.lv_follow_users);
        // Add header view here:
        mHeaderView = inflater
                .inflate(R.layout.view_header_placeholder, listView, false);
        // The header is added before setAdapter, which older ListView versions require. It takes
        // row 0, so user rows start at 1.
        listView.addHeaderView(mHeaderView);

        // Uses whatever activity the base class holds at this point, and gives the adapter the
        // position too.
        listAdapter = new FollowUserListAdapter(activity, dataList ,mPosition,mHandler);
        listView.setAdapter(listAdapter);

        if (mTabFragmentListener != null) {
            // Announces that the view for this position has been created.
            mTabFragmentListener.onFragmentViewCreated(mPosition);
        }

        if (UserProfileActivity.NEEDS_PROXY) {
            // With NEEDS_PROXY set, every touch also reports a scroll with zero counts. Returning
            // false still lets the list handle the touch.
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mScrollTabHolder != null) {
                        mScrollTabHolder.onScroll(listView, 0, 0, 0, mPosition);
                    }
                    return false;
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The scroll listener is attached here, after the view exists; it only forwards each
        // scroll with this page's position.
        listView.setOnScrollListener(new OnScroll());
    }

    @Override
    public void adjustHeaderViewHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
        // Resizes the placeholder to the height the holder asks for; for example, 300 px makes row
        // 0 that tall.
        lp.height = height;
        mHeaderView.setLayoutParams(lp);
    }

    public void loadUsers(int uid){
        // Page size 999 and page 1 fetch the whole list in one call, as long as it has no more
        // than 999 entries.
        String url= mPosition ==1?URLName.getFollowedApiUrl(uid, 999, 1):URLName.getFollowerApiUrl(uid,999,1);
        OKClient.getInstance().getRequest(url, activity, new OKClient.RequestCallback() {
            @Override
            public void Error() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getActivity(),activity.getString(R.string.common_unkown_error),Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public void Invalid() {

            }

            @Override
            public void Success(String json) {
                Gson gson=new Gson();
                try {
                    result = gson.fromJson(json, new TypeToken<PagedDataList<UserInfo>>() {
                    }.getType());
                    if (activity==null)
                        activity=(BaseActivity)getActivity();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dataList.clear();
                            ArrayList<UserInfo> _list = new ArrayList<UserInfo>();
                            // An empty response becomes one default UserInfo, so the list has a
                            // single row instead of none.
                            if (result.getDataList().size()==0)
                                _list.add(new UserInfo());
                            else
                                _list.addAll(result.getDataList());
                            dataList.addAll(_list);
                            // Posting to mHandler from inside runOnUiThread queues the notify as a
                            // later UI-thread step, after dataList has been refilled.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // On a failure the existing entries are kept, the list is redrawn and an
                    // error is shown while the fragment is attached.
                    dataList.addAll(new ArrayList<UserInfo>());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null)
                                ToastUtils.show(getActivity(), getActivity().getString(R.string.common_unkown_error), Toast.LENGTH_SHORT);
                            listAdapter.notifyDataSetChanged();
                        }
                    });
                    return;
                }
                // This runs on the callback's thread while the list update is only queued. The
                // count comes from the last parsed result.
                if (mTabFragmentListener != null) {
                    mTabFragmentListener.onDataLoad(mPosition,result.getAllCount());
                }
            }

            @Override
            public void MessageError(final String message) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getActivity(),message,Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    public class OnScroll implements AbsListView.OnScrollListener{

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mScrollTabHolder != null) {
                mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount,
                        mPosition);
            }
        }
    }

    public void updateFollowState(int uid){
        // A null or empty list leaves nothing to update.
        if (dataList==null||dataList.size()==0)
            return;
        for (UserInfo u : dataList) {
            // Only the first user with this ID changes. followed is flipped, so a user shown as
            // followed becomes unfollowed, and everFollowed is set to true in both cases.
            if (u.getID()==uid) {
                u.setFollowed(!u.isFollowed());
                u.setEverFollowed(true);
                listAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // When scrollHeight is 0 and row 1 or a later row is already at the top, the header is off
        // screen and the current position is kept.
        if (scrollHeight == 0 && listView.getFirstVisiblePosition() >= 1) {
            return;
        }
        // Otherwise row 1, the first row under the header, is placed content_margin_top plus
        // scrollHeight pixels from the top. With a 40 px margin and a scrollHeight of 100, it sits
        // at 140 px.
        listView.setSelectionFromTop(1, getResources().getDimensionPixelSize(R.dimen.content_margin_top) + scrollHeight);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

}
