/*
 * Exercises MyOrderActivity's seven tabs and the buttons on each order row against the stub
 * server, logged in before each test as the second test account. Orders are created directly
 * through NetworkControl by order(), and TestSupport.SERVER moves them along by recording a cash
 * payment and a shipment. list selects a tab and finds that tab's page in the ViewPager by its
 * horizontal offset. ids waits until that page stops refreshing and reads the order ids from its
 * adapter. press builds an order's row through the adapter and clicks a button by its label. The
 * last test builds an OrderView alone, with no server involved.
 */
package com.evnono.creditstore;

import static com.evnono.creditstore.TestSupport.call;
import static com.evnono.creditstore.TestSupport.clickOk;
import static com.evnono.creditstore.TestSupport.start;
import static com.evnono.creditstore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnono.creditstore.activity.ConfirmPayActivity;
import com.evnono.creditstore.activity.ExpressActivity;
import com.evnono.creditstore.activity.GoodsDetailActivity;
import com.evnono.creditstore.activity.MyOrderActivity;
import com.evnono.creditstore.activity.OrderComplaintActivity;
import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.CartItem;
import com.evnono.creditstore.entity.T_Sku;
import com.evnono.creditstore.entity.vo.T_OrderVo;
import com.evnono.creditstore.view.CustomSwipeRefreshLayout;
import com.evnono.creditstore.view.OrderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** MyOrderActivity's tabs and order actions, as the user 13900000000 with goods 9-12. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderTest {
    @Before
    public void login() {
        // Every test starts logged in as this account.
        TestSupport.login("13900000000", "123456");
    }

    @Test
    public void tabsPayCancelAndConfirmReceived() {
        // Eight unpaid orders plus the three below make eleven, more than the first page of ten,
        // so the all tab has to load a second page.
        for (int i = 0; i < 8; i++)
            order(1101, false);
        // shipped has its credits paid, then cash paid and a shipment recorded by the server. cash
        // has only its credits paid. credits has nothing paid.
        long shipped = order(901, true), cash = order(1001, true), credits = order(1201, false);
        TestSupport.SERVER.payCash(shipped);
        TestSupport.SERVER.ship(shipped, "顺丰", "SF100");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        TabLayout tabs = orders.findViewById(R.id.tab_my_order);
        // Seven tabs, where index 3 is the awaiting-shipment tab.
        assertEquals(7, tabs.getTabCount());
        assertEquals("待发货", tabs.getTabAt(3).getText());

        // Tab 0 lists all orders.
        ListView all = list(orders, 0);
        waitFor(() -> all.getCount() == 10);
        // Scrolling to the tenth row makes the list fetch the next page, so the count grows past
        // 10.
        all.setSelection(9);
        waitFor(() -> all.getCount() > 10);

        // Paying the credits-only order on tab 1 is answered with a success toast.
        press(orders, 1, credits, "付款");
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // It then appears on tab 3. The cash order, whose cash is still unpaid, does not.
        assertTrue(ids(orders, 3).contains(credits));
        assertFalse(ids(orders, 3).contains(cash));
        // For an order that still owes cash, pay on tab 2 opens ConfirmPayActivity instead of
        // paying.
        press(orders, 2, cash, "付款");
        start(orders, ConfirmPayActivity.class);
        // The order whose credits were just paid has left tab 2.
        assertFalse(ids(orders, 2).contains(credits));
        // Cancelling asks for confirmation, which clickOk gives.
        press(orders, 2, cash, "取消订单");
        clickOk();
        waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        // A cancelled order is listed on tab 6.
        assertTrue(ids(orders, 6).contains(cash));
        // Clears the earlier cancel toast, so the next wait cannot match the old one.
        ShadowToast.reset();
        press(orders, 3, credits, "取消订单");
        clickOk();
        waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ids(orders, 3).contains(credits));

        // Tab 4 holds the shipped order. Its row is kept so one of its items can be clicked below.
        View row = press(orders, 4, shipped, "查看物流");
        ExpressActivity express = start(orders, ExpressActivity.class);
        assertEquals("快递单号：SF100", ((TextView) express.findViewById(R.id.txt_express_num)).getText().toString());
        ((ViewGroup) row.findViewById(R.id.layout_order_items)).getChildAt(0).performClick();
        // Clicking the row's first item opens the goods detail for SKU 901, the SKU that order was
        // made of.
        assertEquals(901, start(orders, GoodsDetailActivity.class).getIntent().getLongExtra("skuId", 0));
        // Confirming receipt also asks for confirmation.
        press(orders, 4, shipped, "确认收货");
        clickOk();
        waitFor(() -> "已确认收货".equals(ShadowToast.getTextOfLatestToast()));
        // 已完成 was built beside 已发货 before; the action reloads it.
        assertTrue(ids(orders, 5).contains(shipped));
    }

    /**
     * An order that has been paid, shipped and finished through NetworkControl appears on tab 5
     * with a complaint button, and the complaint is submitted with the done menu item.
     */
    @Test
    public void complaintAboutAFinishedOrder() {
        long id = order(1201, true);
        TestSupport.SERVER.ship(id, "顺丰", "SF200");
        call(cb -> NetworkControl.getInstance().finishOrder(id, UserInfoControl.getUserToken(), cb));
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        press(orders, 5, id, "投诉");
        OrderComplaintActivity complaint = start(orders, OrderComplaintActivity.class);
        ((EditText) complaint.findViewById(R.id.edt_complaint)).setText("毛巾有破损");
        shadowOf(complaint).clickMenuItem(R.id.action_done);
        waitFor(complaint::isFinishing);
        assertEquals("提交成功，请等待我们与您联系。", ShadowToast.getTextOfLatestToast());
    }


    /** An order of one of the SKU to address 2, its credits paid or not. */
    private static long order(long skuId, boolean payCredits) {
        CartItem item = new CartItem();
        // Only the SKU id is set on the T_Sku, together with a count of one.
        item.setGoodsSkuInfo(new T_Sku());
        item.getGoodsSkuInfo().setId(skuId);
        item.setBuyCount(1L);
        // The cart is a single-entry map keyed by SKU id, and 2 is the address id. call returns
        // the callback's data, here the new order id.
        long id = (Long) call(cb -> NetworkControl.getInstance().generateOrder(Collections.singletonMap(skuId, item), 2L,
                UserInfoControl.getUserToken(), cb));
        if (payCredits)
            call(cb -> NetworkControl.getInstance().payOrder(id, UserInfoControl.getUserToken(), cb));
        return id;
    }

    /** Selects the tab and returns its list, once the pager holds its page. */
    private static ListView list(MyOrderActivity orders, int tab) {
        ViewPager pager = orders.findViewById(R.id.pager_order);
        ((TabLayout) orders.findViewById(R.id.tab_my_order)).getTabAt(tab).select();
        // A one-element array lets the wait lambda hand back the page it found.
        View[] page = new View[1];
        waitFor(() -> {
            // Children of the pager are not kept in tab order, so the page is picked by position.
            // For example, on a pager 480 wide, tab 3's page has its left edge at 1440.
            for (int i = 0; i < pager.getChildCount(); i++)
                if (pager.getChildAt(i).getLeft() == tab * pager.getWidth()) // pages lie side by side
                    page[0] = pager.getChildAt(i);
            return page[0] != null;
        });
        // Each tab's page has its own list_orders view.
        return page[0].findViewById(R.id.list_orders);
    }

    /** The ids of the orders the tab lists, once it has loaded. */
    private static List<Long> ids(MyOrderActivity orders, int tab) {
        ListView list = list(orders, tab);
        // The list sits in a CustomSwipeRefreshLayout, and the list counts as loaded once that
        // layout has stopped refreshing.
        waitFor(() -> !((CustomSwipeRefreshLayout) list.getParent()).isRefreshing());
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            ids.add(((T_OrderVo) list.getAdapter().getItem(i)).getId());
        return ids;
    }

    /** Presses the button of the order's row on the tab (a row the tab's adapter builds); returns the row. */
    private static View press(MyOrderActivity orders, int tab, long orderId, String button) {
        // The assertion fails when the order is not on the tab.
        int position = ids(orders, tab).indexOf(orderId);
        assertTrue(position >= 0);
        ListView list = list(orders, tab);
        // A fresh row is built without a convertView, so the click reaches the listeners that the
        // adapter attaches, not a row on screen.
        View row = list.getAdapter().getView(position, null, list);
        ViewGroup bar = row.findViewById(R.id.layout_order_bottom);
        // Buttons are found by their text, and each child of the bottom bar is treated as a
        // TextView.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (((TextView) bar.getChildAt(i)).getText().toString().equals(button)) {
                bar.getChildAt(i).performClick();
                return row;
            }
        // No button carries that label.
        throw new AssertionError("no button " + button);
    }

    /** An unpaid order's card labels its first button as the pay action. */
    @Test
    public void unpaidOrderCardLabelsItsPayButton() {
        T_OrderVo order = new T_OrderVo();
        order.setOrderNo("1");
        order.setTotle(100L);
        // ispay 0 marks the order as unpaid.
        order.setIspay(0);
        order.setItems(new ArrayList<>());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The bare host Activity gets the app theme before OrderView inflates its layout in it.
        host.setTheme(R.style.AppTheme);
        ViewGroup buttons = new OrderView(host, order).findViewById(R.id.layout_opr_buttons_area);
        assertEquals("付款", ((TextView) buttons.getChildAt(0)).getText().toString());
    }
}
