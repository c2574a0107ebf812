/*
 * Shows a paged list of articles, five per page, fetched through OKClient with this fragment as
 * its own request callback. onCreateView requests the first page, configures the shared
 * ImageLoader and binds an ArticlesListViewAdapter over list. Success parses each reply into
 * upLoad_list on the callback's thread. A runnable posted to mHandler then merges upLoad_list into
 * list, advances pageIndex and notifies the adapter. isLoading guards geneItems, so a new request
 * is issued only after the previous one has reported back.
 */
package com.mivovex.creativebutton.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.lisenter.OnDoubleItemClickLisenter;
import com.mivovex.creativebutton.model.bean.ArticlesInfo;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.RedirectActivity;
import com.mivovex.creativebutton.view.adapter.ArticlesListViewAdapter;
import com.mivovex.creativebutton.view.customview.Xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StrategyFragment extends Fragment implements XListView.IXListViewListener, OKClient.RequestCallback {
    private XListView listView;
    private ArticlesListViewAdapter articlesListViewAdapter;
    private ArrayList<ArticlesInfo> list = new ArrayList<>();
    /**
     * Holds one reply's articles. It is cleared at the start of each Success and copied into list
     * by the posted runnable.
     */
    private ArrayList<ArticlesInfo> upLoad_list = new ArrayList<>();
    private Handler mHandler = new Handler();
    /**
     * Next page to request, set to 1 in onCreateView. It advances after every successful reply,
     * including an empty one.
     */
    private int pageIndex = 0;
    /**
     * Set by onRefresh so the next reply replaces list instead of appending to it.
     */
    private boolean isRefresh = false;
    /**
     * Set when geneItems issues a request. Every callback path clears it; Success does so inside
     * its posted runnable.
     */
    private boolean isLoading = false;
    private static final int pageSize = 5;
    private static final int firstPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_strategy, null);
        ImageLoader imageLoader = ImageLoader.getInstance();
        listView = V.f(view, R.id.strategy_listview);

        // The first request goes out before the ImageLoader is configured and the adapter is
        // bound; its reply is applied later through mHandler.
        pageIndex = firstPage;
        geneItems();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(3)//线程池内加载的数量
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(2 * 1024 * 1024)
                .writeDebugLogs()
                .build();
        // ImageLoader.getInstance() is a process-wide singleton, so this configuration applies to
        // every user of it.
        imageLoader.init(config);
        articlesListViewAdapter = new ArticlesListViewAdapter(getActivity(), list, imageLoader);
        listView.setAdapter(articlesListViewAdapter);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(onDoubleItemClickLisenter);
        return view;
    }

    /**
     * The list view's position runs one ahead of the index into list, so position 1 opens
     * list.get(0)'s link in RedirectActivity.
     */
    private OnDoubleItemClickLisenter onDoubleItemClickLisenter = new OnDoubleItemClickLisenter() {

        @Override
        public void onNoDoubleClick(View parent, int positon, long id) {
            ((BaseActivity) getActivity()).startToAcitivity(RedirectActivity.class, "url",
                    list.get(positon - 1).link_url);
        }

    };

    /**
     * Every DataList entry is parsed, with ID read as a string and converted to an int. One
     * malformed entry aborts the whole page before anything reaches list.
     */
    @Override
    public void Success(final String response) {
        try {
            upLoad_list.clear();
            JSONObject jsonObject = new JSONObject(response);
            final JSONArray jsonArray = jsonObject.getJSONArray("DataList");
            for (int i = 0; i < jsonArray.length(); i++) {
                ArticlesInfo articlesInfo = new ArticlesInfo();
                JSONObject object = jsonArray.getJSONObject(i);
                articlesInfo._id = Integer.parseInt(object.getString("ID"));
                articlesInfo.dataString = object.getString("DateString");
                articlesInfo.img_url = object.getString("ImgUrl");
                articlesInfo.title = object.getString("Title");
                articlesInfo.link_url = object.getString("LinkUrl");
                upLoad_list.add(articlesInfo);
            }

            // List edits and adapter notification happen on mHandler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    isLoading = false;
                    if (isRefresh) {
                        list.clear();
                        isRefresh = false;
                    }
                    list.addAll(upLoad_list);
                    // Example: page 2 comes back empty, so the toast shows, pageIndex still
                    // becomes 3, and the next load-more asks for page 3.
                    if (jsonArray.length() == 0 && pageIndex > 1) {
                        Log.d("StrategyFragment", "已经到最后了 ");
                        ToastUtils.show(getActivity(), "已经到最后了", Toast.LENGTH_SHORT);
                    }
                    pageIndex++;
                    resetListViewState();
                    articlesListViewAdapter.notifyDataSetChanged();
                }
            });
        } catch (JSONException | NumberFormatException e) {
            // A parse failure is routed to Error so that isLoading is cleared and the pull state
            // is reset.
            e.printStackTrace();
            Error();
        }

    }

    /**
     * A server-reported message is shown as a toast and the list is left unchanged.
     */
    @Override
    public void MessageError(final String errMsg) {
        isLoading = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(getActivity(), errMsg, Toast.LENGTH_SHORT);
                resetListViewState();
            }
        });

    }

    @Override
    public void Error() {
        Log.d("waixingren", "出错啦");
        isLoading = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                resetListViewState();
            }
        });

    }

    /**
     * An authorization failure only clears loading and resets the pull state; the list keeps its
     * items.
     */
    @Override
    public void Invalid() {
        isLoading = false;
        Log.d("waixingren", "未授权");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                resetListViewState();
            }
        });
    }

    /**
     * While a request is in flight this does nothing, so the triggering pull or load-more is
     * dropped.
     */
    private void geneItems() {
        if (!isLoading) {
            isLoading = true;
            OKClient.getInstance().getArticlesList((BaseActivity) getActivity(), pageSize, pageIndex, 3, this);
        }
    }

    private void resetListViewState() {
        if (listView != null) {
            listView.resetState();
        }

    }

    /**
     * If a request is in flight, pageIndex and isRefresh are left as they are, and geneItems then
     * returns without requesting.
     */
    @Override
    public void onRefresh() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isLoading) {
                    pageIndex = firstPage;
                    isRefresh = true;
                }
                geneItems();
            }
        });

    }

    /**
     * Requests pageIndex as already advanced by the last successful reply.
     */
    @Override
    public void onLoadMore() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                geneItems();
            }
        });

    }

    /**
     * Unlike the other list updates here, this scroll runs inline rather than through mHandler.
     */
    @Override
    public void backToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }
}
