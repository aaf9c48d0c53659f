/*
 * Shows an order built from items passed in the launching intent, lets the user pick a delivery
 * address, submits the order and then pays it. The flow runs onCreate (login check), then init
 * (parse items, read the stored token, fetch the default address), then initUI (list and totals).
 * The submit button runs generateOrder, whose success hands the new order id to payOrder, which
 * ends at the order list or a cash-payment screen. Each network callback carries its own request
 * code, so onActivityResult can resume the matching step after a login. preOrder, token, address
 * and userIsVip are shared by these steps and are set by init before any of them run; token is
 * read again when a step resumes after a login.
 */
package com.evnono.creditstore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.squareup.picasso.Picasso;
import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;
import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.Cart;
import com.evnono.creditstore.entity.CartItem;
import com.evnono.creditstore.entity.T_Address;
import com.evnono.creditstore.entity.T_Sku;
import com.evnono.creditstore.entity.T_User;
import com.evnono.creditstore.entity.UserToken;
import com.evnono.creditstore.entity.vo.T_OrderVo;

import io.realm.Realm;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class ConfirmOrderActivity extends CustomAppCompatActivity {
    @BindView(R.id.txt_receive_addr_info)
    TextView mTxtReceiveAddrInfo;
    @BindView(R.id.txt_receive_address)
    TextView mTxtReceiveAddress;
    @BindView(R.id.layout_receive_address)
    LinearLayout mLayoutReceiveAddress;
    @BindView(R.id.list_order_items)
    ListView mListOrderItems;
    @BindView(R.id.txt_order_items_total_count)
    TextView mTxtOrderItemsTotalCount;
    @BindView(R.id.txt_total_price)
    TextView mTxtTotalPrice;
    @BindView(R.id.btn_submit_order)
    Button mBtnSubmitOrder;

    private Realm realm;
    private PreOrderItemAdapter preOrderItemAdapter;
    /**
     * Set once in init from the user's vip level; it picks vip or regular price and cost both in
     * the totals and in each list row.
     */
    private boolean userIsVip;
    /**
     * Formats cash amounts with at most two decimals and no trailing zeros, e.g. 12.50 shows as
     * 12.5 and 3.00 as 3.
     */
    private final DecimalFormat costFormat = new DecimalFormat("0.##");
    /**
     * Parsed from the intent's JSON in init; the adapter reads it by iteration position, so it
     * must not change while the list is shown.
     */
    private Map<Long,CartItem> preOrder;
    private String token;
    /**
     * When true, a successful order empties the locally stored Cart.
     */
    private boolean orderFromCart = false;
    /**
     * Null until loadAddress runs; submitting is refused while it is null, and generateOrder sends
     * its id.
     */
    private T_Address address;

    /**
     * These codes tie each login or address-screen result to the step that onActivityResult
     * resumes; the two LOGIN_THEN codes are handed to the network callbacks of generateOrder and
     * payOrder.
     */
    private final int REQUEST_CODE_LOGIN = 1001;
    private final int REQUEST_CODE_CHANGE_ADDRESS = 1002;
    private final int REQUEST_CODE_LOGIN_THEN_GENERATE_ORDER = 1003;
    private final int REQUEST_CODE_LOGIN_THEN_PAY_ORDER = 1004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        ButterKnife.bind(this);
        setTitle(getString(R.string.title_confirm_order));
        // When pendingLogin returns true, init runs at once; otherwise it runs only from the
        // REQUEST_CODE_LOGIN branch after RESULT_OK, and any other result finishes the screen.
        if (UserInfoControl.pendingLogin(this, REQUEST_CODE_LOGIN)) {
            init();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        if (realm != null) {
            realm.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    init();
                } else {
                    finish();
                }
                break;
            case REQUEST_CODE_CHANGE_ADDRESS:
                if (resultCode == Activity.RESULT_OK) {
                    // The address screen returns its choice as the serializable extra
                    // selectedAddress; a missing bundle or value leaves the current address
                    // unchanged.
                    Bundle args = data.getExtras();
                    if (args != null) {
                        T_Address selectedAddress = (T_Address) args.getSerializable("selectedAddress");
                        if (selectedAddress != null) {
                            loadAddress(selectedAddress);
                        }
                    }
                }
                break;
            case REQUEST_CODE_LOGIN_THEN_GENERATE_ORDER:
                // Retries submission, with the token of the new login, after a login requested
                // through generateOrder's callback; declining the login closes the screen.
                if (resultCode == Activity.RESULT_OK) {
                    token = UserInfoControl.getUserToken();
                    generateOrder();
                } else {
                    finish();
                }
                break;
            case REQUEST_CODE_LOGIN_THEN_PAY_ORDER:
                if (resultCode == Activity.RESULT_OK) {
                    // The orderId extra lets payment resume, with the token of the new login, for
                    // the order created before the login; without extras nothing further happens.
                    token = UserInfoControl.getUserToken();
                    Bundle args = data.getExtras();
                    if (args != null) {
                        payOrder(args.getLong("orderId"));
                    }
                } else {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void init() {
        // Requires the launching intent to carry extras with orderItemsJSON, a map of CartItem
        // keyed by Long, and orderFromCart.
        Bundle args = getIntent().getExtras();
        String orderItemsJSON = args.getString("orderItemsJSON");
        preOrder = JSON.parseObject(orderItemsJSON, new TypeReference<Map<Long, CartItem>>(){});
        orderFromCart = args.getBoolean("orderFromCart");
        T_User userInfo = UserInfoControl.getUserInfo();
        // A missing user counts as non-vip.
        userIsVip = userInfo != null && userInfo.getVip() > 0;
        // Opened once, however often a login runs init again; onDestroy closes it.
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        // The token comes from the first stored UserToken; with none, the screen closes before any
        // request or UI setup.
        UserToken tokenEntity = realm.where(UserToken.class).findFirst();
        if (tokenEntity != null) {
            token = tokenEntity.getToken();
            // The callback is given REQUEST_CODE_LOGIN, the code whose RESULT_OK branch re-runs
            // init.
            NetworkControl.getInstance().getDefaultReceiveAddress(token, new NetworkControl.OnNetworkRequestCallback(this, REQUEST_CODE_LOGIN) {
                @Override
                public void doNext(int resultCode, String errMsg, Object data) {
                    if (resultCode == 200) {
                        // A 200 with null data means there is no default address. Prompt text is
                        // shown and address stays null, so submit asks the user to pick one.
                        if (data != null) {
                            ConfirmOrderActivity.this.loadAddress((T_Address) data);
                        } else {
                            mTxtReceiveAddrInfo.setText(R.string.text_click_to_select_address);
                            mTxtReceiveAddress.setText(R.string.text_no_default_address);
                        }
                    } else {
                        // Any non-200 result shows an error dialog, and dismissing it by any means
                        // closes the activity because the dismiss listener calls finish.
                        new AlertDialog.Builder(ConfirmOrderActivity.this)
                                .setTitle(R.string.title_error)
                                .setMessage(R.string.msg_error_loading_default_address)
                                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        ConfirmOrderActivity.this.finish();
                                    }
                                })
                                .show();
                    }
                }
            });
            // Runs right after the request is sent, not in its callback, so the items and totals
            // appear while the address is still loading.
            initUI();
        } else {
            finish();
        }
    }

    private void loadAddress(T_Address address) {
        // The template's !addrName! and !addrPhone! placeholders are replaced with the address's
        // name and phone.
        mTxtReceiveAddrInfo.setText(getString(R.string.text_receive_addr_info)
                .replace("!addrName!", address.getName())
                .replace("!addrPhone!", address.getPhone()));
        mTxtReceiveAddress.setText(address.getProvince() + " "+ address.getCity() + " " + address.getArea() + " " + address.getAddress());
        // This field is what lets submit proceed and supplies the address id for generateOrder.
        this.address = address;
    }

    private void initUI() {
        preOrderItemAdapter = new PreOrderItemAdapter(this, preOrder);
        mListOrderItems.setAdapter(preOrderItemAdapter);
        //计算订单总金额
        long totalCount = 0L;
        long totalPrice = 0L; //总积分额
        double totalCost = 0.0; //总人民币
      // Sums quantity, credits and cash over all items, using vip or regular SKU values per
      // userIsVip; cost fields are divided by 100.0. Example: 2 of a SKU at 50 credits and cost
      // 150 plus 1 at 30 credits and cost 0 give totalCount 3, totalPrice 130 and totalCost 3.0.
      for(Map.Entry<Long, CartItem> entry : preOrder.entrySet()) {
            totalCount +=  entry.getValue().getBuyCount().longValue();
            totalPrice += entry.getValue().getBuyCount().longValue()
                    * (userIsVip ? entry.getValue().getGoodsSkuInfo().getVipPrice().longValue()
                        : entry.getValue().getGoodsSkuInfo().getPrice().longValue());
            totalCost += entry.getValue().getBuyCount().longValue()
                    * (userIsVip ? (entry.getValue().getGoodsSkuInfo().getVipCost().longValue() / 100.0)
                        : (entry.getValue().getGoodsSkuInfo().getCost().longValue() / 100.0));
        }
        double totalPostFee = 0.0;
        // Post fee is charged once per goods id. Keying by goodsId collapses several SKUs of the
        // same goods, and the fee from the last such entry iterated wins. Example: two SKUs of one
        // goods with fee 800 each add 8.0, not 16.0.
        LongSparseArray<Long> postFees = new LongSparseArray<>();
        for (Map.Entry<Long, CartItem> orderItem : preOrder.entrySet()) {
            postFees.put(orderItem.getValue().getGoodsId(), orderItem.getValue().getGoodsPostFee());
        }
        for (int i = 0; i < postFees.size(); i++) {
            totalPostFee += postFees.valueAt(i) / 100.0;
        }
        totalCost += totalPostFee;
        // The !totalCount! placeholder is replaced with the summed quantity.
        mTxtOrderItemsTotalCount.setText(getString(R.string.text_order_items_total_count)
                .replace("!totalCount!", String.valueOf(totalCount)));
        // Shows credits, cash or both joined by "+", leaving out zero parts. Example: 130 credits
        // and 3.0 cash give 130, the credit text, "+", 3, the yuan text. An all-zero order gives
        // an empty string.
        String priceStr = "";
        if (totalPrice > 0) {
            priceStr += totalPrice + getString(R.string.text_credit);
        }
        if (totalPrice > 0 && totalCost > 0) {
            priceStr += "+";
        }
        if (totalCost > 0) {
            priceStr += costFormat.format(totalCost) + getString(R.string.text_yuan);
        }
        mTxtTotalPrice.setText(priceStr);
    }

    /**
     * Both views reach this handler through the view binding and are told apart by id.
     */
    @OnClick({R.id.layout_receive_address, R.id.btn_submit_order})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_receive_address:
                Intent intentToChooseAddress = new Intent(this, ReceiveAddressActivity.class);
                Bundle args = new Bundle();
                // The chosen address comes back under REQUEST_CODE_CHANGE_ADDRESS and is applied
                // only if it holds selectedAddress.
                args.putBoolean("requireChoosing", true);
                intentToChooseAddress.putExtras(args);
                startActivityForResult(intentToChooseAddress, REQUEST_CODE_CHANGE_ADDRESS);
                break;
            case R.id.btn_submit_order:
                // An address is required because generateOrder reads address.getId(); without one
                // only a toast is shown.
                if (address != null) {
                    generateOrder();
                } else {
                    Toast.makeText(this, R.string.text_toast_select_address, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void generateOrder() {
        // A non-cancelable spinner blocks further taps until the request reaches doPending, which
        // dismisses it.
        final ProgressDialog generatingOrderProgressDialog = new ProgressDialog(ConfirmOrderActivity.this);
        generatingOrderProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        generatingOrderProgressDialog.setMessage(getString(R.string.msg_submitting_order));
        generatingOrderProgressDialog.setCancelable(false);
        generatingOrderProgressDialog.show();
        // Sends the whole preOrder map, the chosen address id and the token.
        // REQUEST_CODE_LOGIN_THEN_GENERATE_ORDER is the code whose RESULT_OK branch calls this
        // method again.
        NetworkControl.getInstance().generateOrder(preOrder, address.getId(), token, new NetworkControl.OnNetworkRequestCallback(this, REQUEST_CODE_LOGIN_THEN_GENERATE_ORDER) {
            @Override
            public void doPending(int resultCode, String errMsg, Object data) {
                // The base doPending runs first, and then the dialog is dismissed whatever the
                // result.
                super.doPending(resultCode, errMsg, data);
                generatingOrderProgressDialog.dismiss();
            }

            @Override
            public void doNext(int resultCode, String errMsg, Object data) {
                if (resultCode == 200) {
                    if (orderFromCart) { //清空购物车
                        // Empties the cart inside a Realm transaction by replacing its item map
                        // with an empty one. This happens only when the items came from the cart
                        // and a Cart row exists.
                        realm.executeTransaction(new Realm.Transaction() {
                            @SuppressLint("UseSparseArrays")
                            @Override
                            public void execute(Realm realm) {
                                Cart cart = realm.where(Cart.class).findFirst();
                                if (cart != null) {
                                    cart.setCartItemsMap(new HashMap<Long, CartItem>());
                                }
                            }
                        });
                    }
                    // On success, data holds the new order id, which is paid at once.
                    final Long orderId = (Long) data;
                    ConfirmOrderActivity.this.payOrder(orderId);

                    NetworkControl.getInstance().getUserInfo(token, null); //强制刷新用户信息
                } else if (errMsg.equals("库存不足！")) {
                    Toast.makeText(ConfirmOrderActivity.this, R.string.msg_error_count_not_enough, Toast.LENGTH_SHORT).show();
                    ConfirmOrderActivity.this.finish();
                } else {
                    Toast.makeText(ConfirmOrderActivity.this, R.string.msg_error_network, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void payOrder(final Long orderId) {
        // Uses the same blocking spinner as generateOrder, dismissed in doPending.
        final ProgressDialog payOrderProgressDialog = new ProgressDialog(ConfirmOrderActivity.this);
        payOrderProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        payOrderProgressDialog.setMessage(getString(R.string.msg_paying));
        payOrderProgressDialog.setCancelable(false);
        payOrderProgressDialog.show();
        // REQUEST_CODE_LOGIN_THEN_PAY_ORDER is the code whose RESULT_OK branch reads orderId and
        // calls this method again.
        NetworkControl.getInstance().payOrder(orderId, token, new NetworkControl.OnNetworkRequestCallback(this, REQUEST_CODE_LOGIN_THEN_PAY_ORDER) {
            @Override
            public void doPending(int resultCode, String errMsg, Object data) {
                // On 301 the login status is set to -1 and login is requested with orderId in the
                // arguments, so payment can resume for the same order. Every other code skips the
                // base doPending and goes straight to doNext.
                if (resultCode == 301) {
                    UserInfoControl.loginStatus = -1;
                    Bundle args = new Bundle();
                    args.putLong("orderId", orderId);
                    UserInfoControl.pendingLogin(getActivity(), getLoginRequestCode(), args);
                } else {
                    doNext(resultCode, errMsg, data);
                }
                payOrderProgressDialog.dismiss();
            }

            @Override
            public void doNext(int resultCode, String errMsg, Object data) {
                if (resultCode == 200) {
                    // On 200, data is the paid order. getIsCost() == 1 ends the flow at the order
                    // list; any other value sends the order id to ConfirmPayActivity with
                    // payDestination 3001. Both paths finish this screen.
                    T_OrderVo resultOrder = (T_OrderVo) data;
                    if (resultOrder.getIsCost() == 1) { //支付完结
                        Toast.makeText(ConfirmOrderActivity.this, R.string.msg_pay_success, Toast.LENGTH_SHORT).show();
                        ConfirmOrderActivity.this.startActivity(new Intent(ConfirmOrderActivity.this, MyOrderActivity.class));
                        ConfirmOrderActivity.this.finish();
                    } else { //如果支付后还需支付相应现金，跳转到确认支付界面
                        Toast.makeText(ConfirmOrderActivity.this, R.string.msg_pay_success_then_pay_cost, Toast.LENGTH_SHORT).show();
                        Intent intentToPayCost = new Intent(ConfirmOrderActivity.this, ConfirmPayActivity.class);
                        Bundle args = new Bundle();
                        args.putInt("payDestination", ConfirmPayActivity.PAY_DESTINATION_PAY);
                        args.putLong("orderId", resultOrder.getId());
                        intentToPayCost.putExtras(args);
                        ConfirmOrderActivity.this.startActivity(intentToPayCost);
                        ConfirmOrderActivity.this.finish();
                    }
                } else if (resultCode == 300) {
                    if (errMsg.equals("积分不足！")) {
                        Toast.makeText(ConfirmOrderActivity.this, R.string.msg_err_credit_not_enough, Toast.LENGTH_SHORT).show();
                        ConfirmOrderActivity.this.startActivity(new Intent(ConfirmOrderActivity.this, MyOrderActivity.class));
                        ConfirmOrderActivity.this.finish();
                    } else {
                        Toast.makeText(ConfirmOrderActivity.this, R.string.msg_error_network, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Read-only adapter over preOrder in which a position maps to the map's iteration order, so
     * rows and ids stay matched only while that order is stable.
     */
    private class PreOrderItemAdapter extends BaseAdapter {
        private Context context;
        private Map<Long, CartItem> items;
        PreOrderItemAdapter(Context context, Map<Long, CartItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Walks the entries up to the requested position, so each call costs O(n); it returns
            // null past the end.
            int i = 0;
            for (Map.Entry<Long, CartItem> entry : items.entrySet()) {
                if (i == position) {
                    return entry.getValue(); //返回orderItem
                }
                i++;
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Walks the keys the same way, so the id equals the map key of the row that getItem
            // returns; -1 when out of range.
            int i = 0;
            for (Long key : items.keySet()) {
                if (i == position) {
                    return key;
                }
                i++;
            }
            return -1L;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and reuse their cached ViewHolder when recycled.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.confirm_order_item, null);
                holder.mImgGoodsCover = convertView.findViewById(R.id.img_goods_cover);
                holder.mTxtGoodsName = convertView.findViewById(R.id.txt_goods_name);
                holder.mTxtGoodsSkuTitle = convertView.findViewById(R.id.txt_goods_sku_title);
                holder.mTxtGoodsSkuSinglePrice = convertView.findViewById(R.id.txt_goods_sku_single_price);
                holder.mTxtGoodsSkuCount = convertView.findViewById(R.id.txt_goods_sku_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CartItem item = (CartItem) getItem(position);
            Picasso.with(context)
                    .load(System.getProperty("creditstore.server", "http://app.example") + item.getGoodsCover())
                    .into(holder.mImgGoodsCover);
            holder.mTxtGoodsName.setText(item.getGoodsName());
            holder.mTxtGoodsSkuTitle.setText(item.getGoodsSkuInfo().getTitle());
            holder.mTxtGoodsSkuCount.setText("x" + item.getBuyCount());
            T_Sku sku = item.getGoodsSkuInfo();
            // Per-unit price is chosen the same way as in initUI, so each row agrees with the
            // totals; quantity is shown separately.
            long price = userIsVip ? sku.getVipPrice() : sku.getPrice();
            double cost = userIsVip ? sku.getVipCost() / 100.0
                    : sku.getCost() / 100.0;
            // Follows the same credit/cash string rules as the total. Example: price 0 and cost
            // 250 give "2.5" plus the yuan text.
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
            holder.mTxtGoodsSkuSinglePrice.setText(priceStr);

            return convertView;
        }

        /**
         * Holds a row's child views so recycled rows skip findViewById.
         */
        class ViewHolder {
            ImageView mImgGoodsCover;
            TextView mTxtGoodsName;
            TextView mTxtGoodsSkuTitle;
            TextView mTxtGoodsSkuSinglePrice;
            TextView mTxtGoodsSkuCount;
        }
    }
}
