/*
 * Binds the views of a goods detail screen to fields of a GoodsDetailActivity and later releases
 * them. The constructor looks up each view by resource id inside the given source view, casts it
 * to the field's declared type and stores it on the target. Five clickable views also get a
 * debouncing click listener that forwards to target.onClick. unbind nulls every bound field,
 * detaches those five listeners and clears target, so it works once per instance and a second call
 * throws.
 */
package com.evnono.creditstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;
import com.evnono.creditstore.view.CustomSwipeRefreshLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

/**
 * The type parameter lets a subclass of GoodsDetailActivity be bound with the same code, and
 * implementing Unbinder gives the caller one handle to release everything later.
 */
public class GoodsDetailActivity_ViewBinding<T extends GoodsDetailActivity> implements Unbinder {
    /**
     * Set from construction until unbind, where null becomes the marker that the bindings are
     * already cleared.
     */
    protected T target;

    /**
     * These five raw view references are kept apart from the target's fields because unbind nulls
     * the target's fields first and still needs these views afterwards to remove their listeners.
     */
    private View mBtnGoodsCountMinusView;
    private View mBtnGoodsCountPlusView;
    private View mBtnAddToCartView;
    private View mBtnBuyNowView;
    private View mLayoutGoodsFavoriteView;

    /**
     * Must run on the main thread because it attaches click listeners to views.
     */
    @UiThread
    public GoodsDetailActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // If the id is missing from source or the view is of another type, the lookup throws, and
        // the quoted text names the field in the error message.
        target.mImgGoodsCover = Utils.findRequiredViewAsType(source, R.id.img_goods_cover, "field 'mImgGoodsCover'", ImageView.class);
        target.mTxtGoodsPriceValue = Utils.findRequiredViewAsType(source, R.id.txt_goods_price_value, "field 'mTxtGoodsPriceValue'", TextView.class);
        target.mTxtGoodsSkuCount = Utils.findRequiredViewAsType(source, R.id.txt_goods_sku_count, "field 'mTxtGoodsSkuCount'", TextView.class);
        target.mLayoutGoodsSkus = Utils.findRequiredViewAsType(source, R.id.layout_goods_skus, "field 'mLayoutGoodsSkus'", TagFlowLayout.class);
        // Lookup and cast are done in two steps for clickable views because the untyped View is
        // needed to attach the listener and to save for unbind; the description also names the
        // onClick binding, so a failure message covers both.
        View view = Utils.findRequiredView(source, R.id.btn_goods_count_minus, "field 'mBtnGoodsCountMinus' and method 'onClick'");
        target.mBtnGoodsCountMinus = Utils.castView(view, R.id.btn_goods_count_minus, "field 'mBtnGoodsCountMinus'", Button.class);
        // Saved only so unbind can detach this view's listener.
        mBtnGoodsCountMinusView = view;
        // The debouncing listener ignores further clicks that arrive before the main thread has
        // run again after a handled click, so a fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All five clickable views share this one handler, and passing the clicked view
                // lets it tell them apart.
                target.onClick(p0);
            }
        });
        // The cast is checked against EditText, so the layout must hold an EditText under this id.
        target.mEdtGoodsCount = Utils.findRequiredViewAsType(source, R.id.txt_goods_count, "field 'mEdtGoodsCount'", EditText.class);
        // The local view variable is reused, which is safe only because the previous view was
        // already stored in its private field.
        view = Utils.findRequiredView(source, R.id.btn_goods_count_plus, "field 'mBtnGoodsCountPlus' and method 'onClick'");
        target.mBtnGoodsCountPlus = Utils.castView(view, R.id.btn_goods_count_plus, "field 'mBtnGoodsCountPlus'", Button.class);
        mBtnGoodsCountPlusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mLayoutChooseSkuAndAmount = Utils.findRequiredViewAsType(source, R.id.layout_choose_sku_and_amount, "field 'mLayoutChooseSkuAndAmount'", LinearLayout.class);
        target.mWebGoodsDetail = Utils.findRequiredViewAsType(source, R.id.web_goods_detail, "field 'mWebGoodsDetail'", WebView.class);
        target.mLayoutGoodsDetails = Utils.findRequiredViewAsType(source, R.id.layout_goods_details, "field 'mLayoutGoodsDetails'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_add_to_cart, "field 'mBtnAddToCart' and method 'onClick'");
        target.mBtnAddToCart = Utils.castView(view, R.id.btn_add_to_cart, "field 'mBtnAddToCart'", Button.class);
        mBtnAddToCartView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_buy_now, "field 'mBtnBuyNow' and method 'onClick'");
        target.mBtnBuyNow = Utils.castView(view, R.id.btn_buy_now, "field 'mBtnBuyNow'", Button.class);
        mBtnBuyNowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mLayoutBuy = Utils.findRequiredViewAsType(source, R.id.layout_buy, "field 'mLayoutBuy'", LinearLayout.class);
        target.mLayoutGoodsMainInfo = Utils.findRequiredViewAsType(source, R.id.layout_goods_main_info, "field 'mLayoutGoodsMainInfo'", LinearLayout.class);
        target.mLayoutGoodsRefresh = Utils.findRequiredViewAsType(source, R.id.layout_goods_refresh, "field 'mLayoutGoodsRefresh'", CustomSwipeRefreshLayout.class);
        target.mLayoutGoodsParametersContainer = Utils.findRequiredViewAsType(source, R.id.layout_goods_parameters_container, "field 'mLayoutGoodsParametersContainer'", LinearLayout.class);
        target.mTxtGoodsName = Utils.findRequiredViewAsType(source, R.id.txt_goods_name, "field 'mTxtGoodsName'", TextView.class);
        target.mLayoutGoodsParameters = Utils.findRequiredViewAsType(source, R.id.layout_goods_parameters, "field 'mLayoutGoodsParameters'", GridLayout.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mTxtGoodsPostFee = Utils.findRequiredViewAsType(source, R.id.txt_goods_post_fee, "field 'mTxtGoodsPostFee'", TextView.class);
        target.mImgGoodsFavorite = Utils.findRequiredViewAsType(source, R.id.img_goods_favorite, "field 'mImgGoodsFavorite'", ImageView.class);
        target.mTxtGoodsFavorite = Utils.findRequiredViewAsType(source, R.id.txt_goods_favorite, "field 'mTxtGoodsFavorite'", TextView.class);
        // The whole favorite layout is the click target, not its icon or text.
        view = Utils.findRequiredView(source, R.id.layout_goods_favorite, "field 'mLayoutGoodsFavorite' and method 'onClick'");
        target.mLayoutGoodsFavorite = Utils.castView(view, R.id.layout_goods_favorite, "field 'mLayoutGoodsFavorite'", LinearLayout.class);
        mLayoutGoodsFavoriteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mTxtGoodsPriceUnit = Utils.findRequiredViewAsType(source, R.id.txt_goods_price_unit, "field 'mTxtGoodsPriceUnit'", TextView.class);
        target.mTxtPlus = Utils.findRequiredViewAsType(source, R.id.txt_plus, "field 'mTxtPlus'", TextView.class);
        target.mTxtGoodsCostValue = Utils.findRequiredViewAsType(source, R.id.txt_goods_cost_value, "field 'mTxtGoodsCostValue'", TextView.class);
        target.mTxtGoodsCostUnit = Utils.findRequiredViewAsType(source, R.id.txt_goods_cost_unit, "field 'mTxtGoodsCostUnit'", TextView.class);
    }

    /**
     * A subclass that overrides this must call super, or these fields and listeners stay bound.
     */
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind, or one after the bindings were cleared, fails here before touching any
        // view.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Dropping these references means the activity no longer holds its views once unbound.
        target.mImgGoodsCover = null;
        target.mTxtGoodsPriceValue = null;
        target.mTxtGoodsSkuCount = null;
        target.mLayoutGoodsSkus = null;
        target.mBtnGoodsCountMinus = null;
        target.mEdtGoodsCount = null;
        target.mBtnGoodsCountPlus = null;
        target.mLayoutChooseSkuAndAmount = null;
        target.mWebGoodsDetail = null;
        target.mLayoutGoodsDetails = null;
        target.mBtnAddToCart = null;
        target.mBtnBuyNow = null;
        target.mLayoutBuy = null;
        target.mLayoutGoodsMainInfo = null;
        target.mLayoutGoodsRefresh = null;
        target.mLayoutGoodsParametersContainer = null;
        target.mTxtGoodsName = null;
        target.mLayoutGoodsParameters = null;
        target.mToolbar = null;
        target.mTxtGoodsPostFee = null;
        target.mImgGoodsFavorite = null;
        target.mTxtGoodsFavorite = null;
        target.mLayoutGoodsFavorite = null;
        target.mTxtGoodsPriceUnit = null;
        target.mTxtPlus = null;
        target.mTxtGoodsCostValue = null;
        target.mTxtGoodsCostUnit = null;

        // The anonymous listeners capture target, so removing them stops these views from keeping
        // the activity reachable. The private copies are used here because the target's own fields
        // are already null at this point.
        mBtnGoodsCountMinusView.setOnClickListener(null);
        mBtnGoodsCountMinusView = null;
        mBtnGoodsCountPlusView.setOnClickListener(null);
        mBtnGoodsCountPlusView = null;
        mBtnAddToCartView.setOnClickListener(null);
        mBtnAddToCartView = null;
        mBtnBuyNowView.setOnClickListener(null);
        mBtnBuyNowView = null;
        mLayoutGoodsFavoriteView.setOnClickListener(null);
        mLayoutGoodsFavoriteView = null;

        // Cleared last, so target is still available throughout the steps above, and any later
        // call hits the check at the top.
        this.target = null;
    }
}
