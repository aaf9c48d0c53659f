/*
 * A native-view version of the credit store screen, marked deprecated. It holds a toolbar with a
 * cart badge, a pull-to-refresh layout, a slideshow of three banners, top buttons for credits,
 * orders and rules, a category pager and one featured goods item. The constructor registers a
 * listener that caches the user's grade in userCredits and writes it to the credits button. initUI
 * reads that cached value, so a grade that arrived before the view existed still shows. onStart
 * loads or creates the stored Cart for the badge, and onResume and onPause start and stop
 * slideshow scrolling. Click handlers bound by CreditStoreFragment_ViewBinding start the credits,
 * orders, goods list and goods detail activities, passing extras where they are needed.
 */
package com.evnono.creditstore.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jauker.widget.BadgeView;
import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.CartActivity;
import com.evnono.creditstore.activity.CreditRecordsActivity;
import com.evnono.creditstore.activity.GoodsDetailActivity;
import com.evnono.creditstore.activity.GoodsListActivity;
import com.evnono.creditstore.activity.MyOrderActivity;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.Cart;
import com.evnono.creditstore.entity.T_User;
import com.evnono.creditstore.fragment.base.CustomFragment;
import com.evnono.creditstore.view.ImageWithTextButton;
import com.evnono.creditstore.view.SlideShow;
import com.evnono.creditstore.view.ViewsListPagerLayout;

import io.realm.Realm;

import java.util.HashMap;
import java.util.UUID;

/**
 * 积分商城Fragment
 * 用户浏览和兑换商品
 */
@Deprecated
public class CreditStoreFragment extends CustomFragment {
    /**
     * Bound fields are package-private so CreditStoreFragment_ViewBinding in the same package can
     * assign them; they are null before onCreateView and after unbind.
     */
    @BindView(R.id.credit_store_refresh_layout)
    SwipeRefreshLayout mCreditStoreRefreshLayout;
    @BindView(R.id.credit_store_slideshow)
    SlideShow mCreditStoreSlideshow;
    @BindView(R.id.btn_credit_store_credits)
    ImageWithTextButton mBtnCreditStoreCredits;
    @BindView(R.id.btn_credit_store_orders)
    ImageWithTextButton mBtnCreditStoreOrders;
    @BindView(R.id.btn_credit_store_rules)
    ImageWithTextButton mBtnCreditStoreRules;
    @BindView(R.id.credit_store_categories)
    ViewsListPagerLayout mCreditStoreCategories;
    @BindView(R.id.txt_toolbar_title)
    TextView mTxtToolbarTitle;
    @BindView(R.id.goods_hot_big)
    LinearLayout mGoodsHotBig;
    @BindView(R.id.layout_hot_title)
    LinearLayout mLayoutHotTitle;

    /**
     * Fetched or created in onStart; the size of its item map is shown on the badge.
     */
    private Cart cart;
    /**
     * Created in initUI; onStart relies on onCreateView having run first.
     */
    private BadgeView cartBadge;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * -1 means no user info has arrived yet; initUI shows a number only when this is above 0, so a
     * grade of 0 also shows the default label.
     */
    private long userCredits = -1;
    private UserInfoControl.OnUserInfoUpdateListener userInfoUpdateListener;

    public CreditStoreFragment() {
        // 在构造函数内注册UserInfo变化的Listener
        userInfoUpdateListener = new UserInfoControl.OnUserInfoUpdateListener() {
            @Override
            public void onUserInfoUpdate(T_User newUserInfo) {
                // A null update restores the default label but leaves userCredits at its last
                // value.
                if (newUserInfo != null) {
                    // The user's grade is used as the credit count shown on the button.
                    userCredits = newUserInfo.getGrade();
                    // The listener can run while no view is bound, in which case only userCredits
                    // is updated.
                    if (mBtnCreditStoreCredits != null) {
                        mBtnCreditStoreCredits.setText(userCredits + "积分");
                    }
                } else if (mBtnCreditStoreCredits != null) {
                    mBtnCreditStoreCredits.setText(R.string.text_credit_store_top_btn_credits);
                }
            }
        };
        UserInfoControl.registerUserInfoUpdateListener(userInfoUpdateListener);
    }

    public static CreditStoreFragment newInstance() {
        return new CreditStoreFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Adds nothing beyond the superclass.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootLayout = inflater.inflate(R.layout.fragment_credit_store, container, false);
        // Binding must precede init, which reads the bound fields.
        ButterKnife.bind(this, rootLayout);

        init();

        return rootLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Realm realm = Realm.getDefaultInstance();
        // Returns null when no cart has been saved yet.
        cart = realm.where(Cart.class).findFirst();
        if (cart == null) {
            // 还没添加商品, 从数据库得到空
            realm.executeTransaction(new Realm.Transaction() {
                @SuppressLint("UseSparseArrays")
                @Override
                public void execute(Realm realm) {
                    // 初始化一个购物车对象
                    cart = realm.createObject(Cart.class, UUID.randomUUID().toString().replace("-", ""));
                    cart.setCartItemsMap(new HashMap<>());
                }
            });
        }
        // 这里更新购物车数量
        cartBadge.setBadgeCount(cart.getCartItemsMap().size());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same instance added in the constructor.
        UserInfoControl.unregisterUserInfoUpdateListener(userInfoUpdateListener);
    }

