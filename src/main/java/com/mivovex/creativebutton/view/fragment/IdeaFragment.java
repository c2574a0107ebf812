/*
 * Shows product categories in a list and the chosen category's items in a grid, driven by
 * IdeaPresenters through the ProductListView callbacks. When there is no network, a WebView error
 * page is shown instead; its script can reach this fragment through a JsUtil exposed as "demo".
 * The presenter delivers categories to refreshProducts, which picks a category to show and passes
 * its items to refreshProductItems. Choosing a product opens ProductModeDialog, whose choices come
 * back through ChoiceBySelf or ChoiceByUser; these store the chosen mode and then either start
 * idea generation or load custom types.
 */
package com.mivovex.creativebutton.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.CustomTypeInfo;
import com.mivovex.creativebutton.model.bean.ProductItemInfo;
import com.mivovex.creativebutton.model.bean.ProductTypeInfo;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.pactivity.LinkPagePresenters;
import com.mivovex.creativebutton.presenters.pframent.IdeaPresenters;
import com.mivovex.creativebutton.util.JsUtil;
import com.mivovex.creativebutton.util.SharedpreferencesUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.util.WebViewManage;
import com.mivovex.creativebutton.view.activity.LoginActivity;
import com.mivovex.creativebutton.view.adapter.ProductCateListAdapter;
import com.mivovex.creativebutton.view.adapter.ProductItemGridViewAdapter;
import com.mivovex.creativebutton.view.customview.CustomListView;
import com.mivovex.creativebutton.view.customview.ProductModeDialog;

import java.util.ArrayList;

public class IdeaFragment extends BaseFragment implements ProductListView,ProductModeDialog.ChoiceModelLisenter {

	/**
	 * 构建方式
	 */
	private ProductModeDialog productModeDialog;

	/**
	 * 类别的listview
	 */
	private CustomListView lvProductCateList;
	/**
	 * 商品的gridview
	 */
	private GridView gvProductItemList;
	/**
	 * 没有产品的提示
	 */
	private TextView tvEmpty;
	
	/**
	 * WebView
	 */
	private WebView webView;
	
	/**
	 * 类别的适配器
	 */
	private ProductCateListAdapter ideaTypeListAdapter;

	/**
	 * 自定义类型
	 */
	private ArrayList<CustomTypeInfo> custom_list = new ArrayList<CustomTypeInfo>();
	/**
	 * 商品类型列表
	 */
	private ArrayList<ProductTypeInfo> mProductCateList = new ArrayList<ProductTypeInfo>();

	/**
	 * 商品列表
	 */
	private ArrayList<ProductItemInfo> mProductItemList = new ArrayList<ProductItemInfo>();

	/**
	 * 商品gridview的适配器
	 */
	private ProductItemGridViewAdapter productItemGridViewAdapter;

	/**
	 * 滚动进度条
	 */
	private ImageView imageView;

	/**
	 * 创意presenster
	 */
	private IdeaPresenters mIdeaPresenter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
			.build();

