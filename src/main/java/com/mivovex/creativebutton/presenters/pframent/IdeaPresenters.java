/*
 * Drives the product list and idea screens. Each constructor fills either ideaView or
 * productListView and leaves the other null, so the view helpers null-check both. Server replies
 * arrive on network callbacks: this class's own OkHttp Callback handles products, and the inner
 * RequestCallback classes handle custom types and ideas. These callbacks post codes to handler,
 * which runs view updates, toasts and storage writes on the thread that built the presenter.
 * Product categories are cached through IdeaModel with a "recent" category of ID -1 put first. The
 * product chosen via PRODUCT_SELECTED is kept in SelectedProduct, which generateIdea and every
 * started activity read.
 */
package com.mivovex.creativebutton.presenters.pframent;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivovex.creativebutton.model.bean.CustomTypeInfo;
import com.mivovex.creativebutton.model.bean.IdeaInfo;
import com.mivovex.creativebutton.model.bean.ProductItemInfo;
import com.mivovex.creativebutton.model.bean.ProductTypeInfo;
import com.mivovex.creativebutton.model.constant.ActivityNotifyCode;
import com.mivovex.creativebutton.model.mfragment.IdeaModel;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.Tokentime;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.IdeaContentActivity;
import com.mivovex.creativebutton.view.activity.IdeaCustomTypeActivity;
import com.mivovex.creativebutton.view.activity.LoginActivity;
import com.mivovex.creativebutton.view.fragment.IdeaView;
import com.mivovex.creativebutton.view.fragment.ProductListView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdeaPresenters implements okhttp3.Callback{
    private static final String TAG = "IdeaPresenters";
    /**
     * Codes for Message.what, which handler switches on; callbacks that may run on other threads
     * use them to reach the view.
     */
    public static final int PRODUCT_LIST_CHANGED = 1;
    public static final int STOP_PROGRESS = 2;
    public static final int CUSTOM_LIST_CHANGED = 3;
    public static final int ERROR_WITH_MESSAGE = 4;
    public static final int ACCESS_TOKEN_INVALID = 5;
    public static final int ERROR_WITHOUT_MESSAGE = 6;
    public static final int PRODUCT_SELECTED = 7;
    public static final int choice_product_item=8;
    public static final int RELOAD= 9;   //刷新商品列表
    public static final int PRODUCT_CATE_CHANGED = 10;  //刷新商品子分类

    /**
     * Set only in the PRODUCT_SELECTED case; generateIdea reads its ID and both activity launches
     * pass it as "selected_product".
     */
    public ProductItemInfo SelectedProduct;
    private BaseActivity activity;
    private IdeaModel ideaModel;
    private IdeaView ideaView;
    private ProductListView productListView;


    /**
     * Use this constructor for the idea screen; productListView stays null, so handler cases that
     * call productListView directly must not be posted to it.
     */
    public IdeaPresenters(IdeaView ideaView, BaseActivity activity){
        this.activity = activity;
        this.ideaView = ideaView;
        ideaModel = new IdeaModel(activity);
    }

    /**
     * Use this constructor for the product list screen; ideaView stays null.
     */
    public IdeaPresenters(ProductListView productListView,
                          BaseActivity activity) {
        this.activity = activity;
        this.productListView = productListView;
        ideaModel = new IdeaModel(activity);
    }

    /**
     * Handles the custom-type download started by getCustomTypes; each failure kind becomes a
     * handler message, so progress is cancelled and a toast is shown.
     */
    public  class GetCustomTypeCallBack implements OKClient.RequestCallback{
        @Override
        public void Error() {
            handler.sendEmptyMessage(ERROR_WITHOUT_MESSAGE);
        }

        @Override
        public void Invalid() {
            handler.sendEmptyMessage(ACCESS_TOKEN_INVALID);
        }

        @Override
        public void MessageError(String message) {
            Message msg = Message.obtain();
            msg.what = ERROR_WITH_MESSAGE;
            msg.obj = message;
            handler.sendMessage(msg);
        }

        @Override
        public void Success(final String response) {

            try {
                ArrayList<CustomTypeInfo> customList = new ArrayList<>();
                // The reply must be a JSON array of objects that each have Name, Type and Holder;
                // a missing key or a non-array body throws into the catch below.
                JSONArray jsonArray = new JSONArray(response);
                int length = jsonArray.length();
                for(int i = 0; i < length; i++){
                    CustomTypeInfo customTypeInfo = new CustomTypeInfo();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    customTypeInfo.name = jsonObject.getString("Name");
                    customTypeInfo.Type = jsonObject.getString("Type");
                    customTypeInfo.Holder = jsonObject.getString("Holder");
                    customList.add(customTypeInfo);
                }
                // The list is stored through the handler, while the activity is started directly
                // from this callback. An empty array is still stored and still opens the activity.
                updateCustomList(customList);
                startIdeaCustomTypeActvity(customList);
                // cancelProgress touches views, so it is posted to handler rather than called on
                // this callback's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                       cancelProgress();
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
                handler.sendEmptyMessage(ERROR_WITHOUT_MESSAGE);
            }
        }

    }

    /**
     * Handles one idea page. The custom type and value, the loading flag and the page index are
     * carried through to the started IdeaContentActivity.
     */
    public class GenerateIdeaCallBack implements OKClient.RequestCallback{
        private String mCustomType;
        private String mCustomValue;
        private boolean mShowLoading;
        /**
         * 0 means a fresh load that replaces the shown ideas; any other value appends a page to
         * the list the current IdeaContentActivity holds.
         */
        private int mCurrentIndex = 0;

        public GenerateIdeaCallBack(boolean showLoading, int index) {
            this(null, null, showLoading, index);
        }

        public  GenerateIdeaCallBack(String customType, String customValue, boolean showLoading, int index) {
            mCustomType = customType;
            mCustomValue = customValue;
            mShowLoading = showLoading;
            mCurrentIndex = index;
        }

        @Override
        public void Error() {
            handler.sendEmptyMessage(ERROR_WITHOUT_MESSAGE);
        }

        @Override
        public void Invalid() {
            handler.sendEmptyMessage(ACCESS_TOKEN_INVALID);
        }

        @Override
        public void MessageError(String message) {
            Message msg = Message.obtain();
            msg.what = ERROR_WITH_MESSAGE;
            msg.obj = message;
            handler.sendMessage(msg);
        }

        @Override
        public void Success(String response) {
            try{
                // Needs the keys Ideas, TodayReadCount, TodayRemainCount and IsVip; only
                // JSONException is caught, so other exceptions leave this method.
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Ideas");
                int todayReadCount = jsonObject.getInt("TodayReadCount");
                int todayRemainCount = jsonObject.getInt("TodayRemainCount");
                boolean isVip = jsonObject.getBoolean("IsVip");
                Log.d(TAG, "readCount/remainCount: " + todayReadCount + "/" + todayRemainCount);

                // The server's remaining count and VIP flag are pushed into Tokentime before the
                // list is built, so the later isReadOver and getIdeaReadType checks see them.
                Tokentime.syncRemainCount(activity, todayRemainCount);
                Tokentime.syncVipUserStatus(activity, isVip);

                int idea_can_read_count = jsonArray.length();
                JSONObject js_ideaInfo;
                ArrayList<IdeaInfo> ideaList = new ArrayList();
                IdeaInfo ideaInfo;
                for (int i = 0; i < idea_can_read_count; i++){
                    ideaInfo = new IdeaInfo();
                    js_ideaInfo = jsonArray.getJSONObject(i);
                    ideaInfo.setId(js_ideaInfo.getInt("ID"));
                    ideaInfo.setContent(js_ideaInfo.getString("Content"));
                    ideaInfo.setHold(false);
                    ideaInfo.setFavorite(false);
                    ideaList.add(ideaInfo);
                }

                // 合并列表
                ArrayList<IdeaInfo> _ideaList = new ArrayList<>();
                // Copied into a new list, so the merge below does not change the activity's own
                // ideaList.
                if (activity instanceof IdeaContentActivity) {
                    _ideaList = new ArrayList(((IdeaContentActivity) activity).ideaList);
                }

                if (mCurrentIndex == 0) {
                    _ideaList.clear();
                } else {
                    // On a later page the last entry of the current list is dropped before the new
                    // ideas are appended: 10 shown ideas plus 5 new ones gives 9 + 5 = 14.
                    _ideaList.remove(_ideaList.size() - 1);
                }
                _ideaList.addAll(ideaList);
                startIdeaContentActivity(todayReadCount, todayRemainCount, _ideaList, mCustomType, mCustomValue, mShowLoading, mCurrentIndex);
            }catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(ERROR_WITHOUT_MESSAGE);
            }
            // Sent after both success and a JSON failure, so progress is always cancelled once
            // this method ends normally.
            handler.sendEmptyMessage(STOP_PROGRESS);
        }
    }

    /**
     * Overload with no custom type or value; both extras are sent as null.
     */
    private void startIdeaContentActivity(int todayReadCount, int todayRemainCount, ArrayList<IdeaInfo> ideaList, boolean showLoading, int index) {
        startIdeaContentActivity(todayReadCount, todayRemainCount, ideaList, null, null, showLoading, index);
    }

    private void startIdeaContentActivity(int todayReadCount, int todayRemainCount, ArrayList<IdeaInfo> ideaList, String customType, String customValue, boolean showLoading, int index) {
        Intent intent = new Intent(activity,
                IdeaContentActivity.class);

        intent.putExtra("idea_list", ideaList);
        // read_mode comes from getIdeaReadType, so it is 1 or 2.
        int readType = getIdeaReadType(todayReadCount);
        intent.putExtra("read_mode", readType);
        intent.putExtra("today_read_count", todayReadCount);
        intent.putExtra("today_remain_count", todayRemainCount);
        intent.putExtra("selected_product", SelectedProduct);
        intent.putExtra("custom_type", customType);
        intent.putExtra("custom_value", customValue);
        intent.putExtra("show_loading", showLoading);
        intent.putExtra("current_index", index);
        activity.startActivityForResult(intent
                , ActivityNotifyCode.GO_TO_PRODUCT_IDEA_REQUEST_CODE);
        // Runs only after startActivityForResult has taken the intent. The list emptied is the
        // caller's own: the merged copy or a new empty list.
        if(ideaList.size()>0){
            ideaList.clear();
        }
    }

    /**
     * Opens the custom-type chooser with the list and the current SelectedProduct; its result
     * returns to the activity under GO_CUSTOM_REQUEST_CODE.
     */
    private void startIdeaCustomTypeActvity(ArrayList<CustomTypeInfo> customList) {
        Intent intent = new Intent(activity,
                IdeaCustomTypeActivity.class);
        intent.putExtra("custom_type", customList);
        intent.putExtra("selected_product", SelectedProduct);
        activity.startActivityForResult(intent
                , ActivityNotifyCode.GO_CUSTOM_REQUEST_CODE);

    }

    /**
     * Forwards to whichever view this presenter was built with; the same pattern holds for init
     * and cancelProgress.
     */
    private void showProgress() {
        if(productListView != null) {
            productListView.showProgress();
        }
        if(ideaView != null) {
            ideaView.showProgress();
        }
    }

    public void init(ViewGroup view) {
        if(productListView != null) {
            productListView.initView(view);
        }
        if(ideaView != null) {
            ideaView.initView(view);
        }
    }

    private void cancelProgress() {
        if(productListView != null) {
            productListView.cancelProgress();
        }
        if(ideaView != null) {
            ideaView.cancelProgress();
        }
    }

    /**
     * Created with no Looper argument, so it is bound to the constructing thread's Looper; inner
     * callbacks and updateProducts post here to reach the views.
     */
    public Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // The list shown and stored already has the "recent" category first, added in
                // updateProducts.
                case PRODUCT_LIST_CHANGED:
                    cancelProgress();
                    ArrayList<ProductTypeInfo> products = (ArrayList<ProductTypeInfo>)msg.obj;
                    productListView.refreshProducts(products);
                    ideaModel.updateProductsStorage(products);
                    break;
                // A null list is ignored, and in that case progress is not cancelled.
                case CUSTOM_LIST_CHANGED:
                    ArrayList<CustomTypeInfo> customList = (ArrayList<CustomTypeInfo>)msg.obj;
                    if(customList != null){
                        ideaModel.updateCustomTypeDataStorage(customList);
                        cancelProgress();
                    }
                    break;
                case STOP_PROGRESS:
                    cancelProgress();
                    break;
                // An expired token cancels progress, shows a toast and sends the user to
                // LoginActivity.
                case ACCESS_TOKEN_INVALID:
                    cancelProgress();
                    ToastUtils.show(activity,"登录过期，请重新登陆",Toast.LENGTH_SHORT);
                    activity.startToAcitivity(LoginActivity.class);
                    break;
                case ERROR_WITH_MESSAGE:
                    String message_error=(String)msg.obj;
                    cancelProgress();
                    ToastUtils.show(activity, message_error, Toast.LENGTH_SHORT);
                    break;
                case ERROR_WITHOUT_MESSAGE:
                    cancelProgress();
                    ToastUtils.show(activity, BaseActivity.server_error, Toast.LENGTH_SHORT);
                    break;
                // Order matters: login is checked first, then the daily read limit, and only then
                // is the product remembered.
                case PRODUCT_SELECTED:
                    if(!activity.needLogin()) {
                        boolean isReadOver = isReadOver();
                        Log.d(TAG, "isReadOver: " + isReadOver);
                        // When reading is over, the content screen opens with no ideas, a read
                        // count of 36 and 0 remaining. The count of 36 makes read_mode 2, and
                        // SelectedProduct is left unchanged.
                        if(isReadOver) {
                            startIdeaContentActivity(36, 0, new ArrayList<IdeaInfo>(), false, 0);
                            break;
                        }
                        ProductItemInfo selectedProduct = (ProductItemInfo)msg.obj;
                        SelectedProduct = selectedProduct;
                        productListView.chooseBuildType(selectedProduct);
                    }else {
                        activity.startToAcitivity(LoginActivity.class);
                    }
                    break;

                // Reloads only when the network is connected; otherwise the message is dropped and
                // progress stays as it was.
                case RELOAD:
                    if(Client.isNetworkConnected(activity)) {
                        cancelProgress();
                        loadProductsFromServer();
                    }
                    break;
                // Refreshes the sub-items of a category in the product list view; nothing is
                // stored.
                case PRODUCT_CATE_CHANGED:
                    ArrayList<ProductItemInfo> product_cate_infos=(ArrayList<ProductItemInfo>)msg.obj;

                    productListView.refreshProductItems(product_cate_infos);
                    break;
            }
        }
    };

    /**
     * True when Tokentime reports the user cannot keep reading.
     */
    public boolean isReadOver(){
        return !Tokentime.canContinueRead(activity);
    }

    /**
     * Returns only 1 or 2, because the last two branches cover every int. The share flag forces 2;
     * otherwise 20 reads gives 1, and 36 or more gives 2.
     */
    public int getIdeaReadType(int js_countRead){
        int type = 0;
        if (Tokentime.getShareTime(activity)) {
            type = 2;
        } else if(js_countRead< 36) {
            type = 1;
        } else if(js_countRead>=36) {
            type = 2;
        }
        return type;
    }

    /**
     * Uses the local cache when it has any categories and goes to the server only when it is
     * empty.
     */
    public void initProducts() {
        ArrayList<ProductTypeInfo> productCateList = ideaModel.getProductsFromLocal();
        // A cached list that already starts with the ID -1 entry keeps that entry as stored;
        // attachRecentProducts adds one only when it is missing.
        if(productCateList.size() != 0){
            attachRecentProducts(productCateList);
            productListView.refreshProducts(productCateList);
        }else{
            loadProductsFromServer();
        }
    }

    /**
     * Passes this presenter as the OkHttp callback, so the reply arrives in onFailure or
     * onResponse.
     */
    public void loadProductsFromServer() {
        ideaModel.loadProductsFromServer(this);
    }

    /**
     * Runs on the network callback thread, so the list is handed to handler instead of the view. A
     * null parse result still yields a list holding only the "recent" category.
     */
    public void updateProducts(String json) {
        ArrayList<ProductTypeInfo> list = ideaModel.getProductsFromServer(json);

        if (list == null) {
            list = new ArrayList<>();
        }
        attachRecentProducts(list);

        Message msg = Message.obtain();
        msg.what = IdeaPresenters.PRODUCT_LIST_CHANGED;
        msg.obj = list;
        IdeaPresenters.this.handler.sendMessage(msg);
    }

    /**
     * Puts a "recent" category with ID -1 at index 0 unless one is already there: [A, B] becomes
     * [recent, A, B], [recent, A] stays the same, and [] becomes [recent].
     */
    private void attachRecentProducts(ArrayList<ProductTypeInfo> list) {
        if (list.isEmpty() || list.get(0).ID != -1) {
            ProductTypeInfo recents = new ProductTypeInfo();
            recents.name = "最近";
            recents.ID = -1;
            recents.product = getRecentProducts();

            list.add(0, recents);
        }
    }

    public void updateCustomList(ArrayList<CustomTypeInfo> customList) {
        Message msg = Message.obtain();
        msg.what = IdeaPresenters.CUSTOM_LIST_CHANGED;
        msg.obj = customList;
        IdeaPresenters.this.handler.sendMessage(msg);
    }

    /**
     * Any transport failure ends in a generic server-error toast through the handler.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        handler.sendEmptyMessage(ERROR_WITHOUT_MESSAGE);
    }

    @Override
    public void onResponse(Call call, Response response)
            throws IOException {
        // string() reads the whole body and closes it. A non-success status only closes the body,
        // with no message to the view.
        if (response.isSuccessful()) {
            updateProducts(response.body().string());
        } else {
            response.body().close();
        }
    }

    /**
     * Never returns null, so callers can iterate over the result and add to it directly.
     */
    public ArrayList<ProductItemInfo> getRecentProducts() {
        ArrayList<ProductItemInfo> products = ideaModel.getRecentProducts();
        if (products == null)
            products = new ArrayList<>();

        return products;
    }

    /**
     * Moves the product to the front by ID and stores the list again, which is not trimmed here.
     * With recents [5, 9, 2], saving 9 gives [9, 5, 2], and saving 7 gives [7, 5, 9, 2]. Null is
     * ignored.
     */
    public void saveRecentProduct(ProductItemInfo product) {
        if (product != null) {
            ArrayList<ProductItemInfo> recents = getRecentProducts();
            ProductItemInfo existedProduct = null;
            for (int i = 0; i < recents.size(); i++) {
                ProductItemInfo p = recents.get(i);
                if (p.ID == product.ID) {
                    existedProduct = p;
                    break;
                }
            }

            if (existedProduct != null) {
                recents.remove(existedProduct);
            }

            recents.add(0, product);
            ideaModel.updateRecentProductsStorage(recents);
        }
    }

    public void getCustomTypes() {
        // When Tokentime.CustomTypeIsUpData is true, a non-empty local list opens the chooser at
        // once; only an empty or null cache triggers a download, without a network check.
        if(Tokentime.CustomTypeIsUpData(activity)){
            ArrayList<CustomTypeInfo> customList = ideaModel.getCustomTypesFromLocal();
            if (customList != null && customList.size()>0) {
                startIdeaCustomTypeActvity(customList);
            }else{
                showProgress();
                ideaModel.loadCustomTypesFromServer(new GetCustomTypeCallBack());
            }
        }else {
            // Otherwise the download happens only with a network connection; without one nothing
            // is shown.
            if(Client.isNetworkConnected(activity)) {
                showProgress();
                ideaModel.loadCustomTypesFromServer(new GetCustomTypeCallBack());
            }
        }
    }

    /**
     * SelectedProduct must already be set through PRODUCT_SELECTED, because its ID is read here.
     * The reply is merged according to currentIndex in GenerateIdeaCallBack.
     */
    public void generateIdea(String customType, String customValue, boolean showLoading, int currentIndex) {
        OKClient.getInstance().generateIdea(activity, new GenerateIdeaCallBack(customType, customValue, showLoading, currentIndex), SelectedProduct.ID, 1, customType, customValue);
    }
}
