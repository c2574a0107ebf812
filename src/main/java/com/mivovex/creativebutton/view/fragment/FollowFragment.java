/*
 * Shows a paged idea list to logged-in users and a login prompt to everyone else. The list is
 * loaded through OKClient.getIdeaList with its first flag set. List data, paging state and the
 * response handler getRoundRobinList come from RoundRobinFragment; this class builds the view,
 * picks what to show and starts loads. reload rebuilds the view and restarts from page 1.
 */
package com.mivovex.creativebutton.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.adapter.RoundRobinListAdapter;

import java.util.ArrayList;

public class FollowFragment extends RoundRobinFragment {
    private ViewGroup mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView= (LinearLayout) inflater.inflate(R.layout.fragment_follow,null);
        mPageIndex=1;
        // initView assigns activity, so it must run before activity.isLogin() is called below.
        initView(mView);
        if (activity.isLogin())
            loadIdeas(mPageIndex);
        return mView;
    }

    private void initView(ViewGroup view){
        activity= (BaseActivity) getActivity();
        listView= V.f(view,R.id.follow_listview);
        LinearLayout loginView=(LinearLayout) V.f(view,R.id.follow_login);
        if (!activity.isLogin()){
            listView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
            loginView.setOnClickListener(new loginClickLIstener());
        }else{
            listView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
        }
        // A new adapter is built on every initView call. It wraps the shared breifIdeaInfoList and
        // a fresh empty second list.
        listAdapter=new RoundRobinListAdapter(activity,breifIdeaInfoList,new ArrayList<>(),mHandler);
        listView.setAdapter(listAdapter);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        getSilid=true;
    }

    @Override
    protected void loadIdeas(int pageIndex) {
        // Marks a load as in progress before requesting 10 items for the given page.
        // getRoundRobinList handles the reply.
        isLoading=true;
        OKClient.getInstance().getIdeaList(true, activity, 10, pageIndex, new getRoundRobinList());
    }

    public void reload(){
        Log.d("Reload", "FollowFragment");
        // The view rebuild is queued on mHandler, but the page-1 load below starts at once, so the
        // request can begin before the queued initView runs.
        if (mView != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    initView(mView);
                }
            });
        // The null check covers a reload that arrives before onCreateView has assigned activity.
        if (activity != null && activity.isLogin()) {
            mPageIndex = 1;
            loadIdeas(mPageIndex);
        }
    }

    private class loginClickLIstener extends OnDoubleClickListener{

        @Override
        public void onNoDoubleClick(View v) {
            activity.goLogin();
        }
    }
}