	/**
	 * Makes loadProductsFromServer run at most once per fragment instance.
	 */
	private boolean updated = false;

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_idea, null);
		// activity is the host activity held by BaseFragment; the presenter receives this fragment
		// as its view.
		mIdeaPresenter = new IdeaPresenters(this, activity);
		mIdeaPresenter.init(view);
		if (!Client.isNetworkConnected(activity)) {
			// If webView has not been assigned yet, it is looked up and set up here in the same
			// way as in initView.
			if (webView == null) {
				webView = V.f(view, R.id.get_pruduct_fail);
				new WebViewManage(activity, webView).setWebView();
				webView.addJavascriptInterface(new JsUtil(this), "demo");
			}
			webView.setVisibility(View.VISIBLE);
			// The error page's address comes from a string resource.
			webView.loadUrl(getString(R.string.connect_error_page_for_web));
			
		} else {
			mIdeaPresenter.initProducts();
		}
		return view;
	}

	@Override
	public void ChoiceBySelf() {
		// The mode is stored under the "Idea_Model" key before any network or state check, so it
		// is saved even when nothing else happens.
		SharedpreferencesUtils.depsit(activity, "Idea_Model", "produc_idea_byself");
		if(Client.isNetworkConnected(activity)){
			// Generation starts only when online and when the presenter's isReadOver is false; the
			// progress indicator is shown first.
			if(!mIdeaPresenter.isReadOver()){
				showProgress();
				mIdeaPresenter.generateIdea(null, null, true, 0);	
			}
		}
	}

	@Override
	public void ChoiceByUser() {
		SharedpreferencesUtils.depsit(activity, "Idea_Model", "produc_idea_byUser");
		// A user who is not logged in is sent to LoginActivity instead of loading custom types.
		if (activity.isLogin())
		{
			if(!mIdeaPresenter.isReadOver()){
				mIdeaPresenter.getCustomTypes();
			}
		} else {
			startToAcitivity(LoginActivity.class);
		}
	}

	
	public void Load(){
		// Reloads by sending the RELOAD message to the presenter's handler rather than calling it
		// directly.
		mIdeaPresenter.handler.sendEmptyMessage(IdeaPresenters.RELOAD);
	}
	
	@Override
	public void initView(ViewGroup view) {
		productModeDialog = new ProductModeDialog(activity,R.style.camera, this);
		lvProductCateList = V.f(view,R.id.product_cate_list);
		gvProductItemList = V.f(view,R.id.product_item_list);
		imageView = V.f(view, R.id.idea_fragment_progress);
		tvEmpty = (TextView)V.f(view, R.id.tv_product_empty);
		webView = V.f(view, R.id.get_pruduct_fail);
		new WebViewManage(activity, webView).setWebView();
		webView.addJavascriptInterface(new JsUtil(this), "demo");

		// ImageLoader.getInstance returns one shared instance; Universal Image Loader applies only
		// the first init, so later init calls with other settings have no effect.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
				.denyCacheImageMultipleSizesInMemory().threadPoolSize(5)
				.memoryCache(new WeakMemoryCache()).memoryCacheSize(2 * 1024 * 1024).writeDebugLogs().build();
		imageLoader.init(config);

	}

	@Override
	public void refreshProducts(ArrayList<ProductTypeInfo> productTypeInfos) {
		mProductCateList = productTypeInfos;
		ideaTypeListAdapter = new ProductCateListAdapter(activity, mProductCateList, mIdeaPresenter, imageLoader, options);
		lvProductCateList.setAdapter(ideaTypeListAdapter);
		// Shows category 0 if it has items, otherwise category 1 without checking it. For example,
		// if category 0 has an empty product list, the grid shows category 1 and SelectedIndex is
		// set to 1. This assumes at least two categories whenever the first is empty.
		ArrayList<ProductItemInfo> products = mProductCateList.get(0).product;
		if (products != null && products.size()>0) {
			refreshProductItems(products);
			ideaTypeListAdapter.SelectedIndex = 0;
		} else {
			refreshProductItems(mProductCateList.get(1).product);
			ideaTypeListAdapter.SelectedIndex = 1;
		}
		// Invalidated after SelectedIndex is set so the list redraws with the new selection.
		ideaTypeListAdapter.notifyDataSetInvalidated();
		// Fetches from the server only while LinkPagePresenters.linkPageIsRun is false, and only
		// once thanks to updated.
		if (!LinkPagePresenters.linkPageIsRun && !updated) {
			mIdeaPresenter.loadProductsFromServer();
			updated = true;
		}
		// Once products are shown, the offline page is hidden.
		webView.setVisibility(View.GONE);
	}

	@Override
	public void refreshProductItems(ArrayList<ProductItemInfo> products) {
		mProductItemList = products;
		// An empty list hides the grid and shows the empty notice; otherwise a new adapter is
		// built for each call.
		if (mProductItemList.size() == 0) {
			gvProductItemList.setVisibility(View.GONE);
			tvEmpty.setVisibility(View.VISIBLE);
		} else {
			gvProductItemList.setVisibility(View.VISIBLE);
			tvEmpty.setVisibility(View.GONE);
			productItemGridViewAdapter = new ProductItemGridViewAdapter(activity, mProductItemList, mIdeaPresenter, imageLoader, options);
			gvProductItemList.setAdapter(productItemGridViewAdapter);
			productItemGridViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void chooseBuildType(ProductItemInfo productItem) {
		// The dialog was built in initView with this fragment as its listener, so its buttons lead
		// to ChoiceBySelf or ChoiceByUser.
		productModeDialog.show();
	}

	@Override
	public void showProgress() {
		// The host activity drives the progress animation on this fragment's imageView.
		activity.progressShow(imageView);
	}

	@Override
	public void cancelProgress() {
		activity.progressCancle(imageView);
	}

}
