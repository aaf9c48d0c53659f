/*
 * Shows any web page passed in the "url" extra inside a WebView. Links with the appControl scheme
 * become app operations through AppControlUtil, and other links load in the same view. onCreate
 * binds the views and then init checks the extra, configures the WebView and loads the page. While
 * the page loads, the Chrome client updates the progress bar and puts the page title in the
 * activity title.
 */
package com.evnono.creditstore.activity;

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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;
import com.evnono.creditstore.util.AppControlUtil;

public class WebBrowserActivity extends CustomAppCompatActivity {
    @BindView(R.id.web_main)
    WebView mWebMain;
    @BindView(R.id.progress_web_load)
    ProgressBar mProgressWebLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        // The activity needs extras with a non-null "url"; if either is missing, it shows a toast
        // and closes without configuring the WebView.
        Bundle args = getIntent().getExtras();
        if (args == null) {
            Toast.makeText(this, "Illegal calling.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String url = args.getString("url", null);
        if (url == null) {
            Toast.makeText(this, "Illegal calling.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Settings and clients are applied before loadUrl, so the first page already uses them and
        // its links are routed.
        initUI();
        mWebMain.loadUrl(url);
    }

    private void initUI() {
        setTitle(R.string.text_loading);

        WebSettings webSettings = mWebMain.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // Uses the external cache directory when one is available, otherwise the internal one.
        webSettings.setAppCachePath((getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir()).getPath());
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Same routing as the sign-in screen, but operations go to AppControlUtil.doAppControl,
        // and only when isFromOwnServer accepts the view; other links load in place because true
        // is returned.
        mWebMain.setWebViewClient(new WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.getUrl().getScheme().equalsIgnoreCase("appControl")) {
                    final String operationName = request.getUrl().getHost();
                    final String params = request.getUrl().getQuery();

                    if (AppControlUtil.isFromOwnServer(view)) {
                        AppControlUtil.doAppControl(WebBrowserActivity.this, operationName, params);
                    }
                } else {
                    view.loadUrl(request.getUrl().toString());
                }
                return true;
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
                            AppControlUtil.doAppControl(WebBrowserActivity.this, operationName, params);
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

        mWebMain.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value shows it again and sets its position.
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

            // Replaces the loading title set in initUI with the page's own title once it is known.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                WebBrowserActivity.this.setTitle(title);
                super.onReceivedTitle(view, title);
            }
        });
    }
}
