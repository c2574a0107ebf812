/*
 * Shows the user's orders as a paged list that loads more pages as the user scrolls. onCreate
 * binds the views and requests page 1 with a loading indicator. Each response goes through
 * responsed(), which clears isLoading and hides the indicator, and then merges the page into
 * mOrderList on the handler. Refresh resets mPageIndex to 1, and load-more requests the current
 * mPageIndex, which only advances when a page returns orders.
 */
package com.mivovex.creativebutton.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.OrderInfo;
import com.mivovex.creativebutton.model.bean.PagedDataList;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.adapter.OrderListAdapter;
import com.mivovex.creativebutton.view.customview.Xlistview.XListView;

import java.util.ArrayList;

public class OrderListActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Holds this activity so the inner callbacks can pass it as context and toast target.
     */
    private BaseActivity activity;
    private ImageView ivLoading;
    private ImageView ivPageBack;
    private TextView tvPageTitle;
    private TextView tvPageAction;
    private XListView listView;
    private OrderListAdapter listAdapter;

    private int mPageIndex = 1;
    private int mPageSize = 10;
    private ArrayList<OrderInfo> mOrderList = new ArrayList<>();
    private boolean isLoading = false;
    /**
     * Created during activity construction on the main thread, so posted updates run on the UI
     * thread.
     */
    Handler mHandler = new Handler();

    public static void start(Activity context) {
        Intent intent = new Intent(context, OrderListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        activity = this;

        ivLoading = V.f(this, R.id.iv_loading);
        ivPageBack = V.f(this, R.id.iv_page_back);
        tvPageTitle = V.f(this, R.id.tv_page_title);
        tvPageAction = V.f(this, R.id.tv_page_action);
        listView = V.f(this, R.id.lv_order_list);

        tvPageTitle.setText("我的加油包");
        tvPageAction.setVisibility(View.GONE);

        listAdapter = new OrderListAdapter(activity, mOrderList);
        listView.setAdapter(listAdapter);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

        ivPageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The loading indicator stays visible until the first response of any kind reaches
        // responsed().
        progressShow(ivLoading);
        loadOrders(mPageIndex);
    }

    /**
     * Called first by every callback, so the in-flight flag is cleared and the indicator hidden
     * whatever the outcome.
     */
    private void responsed() {
        isLoading = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                progressCancle(ivLoading);
            }
        });
    }

    private void loadOrders(int pageIndex) {
        isLoading = true;
        // Requests one page of mPageSize orders; the callbacks below handle network error, invalid
        // session, success and server message.
        OKClient.getInstance().getRequest(URLName.getOrderListApiUrl(this.mPageSize, pageIndex), activity, new OKClient.RequestCallback() {
            @Override
            public void Error() {
                responsed();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(activity, getString(R.string.common_unkown_error), Toast.LENGTH_SHORT);
                        if (listView != null) {
                            listView.resetState();
                        }
                    }
                });
            }

            @Override
            public void Invalid() {
                responsed();
                // An invalid session sends the user to log in again.
                goLogin();
            }

            @Override
            public void Success(String response) {
                responsed();
                // Parsed before posting; the list itself is only changed inside the posted
                // runnable.
                final PagedDataList<OrderInfo> data = new Gson().fromJson(response, new TypeToken<PagedDataList<OrderInfo>>() {}.getType());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Whether to clear is decided by the page index the server reports, not by
                        // mPageIndex.
                        if (data.getPageIndex() == 1) {
                            mOrderList.clear();
                        }
                        // An empty page after page 1 only shows a toast; an empty first page adds
                        // the empty placeholder order so the adapter has a row to draw. For
                        // example, with 10 orders loaded and mPageIndex at 2, an empty page 2
                        // leaves the 10 rows unchanged.
                        if (data.getDataList().size() == 0) {
                            if (mPageIndex > 1) {
                                ToastUtils.show(activity, "已经到最后了", Toast.LENGTH_SHORT);
                            } else {
                                mOrderList.add(OrderInfo.getEmpty());
                            }
                        } else {
                            // The page counter advances only when orders arrived, so the next
                            // load-more asks for the following page.
                            mPageIndex++;
                            mOrderList.addAll(data.getDataList());
                        }
                        listAdapter.notifyDataSetChanged();
                        if (listView != null) {
                            listView.resetState();
                        }
                    }
                });
            }

            @Override
            public void MessageError(String message) {
                responsed();
                // Copied into a final local so the posted runnable can show it.
                final String errMsg = message;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(activity, errMsg, Toast.LENGTH_SHORT);
                        if (listView != null) {
                            listView.resetState();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Also calls finish after the default back handling.
        finish();
    }

    @Override
    public void onRefresh() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A refresh is dropped while a request is running; otherwise paging restarts from
                // page 1.
                if (!isLoading) {
                    mPageIndex = 1;
                    loadOrders(mPageIndex);
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Requests the page mPageIndex points at.
                loadOrders(mPageIndex);
            }
        });
    }

    @Override
    public void backToTop() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Scrolls back to the first order on the UI thread.
                if (listView != null)
                    listView.setSelection(0);
            }
        });
    }
}