    private void init(){
        // 小布局的Tag（商品ID）在这里指定
        mGoodsHotBig.setTag(2L);

        initUI();
    }

    private void initUI() {
        mTxtToolbarTitle.setText(R.string.title_credit_store);
        // 初始化购物车
        mToolbar.inflateMenu(R.menu.toolbar_with_cart);

        /*
        购物车按钮的点击事件
         */
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // true only for the cart item; other items fall through to default handling.
                boolean handledResult = false;
                switch (item.getItemId()) {
                    case R.id.action_cart:
                        // 按下了购物车按钮
                        // 显示购物车界面
                        Intent intentToCart = new Intent(getContext(), CartActivity.class);
                        startActivity(intentToCart);
                        handledResult = true;
                        break;
                    default:
                        break;
                }
                return handledResult;
            }
        });
        // 初始化购物车的徽章
        cartBadge = new BadgeView(getContext());
        // Works only after inflateMenu above has created the cart item view.
        cartBadge.setTargetView(mToolbar.findViewById(R.id.action_cart));
        cartBadge.setBackground(999, Color.WHITE);
        cartBadge.setTextColor(Color.BLACK);
        cartBadge.setBadgeMargin(0, 0, 5, 0);
        cartBadge.setHideOnNull(true);

        // 设置刷新的时候的事件处理
        mCreditStoreRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // There is nothing to reload, so the spinner is stopped as soon as the gesture starts
            // it.
            @Override
            public void onRefresh() {
                // 暂无刷新动作, 直接结束刷新
                mCreditStoreRefreshLayout.setRefreshing(false);
            }
        });

        // 初始化Slideshow
        mCreditStoreSlideshow.setItems(
                new SlideShow.SlideShowItem(getContext(), R.drawable.temp_banner1, new SlideShow.OnSlideShowClickListener() {
                    @Override
                    public void onClick() {
                        // Each banner's click only shows a toast naming its position.
                        Toast.makeText(getContext(), "点了图片1", Toast.LENGTH_SHORT).show();
                    }
                }),
                new SlideShow.SlideShowItem(getContext(), R.drawable.temp_banner2, new SlideShow.OnSlideShowClickListener() {
                    @Override
                    public void onClick() {
                        Toast.makeText(getContext(), "点了图片2", Toast.LENGTH_SHORT).show();
                    }
                }),
                new SlideShow.SlideShowItem(getContext(), R.drawable.temp_banner3, new SlideShow.OnSlideShowClickListener() {
                    @Override
                    public void onClick() {
                        Toast.makeText(getContext(), "点了图片3", Toast.LENGTH_SHORT).show();
                    }
                })
        );

        // 设置我的积分
        if (userCredits > 0) {
            // For example, userCredits 1500 shows "1500积分".
            mBtnCreditStoreCredits.setText(userCredits + "积分");
        } else {
            // Used when userCredits is 0 or still -1.
            mBtnCreditStoreCredits.setText(R.string.text_credit_store_top_btn_credits);
        }

        // 设置分类列表的Views集合
        mCreditStoreCategories.setViews(R.layout.credit_store_categories_list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarted on every resume and paired with the stop in onPause, so scrolling runs only
        // while the fragment is resumed.
        mCreditStoreSlideshow.startAutoScrollingThread(3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        mCreditStoreSlideshow.stopAutoScrollingThread();
    }

    /**
     * 顶部的按钮点击事件
     */
    @OnClick({R.id.btn_credit_store_credits, R.id.btn_credit_store_orders, R.id.btn_credit_store_rules})
    public void onClick(View view) {
        // The rules button is bound here too but takes no action.
        switch (view.getId()) {
            case R.id.btn_credit_store_credits:
                Intent intent = new Intent(getContext(), CreditRecordsActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_credit_store_orders:
                Intent intentToOrderList = new Intent(getContext(), MyOrderActivity.class);
                startActivity(intentToOrderList);
                break;
            case R.id.btn_credit_store_rules:
                break;
        }
    }

    /**
     * 去往“爆品XX所有”
     */
    @OnClick({R.id.layout_hot_title})
    public void onClickToList(View view) {
        Intent intentToGoodsList = new Intent(getContext(), GoodsListActivity.class);
        // These defaults would apply to any other id, but layout_hot_title is the only view bound
        // to this method.
        String listTitle = "";
        Integer listType = -1;
        Long listId = -1L;
        switch (view.getId()) {
            // The hot title opens the list titled text_title_hot with listType 1 and listId 2.
            case R.id.layout_hot_title:
                listTitle = getString(R.string.text_title_hot);
                listType = 1;
                listId = 2L;
                break;
        }
        Bundle args = new Bundle();
        args.putString("listTitle", listTitle);
        // putInt unboxes listType, which is never null here.
        args.putInt("listType", listType);
        args.putLong("listId", listId);

        intentToGoodsList.putExtras(args);
        startActivity(intentToGoodsList);
    }

    /**
     * 点击某个商品Item项
     */
    @OnClick({R.id.goods_hot_big})
    public void onGoodsItemsClick(View view) {
        Intent intentToGoodsHotBig = new Intent(getContext(), GoodsDetailActivity.class);
        Bundle args = new Bundle();
        // Needs a non-null Long tag; for goods_hot_big init set 2L, so goodsId is 2.
        args.putLong("goodsId", (Long)view.getTag());
        intentToGoodsHotBig.putExtras(args);
        startActivity(intentToGoodsHotBig);
    }
}
