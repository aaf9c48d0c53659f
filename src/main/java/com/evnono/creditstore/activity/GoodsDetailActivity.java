/*
 * Shows one goods item: cover, name, price and cost of the chosen SKU (VIP values for a VIP), post
 * fee, the SKU tags with the chosen one's stock, a buy count kept within 1..stock, the details HTML
 * and the favourite state. Opened with the extra goodsId, or with skuId (an order item knows only
 * its SKU), in which case the goods id is first read from getSkuById. A refresh reloads everything.
 * "Add to cart" writes the chosen SKU and count into the Realm Cart as GoodsListActivity does;
 * "buy now" hands that one item to ConfirmOrderActivity.
 */
package com.evnono.creditstore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;
import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.Cart;
import com.evnono.creditstore.entity.CartItem;
import com.evnono.creditstore.entity.T_Sku;
import com.evnono.creditstore.entity.T_User;
import com.evnono.creditstore.entity.vo.T_GoodsVo;
import com.evnono.creditstore.util.DensityUtil;
import com.evnono.creditstore.view.CustomSwipeRefreshLayout;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import io.realm.Realm;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoodsDetailActivity extends CustomAppCompatActivity {

    private final int REQUEST_CODE_LOGIN_THEN_REFRESH = 1001;

    @BindView(R.id.img_goods_cover) ImageView mImgGoodsCover;
    @BindView(R.id.txt_goods_price_value) TextView mTxtGoodsPriceValue;
    @BindView(R.id.txt_goods_sku_count) TextView mTxtGoodsSkuCount;
    @BindView(R.id.layout_goods_skus) TagFlowLayout mLayoutGoodsSkus;
    @BindView(R.id.btn_goods_count_minus) Button mBtnGoodsCountMinus;
    @BindView(R.id.txt_goods_count) EditText mEdtGoodsCount;
    @BindView(R.id.btn_goods_count_plus) Button mBtnGoodsCountPlus;
    @BindView(R.id.layout_choose_sku_and_amount) LinearLayout mLayoutChooseSkuAndAmount;
    @BindView(R.id.web_goods_detail) WebView mWebGoodsDetail;
    @BindView(R.id.layout_goods_details) LinearLayout mLayoutGoodsDetails;
    @BindView(R.id.btn_add_to_cart) Button mBtnAddToCart;
    @BindView(R.id.btn_buy_now) Button mBtnBuyNow;
    @BindView(R.id.layout_buy) LinearLayout mLayoutBuy;
    @BindView(R.id.layout_goods_main_info) LinearLayout mLayoutGoodsMainInfo;
    @BindView(R.id.layout_goods_refresh) CustomSwipeRefreshLayout mLayoutGoodsRefresh;
    @BindView(R.id.layout_goods_parameters_container) LinearLayout mLayoutGoodsParametersContainer;
    @BindView(R.id.txt_goods_name) TextView mTxtGoodsName;
    @BindView(R.id.layout_goods_parameters) GridLayout mLayoutGoodsParameters;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.txt_goods_post_fee) TextView mTxtGoodsPostFee;
    @BindView(R.id.img_goods_favorite) ImageView mImgGoodsFavorite;
    @BindView(R.id.txt_goods_favorite) TextView mTxtGoodsFavorite;
    @BindView(R.id.layout_goods_favorite) LinearLayout mLayoutGoodsFavorite;
    @BindView(R.id.txt_goods_price_unit) TextView mTxtGoodsPriceUnit;
    @BindView(R.id.txt_plus) TextView mTxtPlus;
    @BindView(R.id.txt_goods_cost_value) TextView mTxtGoodsCostValue;
    @BindView(R.id.txt_goods_cost_unit) TextView mTxtGoodsCostUnit;

    /**
     * Null while the activity was opened with skuId and the SKU has not been looked up yet.
     */
    private Long goodsId;
    private long skuId;
    private T_GoodsVo goods;
    private T_Sku selectedSku;
    private boolean isFavorite = false;
    /**
     * Stays false until the goods loaded once; a failed load before that closes the activity.
     */
    private boolean initialized = false;
    private final DecimalFormat costFormat = new DecimalFormat("0.##");

    private Realm realm;
    private Cart cart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goods_detail);
        ButterKnife.bind(this);

        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a login asked for by the favourite button, the reload fetches the favourite state.
        if (requestCode == REQUEST_CODE_LOGIN_THEN_REFRESH) {
            if (resultCode == RESULT_OK) mLayoutGoodsRefresh.performRefresh();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Requires goodsId > 0 or skuId > 0; otherwise shows a toast and finishes.
     */
    private void init() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            if (args.getLong("goodsId", -1L) > 0) goodsId = args.getLong("goodsId");
            skuId = args.getLong("skuId", -1L);
        }

        if (goodsId == null && skuId <= 0) {
            Toast.makeText(this, "Illegal Calling", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The same single Cart GoodsListActivity uses; created here if none exists yet.
            realm = Realm.getDefaultInstance();
            cart = realm.where(Cart.class).findFirst();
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
        setTitle(R.string.title_goods_detail);
        // T_Goods carries no parameter list, so the parameter grid stays hidden.
        mLayoutGoodsParametersContainer.setVisibility(View.GONE);

        mLayoutGoodsRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (goodsId != null) {
                    loadGoods();
                    return;
                }
                NetworkControl.getInstance().getSkuById(skuId, new NetworkControl.OnNoPendingLoginNetworkRequestCallback() {
                    @Override
                    public void doNext(int resultCode, String errMsg, Object data) {
                        if (resultCode == 200 && data != null) {
                            goodsId = ((T_Sku) data).getGoodsId();
                            loadGoods();
                        } else {
                            onLoadFailed();
                        }
                    }
                });
            }
        });

        // Keeps the typed count within 1..stock of the chosen SKU; an empty field becomes 1.
        mEdtGoodsCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                String text = String.valueOf(clampCount(s.length() == 0 ? 1 : Long.valueOf(s.toString())));
                if (!text.equals(s.toString())) {
                    mEdtGoodsCount.setText(text);
                    mEdtGoodsCount.setSelection(text.length());
                }
            }
        });

        mLayoutGoodsRefresh.performRefresh();
    }

    private void loadGoods() {
        final String token = UserInfoControl.getUserToken();
        NetworkControl.getInstance().getGoodsDetails(goodsId, token == null ? "" : token, new NetworkControl.OnNoPendingLoginNetworkRequestCallback() {
            @Override
            public void doNext(int resultCode, String errMsg, Object data) {
                if (resultCode == 200 && data != null) {
                    goods = (T_GoodsVo) data;
                    initialized = true;
                    showGoods();
                    mLayoutGoodsRefresh.setRefreshing(false);
                } else {
                    onLoadFailed();
                }
            }
        });
        // Without a login the favourite state is not asked for and shows as "not favourite".
        if (token != null) {
            NetworkControl.getInstance().getGoodsFavoriteStatus(goodsId, token, new NetworkControl.OnNoPendingLoginNetworkRequestCallback() {
                @Override
                public void doNext(int resultCode, String errMsg, Object data) {
                    if (resultCode == 200) showFavorite((Boolean) data);
                }
            });
        }
    }

    private void onLoadFailed() {
        Toast.makeText(this, R.string.msg_error_network, Toast.LENGTH_SHORT).show();
        if (!initialized) finish();
        mLayoutGoodsRefresh.setRefreshing(false);
    }

    private void showGoods() {
        mTxtGoodsName.setText(goods.getName());
        Picasso.with(this).load(System.getProperty("creditstore.server", "http://app.example") + goods.getCover()).into(mImgGoodsCover);
        if (goods.getPostFee() == null || goods.getPostFee() == 0) {
            mTxtGoodsPostFee.setText(R.string.text_goods_free_post);
        } else {
            mTxtGoodsPostFee.setText(getString(R.string.text_goods_post_fee) + costFormat.format(goods.getPostFee() / 100.0) + getString(R.string.text_yuan));
        }
        mWebGoodsDetail.loadData(goods.getDetails() == null ? "" : goods.getDetails(), "text/html; charset=UTF-8", null);

        mLayoutGoodsSkus.setAdapter(new TagAdapter<T_Sku>(goods.getSkus()) {
            @Override
            public View getView(FlowLayout parent, int position, T_Sku sku) {
                TextView tag = new TextView(GoodsDetailActivity.this);
                int padding = DensityUtil.dip2px(GoodsDetailActivity.this, 8);
                tag.setPadding(padding, padding / 2, padding, padding / 2);
                tag.setText(sku.getTitle());
                StateListDrawable background = new StateListDrawable();
                background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color.rgb(0xFF, 0x98, 0x00)));
                background.addState(new int[]{}, new ColorDrawable(Color.rgb(0xEE, 0xEE, 0xEE)));
                tag.setBackground(background);
                return tag;
            }
        });
        mLayoutGoodsSkus.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                selectSku(goods.getSkus().get(position));
                return true;
            }
        });
        // The SKU chosen before a reload, else the one the activity was opened with, else the first
        // starts chosen, as if tapped.
        long chosenSkuId = selectedSku != null ? selectedSku.getId() : skuId;
        int chosen = 0;
        for (int i = 0; i < goods.getSkus().size(); i++) {
            if (goods.getSkus().get(i).getId() == chosenSkuId) chosen = i;
        }
        if (mLayoutGoodsSkus.getChildCount() > chosen) mLayoutGoodsSkus.getChildAt(chosen).performClick();
    }

    /**
     * Shows the SKU's price ("N积分 + X元", a zero part left out), its stock, and trims the count.
     */
    private void selectSku(T_Sku sku) {
        selectedSku = sku;
        T_User userInfo = UserInfoControl.getUserInfo();
        boolean isVip = userInfo != null && userInfo.getVip() > 0;
        long price = isVip ? sku.getVipPrice() : sku.getPrice();
        long cost = isVip ? sku.getVipCost() : sku.getCost();

        int priceVisibility = price > 0 ? View.VISIBLE : View.GONE;
        int costVisibility = cost > 0 ? View.VISIBLE : View.GONE;
        mTxtGoodsPriceValue.setText(String.valueOf(price));
        mTxtGoodsPriceUnit.setText(R.string.text_credit);
        mTxtGoodsPriceValue.setVisibility(priceVisibility);
        mTxtGoodsPriceUnit.setVisibility(priceVisibility);
        mTxtPlus.setVisibility(price > 0 && cost > 0 ? View.VISIBLE : View.GONE);
        mTxtGoodsCostValue.setText(costFormat.format(cost / 100.0));
        mTxtGoodsCostUnit.setText(R.string.text_yuan);
        mTxtGoodsCostValue.setVisibility(costVisibility);
        mTxtGoodsCostUnit.setVisibility(costVisibility);

        mTxtGoodsSkuCount.setText(getString(R.string.text_goods_count).replace("!goodsCount!", String.valueOf(sku.getCount())));
        mEdtGoodsCount.setText(String.valueOf(clampCount(getBuyCount())));
    }

    private long clampCount(long count) {
        long stock = selectedSku == null ? 1 : selectedSku.getCount();
        return Math.max(1, Math.min(count, stock));
    }

    private long getBuyCount() {
        return mEdtGoodsCount.length() == 0 ? 1 : Long.valueOf(mEdtGoodsCount.getText().toString());
    }

    /**
     * All five clickable views come here through the view binding and are told apart by id.
     */
    @OnClick({R.id.btn_goods_count_minus, R.id.btn_goods_count_plus, R.id.btn_add_to_cart, R.id.btn_buy_now, R.id.layout_goods_favorite})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_goods_count_minus:
                mEdtGoodsCount.setText(String.valueOf(clampCount(getBuyCount() - 1)));
                break;
            case R.id.btn_goods_count_plus:
                mEdtGoodsCount.setText(String.valueOf(clampCount(getBuyCount() + 1)));
                break;
            case R.id.btn_add_to_cart:
                if (checkStock()) addToCart();
                break;
            case R.id.btn_buy_now:
                if (checkStock()) buyNow();
                break;
            case R.id.layout_goods_favorite:
                toggleFavorite();
                break;
        }
    }

    /**
     * False, with a toast, while nothing is loaded or the chosen SKU is out of stock.
     */
    private boolean checkStock() {
        if (selectedSku == null || selectedSku.getCount() < 1) {
            Toast.makeText(this, R.string.msg_error_count_not_enough, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private CartItem newCartItem(long buyCount) {
        CartItem cartItem = new CartItem();
        cartItem.setGoodsId(goods.getId());
        cartItem.setGoodsName(goods.getName());
        cartItem.setGoodsCover(goods.getCover());
        cartItem.setGoodsSkuInfo(selectedSku);
        cartItem.setBuyCount(buyCount);
        // A null post fee is stored as 0.
        cartItem.setGoodsPostFee(goods.getPostFee() == null ? 0L : goods.getPostFee());
        return cartItem;
    }

    /**
     * Adds the chosen count of the chosen SKU, keyed by SKU id; an existing entry only has its
     * count raised. The whole map is written back inside a Realm transaction.
     */
    private void addToCart() {
        final Map<Long, CartItem> cartItems = cart.getCartItemsMap();
        CartItem cartItem = cartItems.get(selectedSku.getId());
        if (cartItem == null) {
            cartItem = newCartItem(getBuyCount());
        } else {
            cartItem.setBuyCount(cartItem.getBuyCount() + getBuyCount());
        }
        cartItems.put(selectedSku.getId(), cartItem);

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                cart.setCartItemsMap(cartItems);
            }
        });

        Toast.makeText(this, getString(R.string.msg_add_to_cart_success).replace("!itemName!", cartItem.getGoodsName()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens ConfirmOrderActivity with this one item, leaving the cart untouched.
     */
    @SuppressLint("UseSparseArrays")
    private void buyNow() {
        Map<Long, CartItem> orderItems = new HashMap<>();
        orderItems.put(selectedSku.getId(), newCartItem(getBuyCount()));

        Intent intentToConfirmOrder = new Intent(this, ConfirmOrderActivity.class);
        Bundle args = new Bundle();
        args.putString("orderItemsJSON", JSON.toJSONString(orderItems));
        args.putBoolean("orderFromCart", false);
        intentToConfirmOrder.putExtras(args);
        startActivity(intentToConfirmOrder);
    }

    private void showFavorite(boolean favorite) {
        isFavorite = favorite;
        mImgGoodsFavorite.setImageResource(favorite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        mTxtGoodsFavorite.setText(favorite ? R.string.text_favorite_added : R.string.text_favorite_add);
    }

    /**
     * Logged out, this asks for a login and reloads afterwards; otherwise it adds or removes the
     * favourite and shows the new state once the server says 200.
     */
    private void toggleFavorite() {
        if (goods == null || !UserInfoControl.pendingLogin(this, REQUEST_CODE_LOGIN_THEN_REFRESH)) return;

        NetworkControl.OnNetworkRequestCallback callback = new NetworkControl.OnNetworkRequestCallback(this, REQUEST_CODE_LOGIN_THEN_REFRESH) {
            @Override
            public void doNext(int resultCode, String errMsg, Object data) {
                if (resultCode == 200) {
                    showFavorite(!isFavorite);
                } else {
                    Toast.makeText(GoodsDetailActivity.this, R.string.msg_error_network, Toast.LENGTH_SHORT).show();
                }
            }
        };
        if (isFavorite) {
            NetworkControl.getInstance().delFromFavorite(goodsId, UserInfoControl.getUserToken(), callback);
        } else {
            NetworkControl.getInstance().addToFavorite(goodsId, UserInfoControl.getUserToken(), callback);
        }
    }
}
