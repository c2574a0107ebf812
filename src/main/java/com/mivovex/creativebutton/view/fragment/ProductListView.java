/*
 * Product-list view contract extending IdeaView: replaces product types or product items with new
 * lists, plus a chooseBuildType call taking one ProductItemInfo.
 */
package com.mivovex.creativebutton.view.fragment;

import com.mivovex.creativebutton.model.bean.ProductItemInfo;
import com.mivovex.creativebutton.model.bean.ProductTypeInfo;

import java.util.ArrayList;

public interface ProductListView extends IdeaView {
    void refreshProducts(ArrayList<ProductTypeInfo> productTypeInfos);
    void refreshProductItems(ArrayList<ProductItemInfo> productItemInfos);
    void chooseBuildType(ProductItemInfo productItemInfo);
}
