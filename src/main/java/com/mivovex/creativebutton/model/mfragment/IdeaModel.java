/*
 * Moves product types, recent products and custom types between the server, JSON and local LiteOrm
 * databases. Server loads go through OKClient and pass their results to the caller's callbacks.
 * getProductsFromServer turns the product JSON into ProductTypeInfo lists, each holding its nested
 * ProductItemInfo items. Every local read or write first calls LiteOrmDBUtil.createDb with that
 * data's database name, so the query, deleteAll or insertAll that follows runs against that
 * database. Product types and recent products share one database name, and custom types use
 * another. Each update method replaces the stored rows by deleting every row of the class before
 * inserting the new list.
 */
package com.mivovex.creativebutton.model.mfragment;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.CustomTypeInfo;
import com.mivovex.creativebutton.model.bean.ProductItemInfo;
import com.mivovex.creativebutton.model.bean.ProductTypeInfo;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.LiteOrmDBUtil;
import com.mivovex.creativebutton.util.Tokentime;
import com.mivovex.creativebutton.view.activity.BaseActivity;

import java.util.ArrayList;

import okhttp3.Callback;

import org.json.JSONArray;

/**
 * 创意Model
 */
public class IdeaModel {
    /**
     * Used for resource strings, for database creation and for the custom-type request.
     */
    private BaseActivity mActivity;

    public IdeaModel(BaseActivity activity) {
        mActivity = activity;
    }

    // 加载服务器产品类型数据
    public void loadProductsFromServer(Callback callback) {
        // Returns nothing; the response reaches the okhttp3 Callback.
        OKClient.getInstance().getProductType(callback);
    }

    /**
     * 解析json
     */
    public ArrayList<ProductTypeInfo> getProductsFromServer(String json) {
        // A parse failure, a missing key or a value whose type differs from the cast is caught
        // below, so the whole call yields null rather than a partial list.
        try {
            JSONArray jsonArray = new JSONArray(json);
            ArrayList<ProductTypeInfo> list = new ArrayList<ProductTypeInfo>();
            int product_type = jsonArray.length();
            for (int i = 0; i < product_type; i++) {
                ProductTypeInfo productTypeInfo = new ProductTypeInfo();
                productTypeInfo.ID = (Integer) jsonArray.getJSONObject(i).get("ID");
                productTypeInfo.name = (String) jsonArray.getJSONObject(i).get("Name");
                productTypeInfo.pinyin = (String) jsonArray.getJSONObject(i).get("PinYin");
                productTypeInfo.Pic = (String) jsonArray.getJSONObject(i).get("Pic");
                // Items are added to this list after the type is already in the result. For
                // example, [{"ID":1,"Name":"A","PinYin":"a","Pic":"p","Products":[{..},{..}]}]
                // gives one type with two items.
                productTypeInfo.product = new ArrayList<>();
                list.add(productTypeInfo);

                // 获取 item 里面的数据
                JSONArray jsonArray2 = new JSONArray(jsonArray.getJSONObject(i).get("Products").toString());
                int product_item_type = jsonArray2.length();
                for (int j = 0; j < product_item_type; j++) {
                    ProductItemInfo productItemInfo = new ProductItemInfo();
                    productItemInfo.ID = (Integer) jsonArray2.getJSONObject(j).get("ID");
                    productItemInfo.name = (String) jsonArray2.getJSONObject(j).get("Name");
                    productItemInfo.pinyin = (String) jsonArray2.getJSONObject(j).get("PinYin");
                    productItemInfo.Pic = (String) jsonArray2.getJSONObject(j).get("Pic");

                    productTypeInfo.product.add(productItemInfo);
                }
            }
            return list;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取本地产品数据
     */
    public ArrayList<ProductTypeInfo> getProductsFromLocal() {
        ArrayList<ProductTypeInfo> list;
        // createDb must run before the query so that the query reads the product database.
        LiteOrmDBUtil.createDb(mActivity, mActivity.getString(R.string.product_db_name));
        list = (ArrayList<ProductTypeInfo>) LiteOrmDBUtil
                .getQueryAll(ProductTypeInfo.class);
        return list;
    }

    public ArrayList<ProductItemInfo> getRecentProducts() {
        LiteOrmDBUtil.createDb(mActivity, mActivity.getString(R.string.product_db_name));
        ArrayList<ProductItemInfo> list = (ArrayList<ProductItemInfo>) LiteOrmDBUtil
                .getQueryAll(ProductItemInfo.class);
        return list;
    }

    public void updateCustomTypeDataStorage(ArrayList<CustomTypeInfo> custom_List) {
        // Tokentime is called before the stored rows are replaced; after that, the custom-type
        // database holds exactly custom_List.
        Tokentime.setUpDataCustomTypeTime(mActivity);
        LiteOrmDBUtil.createDb(mActivity, mActivity.getString(R.string.custom_type_db_name));
        LiteOrmDBUtil.deleteAll(CustomTypeInfo.class);
        LiteOrmDBUtil.insertAll(custom_List);
    }

    public void updateProductsStorage(ArrayList<ProductTypeInfo> productCate_List) {
        ArrayList<ProductTypeInfo> backProduct = new ArrayList<>(
                productCate_List);
        // When the first entry's ID is -1 it is dropped, so such an entry is never stored. Because
        // of the copy, the caller's list is left unchanged. An empty list fails at get(0).
        if (backProduct.get(0).ID == -1) {
            backProduct.remove(0);
        }
        LiteOrmDBUtil.createDb(mActivity, mActivity.getString(R.string.product_db_name));
        LiteOrmDBUtil.deleteAll(ProductTypeInfo.class);
        LiteOrmDBUtil.insertAll(backProduct);
    }

    public void updateRecentProductsStorage(
            ArrayList<ProductItemInfo> product_list) {
        // Each item's sqlite_id is set to its index, so the stored rows carry ids 0 to n-1 in list
        // order. This writes into the caller's objects.
        for (int i = 0; i < product_list.size(); i++) {
            product_list.get(i).sqlite_id = i;
        }
        LiteOrmDBUtil.createDb(mActivity, mActivity.getString(R.string.product_db_name));
        LiteOrmDBUtil.deleteAll(ProductItemInfo.class);
        LiteOrmDBUtil.insertAll(product_list);
    }

    public ArrayList<CustomTypeInfo> getCustomTypesFromLocal() {
        LiteOrmDBUtil.createDb(mActivity, mActivity.getString(R.string.custom_type_db_name));
        ArrayList<CustomTypeInfo> custom_List = (ArrayList<CustomTypeInfo>) LiteOrmDBUtil
                .getQueryAll(CustomTypeInfo.class);
        return custom_List;
    }

    // 加载自定义类型数据
    public void loadCustomTypesFromServer(OKClient.RequestCallback callback) {
        // Unlike the product load, this call passes the activity and uses OKClient's
        // RequestCallback instead of an okhttp3 Callback.
        OKClient.getInstance().getCustomType(mActivity, callback);
    }

}
