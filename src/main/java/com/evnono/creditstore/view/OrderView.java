/*
 * Builds the card for one order: the constructor inflates order_layout into itself, binds its
 * views, stores the T_OrderVo and runs initUI. initUI writes the order number and total, picks the
 * action buttons from the paid, shipped and finished flags, and adds one OrderItemView per item.
 * Each button comes from its own generate method that sets the label, white text, a background and
 * a click listener. The delete button also carries a mode that tells its listener which kind of
 * order it removes.
 */
package com.evnono.creditstore.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evnono.creditstore.R;
import com.evnono.creditstore.entity.T_OrderItem;
import com.evnono.creditstore.entity.vo.T_OrderVo;

import java.util.List;

public class OrderView extends LinearLayout {

    T_OrderVo order;

    /**
     * Both modes are constant values, which lets the delete listener use them as case labels in
     * its switch.
     */
    private final int DELETE_ORDER_MODE_UNPAID = 1;
    private final int DELETE_ORDER_MODE_FINISHED = 2;

    @BindView(R.id.txt_order_number)
    TextView mTxtOrderNumber;
    @BindView(R.id.txt_order_status)
    TextView mTxtOrderStatus;
    @BindView(R.id.txt_total_cost)
    TextView mTxtTotalCost;
    @BindView(R.id.layout_opr_buttons_area)
    LinearLayout mLayoutOprButtonsArea;
    @BindView(R.id.layout_order_items_area)
    LinearLayout mLayoutOrderItemsArea;

    public OrderView(Context context, T_OrderVo order) {
        super(context);

        View layout = inflate(getContext(), R.layout.order_layout, this);
        // inflate returns this view when this is the root, so the bind call fills the fields of
        // this OrderView before initUI reads them.
        ButterKnife.bind(layout);

        this.order = order;

        initUI();
    }

    private void initUI() {

        mTxtOrderNumber.setText(order.getOrderNo());
        // The string resource carries the placeholder !totalCostCredit!, which is replaced by the
        // total's string form; with a total of 120, a resource text "Total: !totalCostCredit!"
        // becomes "Total: 120".
        mTxtTotalCost.setText(
                getResources().getString(R.string.text_total_cost)
                        .replace("!totalCostCredit!", order.getTotle().toString())
        );

        // Button layout
        if (order.getIspay() == 1) { // Paid

            // Each flag is compared only with 1, so 0 or any other value takes the else branch; a
            // paid, shipped but unfinished order therefore gets View Express followed by Confirm
            // Received.
            if (order.getIssend() == 1) { // Shipped

                if (order.getIsfinish() == 1) { // Confirm Received, displays "Complaint" and "Delete Order" buttons.
                    // The order of the addView calls is the order in which the buttons appear in
                    // the button area.
                    mLayoutOprButtonsArea.addView(generateReportButton());
                    mLayoutOprButtonsArea.addView(generateDeleteOrderButton(DELETE_ORDER_MODE_FINISHED));
                } else { // Not received yet, displays "View Express" and "Confirm Received" buttons.
                    mLayoutOprButtonsArea.addView(generateViewExpressButton());
                    mLayoutOprButtonsArea.addView(generateConfirmReceivedButton());
                }

            } else { // Not shipped

                // Notice Ship button.
                mLayoutOprButtonsArea.addView(generateNoticeShipButton());
            }

        } else { // Not paid

            // Pay Now and Delete Order.
            mLayoutOprButtonsArea.addView(generatePayButton());
            // The unpaid delete button is built with DELETE_ORDER_MODE_UNPAID, while the
            // finished-order one above uses DELETE_ORDER_MODE_FINISHED, so the same label leads to
            // different cases in the listener.
            mLayoutOprButtonsArea.addView(generateDeleteOrderButton(DELETE_ORDER_MODE_UNPAID));
        }

        // Order Items Layout
        List<T_OrderItem> items = order.getItems();
        // Rows are added in list order, one new OrderItemView per item; an empty list leaves the
        // items area without rows.
        for (T_OrderItem item : items) {
            mLayoutOrderItemsArea.addView(new OrderItemView(getContext(), item));
        }
    }

    private Button generatePayButton() {
        Button btn = new Button(getContext());
        btn.setText(R.string.text_btn_pay);
        btn.setTextColor(Color.WHITE);
        btn.setBackgroundResource(R.drawable.btn_pay_bg);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pay.
            }
        });
        return btn;
    }

    private Button generateNoticeShipButton() {
        Button btn = new Button(getContext());
        btn.setText(R.string.text_notice_ship);
        btn.setTextColor(Color.WHITE);
        btn.setBackgroundResource(R.drawable.btn_notice_ship_bg);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notice Ship.
            }
        });
        return btn;
    }

    private Button generateViewExpressButton() {
        Button btn = new Button(getContext());
        btn.setText(R.string.text_view_express);
        btn.setTextColor(Color.WHITE);
        btn.setBackgroundResource(R.drawable.btn_view_express_info_bg);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // View Express.
            }
        });
        return btn;
    }

    private Button generateConfirmReceivedButton() {
        Button btn = new Button(getContext());
        btn.setText(R.string.text_confirm_received);
        btn.setTextColor(Color.WHITE);
        btn.setBackgroundResource(R.drawable.btn_confirm_received_bg);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm Received.
            }
        });
        return btn;
    }

    private Button generateReportButton() {
        Button btn = new Button(getContext());
        btn.setText(R.string.text_report);
        btn.setTextColor(Color.WHITE);
        btn.setBackgroundResource(R.drawable.btn_complaint_bg);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Report.
            }
        });
        return btn;
    }

    /**
     * mode is final so the anonymous listener can capture it, and each button keeps the mode it
     * was built with for its whole life.
     */
    private Button generateDeleteOrderButton(final int mode) {
        Button btn = new Button(getContext());
        btn.setText(R.string.text_delete_order);
        btn.setTextColor(Color.WHITE);
        btn.setBackgroundResource(R.drawable.btn_cancel_order_bg);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mode) {
                    case DELETE_ORDER_MODE_UNPAID:
                        // Delete unpaid order.
                        break;
                    case DELETE_ORDER_MODE_FINISHED:
                        // Delete finished order.
                        break;
                }
            }
        });
        return btn;
    }
}
