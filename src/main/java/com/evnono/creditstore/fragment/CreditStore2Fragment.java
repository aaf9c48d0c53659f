/*
 * Shows the credit store as a web page in a WebView under a toolbar that has a cart button and a
 * count badge. The constructor registers a user-info listener that reloads the store page with the
 * current token, and onDestroy removes it again. onCreateView binds the views and runs initUI,
 * which sets up the menu, the badge, the WebView settings and link handling, then loads the page.
 * onStart later reads or creates the stored Cart and puts its item count on the badge, so it
 * depends on initUI having created the badge. Links with the appControl scheme go to
 * AppControlUtil only when AppControlUtil.isFromOwnServer accepts the current page, and every
 * other link loads in this same WebView.
 */
package com.evnono.creditstore.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jauker.widget.BadgeView;
import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.CartActivity;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.Cart;
import com.evnono.creditstore.entity.T_User;
import com.evnono.creditstore.fragment.base.CustomFragment;
import com.evnono.creditstore.util.AppControlUtil;

import io.realm.Realm;

import java.util.HashMap;
import java.util.UUID;

/**
 * 积分商城Fragment
 */
public class CreditStore2Fragment extends CustomFragment {

    /**
     * Filled by ButterKnife.bind in onCreateView and null before that, which is why the user-info
     * listener checks it.
     */
    @BindView(R.id.web_credit_store)
    WebView mWebCreditStore;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.txt_toolbar_title)
    TextView mTxtToolbarTitle;

    /**
     * The first Cart in the default Realm, fetched or created in onStart; the size of its item map
     * drives the badge.
     */
    private Cart cart;
    /**
     * Created in initUI during onCreateView; onStart uses it without a check because onCreateView
     * runs before onStart.
     */
    private BadgeView cartBadge;
    /**
     * Kept in a field so onDestroy can unregister the same instance the constructor registered.
     */
    private UserInfoControl.OnUserInfoUpdateListener userInfoUpdateListener;

    /**
     * Registering here ties the listener to the fragment object, not to its view, so updates
     * arrive from construction until onDestroy even while no view exists.
     */
    public CreditStore2Fragment() {
        userInfoUpdateListener = new UserInfoControl.OnUserInfoUpdateListener() {
            @Override
            public void onUserInfoUpdate(T_User newUserInfo) {
                // The listener can fire before onCreateView has bound the WebView, so a reload is
                // skipped until the view exists.
                if (mWebCreditStore != null) {
                    // Base URL is the creditstore.server system property or the default when
                    // unset, followed by the user token and the current time in milliseconds, so
                    // successive reloads request different URLs.
                    mWebCreditStore.loadUrl(System.getProperty("creditstore.server", "http://app.creditstore.example") + "/wap/index?token=" + UserInfoControl.getUserToken() + "&time=" + System.currentTimeMillis());
                }
            }
        };
        UserInfoControl.registerUserInfoUpdateListener(userInfoUpdateListener);
    }

    public static CreditStore2Fragment newInstance() {
        return new CreditStore2Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootLayout = inflater.inflate(R.layout.fragment_credit_store2, container, false);
        // Binding must come before init, because initUI reads every bound field.
        ButterKnife.bind(this, rootLayout);

        init();

        return rootLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Realm realm = Realm.getDefaultInstance();
        // findFirst returns null when no Cart has been stored yet, which is the case handled next.
        cart = realm.where(Cart.class).findFirst();
        // executeTransaction runs synchronously, so cart is assigned before the badge count below
        // reads it.
        if (cart == null) {
            // 还没添加商品, 从数据库得到空
            realm.executeTransaction(new Realm.Transaction() {
                // Silences lint's sparse-array suggestion for the new HashMap.
                @SuppressLint("UseSparseArrays")
                @Override
                public void execute(Realm realm) {
                    // 初始化一个购物车对象
                    cart = realm.createObject(Cart.class, UUID.randomUUID().toString().replace("-", ""));
                    // An empty map makes the badge count below come out as 0 for a new cart.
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
        // Removes the exact listener added in the constructor, so user-info updates stop reaching
        // this fragment.
        UserInfoControl.unregisterUserInfoUpdateListener(userInfoUpdateListener);
    }

    private void init() {
        initUI();
    }

    /**
     * 初始化界面
     */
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
                // Stays false for any item other than the cart, leaving those items to default
                // handling.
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
        // The cart item's view exists only after inflateMenu above, so the badge must be attached
        // after the menu is inflated.
        cartBadge.setTargetView(mToolbar.findViewById(R.id.action_cart));
        cartBadge.setBackground(999, Color.WHITE);
        cartBadge.setTextColor(Color.BLACK);
        cartBadge.setBadgeMargin(0, 0, 5, 0);
        cartBadge.setHideOnNull(true);

        // 初始化WEB View
        WebSettings webSettings = mWebCreditStore.getSettings();
        webSettings.setJavaScriptEnabled(true); // 启用javascript脚本
        webSettings.setDefaultTextEncodingName("UTF-8"); // 设置默认解码
        webSettings.setDomStorageEnabled(true); // 设置DOM storage
        webSettings.setAppCacheEnabled(true); // 设置启用APP缓存
        webSettings.setAppCachePath((getContext().getExternalCacheDir() != null ? getContext().getExternalCacheDir() : getContext().getCacheDir()).getPath()); // 设置缓存路径，无外部存储时用内部缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存策略为加载缓存（默认）
        webSettings.setAllowFileAccess(true); // 设置是否可以访问本地文件

        // Both overloads route links the same way; newer platforms call the request version and
        // older ones call the string version.
        mWebCreditStore.setWebViewClient(new WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.getUrl().getScheme().equalsIgnoreCase("appControl")) {
                    String operationName = request.getUrl().getHost();
                    String params = request.getUrl().getQuery();
                    // 只有本应用服务器的页面可以调用appControl
                    if (AppControlUtil.isFromOwnServer(view)) {
                        AppControlUtil.doAppControl(getActivity(), operationName, params);
                    }
                } else {
                    view.loadUrl(request.getUrl().toString());
                }
                // Returning true means the app handled the link, so the WebView never passes it on
                // to another app.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Requires a non-empty scheme before "://"; a link without it, such as mailto:x,
                // loads nothing and still returns true.
                if (url.indexOf("://") > 0) {
                    if (url.substring(0, url.indexOf("://")).equalsIgnoreCase("appControl")) {
                        String operationName;
                        String params;
                        if (url.indexOf("?") > 0) {
                            operationName = url.substring(url.indexOf("://") + 3, url.indexOf("?"));
                            params = url.substring(url.indexOf("?") + 1);
                        } else {
                            operationName = url.substring(url.indexOf("://") + 3);
                            // With no query the rest of the link is the operation and params is
                            // null, matching getQuery's null in the other overload.
                            params = null;
                        }
                        // 只有本应用服务器的页面可以调用appControl
                        if (AppControlUtil.isFromOwnServer(view)) {
                            AppControlUtil.doAppControl(getActivity(), operationName, params);
                        }
                    } else {
                        view.loadUrl(url);
                    }
                }
                return true;
            }
        });
        // 加载积分商城WEB
        mWebCreditStore.loadUrl(System.getProperty("creditstore.server", "http://app.creditstore.example") + "/wap/index?token=" + UserInfoControl.getUserToken() + "&time=" + System.currentTimeMillis());
    }
}
