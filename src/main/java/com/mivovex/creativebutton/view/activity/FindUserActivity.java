/*
 * Searches users by keyword in pages and shows them in a list whose footer loads more. A search
 * click checks the keyword, clears the list, resets the page counter to 1 and calls getPersonInfo.
 * Success parses the page into newList and posts message codes to the handler, which appends the
 * page and updates the views. The loading flag and nextKeyword keep one request in flight at a
 * time, and a search made in the meantime runs when that request ends. Tapping a row opens that
 * user's profile.
 */
package com.mivovex.creativebutton.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.lisenter.OnDoubleItemClickLisenter;
import com.mivovex.creativebutton.model.bean.PersonInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.SoftKeyboardUtils;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.adapter.FindUserAdapter;
import com.mivovex.creativebutton.view.customview.Xlistview.FooterListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindUserActivity extends BaseActivity implements OKClient.RequestCallback, FooterListView.IXListViewListener {
    /**
     * Message codes that Success posts to the handler. HASDATA appends the parsed page, DATAEND
     * turns load-more off, and NODATA shows the no-result hint.
     */
    private static final int HASDATA = 1;
    private static final int DATAEND = 2;
    private static final int NODATA = 3;
    /**
     * first is the page a new search starts from and pageSize is the number of items asked for per
     * page. current_pageSize holds the number of the next page to request.
     */
    private final int first = 1;
    private final int pageSize = 15;
    private int current_pageSize;
    /**
     * list is the adapter's backing list and grows page by page. newList holds only the most
     * recently parsed page until HASDATA copies it across.
     */
    private ArrayList<PersonInfo> list = new ArrayList<PersonInfo>();
    private ArrayList<PersonInfo> newList = new ArrayList<PersonInfo>();

    /**
     * Created without a looper, so it is bound to the thread that builds the activity, and the
     * views below are changed on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DATAEND:
                    listView.setPullLoadEnable(false);
                    break;
                case HASDATA:
                    // The page is appended before notifyDataSetChanged so the adapter sees the new
                    // rows.
                    list.addAll(newList);
                    listView.setVisibility(View.VISIBLE);
                    tv_hint.setVisibility(View.GONE);
                    listView.stopLoadMore();
                    findUserAdapter.notifyDataSetChanged();
                    break;
                case NODATA:
                    // The hint text is formatted with whatever is in the edit box when the message
                    // is handled.
                    tv_hint.setText(getResources().getString(R.string.find_no_user_hint, et.getText().toString()));
                    tv_hint.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
            }
        }
    };
    private FindUserAdapter findUserAdapter;
    private FooterListView listView;
    private TextView tv_hint;
    private EditText et;
    private Context mContext;

    /**
     * True from the moment a request is sent until endRequest runs in one of the four callbacks.
     */
    private boolean loading = false;
    /** A search made while a request ran; it is sent when that request ends. */
    private String nextKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getBaseContext();
        setContentView(R.layout.activity_find_user);
        ImageView iv_return = V.f(this, R.id.find_user_left);
        ImageView iv_search = V.f(this, R.id.find_user_image);
        tv_hint = V.f(this, R.id.find_no_user_hint);
        et = V.f(this, R.id.find_user_et);
        listView = V.f(this, R.id.find_user_list);
        iv_return.setOnClickListener(onDoubleClickListener);
        iv_search.setOnClickListener(onDoubleClickListener);
        //导入universalimageloader包配置
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Three loader threads and a weak-reference memory cache capped at 2 * 1024 * 1024 =
        // 2,097,152 bytes, holding one size of each image in memory, with debug logging. The
        // loader is initialised before the adapter receives it.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).denyCacheImageMultipleSizesInMemory().threadPoolSize(3)
                .memoryCache(new WeakMemoryCache()).memoryCacheSize(2 * 1024 * 1024)
                .writeDebugLogs().build();
        imageLoader.init(config);

        // The adapter shares list, so later changes to it show once notifyDataSetChanged is
        // called.
        findUserAdapter = new FindUserAdapter(this, list, imageLoader);
        listView.setAdapter(findUserAdapter);
        // Load-more starts on. DATAEND turns it off and each new search turns it back on.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(onDoubleItemClickLisenter);
    }

    private OnDoubleClickListener onDoubleClickListener = new OnDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.find_user_left:
                    finish();
                    break;
                case R.id.find_user_image:
                    tv_hint.setVisibility(View.GONE);
                    String kw = et.getText().toString();
                    // An empty keyword ends here with a toast, and the list and keyboard are left
                    // as they are.
                    if (kw.length() == 0) {
                        ToastUtils.show(mContext, getString(R.string.find_user_require), Toast.LENGTH_SHORT);
                        return;
                    }
                    SoftKeyboardUtils.closeInPut(FindUserActivity.this, Context.INPUT_METHOD_SERVICE);
                    // When offline, the only effects are the hidden hint and the closed keyboard.
                    if (Client.isNetworkConnected(FindUserActivity.this)) {
                        // A new search starts from an empty list at page 1 with load-more turned
                        // back on. While a request runs, it waits for that request to end.
                        list.clear();
                        findUserAdapter.notifyDataSetChanged();
                        listView.setPullLoadEnable(true);
                        current_pageSize = first;
                        // Only the latest keyword is kept. Two searches made during one request
                        // send just the second one.
                        if (loading) nextKeyword = kw;
                        else getPersonInfo(kw);
                    }
                    break;
            }
        }
    };

    /**
     * 请求进行中时不再发起新的请求
     */
    public void getPersonInfo(String keyword) {
        // Only one request runs at a time. Every callback (Success, Error, Invalid, MessageError)
        // ends it in endRequest, so the next search or load-more can proceed.
        if (!loading) {
            loading = true;
            OKClient.getInstance().findUser(this, keyword, pageSize, current_pageSize, this);
        }
    }

    /**
     * Clears the flag and sends a search made meanwhile. Returns true when it did, as the ended
     * request's response then belongs to the earlier search.
     */
    private boolean endRequest() {
        // The flag is cleared before the queued search is sent, or the check in getPersonInfo
        // would refuse it.
        loading = false;
        String keyword = nextKeyword;
        nextKeyword = null;
        if (keyword != null) getPersonInfo(keyword);
        return keyword != null;
    }

    @Override
    public void Error() {
        endRequest();
    }

    @Override
    public void Invalid() {
        endRequest();
    }

    @Override
    public void Success(String respomse) {
        // The request ends before parsing, so a malformed response still allows later requests.
        if (endRequest()) return;
        // newList is reused for every response, so it is emptied before each parse.
        newList.clear();
        PersonInfo personInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(respomse);
            JSONArray jsonArray = jsonObject.getJSONArray("DataList");
            for (int i = 0; i < jsonArray.length(); i++) {
                personInfo = new PersonInfo();
                JSONObject itemJsonObject = jsonArray.getJSONObject(i);
                personInfo.Avatar = itemJsonObject.getString("Avatar");
                personInfo.UserName = itemJsonObject.getString("UserName");
                personInfo.Signature = itemJsonObject.getString("Signature");
                personInfo.id = itemJsonObject.getInt("ID");
                newList.add(personInfo);
            }
            // NODATA applies only to an empty first page. With PageCount 3: page 1 moves the
            // counter to 2 and posts HASDATA. Page 3 posts DATAEND, then moves the counter to 4
            // and still posts HASDATA, so the last page is appended.
            if (jsonArray.length() == 0 && current_pageSize == first)
                handler.sendEmptyMessage(NODATA);
            else {
                // PageCount arrives as a string. A non-number throws into the catch below, and no
                // message is posted.
                if (Integer.parseInt(jsonObject.getString("PageCount")) == current_pageSize)
                    handler.sendEmptyMessage(DATAEND);
                current_pageSize += 1;
                handler.sendEmptyMessage(HASDATA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void MessageError(String message) {
        endRequest();
    }

    @Override
    public void onLoadMore() {
        // Offline, the footer's loading state is stopped and no request is made.
        if (!Client.isNetworkConnected(this))
            listView.stopLoadMore();
        else getPersonInfo(et.getText().toString());
    }

    private OnDoubleItemClickLisenter onDoubleItemClickLisenter = new OnDoubleItemClickLisenter() {
        @Override
        public void onNoDoubleClick(View v, int convertViewcid, long itemid) {
            // The click position is used as an index into list. The profile URL for that person's
            // id is passed under the key "url".
            startToAcitivity(UserProfileActivity.class, "url", URLName.getProfileUrl(list.get(convertViewcid).id));
        }
    };
}
