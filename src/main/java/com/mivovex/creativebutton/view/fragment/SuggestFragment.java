/*
 * Shows a paged list of suggestions from the server and lets a logged-in user post a new one.
 * onCreateView resets to page 1, binds the views through initView and starts loadSuggestions.
 * Pull-to-refresh and load-more from the XListView post back into loadSuggestions through
 * mHandler, and isLoading stops a second page request from starting while one is still pending.
 * Each successful page goes into mSuggestionList, which the adapter shares, and advances
 * mPageIndex. A successful submit clears the text box and reloads from page 1; a user who is not
 * logged in is sent to login on focus or on submit.
 */
package com.mivovex.creativebutton.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.PagedDataList;
import com.mivovex.creativebutton.model.bean.SuggestionInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.SoftKeyboardUtils;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.adapter.SuggestionListAdapter;
import com.mivovex.creativebutton.view.customview.Xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener,
        View.OnFocusChangeListener {


    private EditText etSuggestionContent;

    private ImageView ivSuggestionSubmit;

    private XListView listView;

    /**
     * Backing list, shared with listAdapter by reference. Page responses clear it or append to it,
     * then notifyDataSetChanged redraws the list.
     */
    private ArrayList<SuggestionInfo> mSuggestionList = new ArrayList<>();

    private SuggestionListAdapter listAdapter;

    /**
     * Network callbacks post list and toast work through this handler, and onRefresh/onLoadMore
     * use it to run their isLoading check later on its thread.
     */
    Handler mHandler = new Handler();

    /**
     * Set when a page request starts and cleared on every LoadSuggestionCallback path, so refresh
     * and load-more are ignored while a request is in flight.
     */
    private boolean isLoading = false;

    /**
     * Next page to request, counting from 1. It is reset to 1 on create, on refresh and after a
     * submit, and each successful page response increments it: after pages 1 and 2 load it is 3.
     */
    private int mPageIndex = 1;

    private static final int PAGE_SIZE = 10;

    private View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.d("Life","onCreateView: SuggestFragment");

        // Inflated without a parent, so the root's layout_ attributes are not resolved against the
        // container. The view is kept in mView so reload can rebind it.
        mView = inflater.inflate(R.layout.fragment_suggest, null);

        // Every callback below uses activity for login checks, toasts and the request context.
        activity = (BaseActivity) getActivity();


        mPageIndex = 1;

        // A new view needs new lookups, so drop the ones from any earlier view.
        etSuggestionContent = null;
        ivSuggestionSubmit = null;
        listView = null;

        initView(mView);

        // Loads the first page; a response that reports page 1 clears the list before its items
        // are added.
        loadSuggestions(mPageIndex);

        return mView;
    }

    /**
     * Looks a view up only when its field is null, so a reload reuses the same widgets, while
     * listeners and the adapter are attached again on each call. The adapter is built once per
     * fragment and stays bound to the same mSuggestionList.
     */
    private void initView(View view) {

        if (etSuggestionContent == null)
            etSuggestionContent = V.f(view, R.id.et_suggest_content);

        etSuggestionContent.clearFocus();
        //Clear focus initially

        etSuggestionContent.setOnFocusChangeListener(this);

        if (ivSuggestionSubmit == null)
            ivSuggestionSubmit = V.f(view, R.id.iv_suggest_submit);

        ivSuggestionSubmit.setOnClickListener(this);

        if (listView == null)
            listView = V.f(view, R.id.list_suggestion);

        if (listAdapter == null)
            listAdapter = new SuggestionListAdapter(activity, mSuggestionList, mHandler);

        listView.setAdapter(listAdapter);

        // Enables the footer load-more gesture, which calls onLoadMore.
        listView.setPullLoadEnable(true);

        listView.setXListViewListener(this);
    }

    /**
     * Marks the fragment busy and asks for one page of PAGE_SIZE items; the result arrives in a
     * new LoadSuggestionCallback. Callers pass mPageIndex, the next page not yet loaded.
     */
    private void loadSuggestions(final int pageIndex) {
        Log.d("Call", "loadSuggestions: " + mPageIndex);
        isLoading = true;
        OKClient.getInstance().getRequest(URLName.getSuggestionsApiUrl(PAGE_SIZE, pageIndex), activity, new LoadSuggestionCallback());
    }

    /**
     * Rebinds the listeners and adapter on the existing view without fetching anything; it does
     * nothing before the first onCreateView.
     */
    public void reload() {
        Log.d("Reload","SuggestionFragment");
        if (mView != null)
            initView(mView);
    }

    @Override
    public void onRefresh() {
        // The isLoading check runs on the handler's thread. A refresh that arrives while a request
        // is pending is dropped, and the list indicator is reset by that request's callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isLoading) {
                    mPageIndex = 1;

                    loadSuggestions(mPageIndex);
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // mPageIndex already points one past the last loaded page, so this fetches the
                // next one.
                if (!isLoading)
                    loadSuggestions(mPageIndex);
            }
        });
    }

    @Override
    public void backToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.et_suggest_content:

                if (!activity.isLogin()) {
                    v.clearFocus();
                    activity.goLogin();
                }

                break;

            case R.id.iv_suggest_submit:

                // Login is checked before any text is read; when it fails the button stays
                // clickable.
                if (!activity.isLogin()) {
                    activity.goLogin();
                    break;
                }

                String content = etSuggestionContent.getText().toString().trim();

                // Input made only of whitespace trims to empty and is rejected with a toast.
                if (content.length() == 0) {
                    ToastUtils.show(activity, getString(R.string.suggest_require_content), Toast.LENGTH_SHORT);
                    break;
                }

                //Disable click to prevent multi-submit
                v.setClickable(false);

                SoftKeyboardUtils.closeInPut(activity, "input_method");
                // When offline nothing is sent and the button is re-enabled at once, with no
                // message.
                if (Client.isNetworkConnected(activity)) {

                    Log.d("Data", content);

                    JSONObject postData = new JSONObject();

                    try {
                        // The body carries the trimmed text under Content and a fixed Device value
                        // of 1.
                        postData.put("Content", content);
                        postData.put("Device", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    OKClient.getInstance().postRequest(URLName.getPostSuggestApiUrl(), postData.toString(), activity, new OKClient.RequestCallback() {

                        // Keeps the clicked view so each outcome can undo the setClickable(false)
                        // above.
                        ImageView iv = (ImageView) v;

                        @Override
                        public void Error() {
                            iv.setClickable(true);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(activity, BaseActivity.server_error, Toast.LENGTH_SHORT);
                                }
                            });
                        }

                        @Override
                        public void Invalid() {
                            iv.setClickable(true);
                            activity.goLogin();
                        }

                        @Override
                        public void Success(String str) {
                            iv.setClickable(true);
                            // UI changes are posted to mHandler. On success the list is fetched
                            // again from page 1.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    etSuggestionContent.setText("");
                                    etSuggestionContent.clearFocus();
                                    ToastUtils.show(activity, activity.getString(R.string.submit_success), Toast.LENGTH_SHORT);

                                    // Refresh suggestion list
                                    mPageIndex = 1;
                                    loadSuggestions(mPageIndex);
                                }
                            });
                        }

                        @Override
                        public void MessageError(final String str) {
                            iv.setClickable(true);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(activity, str, Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    });
                } else {
                    v.setClickable(true);
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The isFocused check skips the call made when focus is lost, so only gaining focus while
        // logged out clears it and opens login.
        if (!activity.isLogin() && v.isFocused()) {
            v.clearFocus();
            activity.goLogin();
        }
    }


    /**
     * Handles list-page responses. Every path clears isLoading; Success does so on the handler
     * thread before touching the list.
     */
    private class LoadSuggestionCallback implements OKClient.RequestCallback {

        @Override
        public void Error() {
            // Cleared before posting, so a new refresh can start as soon as the error comes back.
            isLoading = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listView != null)
                        listView.resetState();
                }
            });
        }

        @Override
        public void Invalid() {
            isLoading = false;
            activity.goLogin();
        }

        @Override
        public void Success(String str) {
            Gson gson = new Gson();
            // Parsed on the callback's thread. The TypeToken keeps the generic type, so the data
            // list holds SuggestionInfo objects.
            final PagedDataList<SuggestionInfo> responseData = gson.fromJson(str, new TypeToken<PagedDataList<SuggestionInfo>>() {
            }.getType());
            Log.d("Response", str);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Cleared together with the list update, so a new request cannot start before
                    // this page has been merged.
                    isLoading = false;

                    // A response for page 1 replaces the list; any other page is appended.
                    if (responseData.getPageIndex() == 1)
                        mSuggestionList.clear();

                    // An empty page after the first shows an end-of-list toast; mPageIndex is
                    // still incremented below.
                    if (responseData.getDataList().size() == 0 && mPageIndex > 1)
                    {
                        Log.d("SuggestFragment","已经到最后了 ");
                        ToastUtils.show(getActivity(),"已经到最后了",0);
                    }

                    mSuggestionList.addAll(responseData.getDataList());
                    mPageIndex++;

                    listAdapter.notifyDataSetChanged();
                    // resetState ends the pull or load-more indicator that started the request.
                    if (listView != null)
                        listView.resetState();
                }
            });
        }

        @Override
        public void MessageError(final String errMsg) {
            // Cleared right away, before the toast is posted, like the Error path.
            isLoading = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(activity, errMsg, Toast.LENGTH_SHORT);
                    if (listView != null)
                        listView.resetState();
                }
            });
        }
    }
}
