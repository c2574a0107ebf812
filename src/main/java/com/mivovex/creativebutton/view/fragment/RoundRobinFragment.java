/*
 * Shows a paged list of idea entries plus a set of slides, both fetched through OKClient and
 * passed with mHandler to one RoundRobinListAdapter. onCreateView starts the slide request only
 * when no slides are held, then always starts idea page 1. Pull-to-refresh and load-more call
 * loadIdeas again. Network replies move onto the UI thread or mHandler before touching the lists.
 * Successful loads end in getInfoRun, which clears isLoading, notifies the adapter once getSilid
 * and getRoundRobin are both set, and resets the pull state.
 */
package com.mivovex.creativebutton.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.BreifIdeaInfo;
import com.mivovex.creativebutton.model.bean.RoundRobinInfo;
import com.mivovex.creativebutton.model.bean.SilidInfo;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.adapter.RoundRobinListAdapter;
import com.mivovex.creativebutton.view.customview.Xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoundRobinFragment extends Fragment implements XListView.IXListViewListener {
    /**
     * Slide entries live on the fragment instance, so they are kept when only the view is rebuilt.
     */
    private ArrayList<SilidInfo> slideList = new ArrayList<>();
    protected ArrayList<BreifIdeaInfo> breifIdeaInfoList = new ArrayList<>();
    protected XListView listView;
    protected RoundRobinListAdapter listAdapter;
    protected BaseActivity activity;
    /**
     * Next idea page to request, counting from 1. It advances only when a page returns data, so an
     * empty page is asked for again on the next load-more.
     */
    protected int mPageIndex = 1;
    protected static final int PAGE_SIZE = 10;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout v = (LinearLayout)inflater.inflate(R.layout.fragment_list,null);
        activity = (BaseActivity) getActivity();
        listView = V.f(v,R.id.listview);
        listAdapter = new RoundRobinListAdapter(activity,breifIdeaInfoList,slideList,mHandler);
        listView.setAdapter(listAdapter);

        // Slides are requested only while none are held.
        if (slideList.size() ==0){
            OKClient.getInstance().getArticlesList((BaseActivity) getActivity(),5,1,1,new SilidRequestCallback());
        }

        // Each new view restarts idea paging at page 1, and the page-1 reply replaces whatever
        // ideas were held.
        mPageIndex=1;
        loadIdeas(mPageIndex);

        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        return v;
    }

    /**
     * getInfoRun checks these two flags together. loadIdeas sets getSilid itself, so the adapter
     * refresh after an idea load does not wait for the slide reply.
     */
    protected boolean getSilid=false;
    protected boolean getRoundRobin=false;
    /**
     * Set while an idea request is in flight. onRefresh ignores pulls while it is set, but
     * onLoadMore does not check it.
     */
    protected boolean isLoading=false;

    /**
     * The reply arrives in getRoundRobinList, which uses mPageIndex to decide between replacing
     * and appending.
     */
    protected void loadIdeas(int pageIndex){
        getSilid=true;
        isLoading=true;
        OKClient.getInstance().getIdeaList(false,activity,PAGE_SIZE,pageIndex,new getRoundRobinList());
    }

    /**
     * Parses the idea reply with Gson on the callback's thread, then edits breifIdeaInfoList on
     * the UI thread.
     */
    public class getRoundRobinList implements OKClient.RequestCallback{
        @Override
        public void Success(final String response) {
            Gson gson = new Gson();
            final RoundRobinInfo roundRobinInfo = gson.fromJson(response, RoundRobinInfo.class);
            Log.d("Response",response);
            // The reply can arrive while the field is still null, in which case it is read again
            // from getActivity().
            if (activity==null){
                activity = (BaseActivity) getActivity();
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Page 1 replaces the held ideas; any later page appends to them.
                    if (mPageIndex==1){
                        breifIdeaInfoList.clear();
                    } else if (mPageIndex==2){
                        // On page 2, a list holding just one entry with a non-positive ID is
                        // emptied before the new entries are appended.
                        if (breifIdeaInfoList.size()==1 && breifIdeaInfoList.get(0).getID()<=0){
                            breifIdeaInfoList.clear();
                        }
                    }
                    ArrayList<BreifIdeaInfo> _list = new ArrayList<>();
                    // For an empty page past page 1 with ideas already shown, only an end-of-list
                    // toast is posted. Otherwise (page 1, or nothing held) one blank BreifIdeaInfo
                    // is added so the list has a row.
                    if (roundRobinInfo.getDataList().size()==0){
                        if (mPageIndex>1&&breifIdeaInfoList.size()>0)
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("RoundRobinFragment","已经到最后了 ");
                                    ToastUtils.show(getActivity(),"已经到最后了",0);
                                }
                            });
                        else
                            _list.add(new BreifIdeaInfo());
                    } else {
                        _list.addAll(roundRobinInfo.getDataList());
                        // Example: page 1 returns 10 ideas, so mPageIndex becomes 2 and the next
                        // load-more asks for page 2. An empty page would leave it at 1.
                        mPageIndex++;
                    }
                    breifIdeaInfoList.addAll(_list);
                    // Set even when nothing was appended, so getInfoRun still clears isLoading and
                    // resets the list state.
                    getRoundRobin = true;
                    mHandler.post(getInfoRun);
                }
            });
        }

        /**
         * A failed idea request clears isLoading so onRefresh accepts the next pull, and stops the
         * pull indicator without changing the list.
         */
        @Override
        public void Error() {
            isLoading = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listView!=null)
                        listView.resetState();
                }
            });
        }

        @Override
        public void MessageError(final String errMsg) {
            isLoading = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listView!=null)
                        listView.resetState();
                    ToastUtils.show(getActivity(),errMsg,0);
                }
            });
        }

        /**
         * An authorization failure hands control to the activity's login flow; the list's pull
         * state is not reset here.
         */
        @Override
        public void Invalid() {
            isLoading = false;
            activity.goLogin();
        }
    }

    /**
     * Created along with the fragment, so its posts run on the looper of the thread that
     * constructs it.
     */
    Handler mHandler = new Handler();

    /**
     * mPageIndex is 2 right after a first page that had data, which is when the list is scrolled
     * back to the top.
     */
    Runnable getInfoRun = new Runnable() {
        @Override
        public void run() {
            isLoading = false;
            if (getSilid&&getRoundRobin){
                listAdapter.notifyDataSetChanged();
            }
            if (listView!=null){
                if (mPageIndex==2){
                    listView.setSelection(0);
                }
                listView.resetState();
            }
        }
    };

    /**
     * Parses the slide reply by hand. Its failure callbacks do nothing, so after a failed request
     * slideList stays empty and only the next onCreateView asks again.
     */
    public class SilidRequestCallback implements OKClient.RequestCallback{

        @Override
        public void Success(String response) {
            try {
                JSONObject jsonObject=new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("DataList");
                // Example: AllCount 8 with 5 entries in DataList gives count 5, so the loop reads
                // indexes 0 to 4 only.
                int allCount = jsonObject.getInt("AllCount");
                Log.d("Callback", "Success: "+slideList.size());

                // AllCount may exceed the entries actually returned in this page
                int count = Math.min(allCount, jsonArray.length());
                final ArrayList<SilidInfo> _slides = new ArrayList<>();
                for (int i = 0; i<count ; i++ ){
                    SilidInfo silidInfo = new SilidInfo();
                    silidInfo.setImgUrl(jsonArray.getJSONObject(i).getString("ImgUrl"));
                    silidInfo.setLinkUrl(jsonArray.getJSONObject(i).getString("LinkUrl"));
                    _slides.add(silidInfo);
                }
                // Slides are appended on mHandler's thread, and getInfoRun runs inline there
                // rather than being posted again.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        slideList.addAll(_slides);
                        getSilid = true;
                        getInfoRun.run();
                    }
                });


            }catch (Exception e){
                // A parse failure is only logged: no slides are added and getSilid keeps its
                // value.
                e.printStackTrace();
            }
        }

        @Override
        public void Error() {

        }

        @Override
        public void MessageError(String errMsg) {

        }

        @Override
        public void Invalid() {

        }
    }

    /**
     * Pulls that arrive while isLoading is set are dropped. Otherwise paging restarts at 1 and
     * getRoundRobin is cleared until the reply lands.
     */
    @Override
    public void onRefresh() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isLoading){
                    mPageIndex=1;
                    getRoundRobin=false;
                    loadIdeas(mPageIndex);
                }
            }
        });
    }

    /**
     * Requests mPageIndex as it stands after the last reply that had data.
     */
    @Override
    public void onLoadMore() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getRoundRobin=false;
                loadIdeas(mPageIndex);
            }
        });
    }

    /**
     * The scroll is posted to mHandler instead of run inline.
     */
    @Override
    public void backToTop() {
        if (listView!=null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            });
        }
    }
}
