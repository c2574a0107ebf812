/*
 * Lists the user's orders: each row shows the body text, last update time, amount and detail, and
 * expired orders are dimmed and marked with an icon. An order with a negative ID is a placeholder
 * drawn as the empty hint, with its description text shown. Rows remember their layout's original
 * text colours and icon visibility, so a recycled row can be restored after it has shown an
 * expired order.
 */
package com.mivovex.creativebutton.view.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.OrderInfo;
import com.mivovex.creativebutton.util.V;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderListAdapter extends MyBaseAdapter<OrderInfo> {

    public OrderListAdapter(Context context, ArrayList<OrderInfo> arrayList) {
        super(context, arrayList);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        OrderInfo orderInfo = arrayList.get(position);

        ViewHolder viewHolder;

        // Any negative ID, not just -1, selects the empty hint, whose description line is made
        // visible with the empty-package text.
        if (orderInfo.getID() < 0) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_data_empty_hint, null);
            LinearLayout emptyDesc = V.f(view, R.id.ll_data_empty_desc);
            emptyDesc.setVisibility(View.VISIBLE);
            TextView descr = V.f(view, R.id.tv_data_empty_desc);
            descr.setText(R.string.package_empty_hint);

        } else {
            // the empty hint view carries no holder and must not be reused
            if (view == null || view.getTag() == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_order, null);

                viewHolder.tvName = V.f(view, R.id.tv_order_name);
                viewHolder.tvTime = V.f(view, R.id.tv_order_time);
                viewHolder.tvAmount = V.f(view, R.id.tv_order_amount);
                viewHolder.ivIsExpired = V.f(view, R.id.iv_mark_expired);
                viewHolder.tvDetail = V.f(view, R.id.tv_order_detail);
                // The layout's own colours and icon visibility are saved before any binding
                // changes them, so they serve as the defaults restored below.
                viewHolder.nameColors = viewHolder.tvName.getTextColors();
                viewHolder.amountColors = viewHolder.tvAmount.getTextColors();
                viewHolder.expiredVisibility = viewHolder.ivIsExpired.getVisibility();

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.tvName.setText(orderInfo.getBody());
            viewHolder.tvTime.setText(context.getString(R.string.order_time, orderInfo.getLastUpdate()));
            // The pattern keeps at most two decimals and drops trailing zeros: 12.5 gives "12.5",
            // 3.456 gives "3.46" and 20.0 gives "20".
            viewHolder.tvAmount.setText(context.getString(R.string.amount, new DecimalFormat("#####.##").format(orderInfo.getAmount())));
            viewHolder.tvDetail.setText(orderInfo.getDetail());

            Log.d("OrderList", "isExpired: " + orderInfo.isExpired());
            // Both branches set the same three properties, so a recycled row never keeps the
            // dimmed look of an expired order it showed before.
            if (orderInfo.isExpired()) {
                viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.white_20a));
                viewHolder.tvAmount.setTextColor(context.getResources().getColor(R.color.white_20a));
                viewHolder.ivIsExpired.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvName.setTextColor(viewHolder.nameColors);
                viewHolder.tvAmount.setTextColor(viewHolder.amountColors);
                viewHolder.ivIsExpired.setVisibility(viewHolder.expiredVisibility);
            }

        }

        return view;
    }

    /**
     * Row views plus the default colours and visibility taken from the freshly inflated layout.
     */
    private class ViewHolder {
        public TextView tvName;
        public TextView tvTime;
        public TextView tvAmount;
        public ImageView ivIsExpired;
        public TextView tvDetail;
        public ColorStateList nameColors;
        public ColorStateList amountColors;
        public int expiredVisibility;
    }

}
