/*
 * Shows the signed-in user's orders in seven swipeable tabs. Each tab is a filtered, paged list
 * fetched from the server, and each order offers actions that depend on its status. onCreate asks
 * for a login first. Only once a token exists does init build three arrays indexed by tab position
 * (paginations, searchFilters, refreshers) and give the pager an OrderTabAdapter. Each page the
 * adapter creates registers its refresher, wires pull-to-refresh (page 1, replace) and
 * scroll-to-end (next page, append) to that tab's filter, then refreshes once. Order actions call
 * the server and then refresh every tab whose contents the action changes.
 */
package com.evnono.creditstore.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;
import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.T_Order;
import com.evnono.creditstore.entity.T_OrderItem;
import com.evnono.creditstore.entity.vo.T_OrderVo;
import com.evnono.creditstore.util.DensityUtil;
import com.evnono.creditstore.util.Pagination;
import com.evnono.creditstore.view.AutoLoadListView;
import com.evnono.creditstore.view.CustomSwipeRefreshLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends CustomAppCompatActivity {

    @BindView(R.id.tab_my_order)
    TabLayout mTabMyOrder;
    @BindView(R.id.pager_order)
    ViewPager mPagerOrder;

    /**
     * One slot per tab, filled by instantiateItem when the pager builds that page. A slot stays
     * null until then, so the action callbacks null-check before refreshing.
     */
    private CustomSwipeRefreshLayout[] refreshers;
    /**
     * Per-tab paging state. Each successful response replaces the slot with the returned object,
     * so page number and total page count always come from the server's last reply for that tab.
     */
    private Pagination<T_OrderVo>[] paginations;
    /**
     * Per-tab query template, set once in init and passed unchanged with every list request for
     * that tab.
     */
    private T_Order[] searchFilters;
    /**
     * Read in init only to decide whether to continue. Every request reads the token again through
     * UserInfoControl.getUserToken.
     */
    String token = null;
    /**
     * "0.##" drops trailing zeros and keeps at most two decimals, so a cost of 1250 hundredths
     * prints as 12.5, 1200 as 12 and 1999 as 19.99.
     */
    @SuppressWarnings("all")
    private final DecimalFormat costFormat = new DecimalFormat("0.##");

    /**
     * Used for the login screen at start; any result other than RESULT_OK closes the activity.
     */
    private final int REQUEST_CODE_LOGIN = 1001;
    /**
     * Carried by the refresh callbacks. The login result for this code brings back a tabPosition
     * extra naming which tab to reload.
     */
    private final int REQUEST_CODE_LOGIN_THEN_REFRESH_ORDER_LIST = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        ButterKnife.bind(this);
        setTitle(getString(R.string.title_my_order));

        // init runs right away only when pendingLogin returns true. Otherwise it waits for
        // onActivityResult to see RESULT_OK for REQUEST_CODE_LOGIN.
        if (UserInfoControl.pendingLogin(this, REQUEST_CODE_LOGIN)) {
            init();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                if (resultCode == RESULT_OK) {
                    init();
                } else {
                    finish();
                }
                break;
            case REQUEST_CODE_LOGIN_THEN_REFRESH_ORDER_LIST:
                if (resultCode == RESULT_OK) {
                    Bundle args = data.getExtras();
                    if (args != null) {
                        // -1 is the default when no tab was passed. Only a non-negative position
                        // reloads, by repeating pull-to-refresh on that tab's refresher.
                        int tabPosition = args.getInt("tabPosition", -1);
                        if (tabPosition >= 0) {
                            refreshers[tabPosition].performRefresh();
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Needs a token. Without one it asks for login again and returns before any array is built, so
     * initUI does not run. The length 7 must match the tab count in OrderTabAdapter, because a
     * page position indexes all three arrays.
     */
    private void init() {
        token = UserInfoControl.getUserToken();
        if (token == null) {
            UserInfoControl.pendingLogin(this, REQUEST_CODE_LOGIN);
            return;
        }

        // Java cannot create arrays of a generic type, so a raw array is assigned here.
        paginations = new Pagination[7];
        for (int i = 0; i < paginations.length; i++) {
            paginations[i] = new Pagination<>();
        }

        searchFilters = new T_Order[paginations.length];
        for (int i = 0; i < searchFilters.length; i++) {
            searchFilters[i] = new T_Order();
        }
        // Tab 0 sends a null type so no type filter is set. Tabs 2 and 3 share type 1 and differ
        // only in isCost, matching getOrderType, which labels a type 1 order by whether isCost is
        // 0.
        searchFilters[0].setType(null);
        searchFilters[1].setType(0);  // 待付积分
        searchFilters[2].setType(1);  // 待付款
        searchFilters[2].setIsCost(0);
        searchFilters[3].setType(1);  // 待发货
        searchFilters[3].setIsCost(1);
        searchFilters[4].setType(2);  // 已发货
        searchFilters[5].setType(3);  // 已完成
        searchFilters[6].setType(-1);  // 已取消

        // Sized to match the other arrays but left empty here. instantiateItem fills each slot.
        refreshers = new CustomSwipeRefreshLayout[paginations.length];

        initUI();
    }

    private void initUI() {
        // Scrollable so all seven labels fit without being squeezed.
        mTabMyOrder.setTabMode(TabLayout.MODE_SCROLLABLE);
        mPagerOrder.setAdapter(new OrderTabAdapter(this));
        // The adapter is set first so the tabs are created from its page titles.
        mTabMyOrder.setupWithViewPager(mPagerOrder);
    }

    /**
     * Builds one order-list page per tab. The order of the labels must match the indexes of
     * searchFilters and paginations.
     */
    private class OrderTabAdapter extends PagerAdapter {

        private String[] tabs = new String[] {"全部", "待付积分", "待付款", "待发货", "已发货", "已完成", "已取消"};
        private Context context;

        OrderTabAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the inflated view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }

        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            // Only the view is removed. The refreshers slot keeps its reference until
            // instantiateItem runs again for this position and overwrites it.
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent, then added to the container by hand below.
            View orderListView = LayoutInflater.from(context).inflate(R.layout.layout_order_list, null);
            final CustomSwipeRefreshLayout mLayoutOrderListRefresher = orderListView.findViewById(R.id.layout_order_list_refresher);
            final AutoLoadListView mListOrders = orderListView.findViewById(R.id.list_orders);

            // Registering the refresher by position lets onActivityResult and the action callbacks
            // reload this page by tab index.
            refreshers[position] = mLayoutOrderListRefresher;
            final OrderListAdapter adapter = new OrderListAdapter(context, orderListView);
            mListOrders.setAdapter(adapter);
            mLayoutOrderListRefresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh always restarts at page 1, sent with this tab's pagination object
                    // and filter.
                    paginations[position].setPageNum(1);
                    // The callback carries the login-then-refresh code, which getLoginRequestCode
                    // hands back inside doPending.
                    NetworkControl.getInstance().getOrderList(paginations[position], searchFilters[position], UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback(MyOrderActivity.this, REQUEST_CODE_LOGIN_THEN_REFRESH_ORDER_LIST) {
                        @Override
                        public void doPending(int resultCode, String errMsg, Object data) {
                            // 301 is handled as an expired login: loginStatus is set to -1 and the
                            // login screen opens with this tab's index in its args. Every other
                            // code goes to doNext. The spinner stops in both cases.
                            if (resultCode == 301) {
                                UserInfoControl.loginStatus = -1;
                                Bundle args = new Bundle();
                                args.putInt("tabPosition", position);
                                UserInfoControl.pendingLogin(getActivity(), getLoginRequestCode(), args);
                            } else {
                                doNext(resultCode, errMsg, data);
                            }
                            mLayoutOrderListRefresher.setRefreshing(false);
                        }

                        @Override
                        public void doNext(int resultCode, String errMsg, Object data) {
                            if (resultCode == 200) {
                                // Replacing the slot with the response lets load-more read the
                                // server's pageNum and totalPage. setNewList drops the old rows.
                                paginations[position] = (Pagination<T_OrderVo>) data;
                                adapter.setNewList(paginations[position].getData());
                            } else {
                                Toast.makeText(context, R.string.msg_error_network, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            mListOrders.setOnLoadmoreListener(new AutoLoadListView.IonLoadMore() {
                @Override
                public void onLoadMore() {
                    // Loads only while pageNum is below totalPage. With totalPage 3 after a
                    // refresh, scrolling requests page 2, then page 3. At page 3 the else branch
                    // just clears the loading flag. The page number is raised on the object that
                    // is sent.
                    if (paginations[position].getPageNum() < paginations[position].getTotalPage()) {
                        paginations[position].setPageNum(paginations[position].getPageNum() + 1);
                        // Passes -1 as the request code instead of the login-then-refresh code,
                        // and leaves status handling to the base doPending.
                        NetworkControl.getInstance().getOrderList(paginations[position], searchFilters[position], UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback(MyOrderActivity.this, -1) {
                            @Override
                            public void doPending(int resultCode, String errMsg, Object data) {
                                super.doPending(resultCode, errMsg, data);
                                // Clears the loading flag after the base handling, whatever the
                                // result; a page that did not arrive is asked for again.
                                if (resultCode != 200) {
                                    paginations[position].setPageNum(paginations[position].getPageNum() - 1);
                                }
                                mListOrders.setLoading(false);
                            }

                            @Override
                            public void doNext(int resultCode, String errMsg, Object data) {
                                if (resultCode == 200) {
                                    paginations[position] = (Pagination<T_OrderVo>) data;
                                    // Appends instead of replacing, so rows build up across pages
                                    // until the next refresh.
                                    adapter.appendItems(paginations[position].getData());
                                } else {
                                    Toast.makeText(context, R.string.msg_error_network, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        mListOrders.setLoading(false);
                    }
                }
            }, context);
            // Each newly built page refreshes at once, so a tab loads its data the first time the
            // pager creates it.
            mLayoutOrderListRefresher.performRefresh();
            mListOrders.setLoading(false);

            container.addView(orderListView);

            return orderListView;
        }
    }

    /**
     * One adapter per page. Each row is an order with its items nested inside, a total line and
     * buttons chosen by the order's status.
     */
    private class OrderListAdapter extends BaseAdapter {

        /**
         * The five kinds getBottomOprButton understands. Any other value makes it return null.
         */
        private final int BTN_TYPE_PAY = 1;
        private final int BTN_TYPE_CONFIRM_RECEIVED = 2;
        private final int BTN_TYPE_VIEW_EXPRESS_STATUS = 3;
        private final int BTN_TYPE_CANCEL_ORDER = 4;
        private final int BTN_TYPE_COMPLAINT = 5;
        private List<T_OrderVo> items = new ArrayList<>();
        private Context context;
        /**
         * Empty-state text from the page root. Only setNewList shows or hides it.
         */
        private TextView mTxtNoResult;

        OrderListAdapter(Context context, View rootLayout) {
            this.context = context;
            mTxtNoResult = rootLayout.findViewById(R.id.txt_no_result);
        }

        /**
         * Always clears first. A null or empty list notifies the list so it shows no rows, then
         * shows the empty text. Otherwise it appends and hides the text. appendItems never changes
         * the empty text.
         */
        void setNewList(List<T_OrderVo> items) {
            this.items.clear();
            if (items == null || items.size() <= 0) {
                notifyDataSetChanged();
                mTxtNoResult.setVisibility(View.VISIBLE);
                return;
            }
            appendItems(items);
            mTxtNoResult.setVisibility(View.GONE);
        }

        /**
         * A null list is ignored without notifying the list.
         */
        void appendItems(List<T_OrderVo> itemsToAppend) {
            if (itemsToAppend != null) {
                items.addAll(itemsToAppend);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the order's id, or 0 when the entry is null.
            return items.get(position) == null ? 0 : items.get(position).getId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // A recycled row reuses the holder stored in its tag. A new row inflates the layout
            // and caches its lookups once.
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.order_list_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.mTxtOrderNum = convertView.findViewById(R.id.txt_order_num);
                holder.mTxtOrderStatus = convertView.findViewById(R.id.txt_order_status);
                holder.mLayoutOrderItems = convertView.findViewById(R.id.layout_order_items);
                holder.mLayoutOrderBottom = convertView.findViewById(R.id.layout_order_bottom);
                holder.mTxtTotalPrice = convertView.findViewById(R.id.txt_total_price);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            T_OrderVo item = items.get(position);
            // The order number replaces the "!orderNum!" placeholder in the string resource.
            holder.mTxtOrderNum.setText(getString(R.string.text_order_num).replace("!orderNum!", item.getOrderNo()));
            holder.mTxtOrderStatus.setText(getOrderType(item));
            // A recycled row may still hold another order's items, so they are removed before this
            // order's items are added.
            holder.mLayoutOrderItems.removeAllViews();
            boolean isFirstItem = true;
            // Separators are 1dp tall with 8dp side margins, and one params object is shared by
            // all of them. They go only between items, so three items give item, separator, item,
            // separator, item.
            LinearLayout.LayoutParams seperatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 1));
            seperatorParams.setMargins(DensityUtil.dip2px(context, 8), 0, DensityUtil.dip2px(context, 8), 0);
            for (final T_OrderItem orderItem : item.getItems()) {
                if (!isFirstItem) {
                    View seperator = new View(context);
                    seperator.setBackgroundColor(Color.parseColor("#11111111"));
                    seperator.setLayoutParams(seperatorParams);
                    holder.mLayoutOrderItems.addView(seperator);
                } else {
                    isFirstItem = false;
                }

                View mOrderItemLayout = LayoutInflater.from(context).inflate(R.layout.order_item_layout, null);
                ImageView mImgItem = mOrderItemLayout.findViewById(R.id.img_item);
                TextView mTxtItemName = mOrderItemLayout.findViewById(R.id.txt_item_name);
                TextView mTxtItemSpec = mOrderItemLayout.findViewById(R.id.txt_item_spec);
                TextView mTxtItemSinglePrice = mOrderItemLayout.findViewById(R.id.txt_item_single_price);
                TextView mTxtItemOrderAmount = mOrderItemLayout.findViewById(R.id.txt_item_order_amount);

                // The item's icon path is appended to a fixed base address, and Picasso loads the
                // image into the row.
                Picasso.with(context).load(System.getProperty("creditstore.server", "http://media.shop.example") + orderItem.getIcon()).into(mImgItem);
                mTxtItemName.setText(orderItem.getTitle());
                mTxtItemSpec.setText(orderItem.getSkuName());
                mTxtItemOrderAmount.setText("x" + orderItem.getCount());

                // Price counts credits and cost counts hundredths. Price 500 and cost 1250 give
                // 500, the credit text, "+", 12.5 and the yuan text. A zero part is left out, and
                // both zero leave an empty string.
                long price = orderItem.getPrice();
                double cost = orderItem.getCost() / 100.0;
                String priceStr = "";
                if (price > 0) {
                    priceStr += price + getString(R.string.text_credit);
                }
                if (price > 0 && cost > 0) {
                    priceStr += "+";
                }
                if (cost > 0) {
                    priceStr += costFormat.format(cost) + getString(R.string.text_yuan);
                }
                mTxtItemSinglePrice.setText(priceStr);

                // Tapping an item opens GoodsDetailActivity with its skuId.
                mOrderItemLayout.setClickable(true);
                mOrderItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intentToGoodsDetail = new Intent(context, GoodsDetailActivity.class);
                        Bundle args = new Bundle();
                        args.putLong("skuId", orderItem.getSkuId());
                        intentToGoodsDetail.putExtras(args);
                        startActivity(intentToGoodsDetail);
                    }
                });

                holder.mLayoutOrderItems.addView(mOrderItemLayout);
            }

            // The total is built the same way after the total-cost prefix. If both amounts are
            // zero, only the prefix shows.
            String priceStr = getString(R.string.text_total_cost);
            long price = item.getTotle();
            double cost = item.getTotleCost() / 100.0;
            if (price > 0) {
                priceStr += price + getString(R.string.text_credit);
            }
            if (price > 0 && cost > 0) {
                priceStr += "+";
            }
            if (cost > 0) {
                priceStr += costFormat.format(cost) + getString(R.string.text_yuan);
            }
            holder.mTxtTotalPrice.setText(priceStr);

            // The bar is rebuilt and made visible on every bind, because a recycled row may have
            // hidden it for a cancelled order.
            holder.mLayoutOrderBottom.removeAllViews();
            holder.mLayoutOrderBottom.setVisibility(View.VISIBLE);
            // Type 0 gets pay and cancel. Type 1 gets pay only when isCost is 0, then cancel. Type
            // 2 gets express status and confirm received. Type 3 gets complaint. Type -1 hides the
            // bar. Any other type leaves it visible but empty.
            switch (item.getType()) {
                case 0:
                    holder.mLayoutOrderBottom.addView(getBottomOprButton(BTN_TYPE_PAY, item));
                    holder.mLayoutOrderBottom.addView(getBottomOprButton(BTN_TYPE_CANCEL_ORDER, item));
                    break;
                case 1:
                    if (item.getIsCost() == 0) {
                        holder.mLayoutOrderBottom.addView(getBottomOprButton(BTN_TYPE_PAY, item));
                    }
                    holder.mLayoutOrderBottom.addView(getBottomOprButton(BTN_TYPE_CANCEL_ORDER, item));
                    break;
                case 2:
                    holder.mLayoutOrderBottom.addView(getBottomOprButton(BTN_TYPE_VIEW_EXPRESS_STATUS, item));
                    holder.mLayoutOrderBottom.addView(getBottomOprButton(BTN_TYPE_CONFIRM_RECEIVED, item));
                    break;
                case 3:
                    holder.mLayoutOrderBottom.addView(getBottomOprButton(BTN_TYPE_COMPLAINT, item));
                    break;
                case -1:
                    holder.mLayoutOrderBottom.setVisibility(View.GONE);
                    break;
            }

            return convertView;
        }

        /**
         * Builds a 72×32dp button with white 12sp text, no padding and 4dp side margins. Its click
         * handler holds on to the given order. Returns null for an unknown type, before any text
         * or background is set.
         */
        private Button getBottomOprButton(int btnType, final T_OrderVo order) {
            Button btn = new Button(context);
            btn.setTextColor(Color.WHITE);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            btn.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 72), DensityUtil.dip2px(context, 32));
            layoutParams.setMargins(DensityUtil.dip2px(context, 4), 0, DensityUtil.dip2px(context, 4), 0);
            btn.setLayoutParams(layoutParams);
            String text;
            int buttonBackgroundResId;
            switch (btnType) {
                case BTN_TYPE_PAY:
                    text = getString(R.string.text_btn_pay);
                    buttonBackgroundResId = R.drawable.btn_pay_bg;
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Type 0 calls payOrder directly. Type 1 with isCost 0 opens
                            // ConfirmPayActivity with payDestination 3001 and the order id. Any
                            // other combination does nothing on tap.
                            if (order.getType() == 0) {
                                NetworkControl.getInstance().payOrder(order.getId(), UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback(MyOrderActivity.this, -1) {
                                    @Override
                                    public void doNext(int resultCode, String errMsg, Object data) {
                                        if (resultCode == 200) {
                                            Toast.makeText(context, R.string.msg_pay_success, Toast.LENGTH_SHORT).show();
                                            // After a payment, tabs 0, 1 and 2 reload. Each slot
                                            // is checked because pages the pager has not built are
                                            // still null.
                                            if (refreshers[0] != null)
                                                refreshers[0].performRefresh();
                                            if (refreshers[1] != null)
                                                refreshers[1].performRefresh();
                                            if (refreshers[2] != null)
                                                refreshers[2].performRefresh();
                                        } else if (resultCode == 300) {
                                            // For code 300 the server message is compared with one
                                            // fixed text to choose the not-enough-credits toast.
                                            // Any other message shows the network error. Codes
                                            // other than 200 and 300 show no toast here.
                                            if (errMsg.equals("积分不足！")) {
                                                Toast.makeText(context, R.string.msg_err_credit_not_enough, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(context, R.string.msg_error_network, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });
                            } else if (order.getType() == 1 && order.getIsCost() == 0) {
                                Intent intentToPayCost = new Intent(MyOrderActivity.this, ConfirmPayActivity.class);
                                Bundle args = new Bundle();
                                args.putInt("payDestination", ConfirmPayActivity.PAY_DESTINATION_PAY);
                                args.putLong("orderId", order.getId());
                                intentToPayCost.putExtras(args);
                                startActivity(intentToPayCost);
                            }
                        }
                    });
                    break;
                case BTN_TYPE_CONFIRM_RECEIVED:
                    text = getString(R.string.text_btn_confirm_received);
                    buttonBackgroundResId = R.drawable.btn_confirm_received_bg;
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The request starts only after OK in the confirm dialog. The progress
                            // dialog cannot be cancelled, so it stays up until the callback
                            // dismisses it.
                            new AlertDialog.Builder(context).setTitle(R.string.title_confirm).setMessage(R.string.msg_confirm_received).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    final ProgressDialog progressDialog = new ProgressDialog(context);
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progressDialog.setMessage(MyOrderActivity.this.getString(R.string.text_waiting));
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                    NetworkControl.getInstance().finishOrder(order.getId(), UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback(MyOrderActivity.this, -1) {
                                        @Override
                                        public void doNext(int resultCode, String errMsg, Object data) {
                                            if (resultCode == 200) {
                                                Toast.makeText(context, R.string.msg_confirm_receive_success, Toast.LENGTH_SHORT).show();
                                                // After confirming receipt, tabs 0, 4 and 5 reload.
                                                if (refreshers[0] != null)
                                                    refreshers[0].performRefresh();
                                                if (refreshers[4] != null)
                                                    refreshers[4].performRefresh();
                                                if (refreshers[5] != null)
                                                    refreshers[5].performRefresh();
                                            } else {
                                                Toast.makeText(context, R.string.msg_error_network, Toast.LENGTH_SHORT).show();
                                            }
                                            progressDialog.dismiss();
                                        }
                                    });
                                }
                            }).setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).setCancelable(true).show();
                        }
                    });
                    break;
                case BTN_TYPE_VIEW_EXPRESS_STATUS:
                    text = getString(R.string.text_btn_view_express_status);
                    buttonBackgroundResId = R.drawable.btn_view_express_info_bg;
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intentToExpress = new Intent(MyOrderActivity.this, ExpressActivity.class);
                            Bundle args = new Bundle();
                            // The express company name and number go to ExpressActivity as extras.
                            args.putString("expressCompanyName", order.getExpress());
                            args.putString("expressNum", order.getExpressNo());
                            intentToExpress.putExtras(args);
                            startActivity(intentToExpress);
                        }
                    });
                    break;
                case BTN_TYPE_CANCEL_ORDER:
                    text = getString(R.string.text_btn_cancel_order);
                    buttonBackgroundResId = R.drawable.btn_cancel_order_bg;
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AlertDialog.Builder(context).setTitle(R.string.title_confirm).setMessage(R.string.msg_confirm_cancel_order).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    final ProgressDialog progressDialog = new ProgressDialog(context);
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progressDialog.setMessage(MyOrderActivity.this.getString(R.string.text_waiting));
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                    NetworkControl.getInstance().cancelOrder(order.getId(), UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback(MyOrderActivity.this, -1) {
                                        @Override
                                        public void doNext(int resultCode, String errMsg, Object data) {
                                            if (resultCode == 200) {
                                                Toast.makeText(context, R.string.msg_cancel_order_success, Toast.LENGTH_SHORT).show();
                                                if (refreshers[0] != null)
                                                    refreshers[0].performRefresh();
                                                // The order's type chooses which tab reloads: type 0
                                                // reloads tab 1, any other type reloads tabs 2 and 3.
                                                // Tabs 0 and 6 reload either way.
                                                if (order.getType() == 0) {
                                                    if (refreshers[1] != null)
                                                        refreshers[1].performRefresh();
                                                } else {
                                                    if (refreshers[2] != null)
                                                        refreshers[2].performRefresh();
                                                    if (refreshers[3] != null)
                                                        refreshers[3].performRefresh();
                                                }
                                                if (refreshers[6] != null)
                                                    refreshers[6].performRefresh();
                                            } else {
                                                Toast.makeText(context, R.string.msg_error_network, Toast.LENGTH_SHORT).show();
                                            }
                                            progressDialog.dismiss();
                                        }
                                    });
                                }
                            }).setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).setCancelable(true).show();
                        }
                    });
                    break;
                case BTN_TYPE_COMPLAINT :
                    text = getString(R.string.text_complaint);
                    buttonBackgroundResId = R.drawable.btn_complaint_bg;
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The complaint screen gets only the order id.
                            Intent intentToComplaintOrder = new Intent(MyOrderActivity.this, OrderComplaintActivity.class);
                            Bundle args = new Bundle();
                            args.putLong("orderId", order.getId());
                            intentToComplaintOrder.putExtras(args);
                            startActivity(intentToComplaintOrder);
                        }
                    });
                    break;
                default:
                    // Returning here skips setText and setBackgroundResource, so only the five
                    // known kinds reach them.
                    return null;
            }
            btn.setText(text);
            btn.setBackgroundResource(buttonBackgroundResId);
            return btn;
        }

        /**
         * Turns the type, plus isCost for type 1, into the same labels the tabs use. An unknown
         * type gives null.
         */
        private String getOrderType(T_Order order) {
            String s;
            switch (order.getType()) {
                case -1:
                    s = "已取消";
                    break;
                case 0:
                    s = "待付积分";
                    break;
                case 1:
                    s = order.getIsCost() == 0 ? "待付款" : "待发货";
                    break;
                case 2:
                    s = "已发货";
                    break;
                case 3:
                    s = "已完成";
                    break;
                default:
                    s = null;
            }
            return s;
        }

        /**
         * Caches the row's view lookups so a recycled row skips findViewById.
         */
        class ViewHolder {
            TextView mTxtOrderNum;
            TextView mTxtOrderStatus;
            LinearLayout mLayoutOrderItems;
            TextView mTxtTotalPrice;
            LinearLayout mLayoutOrderBottom;
        }
    }
}
