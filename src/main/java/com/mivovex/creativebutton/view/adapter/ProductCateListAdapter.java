/*
 * Shows product categories as a selectable list and highlights the row at SelectedIndex. Tapping a
 * row sends that category's product list to the IdeaPresenters handler as PRODUCT_CATE_CHANGED. It
 * then moves the highlight to that row and invalidates the list, so every row is redrawn with its
 * new background. The category with ID -1 takes its products from the presenter's recent products
 * at tap time.
 */
package com.mivovex.creativebutton.view.adapter;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.model.bean.ProductTypeInfo;
import com.mivovex.creativebutton.presenters.pframent.IdeaPresenters;
import com.mivovex.creativebutton.util.V;

import java.util.ArrayList;

public class ProductCateListAdapter extends MyBaseAdapter<ProductTypeInfo> {

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private boolean hasSelectedItem;
    /**
     * Index of the highlighted row, starting at 0; it is public, so other code can also move the
     * highlight, after which the list needs redrawing.
     */
    public int SelectedIndex;

    private IdeaPresenters mIdeaPresenter;

    public ProductCateListAdapter(Context context,
                                  ArrayList<ProductTypeInfo> products,
                                  IdeaPresenters mIdeaPresenter,
                                  ImageLoader imageLoader,
                                  DisplayImageOptions options) {
        // The no-list super constructor creates an empty list, which is then replaced by products;
        // products becomes the shared backing list.
        super(context);
        this.hasSelectedItem = false;
        this.SelectedIndex = 0;

        this.context = context;
        this.arrayList = products;
        this.mIdeaPresenter = mIdeaPresenter;
        this.imageLoader = imageLoader;
        this.options = options;
    }

    @Override
    public long getItemId(int position) {
        // Uses the category's own ID, or 0 when the position is past the end.
        ProductTypeInfo item = getItem(position);
        return (item == null) ? 0 : item.ID;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        HoldView holdview = null;
        if (view == null) {
            holdview = new HoldView();
            view = layoutInflater.inflate(R.layout.item_product_cate, null);
            holdview.tvProductCateName = ((TextView) V.f(view, R.id.tv_product_cate_name));
            holdview.llProductCate = V.f(view, R.id.ll_product_cate);

            view.setTag(holdview);
        } else {
            holdview = (HoldView) view.getTag();
        }
        // 选中项显示不同背景
        if (position == SelectedIndex) {
            holdview.llProductCate.setBackgroundResource(R.color.product_type_item_background_color);
        } else {
            holdview.llProductCate.setBackgroundResource(R.color.new_background);
        }

        final ProductTypeInfo productCate = getItem(position);
        holdview.tvProductCateName.setText(productCate.name);


        holdview.llProductCate.setOnClickListener(new OnDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // The recent products are fetched on every tap of that category, so the list that
                // is sent reflects the latest state.
                if (productCate.ID == -1) {
                    productCate.product = mIdeaPresenter.getRecentProducts();
                }
                Message msg = Message.obtain();
                // The presenter's handler reads PRODUCT_CATE_CHANGED with obj as the category's
                // product list.
                msg.what = IdeaPresenters.PRODUCT_CATE_CHANGED;
                msg.obj = productCate.product;
                mIdeaPresenter.handler.sendMessage(msg);
                // 设置为选中的！
                SelectedIndex = position;
                // Invalidation rebuilds all rows, which repaints both the old and the new selected
                // row with the right background.
                ProductCateListAdapter.this.notifyDataSetInvalidated();
            }
        });

        return view;
    }

    class HoldView {
        private TextView tvProductCateName;
        private LinearLayout llProductCate;
    }

}
