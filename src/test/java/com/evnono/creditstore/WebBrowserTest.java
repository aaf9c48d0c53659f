package com.evnono.creditstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evnono.creditstore.activity.MyOrderActivity;
import com.evnono.creditstore.activity.WebBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
    @Test
    public void opensItsUrlShowsThePageTitleAndRoutesAppControlLinks() {
        String page = System.getProperty("creditstore.server", "http://127.0.0.1") + "/wap/index";
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), WebBrowserActivity.class).putExtra("url", page)).setup().get();
        WebView web = browser.findViewById(R.id.web_main);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "积分商城首页");
        assertEquals("积分商城首页", ((TextView) browser.findViewById(R.id.txt_toolbar_title)).getText().toString());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "appControl://jumpToOrders");
        assertEquals(MyOrderActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        client.shouldOverrideUrlLoading(web, "http://127.0.0.1/other");
        assertEquals("http://127.0.0.1/other", shadowOf(web).getLastLoadedUrl());
        // A link without a scheme separator (tel:, mailto:) is swallowed.
        client.shouldOverrideUrlLoading(web, "tel:10086");
        assertEquals("http://127.0.0.1/other", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(browser).getNextStartedActivity());
    }

    @Test
    public void refusesToOpenWithoutAUrl() {
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
        assertTrue(browser.isFinishing());
        assertEquals("Illegal calling.", ShadowToast.getTextOfLatestToast());
    }
}
