/*
 * Shows a sign-in page in a WebView and turns special links in it into app navigation. onCreate
 * binds the views and configures the WebView; from then on the two client callbacks drive
 * everything. The Chrome client mirrors page load progress in a progress bar. The view client
 * catches each link: a URL with the appControl scheme is split into an operation name and a query
 * string, then passed to WebControlOperation.doAppControl. That method turns the query into a
 * Bundle and starts the screen the operation names. Any other link is reloaded inside the same
 * WebView.
 */
package com.evnono.creditstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;
import com.evnono.creditstore.util.AppControlUtil;

public class SignInActivity extends CustomAppCompatActivity {
    @BindView(R.id.web_sign_in)
    WebView mWebSignIn;
    @BindView(R.id.progress_web_load)
    ProgressBar mProgressWebLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // Binding must follow setContentView so the view ids can be found; it fills mWebSignIn and
        // mProgressWebLoad, which initUI uses right away.
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        initUI();
    }

    private void initUI() {
        setTitle(getString(R.string.title_sign_in));

        // web
        WebSettings webSettings = mWebSignIn.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // The app cache goes to the external cache directory when one is available, otherwise to
        // the internal cache directory.
        webSettings.setAppCachePath((getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir()).getPath());
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);

        // The progress bar is hidden once a page reaches 100 and shown again as soon as a new load
        // reports a lower value.
        mWebSignIn.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    mProgressWebLoad.setVisibility(View.GONE);
                } else {
                    if (mProgressWebLoad.getVisibility() == View.GONE) {
                        mProgressWebLoad.setVisibility(View.VISIBLE);
                    }
                    mProgressWebLoad.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Both overloads follow the same routing, so links behave alike on API levels below and
        // above Lollipop.
        mWebSignIn.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.getUrl().getScheme().equalsIgnoreCase("appControl")) {
                    final String operationName = request.getUrl().getHost();
                    final String params = request.getUrl().getQuery();

                    // The operation runs only when AppControlUtil.isFromOwnServer accepts the
                    // current view; otherwise the link is dropped, because true is still returned
                    // below.
                    if (AppControlUtil.isFromOwnServer(view)) {
                        WebControlOperation.doAppControl(SignInActivity.this, operationName, params);
                    }
                } else {
                    view.loadUrl(request.getUrl().toString());
                }
                // Returning true stops the WebView's default handling, so ordinary links stay in
                // this WebView through the loadUrl call above instead of opening elsewhere.
                return true;
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A result of 0 or -1 means the scheme is empty or there is no "://", and such a
                // URL is loaded unchanged.
                if (url.indexOf("://") > 0) {
                    String urlScheme = url.substring(0, url.indexOf("://"));
                    if (urlScheme.equalsIgnoreCase("appControl")) {
                        final String operationName;
                        final String params;

                        if (url.indexOf("?") > 0) {
                            operationName = url.substring(url.indexOf("://") + 3, url.indexOf("?"));
                            params = url.substring(url.indexOf("?") + 1);
                        } else {
                            operationName = url.substring(url.indexOf("://") + 3);
                            params = null;
                        }

                        if (AppControlUtil.isFromOwnServer(view)) {
                            WebControlOperation.doAppControl(SignInActivity.this, operationName, params);
                        }
                    } else {
                        view.loadUrl(url);
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    /**
     * Maps an operation name plus a query string to the launch of one app screen, with values from
     * the query passed as Intent extras.
     */
    static class WebControlOperation {
        static void doAppControl(Activity activity, String operationName, String paramsStr) {
            // The Bundle is never null; it is empty when paramsStr is null, so every lookup below
            // falls back to its default.
            Bundle params = convertStringParamsToBundle(paramsStr);

            // A name that matches no case does nothing. A numeric parameter that is not a number
            // makes Integer.valueOf or Long.valueOf throw NumberFormatException, which is not
            // caught here.
            switch (operationName) {
                case "jumpToGoodsList":
                    jumpToGoodsList(activity,
                            params.getString("title", ""),
                            Integer.valueOf(params.getString("listType", "-1")),
                            Long.valueOf(params.getString("listId", "-1")));
                    break;
                case "jumpToGoodDetails":
                    jumpToGoodDetails(activity, Long.valueOf(params.getString("id", "-1")));
                    break;
                case "jumpToRules":
                    jumpToRules(activity);
                    break;
                case "jumpToOrders":
                    jumpToOrders(activity);
                    break;
                case "jumpToCreditRecords":
                    jumpToCreditRecords(activity);
                    break;
            }
        }

        /**
         * Splits on "&", then at the first "=", so "title=Hot&listId=15" gives title→"Hot" and
         * listId→"15", and "a=1=2" gives a→"1=2".
         */
        private static Bundle convertStringParamsToBundle(String paramsStr) {
            Bundle params = new Bundle();

            if (paramsStr != null) {
                String[] paramsStrArr = paramsStr.split("&");
                for (String param : paramsStrArr) {
                    int splitLoc = param.indexOf("=");
                    // A part with no "=" or with an empty key such as "=x" is skipped; a key that
                    // repeats keeps its last value.
                    if (splitLoc > 0) {
                        String key = param.substring(0, splitLoc);
                        String value = param.substring(splitLoc + 1);

                        params.putString(key, value);
                    }
                }
            }

            return params;
        }

        private static void jumpToCreditRecords(Activity activity) {
            Intent intent = new Intent(activity, CreditRecordsActivity.class);
            activity.startActivity(intent);
        }

        private static void jumpToOrders(Activity activity) {
            Intent intentToOrderList = new Intent(activity, MyOrderActivity.class);
            activity.startActivity(intentToOrderList);
        }

        private static void jumpToRules(Activity activity) {

        }

        private static void jumpToGoodDetails(Activity activity, long goodsId) {
            Intent intentToGoodsDetails = new Intent(activity, GoodsDetailActivity.class);
            Bundle args = new Bundle();
            // goodsId is -1 when the link carried no id parameter.
            args.putLong("goodsId", goodsId);
            intentToGoodsDetails.putExtras(args);
            activity.startActivity(intentToGoodsDetails);
        }

        private static void jumpToGoodsList(Activity activity, String listTitle, int listType, long listId) {
            Intent intentToGoodsList = new Intent(activity, GoodsListActivity.class);
            Bundle args = new Bundle();
            args.putString("listTitle", listTitle);
            args.putInt("listType", listType);
            args.putLong("listId", listId);
            intentToGoodsList.putExtras(args);
            activity.startActivity(intentToGoodsList);
        }
    }
}
