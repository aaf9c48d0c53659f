/*
 * Drives WebBrowserActivity under Robolectric without a real browser. It checks that the url extra
 * is loaded, that titles from the chrome client reach the toolbar, and how the WebViewClient
 * routes links. An appControl link on a page from the configured server starts an app screen,
 * while ordinary and scheme-only links load in the view. Pages from any other host, in this
 * activity and in SignInActivity, swallow appControl links. Without the url extra the activity
 * closes with a toast.
 */
package com.evnono.creditstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evnono.creditstore.activity.MyOrderActivity;
import com.evnono.creditstore.activity.SignInActivity;
import com.evnono.creditstore.activity.WebBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
    @Test
    public void opensItsUrlShowsThePageTitleAndRoutesAppControlLinks() {
        // Reading SERVER runs TestSupport's static block, which starts the stub server and sets
        // the creditstore.server property read on the next line.
        assertNotNull(TestSupport.SERVER);
        String page = System.getProperty("creditstore.server", "http://127.0.0.1") + "/wap/index";
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), WebBrowserActivity.class).putExtra("url", page)).setup().get();
        WebView web = browser.findViewById(R.id.web_main);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "积分商城首页");
        assertEquals("积分商城首页", ((TextView) browser.findViewById(R.id.txt_toolbar_title)).getText().toString());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page came from the server's host, so the link is routed to the order list screen,
        // not loaded.
        client.shouldOverrideUrlLoading(web, "appControl://jumpToOrders");
        assertEquals(MyOrderActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        client.shouldOverrideUrlLoading(web, "http://127.0.0.1/other");
        assertEquals("http://127.0.0.1/other", shadowOf(web).getLastLoadedUrl());
        // A link without a scheme separator (tel:, mailto:) is loaded too.
        client.shouldOverrideUrlLoading(web, "tel:10086");
        assertEquals("tel:10086", shadowOf(web).getLastLoadedUrl());
        // Getting the started activity on the earlier check took it off the queue, so null here
        // shows neither later link started anything.
        assertNull(shadowOf(browser).getNextStartedActivity());
    }

    @Test
    public void refusesToOpenWithoutAUrl() {
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
        assertTrue(browser.isFinishing());
        assertEquals("Illegal calling.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageFromAnotherHostRunsNoAppControlLinks() {
        assertNotNull(TestSupport.SERVER);
        // Every method of this proxy answers with the same Uri, so the request's getUrl gives the
        // appControl link through the WebResourceRequest overload.
        WebResourceRequest link = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("appControl://jumpToOrders"));
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), WebBrowserActivity.class).putExtra("url", "http://other.example/page")).setup().get();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        for (Activity screen : new Activity[]{browser, signIn}) {
            WebView web = screen.findViewById(screen == browser ? R.id.web_main : R.id.web_sign_in);
            // Loading a page from a foreign host makes it the page that later links are judged by.
            web.loadUrl("http://other.example/page");
            WebViewClient client = shadowOf(web).getWebViewClient();
            // True means the client kept the link from loading; the check below shows it started
            // no screen either.
            assertTrue(client.shouldOverrideUrlLoading(web, "appControl://jumpToOrders"));
            assertTrue(client.shouldOverrideUrlLoading(web, link));
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }
}
