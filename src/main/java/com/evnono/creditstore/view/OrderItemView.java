/*
 * A row view for one order item: the constructor inflates order_item_layout into itself, binds the
 * five child views through ButterKnife, stores the item and then calls initUI.
 */
package com.evnono.creditstore.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evnono.creditstore.R;
import com.evnono.creditstore.entity.T_OrderItem;

public class OrderItemView extends LinearLayout {

    private T_OrderItem orderItem;

    @BindView(R.id.img_item)
    ImageView mImgItem;
    @BindView(R.id.txt_item_name)
    TextView mTxtItemName;
    @BindView(R.id.txt_item_spec)
    TextView mTxtItemSpec;
    @BindView(R.id.txt_item_single_price)
    TextView mTxtItemSinglePrice;
    @BindView(R.id.txt_item_order_amount)
    TextView mTxtItemOrderAmount;

    public OrderItemView(Context context, T_OrderItem item) {
        super(context);

        // With this view as the root, inflate attaches the layout and returns this view, so the
        // bind call targets OrderItemView itself and needs all five ids in that layout.
        View layout = inflate(getContext(), R.layout.order_item_layout, this);
        ButterKnife.bind(layout);

        this.orderItem = item;

        initUI();
    }

    private void initUI() {

    }

}
