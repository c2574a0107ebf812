/*
 * Shows a paged list of articles in an XListView, with pull-to-refresh and load-more, fetched
 * through OKClient. Every request goes through geneItems, which the isLoading flag limits to one
 * at a time. The callbacks Success, Error, Invalid and MessageError each clear that flag and reset
 * the list's pull state. Success parses the JSON into upLoad_list, then in a runnable posted to
 * mHandler it replaces the list (on refresh) or appends to it, advances pageIndex and redraws.
 * pageIndex, isRefresh and isLoading are shared between the request side and the callbacks.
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

public class HigherFragment extends Fragment implements XListView.IXListViewListener, OKClient.RequestCallback {
	/**
	 * 主页抓取高端设计listview adapter
	 */
	private ArticlesListViewAdapter articlesListViewAdapter;

	/**
	 * 高端设计listview
	 */
	private XListView listView;


	/**
	 * 存放	Articles 列表
	 */
	private ArrayList<ArticlesInfo> list = new ArrayList<ArticlesInfo>();
	
	/**
	 * 存放下载下来的list
	 */
	private ArrayList<ArticlesInfo> upLoad_list = new ArrayList<ArticlesInfo>();
	/**
	 * 每页显示的文章数
	 */
	private final static int pageSize = 5;

	/**
	 * 用来更新ListView
	 */
	private Handler mHandler = new Handler();
	/**
	 * 抓取到第一页
	 */
	private final static int firstPage = 1;
	
	/**
	 * 当前看到的第几页了
	 */
	private int pageIndex = 0;
	
	/**
	 * 是否为刷新状态
	 */
	private boolean isRefresh = false;
	
	/**
	 * 是否进行加载
	 */
	private boolean isLoading = false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's own root LinearLayout becomes the returned
		// view.
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_higher, null);
		ImageLoader imageLoader = ImageLoader.getInstance();
		listView = V.f(view, R.id.higher_listview);
		// The first request always asks for page 1. The adapter below is built afterwards because
		// Success applies results only in a runnable posted to mHandler.
		pageIndex = firstPage;
		geneItems();
		// Three loader threads and a weak-reference memory cache capped at 2 * 1024 * 1024 =
		// 2,097,152 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
				.denyCacheImageMultipleSizesInMemory().threadPoolSize(3).memoryCache(new WeakMemoryCache())
				.memoryCacheSize(2 * 1024 * 1024).writeDebugLogs().build();
		imageLoader.init(config);
		articlesListViewAdapter = new ArticlesListViewAdapter(getActivity(), list, imageLoader);
		listView.setAdapter(articlesListViewAdapter);
		// Turns on the load-more footer; with the listener set below, pulls call onRefresh and
		// onLoadMore on this fragment.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(onDoubleItemClickLisenter);
		return view;
	}

	
	
	
	/**
	 * 加载数据
	 * 初始第一页，获取5条，可加载
	 * 刷新第一页，获取5条，可加载
	 */
	private void geneItems() {
		// Only one request may be in flight; each callback sets isLoading back to false, and a
		// call made meanwhile is simply dropped.
		if (!isLoading) {
			isLoading = true;
			
			// Requests pageSize (5) articles of page pageIndex, with this fragment as the
			// callback.
			OKClient.getInstance().getArticlesList((BaseActivity)getActivity(),pageSize, pageIndex, 2, this);
		}
	}

	
	private void resetListViewState() {
		// listView is null until onCreateView has run.
		if(listView != null) {
			listView.resetState();
		}
	}
	
	
	/**
	 * 刷新第一页内容
	 */
	@Override
	public void onRefresh() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The page is rewound and marked as a refresh only when no request is pending;
				// otherwise geneItems below does nothing.
				if(!isLoading) {
					pageIndex = firstPage;
					isRefresh = true;
				}
				geneItems();
			}

		});
	}

	/**
	 * 加载更多，去到pageIndex页，只刷不清数据
	 */
	@Override
	public void onLoadMore() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Requests the current pageIndex, which Success has already moved one past the
				// last page loaded.
				geneItems();
			}
		});
	}

	/**
	 * 返回该listview的顶部
	 */
	@Override
	public void backToTop() {
		if(listView != null) {
			listView.setSelection(0);
		}
	}
	
	
	
	@Override
	public void Error() {
		Log.d("waixingren","出错啦");
		// Also reached from Success when parsing fails.
		isLoading = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				resetListViewState();
			}
		});
	}

	@Override
	public void Invalid() {
		// The flag is cleared and the list view's pull state is reset.
		isLoading = false;
		Log.d("waixingren","未授权");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				resetListViewState();
			}
		});
	}

	/**
	 * Tapped rows open RedirectActivity with the article's link under "url". The position is
	 * reduced by one before indexing list, so row 1 maps to list item 0.
	 */
	private OnDoubleItemClickLisenter onDoubleItemClickLisenter=new OnDoubleItemClickLisenter() {
		@Override
		public void onNoDoubleClick(View v, int position, long id) {
			((BaseActivity) getActivity()).startToAcitivity(
					RedirectActivity.class, "url",
					list.get(position  - 1).link_url);
		}
	};
	
	/**
	 * 调用getArticlesList的成功返回函数
	 */
	@Override
	public void Success(String jsonResult) {
		try {
			// upLoad_list is a reusable buffer holding only the latest response.
			upLoad_list.clear();
			JSONObject object = new JSONObject(jsonResult);
			final JSONArray jsonArray = object.getJSONArray("DataList");
			for(int i = 0; i < jsonArray.length();i++) {
				ArticlesInfo articlesInfo = new ArticlesInfo();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// ID arrives as a string; a non-numeric value throws NumberFormatException, which
				// is handled below.
				articlesInfo._id = Integer.parseInt(jsonObject.getString("ID"));
				articlesInfo.dataString = jsonObject.getString("DateString");
				articlesInfo.img_url = jsonObject.getString("ImgUrl");
				articlesInfo.title = jsonObject.getString("Title");
				articlesInfo.link_url = jsonObject.getString("LinkUrl");
				upLoad_list.add(articlesInfo);
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					isLoading = false;
					 // On a refresh the old items are dropped first, so page 1 replaces the list
					 // instead of being appended to it.
					 if(isRefresh){
						 list.clear();
						 isRefresh = false;
					 }
					list.addAll(upLoad_list);
					// An empty page past the first means the end was reached. pageIndex still
					// advances: after pages 1 and 2 it is 3, and an empty page 3 shows the toast
					// and leaves it at 4.
					if(jsonArray.length() == 0 && pageIndex > 1) {
						Log.d("HigherFragment", "已经到最后了");
						ToastUtils.show(getActivity(), "已经到最后了", Toast.LENGTH_SHORT);
					}
					pageIndex ++;
					articlesListViewAdapter.notifyDataSetChanged();
					resetListViewState();
				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
			// Parse failures take the same path as a request error, so isLoading is cleared and
			// the pull state is reset.
			Error();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Error();
		}


	}
	/**
	 * 调用getArticlesList的失败返回函数
	 * @param errMsg
	 */
	@Override
	public void MessageError(final String errMsg) {
		// The flag is cleared at once, while the toast and the reset run on mHandler.
		isLoading = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtils.show(getActivity(), errMsg, Toast.LENGTH_SHORT);
				resetListViewState();
			}
		});
	}
}
