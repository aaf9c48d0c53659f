/*
 * Routes a link from the app's web pages to a screen. A URL whose scheme is appControl (in any
 * case) is split into an operation name and a query string, and doAppControl turns the query into
 * a Bundle and maps the name to an activity launch. Any other URL containing "://" opens in
 * WebBrowserActivity. isFromOwnServer compares the current page's host with the configured server
 * host, so a caller can decide whether to run such links. Every method is static, holds no state
 * and needs a live Activity to start the next screen.
 */
package com.evnono.creditstore.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.evnono.creditstore.activity.CreditRecordsActivity;
import com.evnono.creditstore.activity.GoodsDetailActivity;
import com.evnono.creditstore.activity.GoodsListActivity;
import com.evnono.creditstore.activity.MyOrderActivity;
import com.evnono.creditstore.activity.WebBrowserActivity;

public class AppControlUtil {

    public static void pendingAppControl(Activity activity, String url) {

        if (url.indexOf("://") > 0) {

            if (url.substring(0, url.indexOf("://")).equalsIgnoreCase("appControl")) {

                String operationName;
                String params;
                // Without a "?", everything after "://" is the operation name and params stay
                // null, which convertStringParamsToBundle turns into an empty Bundle.
                if (url.indexOf("?") > 0) {
                    operationName = url.substring(url.indexOf("://") + 3, url.indexOf("?"));
                    params = url.substring(url.indexOf("?") + 1);
                } else {
                    operationName = url.substring(url.indexOf("://") + 3);
                    params = null;
                }
                doAppControl(activity, operationName, params);
            } else {
                // Any other scheme, such as https, goes to the in-app browser under the extra key
                // "url".
                Intent intentToWebBrowser = new Intent(activity, WebBrowserActivity.class);
                Bundle args = new Bundle();
                args.putString("url", url);
                intentToWebBrowser.putExtras(args);
                activity.startActivity(intentToWebBrowser);
            }
        }
    }

    /**
     * True when the page that the web view shows comes from the app's own server: only such a page
     * may run appControl links.
     */
    public static boolean isFromOwnServer(WebView view) {
        // With no loaded page, getUrl() is null, the host stays null and the method returns false.
        String pageHost = view.getUrl() == null ? null : Uri.parse(view.getUrl()).getHost();
        // The expected host comes from the system property creditstore.server, or from its default
        // when the property is unset; the two hosts compare case-insensitively.
        return pageHost != null && pageHost.equalsIgnoreCase(Uri.parse(System.getProperty("creditstore.server", "https://app.creditstore.example")).getHost());
    }

    public static void doAppControl(Activity activity, String operationName, String paramsStr) {
        Bundle params = convertStringParamsToBundle(paramsStr);

        // Names outside these cases fall through with no action.
        switch (operationName) {
            case "jumpToRules":
                jumpToRules(activity);
                break;

            case "jumpToCreditRecords":
                jumpToCreditRecords(activity);
                break;

            case "jumpToOrders":
                jumpToOrders(activity);
                break;

            case "jumpToGoodDetails":
                // A missing id becomes -1; a non-numeric id makes Long.valueOf throw
                // NumberFormatException out of this method.
                jumpToGoodDetails(activity, Long.valueOf(params.getString("id", "-1")));
                break;

            case "jumpToGoodsList":
                // Missing keys default to an empty title and to -1 for both listType and listId.
                jumpToGoodsList(activity, params.getString("title", ""), Integer.valueOf(params.getString("listType", "-1")), Long.valueOf(params.getString("listId", "-1")));
                break;
        }
    }

    private static Bundle convertStringParamsToBundle(String paramsStr) {
        Bundle params = new Bundle();

        if (paramsStr != null) {
            // Example: "a=1&b&=x&c=d=e" yields a="1" and c="d=e". Pairs with no "=" or with an
            // empty key are dropped, a value keeps any later "=", and a repeated key keeps its
            // last value. Values are not URL-decoded.
            String[] paramsStrArr = paramsStr.split("&");
            for (String param : paramsStrArr) {
                int splitLoc = param.indexOf("=");
                if (splitLoc > 0) {
                    String key = param.substring(0, splitLoc);
                    String value = param.substring(splitLoc + 1);
                    params.putString(key, value);
                }
            }
        }

        return params;
    }

    private static void jumpToRules(Activity activity) {
        // 规则页面暂未实现
    }

    private static void jumpToCreditRecords(Activity activity) {
        Intent intent = new Intent(activity, CreditRecordsActivity.class);
        activity.startActivity(intent);
    }

    private static void jumpToOrders(Activity activity) {
        Intent intentToOrderList = new Intent(activity, MyOrderActivity.class);
        activity.startActivity(intentToOrderList);
    }

    private static void jumpToGoodDetails(Activity activity, long goodsId) {
        Intent intentToGoodsDetails = new Intent(activity, GoodsDetailActivity.class);
        Bundle args = new Bundle();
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
