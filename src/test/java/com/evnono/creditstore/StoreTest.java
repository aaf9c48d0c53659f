/*
 * Robolectric tests of the store screens against the server in TestSupport: the store tab's web
 * page and how its appControl links start screens, goods list paging, search, refresh and retry,
 * goods details with SKU, count, favourite, cart and buy-now, the favourites list, and three
 * custom views. Each test starts logged in through @Before. Cart contents are read back from Realm
 * through cart(), and favourites are set up on the server through favorite(). Replies arrive
 * asynchronously and are awaited with TestSupport.waitFor. open() holds the server's lock while a
 * goods list starts, so the list's first reply lands only after the first frame has built the
 * toolbar menu.
 */
package com.evnono.creditstore;

import static com.evnono.creditstore.TestSupport.click;
import static com.evnono.creditstore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evnono.creditstore.activity.CartActivity;
import com.evnono.creditstore.activity.ConfirmOrderActivity;
import com.evnono.creditstore.activity.CreditRecordsActivity;
import com.evnono.creditstore.activity.FavoriteListActivity;
import com.evnono.creditstore.activity.GoodsDetailActivity;
import com.evnono.creditstore.activity.GoodsListActivity;
import com.evnono.creditstore.activity.MainActivity;
import com.evnono.creditstore.activity.MyOrderActivity;
import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.Cart;
import com.evnono.creditstore.entity.CartItem;
import com.evnono.creditstore.entity.vo.T_CollectVo;
import com.evnono.creditstore.entity.vo.T_GoodsVo;
import com.evnono.creditstore.view.CustomSwipeRefreshLayout;
import com.evnono.creditstore.view.ImageWithTextButton;
import com.evnono.creditstore.view.SlideShow;
import com.evnono.creditstore.view.ViewsListPagerLayout;
import com.jauker.widget.BadgeView;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    @Before
    public void logIn() {
        // A fresh login before each test gives UserInfoControl the token that the page URL,
        // favourites and cart checks use.
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
    }

    @Test
    public void storeTabLoadsTheWapPageWithTheTokenAndRoutesItsLinks() throws Exception {
        // The controller is kept so the test can cycle MainActivity's lifecycle later and trigger
        // the badge recount.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View tab = main.getSupportFragmentManager().findFragmentByTag("creditStoreFragment").getView();
        WebView web = tab.findViewById(R.id.web_credit_store);
        // The expected prefix is the server from the creditstore.server system property plus the
        // wap index path. Only the part up to "&time=" is compared, and the time value is not
        // checked.
        String index = System.getProperty("creditstore.server") + "/wap/index?token=";
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(index + UserInfoControl.getUserToken() + "&time="));
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        // After the second login, the page is checked to carry the token current at that moment,
        // which shows the tab reloads when the user logs in.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(index + UserInfoControl.getUserToken() + "&time="));

        // Every appControl link of the served page opens its screen.
        String page = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Captures every appControl href in the served HTML. HTML writes the ampersand as &amp;
        // inside attributes, so it is decoded before the link is handed to the client.
        Matcher link = Pattern.compile("href=\"(appControl://[^\"]+)\"").matcher(page);
        WebViewClient client = shadowOf(web).getWebViewClient();
        Set<String> opened = new HashSet<>();
        Intent goodsList = null;
        while (link.find()) {
            // The string overload must return true, so the WebView itself never tries to load the
            // custom scheme.
            assertTrue(client.shouldOverrideUrlLoading(web, link.group(1).replace("&amp;", "&")));
            // Each link must start exactly one screen. Taking it off the started-activity queue
            // leaves the queue empty for the next link.
            Intent next = shadowOf(main).getNextStartedActivity();
            opened.add(next.getComponent().getClassName());
            if (goodsList == null && next.getComponent().getClassName().equals(GoodsListActivity.class.getName()))
                goodsList = next;
        }
        // As a set, duplicate targets collapse: every link leads to one of these four screens, and
        // each of the four is reached at least once.
        assertEquals(Set.of(GoodsListActivity.class.getName(), GoodsDetailActivity.class.getName(),
                MyOrderActivity.class.getName(), CreditRecordsActivity.class.getName()), opened);
        // The WebResourceRequest overload is checked separately. The id in the query becomes a
        // long goodsId extra, and the default of -1 makes a missing extra fail.
        client.shouldOverrideUrlLoading(web, request("appControl://jumpToGoodDetails?id=3"));
        assertEquals(3L, shadowOf(main).getNextStartedActivity().getLongExtra("goodsId", -1));

        // The first category's list adds to the cart; the tab's badge counts it when shown again.
        GoodsListActivity list = open(goodsList);
        assertEquals("数码", ((TextView) list.findViewById(R.id.txt_toolbar_title)).getText().toString());
        ListView rows = list.findViewById(R.id.list_goods);
        waitFor(() -> rows.getAdapter().getCount() == 5);
        // getView with a null convertView builds a fresh row for item 0, so its add-to-cart button
        // works without the row being laid out on screen.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_add_to_cart).performClick();
        // Cycling the kept MainActivity through stop and restart makes the store tab show its
        // badge again, now counting the one cart entry.
        controller.pause().stop().restart().start().resume();
        assertEquals("1", badge(tab).getText().toString());
        tab.findViewById(R.id.action_cart).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goodsListPagesAddsToCartOpensDetailsAndSearches() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class)
                .putExtra("listTitle", "%E5%85%A8%E9%83%A8").putExtra("listType", 2);
        // The intent has a title and a type but no listId, which the activity rejects with a toast
        // before it finishes.
        GoodsListActivity refused = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
        assertEquals("Illegal Calling", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        // putExtra changes the same intent, so this start differs from the refused one only by
        // listId 1.
        GoodsListActivity list = open(intent.putExtra("listId", 1L));
        ListView rows = list.findViewById(R.id.list_goods);
        ListAdapter adapter = rows.getAdapter();
        // The first page is ten goods plus a footer row, so at least 11 entries means the first
        // page is in.
        waitFor(() -> adapter.getCount() >= 11);
        View first = adapter.getView(0, null, rows);
        first.findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals("“蓝牙耳机”已加入购物车", ShadowToast.getTextOfLatestToast());
        assertEquals("1", badge(list.findViewById(R.id.toolbar)).getText().toString());
        // The cart is keyed by SKU id (101) while the detail screen below gets the goods id (1),
        // so both ids of the same row are checked.
        assertEquals(Long.valueOf(1), cart().get(101L).getBuyCount());
        rows.performItemClick(first, 0, adapter.getItemId(0));
        assertEquals(1L, shadowOf(list).getNextStartedActivity().getLongExtra("goodsId", -1));

        // Scrolling to the end loads the second and last page.
        rows.setSelection(adapter.getCount() - 2); // the last goods, above the blank footer
        waitFor(() -> adapter.getCount() == 13);

        TextView keyword = list.findViewById(R.id.edt_keyword);
        // Changing the text starts a search without any submit, and the list shrinks to the 2
        // matches.
        keyword.setText("耳机");
        waitFor(() -> adapter.getCount() == 2);
        // A refresh goes back to page 1 of the same search.
        CustomSwipeRefreshLayout refresher = list.findViewById(R.id.layout_goods_list_refresher);
        refresher.performRefresh();
        waitFor(() -> !refresher.isRefreshing());
        // After the refresh finishes, the list still holds the same 2 search results.
        assertEquals(2, adapter.getCount());
        // Adding "x" to the keyword leaves no match, so the no-result view replaces the list.
        keyword.getEditableText().append("x");
        waitFor(() -> list.findViewById(R.id.txt_no_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rows.getVisibility());
    }

    @Test
    public void goodsDetailsChoosesSkuAndCountTogglesFavouriteAddsToCartAndBuysNow() {
        // Goods 8 is favourited first so the detail screen opens in the favourited state.
        favorite(8);
        GoodsDetailActivity detail = detail("goodsId", 8);
        TextView favorite = detail.findViewById(R.id.txt_goods_favorite), count = detail.findViewById(R.id.txt_goods_count);
        TagFlowLayout skus = detail.findViewById(R.id.layout_goods_skus);
        // The test waits for both the favourite text and the two SKU chips. The first chip is
        // selected by default.
        waitFor(() -> favorite.getText().toString().equals("已收藏") && skus.getChildCount() == 2);
        assertTrue(skus.getChildAt(0).isSelected());
        skus.getChildAt(1).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.txt_goods_price_value).getVisibility());
        // The second SKU hides the price line and shows a cost of 49.
        assertEquals("49", ((TextView) detail.findViewById(R.id.txt_goods_cost_value)).getText().toString());
        click(detail, R.id.btn_goods_count_plus);
        click(detail, R.id.btn_goods_count_plus);
        click(detail, R.id.btn_goods_count_minus);
        // The count starts at 1, so plus, plus, minus gives 1 + 1 + 1 − 1 = 2.
        assertEquals("2", count.getText().toString());

        // Each toggle goes to the server, so the text is polled after each click.
        click(detail, R.id.layout_goods_favorite);
        waitFor(() -> favorite.getText().toString().equals("收藏"));
        click(detail, R.id.layout_goods_favorite);
        waitFor(() -> favorite.getText().toString().equals("已收藏"));

        click(detail, R.id.btn_add_to_cart);
        assertEquals("“话费充值”已加入购物车", ShadowToast.getTextOfLatestToast());
        // Cart entry 802 is the chosen second SKU, carrying the count of 2 chosen above.
        assertEquals(Long.valueOf(2), cart().get(802L).getBuyCount());
        click(detail, R.id.btn_buy_now);
        Intent confirm = shadowOf(detail).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        // The default of true makes a missing extra fail, so the order must be marked as not
        // coming from the cart.
        assertFalse(confirm.getBooleanExtra("orderFromCart", true));
        // The order items JSON is keyed by SKU id, and each entry holds its buyCount.
        assertEquals(2, JSON.parseObject(confirm.getStringExtra("orderItemsJSON")).getJSONObject("802").getIntValue("buyCount"));

        // Opened by an order item's SKU: that SKU is chosen; it has no stock, so nothing is added.
        GoodsDetailActivity bySku = detail("skuId", 502);
        TagFlowLayout skusBySku = bySku.findViewById(R.id.layout_goods_skus);
        waitFor(() -> skusBySku.getChildCount() == 2 && skusBySku.getChildAt(1).isSelected());
        assertEquals("库存0件", ((TextView) bySku.findViewById(R.id.txt_goods_sku_count)).getText().toString());
        click(bySku, R.id.btn_add_to_cart);
        assertEquals("库存不足！", ShadowToast.getTextOfLatestToast());
        // Because the SKU has zero stock, the add is refused and no cart entry keyed 502 exists.
        assertEquals(null, cart().get(502L));
    }

    @Test
    public void favouritesPageRemoveAfterConfirmAndOpenDetails() {
        for (long goodsId = 1; goodsId <= 12; goodsId++)
            favorite(goodsId);
        FavoriteListActivity favorites = Robolectric.buildActivity(FavoriteListActivity.class).setup().get();
        ListView rows = favorites.findViewById(R.id.list_favorites);
        ListAdapter adapter = rows.getAdapter();
        // Twelve favourites are served in pages. Row 4 is selected once the first five rows are
        // in, and the count rises to 6.
        waitFor(() -> adapter.getCount() >= 5);
        rows.setSelection(4);
        waitFor(() -> adapter.getCount() == 6);
        // The first two goods ids are recorded, so the deletion can be seen as the second one
        // moving to the top.
        long first = ((T_CollectVo) adapter.getItem(0)).getGoodsId(), second = ((T_CollectVo) adapter.getItem(1)).getGoodsId();

        rows.setSelection(0);
        waitFor(() -> rows.getFirstVisiblePosition() == 0 && rows.getChildCount() > 0);
        // Each row holds its content in the child tagged "left". That child carries the click that
        // opens details and the delete button.
        View cell = rows.getChildAt(0).findViewWithTag("left");
        cell.performClick();
        assertEquals(first, shadowOf(favorites).getNextStartedActivity().getLongExtra("goodsId", -1));
        cell.findViewById(R.id.btn_delete_favorite).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion needs the dialog's positive button and a server round trip, so the test polls
        // until the former second item is first.
        waitFor(() -> ((T_CollectVo) adapter.getItem(0)).getGoodsId() == second);
    }

    private static void favorite(long goodsId) {
        // The callback may run off the test thread, so the result goes into an AtomicInteger. Its
        // start value of 0 keeps waitFor polling until the reply reports 200.
        AtomicInteger result = new AtomicInteger();
        NetworkControl.getInstance().addToFavorite(goodsId, UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback(null, -1) {
            @Override
            public void doNext(int errCode, String errMsg, Object data) {
                result.set(errCode);
            }
        });
        waitFor(() -> result.get() == 200);
    }

    /**
     * Starts GoodsDetailActivity with one long extra, either goodsId or skuId, the two ways the
     * tests open it.
     */
    private static GoodsDetailActivity detail(String key, long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra(key, id);
        return Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
    }

    private static Map<Long, CartItem> cart() {
        // Reads the first Cart object from the default Realm. Its item map is keyed by SKU id, as
        // the assertions on 101, 802 and 502 show.
        return Realm.getDefaultInstance().where(Cart.class).findFirst().getCartItemsMap();
    }

    /**
     * Opens a goods list whose first reply waits (the stand-in answers under its lock) until the
     * first frame has built the toolbar's menu, which the badge sits on, as on a device.
     */
    private static GoodsListActivity open(Intent intent) {
        synchronized (TestSupport.SERVER) {
            GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
            // Advancing the main looper by 20 ms lets the first frame run while the lock is still
            // held. Returning releases the lock so the reply can go out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list;
        }
    }

    /**
     * A depth-first search that returns the first BadgeView in the tree, or null. The loop checks
     * instanceof on every pass, so a leaf that is not a group just returns null.
     */
    private static BadgeView badge(View view) {
        if (view instanceof BadgeView)
            return (BadgeView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            BadgeView badge = badge(((ViewGroup) view).getChildAt(i));
            if (badge != null)
                return badge;
        }
        return null;
    }

    /**
     * A minimal request for the WebResourceRequest overload: a main-frame GET with a gesture and
     * no headers, carrying the given URL.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void aPageFromAnotherHostCannotRunAppControlLinks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = main.getSupportFragmentManager().findFragmentByTag("creditStoreFragment").getView().findViewById(R.id.web_credit_store);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The WebView now records a page from another host as current. Both overloads still
        // swallow the link, and no screen starts.
        web.loadUrl("http://other.example/page");
        assertTrue(client.shouldOverrideUrlLoading(web, "appControl://jumpToGoodDetails?id=3"));
        assertTrue(client.shouldOverrideUrlLoading(web, request("appControl://jumpToGoodDetails?id=3")));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aDestroyedStoreTabNoLongerFollowsTheUser() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView web = controller.get().getSupportFragmentManager().findFragmentByTag("creditStoreFragment").getView().findViewById(R.id.web_credit_store);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The store tab is destroyed, so the login below must not reload its WebView: the last URL
        // stays the same.
        controller.pause().stop().destroy();
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        assertEquals(loaded, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pagesThatFailToLoadAreAskedForAgain() {
        ListView rows = firstPageOfCategory1();
        // failNext makes the next request to this path fail. Selecting row 9 triggers the
        // second-page load, which then fails with the network error toast.
        TestSupport.SERVER.failNext("app/goods/list");
        rows.setSelection(9);
        waitFor(() -> "网络错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // Selecting the same row again retries the page, and it arrives: 12 goods plus the footer.
        rows.setSelection(9);
        waitFor(() -> rows.getAdapter().getCount() == 13);

        for (long goodsId = 1; goodsId <= 12; goodsId++)
            favorite(goodsId);
        FavoriteListActivity favorites = Robolectric.buildActivity(FavoriteListActivity.class).setup().get();
        ListView cells = favorites.findViewById(R.id.list_favorites);
        waitFor(() -> cells.getAdapter().getCount() == 5);
        // Clearing toasts keeps the identical error text from the list above from satisfying the
        // next wait at once.
        ShadowToast.reset();
        TestSupport.SERVER.failNext("app/do/collect/list");
        cells.setSelection(4);
        waitFor(() -> "网络错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        cells.setSelection(4);
        waitFor(() -> cells.getAdapter().getCount() == 6);
    }

    @Test
    public void goodsWithoutSkusShowNoPrice() {
        ListView rows = firstPageOfCategory1();
        ((T_GoodsVo) rows.getAdapter().getItem(0)).getSkus().clear(); // as a reply of goods without SKUs gives
        // Once the SKUs are cleared, the rebuilt row shows an empty price. Its add-to-cart click
        // produces no toast.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("", ((TextView) row.findViewById(R.id.txt_item_price)).getText().toString());
        row.findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        favorite(1);
        FavoriteListActivity favorites = Robolectric.buildActivity(FavoriteListActivity.class).setup().get();
        ListView cells = favorites.findViewById(R.id.list_favorites);
        waitFor(() -> cells.getAdapter().getCount() > 0);
        ((T_CollectVo) cells.getAdapter().getItem(0)).getGoods().getSkus().clear();
        // The favourites cell also shows an empty price once its goods have no SKUs.
        View cell = cells.getAdapter().getView(0, null, cells).findViewWithTag("left");
        assertEquals("", ((TextView) cell.findViewById(R.id.txt_goods_price)).getText().toString());
    }

    /** The store tab's views: a button's text size in sp, a slide show given fewer items, a category pager swiped. */
    @Test
    public void storeViewsScaleTextOnceTakeNewItemsAndSwipeThroughPages() {
        // xxhdpi has a density of 3, so 14sp becomes 14 × 3 = 42 px at the default font scale,
        // within 0.5.
        RuntimeEnvironment.setQualifiers("xxhdpi");
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        context.setTheme(R.style.AppTheme);
        ImageWithTextButton button = new ImageWithTextButton(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.textSize, "14sp").build());
        assertEquals(14 * 3, ((TextView) button.getChildAt(1)).getTextSize(), 0.5);

        SlideShow show = new SlideShow(context);
        show.setItems(new SlideShow.SlideShowItem(context, R.drawable.temp_banner1, null),
                new SlideShow.SlideShowItem(context, R.drawable.temp_banner2, null),
                new SlideShow.SlideShowItem(context, R.drawable.temp_banner3, null));
        ((ViewPager) show.findViewById(R.id.slideshow_images_pager)).setCurrentItem(3);  // the third item
        // Giving two items while the pager sits past them must rebuild the dots to two, with the
        // first one enabled.
        show.setItems(new SlideShow.SlideShowItem(context, R.drawable.temp_banner1, null),
                new SlideShow.SlideShowItem(context, R.drawable.temp_banner2, null));
        ViewGroup dots = show.findViewById(R.id.slideshow_dots_layout);
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isEnabled());

        ViewsListPagerLayout categories = new ViewsListPagerLayout(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.viewsPerRow, "1").build());
        // viewsPerRow 1 spreads the layout's views one per row over four pages.
        categories.setViews(R.layout.credit_store_categories_list);  // four pages
        context.setContentView(categories);
        // The looper is run so the views are laid out and pending posts finish before the pager is
        // moved.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = categories.findViewById(R.id.button_pager_container);
        pager.setCurrentItem(3, false);  // the first pages leave the offscreen limit
        // Jumping back without smooth scrolling must land on page 0 even though its view has to be
        // built again.
        pager.setCurrentItem(0, false);
        assertEquals(0, pager.getCurrentItem());
    }

    /** The goods list of category 1 with its first page (ten goods and the footer) loaded. */
    private static ListView firstPageOfCategory1() {
        GoodsListActivity list = open(new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class)
                .putExtra("listTitle", "%E5%85%A8%E9%83%A8").putExtra("listType", 2).putExtra("listId", 1L));
        ListView rows = list.findViewById(R.id.list_goods);
        // Waiting for exactly 11 entries means each caller starts with only the first page loaded.
        waitFor(() -> rows.getAdapter().getCount() == 11);
        return rows;
    }
}
