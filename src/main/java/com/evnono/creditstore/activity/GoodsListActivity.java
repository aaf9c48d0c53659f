/*
 * Shows a searchable, pageable list of goods for the list named in the launching intent, and lets
 * the user add an item's first SKU to a cart stored locally in Realm. init checks the intent
 * extras, builds the shared pagination and search filter, and loads or creates the single Cart
 * before initUI wires up the refresher, load-more, item-click and keyword listeners. Every fetch
 * goes through NetworkControl.getGoodsListByKeywords with the same pagination and searchFilter. A
 * refresh or keyword change resets to page 1 and replaces the rows, while load-more moves to the
 * next page and appends. The cart badge counts distinct SKUs in the cart map.
 */
package com.evnono.creditstore.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jauker.widget.BadgeView;
import com.squareup.picasso.Picasso;
import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;
import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.Cart;
import com.evnono.creditstore.entity.CartItem;
import com.evnono.creditstore.entity.T_Goods;
import com.evnono.creditstore.entity.T_Sku;
import com.evnono.creditstore.entity.T_User;
import com.evnono.creditstore.entity.vo.T_GoodsVo;
import com.evnono.creditstore.util.DensityUtil;
import com.evnono.creditstore.util.Pagination;
import com.evnono.creditstore.view.AutoLoadListView;
import com.evnono.creditstore.view.CustomSwipeRefreshLayout;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GoodsListActivity extends CustomAppCompatActivity {

    @BindView(R.id.list_goods) AutoLoadListView mListGoods;
    @BindView(R.id.layout_goods_list_refresher) CustomSwipeRefreshLayout mLayoutGoodsListRefresher;
    @BindView(R.id.edt_keyword) EditText mEdtKeyword;
    @BindView(R.id.txt_no_result) TextView mTxtNoResult;
    @BindView(R.id.toolbar) Toolbar mToolbar;

    /**
     * Created at the end of initUI and attached to the toolbar's cart action only after the first
     * successful refresh.
     */
    private BadgeView cartBadge;
    String listTitle;
    Integer listType;
    Long listId;
    /**
     * Stays false until a refresh succeeds; a refresh that fails while it is still false closes
     * the activity.
     */
    private boolean initialized = false;
    /**
     * One toast is reused so that repeated add-to-cart taps replace its text instead of queueing
     * new toasts.
     */
    private Toast publicToast;
    /**
     * Shows at most two decimals and drops trailing zeros, so 12.5 prints as "12.5" and 3.0 prints
     * as "3".
     */
    private final DecimalFormat costFormat = new DecimalFormat("0.##");
    /**
     * Request state shared by every fetch; a refresh or keyword search replaces it with the
     * response object, so pageNum and totalPage follow the server.
     */
    Pagination<T_GoodsVo> pagination;
    /**
     * Carries the keyword as its name, and also the category id when listType is 1.
     */
    T_Goods searchFilter;
    GoodsItemsAdapter goodsItemsAdapter;

    private Realm realm;
    /**
     * The first Cart record in Realm; init creates one if none exists.
     */
    private Cart cart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goods_list);
        ButterKnife.bind(this);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 刷新数据
        mLayoutGoodsListRefresher.performRefresh();
    }

    @Override
    protected void onDestroy() {
        // realm stays null when init refused the intent.
        if (realm != null) {
            realm.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_with_cart, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;

        // The cart action opens CartActivity; any other item, such as navigation, goes to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_cart:
                isHandled = true;
                Intent        intentToCart = new Intent(this, CartActivity.class);
                startActivity(intentToCart);
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    /**
     * Requires the extras listTitle (URL-encoded), listType > 0 and listId > 0. If any check
     * fails, the activity shows a toast and finishes without calling initUI, so no listeners are
     * ever registered.
     */
    private void init() {
        boolean illegalCalling = true;
        Bundle  args = getIntent().getExtras();

        if (args != null) {
            try {
                listTitle = URLDecoder.decode(args.getString("listTitle"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Fallback title used only if UTF-8 decoding is reported as unsupported.
                listTitle = "商品列表";
            }
            // The -1 defaults make missing extras fail the > 0 check below.
            listType = args.getInt("listType", -1);
            listId = args.getLong("listId", -1L);

            if (listTitle != null && listType > 0 && listId > 0) illegalCalling = false;
        }

        if (illegalCalling) {
            Toast.makeText(this, "Illegal Calling", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            pagination = new Pagination<>();
            searchFilter = new T_Goods();
            // Only type 1 narrows the search by category; other positive types leave the filter
            // with no category.
            if (listType == 1) {
                searchFilter.setCategoryId(listId);
            }

            realm = Realm.getDefaultInstance();
            cart  = realm.where(Cart.class).findFirst();
            // No cart yet: one is created with a primary key made from a random UUID with its four
            // dashes removed (32 hex characters) and an empty item map.
            if (cart == null) {
                realm.executeTransaction(new Realm.Transaction() {
                    @SuppressLint("UseSparseArrays")
                    @Override
                    public void execute(Realm realm) {
                        cart = realm.createObject(Cart.class, UUID.randomUUID().toString().replace("-", ""));
                        cart.setCartItemsMap(new HashMap<Long, CartItem>());
                    }
                });
            }

            initUI();
        }
    }

    private void initUI() {
        // 设置Toolbar
        setTitle(this.listTitle);

        goodsItemsAdapter = new GoodsItemsAdapter(this);
        mListGoods.setAdapter(goodsItemsAdapter);
        // 添加空白Footer View底衬
        View                 blankView = new View(this);
        ViewGroup.LayoutParams blankViewParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 8));
        blankView.setLayoutParams(blankViewParams);
        blankView.setBackgroundColor(Color.WHITE);
        mListGoods.addFooterView(blankView, null, false);

        mLayoutGoodsListRefresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reads the keyword box again so that a pull-to-refresh keeps the current search.
                searchFilter.setName(mEdtKeyword.getText().toString());
                pagination.setPageNum(1);
                NetworkControl.getInstance().getGoodsListByKeywords(pagination, searchFilter,
                        new NetworkControl.OnNoPendingLoginNetworkRequestCallback() {
                            @Override
                            public void doNext(int resultCode, String errMsg, Object data) {
                                if (resultCode == 200) {
                                    pagination = (Pagination<T_GoodsVo>) data;
                                    goodsItemsAdapter.setNewList(pagination.getData());

                                    // The badge is attached here, after a successful load, rather
                                    // than in initUI, where the cart action view from the options
                                    // menu may not exist yet.
                                    if (!initialized) {
                                        cartBadge.setTargetView(mToolbar.findViewById(R.id.action_cart));
                                        initialized = true;
                                    }
                                    // The badge shows the number of distinct SKU entries in the
                                    // cart, not the total quantity.
                                    cartBadge.setBadgeCount(cart.getCartItemsMap().size());
                                } else {
                                    Toast.makeText(GoodsListActivity.this, R.string.msg_error_network, Toast.LENGTH_SHORT).show();
                                    // A failure before any successful load closes the screen; a
                                    // later failure keeps the rows already shown.
                                    if (!initialized) {
                                        finish();
                                    }
                                }
                                // Stops the spinner on both success and failure.
                                mLayoutGoodsListRefresher.setRefreshing(false);
                            }
                        });
            }
        });
        mListGoods.setOnLoadmoreListener(new AutoLoadListView.IonLoadMore() {
            @Override
            public void onLoadMore() {
                // Fetches only while pages remain. For example, page 2 of 3 requests page 3; at
                // page 3 of 3 the code only clears the loading flag.
                if (pagination.getPageNum() < pagination.getTotalPage()) {
                    pagination.setPageNum(pagination.getPageNum() + 1);
                    NetworkControl.getInstance().getGoodsListByKeywords(pagination, searchFilter,
                            new NetworkControl.OnNoPendingLoginNetworkRequestCallback() {
                                @Override
                                public void doNext(int resultCode, String errMsg, Object data) {
                                    if (resultCode == 200) {
                                        // Appends the new rows; the pagination object is not
                                        // replaced here, so it keeps the page number set above.
                                        goodsItemsAdapter.appendItems(((Pagination<T_GoodsVo>) data).getData());
                                    } else {
                                        // The page that failed is asked for again on the next
                                        // load-more.
                                        pagination.setPageNum(pagination.getPageNum() - 1);
                                        Toast.makeText(GoodsListActivity.this, R.string.msg_error_network, Toast.LENGTH_SHORT).show();
                                    }
                                    // Clears the loading flag so the list can fire load-more
                                    // again.
                                    mListGoods.setLoading(false);
                                }
                            });
                } else {
                    mListGoods.setLoading(false);
                }
            }
        }, this);
        mListGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intentToGoodsDetail = new Intent(GoodsListActivity.this, GoodsDetailActivity.class);
                Bundle    args = new Bundle();
                // The id comes from the adapter's getItemId, which is the goods id, or 0 for a
                // null row; the footer cannot be clicked.
                args.putLong("goodsId", adapterView.getItemIdAtPosition(position));

                intentToGoodsDetail.putExtras(args);
                startActivity(intentToGoodsDetail);
            }
        });

        mEdtKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit sends a new search from page 1 and replaces the rows; unlike a
                // refresh, it does not touch the spinner or the badge.
                searchFilter.setName(editable.toString());
                pagination.setPageNum(1);
                NetworkControl.getInstance().getGoodsListByKeywords(pagination, searchFilter,
                        new NetworkControl.OnNoPendingLoginNetworkRequestCallback() {
                            @Override
                            public void doNext(int resultCode, String errMsg, Object data) {
                                if (resultCode == 200) {
                                    pagination = (Pagination<T_GoodsVo>) data;
                                    goodsItemsAdapter.setNewList(pagination.getData());
                                } else {
                                    Toast.makeText(GoodsListActivity.this, R.string.msg_error_network, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });

        // Starts the list in the not-loading state so the first load-more can fire.
        mListGoods.setLoading(false);

        // 初始化购物车badge
        cartBadge = new BadgeView(this);
        cartBadge.setBackground(999, Color.WHITE);
        cartBadge.setTextColor(Color.BLACK);
        cartBadge.setBadgeMargin(0, 0, 5, 0);
        cartBadge.setHideOnNull(true);
    }

    /**
     * Holds the rows shown and also switches between the list and the no-result text.
     */
    private class GoodsItemsAdapter extends BaseAdapter {

        Context context;
        List<T_GoodsVo> items;

        GoodsItemsAdapter(Context context) {
            this.context = context;
            this.items   = new ArrayList<>();
        }

        /**
         * A null list shows the no-result text and hides the list. A non-null list, even an empty
         * one, shows the list, possibly with zero rows.
         */
        void setNewList(List<T_GoodsVo> items) {
            this.items.clear();

            if (items != null) {
                appendItems(items);
                mTxtNoResult.setVisibility(View.GONE);
                mListGoods.setVisibility(View.VISIBLE);
            } else {
                notifyDataSetChanged();
                mTxtNoResult.setVisibility(View.VISIBLE);
                mListGoods.setVisibility(View.GONE);
            }
        }

        /**
         * A null page is ignored, so nothing changes and no redraw is triggered.
         */
        void appendItems(List<T_GoodsVo> itemsToAppend) {
            if (itemsToAppend != null) {
                this.items.addAll(itemsToAppend);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the goods id used by the item-click listener, or 0 when the entry is null.
            return this.items.get(position) == null ? 0 : this.items.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.goods_list_item, null);

                holder = new ViewHolder();
                convertView.setTag(holder);

                holder.mImgGoodsCover = convertView.findViewById(R.id.img_goods_cover);
                holder.mTxtGoodsName  = convertView.findViewById(R.id.txt_goods_name);
                holder.mTxtItemPrice  = convertView.findViewById(R.id.txt_item_price);
                holder.mBtnAddToCart  = convertView.findViewById(R.id.btn_add_to_cart);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final T_GoodsVo item = this.items.get(position);
            // The cover path from the item is appended to a fixed host prefix.
            Picasso.with(context).load(System.getProperty("creditstore.server", "http://app.example") + item.getCover()).into(holder.mImgGoodsCover);
            holder.mTxtGoodsName.setText(item.getName());
            // The click listener is set again on every bind, so a recycled row adds its current
            // item, not the item it showed before.
            holder.mBtnAddToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addToCart(item);
                }
            });

            // An item with no SKUs has no price to show, and addToCart adds nothing for it.
            if (item.getSkus().size() == 0) {
                holder.mTxtItemPrice.setText("");
                return convertView;
            }

            T_User userInfo = UserInfoControl.getUserInfo();
            // Prices are taken from the first SKU only.
            T_Sku  sku      = item.getSkus().get(0);
            // Users with vip > 0 see the VIP price and cost; users with no info or vip <= 0 see
            // the standard values. Cost is stored in hundredths, so 1250 becomes 12.5.
            long   price    = (userInfo == null || userInfo.getVip() <= 0) ? sku.getPrice() : sku.getVipPrice();
            double cost     = (userInfo == null || userInfo.getVip() <= 0) ? (double) sku.getCost() / 100L : (double) sku.getVipCost() / 100L;

            // For example, price 100 and cost 250 give "100" plus text_credit, then "+", then
            // "2.5" plus text_yuan. Price 0 with cost 0 leaves the text empty.
            String itemPrice = "";
            if (price > 0) itemPrice += String.valueOf(price) + getString(R.string.text_credit);
            if (price > 0 && cost > 0) itemPrice += "+";
            if (cost > 0) itemPrice += costFormat.format(cost) + getString(R.string.text_yuan);

            holder.mTxtItemPrice.setText(itemPrice);

            return convertView;
        }

        class ViewHolder {
            ImageView     mImgGoodsCover;
            TextView      mTxtGoodsName;
            TextView      mTxtItemPrice;
            LinearLayout  mBtnAddToCart;
        }
    }

    /**
     * Adds one unit of the item's first SKU, keyed by SKU id. A new entry starts at count 1 and
     * raises the badge by one; an existing entry only has its count raised. Returns false, doing
     * nothing, when the item is null or has no SKUs.
     */
    private boolean addToCart(final T_GoodsVo item) {
        boolean success = false;

        if (item != null && item.getSkus().size() > 0) {
            CartItem cartItem = null;
            T_Sku    sku      = item.getSkus().get(0);
            final Map<Long, CartItem> cartItems = cart.getCartItemsMap();

            for (Map.Entry<Long, CartItem> entry : cartItems.entrySet()) {
                // equals compares the boxed Long ids by value; == would compare object references.
                if (entry.getKey().equals(sku.getId())) {
                    cartItem = entry.getValue();
                    break;
                }
            }

            if (cartItem == null) {
                cartItem = new CartItem();
                cartItem.setGoodsId(item.getId());
                cartItem.setGoodsName(item.getName());
                cartItem.setGoodsCover(item.getCover());
                cartItem.setGoodsSkuInfo(sku);
                cartItem.setBuyCount(1L);
                // A null post fee is stored as 0.
                cartItem.setGoodsPostFee(item.getPostFee() == null ? 0L : item.getPostFee());
                cartBadge.incrementBadgeCount(1);
            } else {
                cartItem.setBuyCount(cartItem.getBuyCount() + 1);
            }
            cartItems.put(sku.getId(), cartItem);

            // Writes the whole updated map back inside a Realm transaction, since a managed Realm
            // object may only be changed inside one.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    cart.setCartItemsMap(cartItems);
                }
            });

            // Replaces the "!itemName!" placeholder in the message with the goods name.
            showToast(getString(R.string.msg_add_to_cart_success).replace("!itemName!", cartItem.getGoodsName()));
            success = true;
        }

        return success;
    }

    /**
     * Creates the shared toast on first use and afterwards only updates its text.
     */
    private void showToast(String msg) {
        if (publicToast == null) {
            publicToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            publicToast.setText(msg);
        }
        publicToast.show();
    }
}
