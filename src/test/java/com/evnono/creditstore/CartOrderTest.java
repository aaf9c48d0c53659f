/*
 * Drives the cart, order confirmation, payment and address screens under Robolectric against the
 * server that NetworkControl talks to, with the cart kept in the default Realm. Each test starts
 * logged in through the @Before hook. Helpers build CartItem maps from live goods details (items),
 * write them into the single Realm Cart (putCart), or open ConfirmOrderActivity directly
 * (confirm). Asynchronous answers are awaited with waitFor. Activities that the screens start are
 * built by hand from the intents the shadows record, and their results are passed back with
 * receiveResult. Stock, orders and the default address persist on the server between tests, so
 * some tests put them back before they end.
 */
package com.evnono.creditstore;

import static com.evnono.creditstore.TestSupport.call;
import static com.evnono.creditstore.TestSupport.click;
import static com.evnono.creditstore.TestSupport.clickOk;
import static com.evnono.creditstore.TestSupport.start;
import static com.evnono.creditstore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evnono.creditstore.activity.CartActivity;
import com.evnono.creditstore.activity.ConfirmOrderActivity;
import com.evnono.creditstore.activity.ConfirmPayActivity;
import com.evnono.creditstore.activity.LoginActivity;
import com.evnono.creditstore.activity.MyOrderActivity;
import com.evnono.creditstore.activity.ReceiveAddressActivity;
import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.Cart;
import com.evnono.creditstore.entity.CartItem;
import com.evnono.creditstore.entity.T_Order;
import com.evnono.creditstore.entity.vo.T_GoodsVo;
import com.evnono.creditstore.entity.vo.T_OrderVo;
import com.evnono.creditstore.util.Pagination;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import io.realm.Realm;

/** Cart, confirm order, payment and addresses, as the VIP user 13900000000 with goods 9-12. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // the rows that the tests press are all on screen
public class CartOrderTest {
    /**
     * Runs before every test so that UserInfoControl holds a valid token for the screens and for
     * the direct NetworkControl calls.
     */
    @Before
    public void login() {
        TestSupport.login("13900000000", "123456");
    }

    @Test
    public void cartToOrderToCreditPayment() {
        putCart(items(11, 1));
        // Clearing through the menu and its confirm dialog must show the empty layout; the Realm
        // cart is checked only after the activity has been torn down.
        ActivityController<CartActivity> first = Robolectric.buildActivity(CartActivity.class).setup();
        shadowOf(first.get()).clickMenuItem(R.id.action_clear_cart);
        clickOk();
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.layout_cart_empty).getVisibility());
        first.pause().stop().destroy();
        assertEquals(0, storedCart().size());

        // Goods 9, 11 and 12 at one each cost 280 credits: unchecking the toothbrush set leaves
        // 200, so it costs 80, and the towel and the tissues cost 100 each.
        Map<Long, CartItem> items = items(9, 1, 11, 1, 12, 1);
        putCart(items);
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        TextView total = cart.findViewById(R.id.txt_total_price);
        // Rows are laid out asynchronously, so the test waits for all three before it reads any
        // total.
        waitFor(() -> ((ListView) cart.findViewById(R.id.list_cart_items)).getChildCount() == 3);
        assertEquals("合计：280积分", total.getText().toString());
        row(cart, "牙刷套装").findViewById(R.id.chk_cart_item).performClick();
        assertEquals("合计：200积分", total.getText().toString());
        CheckBox all = cart.findViewById(R.id.chk_check_all);
        assertFalse(all.isChecked());
        // Select-all re-checks the unchecked row, so the total returns to 280.
        all.performClick();
        assertEquals("合计：280积分", total.getText().toString());

        // One more towel adds 100, giving 380.
        row(cart, "毛巾").findViewById(R.id.btn_goods_count_plus).performClick();
        assertEquals("合计：380积分", total.getText().toString());
        row(cart, "毛巾").findViewById(R.id.txt_goods_count).performClick();
        EditText count = ShadowDialog.getLatestDialog().findViewById(R.id.edt_goods_count);
        count.setText("999");
        // The count dialog clamps the 999 typed to the stock count of the SKU stored under key
        // 1201.
        assertEquals(String.valueOf(items.get(1201L).getGoodsSkuInfo().getCount()), count.getText().toString());
        // Zero is raised to the minimum of 1, and a leading zero is stripped.
        count.setText("0");
        assertEquals("1", count.getText().toString());
        count.setText("05");
        assertEquals("5", count.getText().toString());
        count.setText("3");
        clickOk();
        // Three towels give 80 + 300 + 100 = 480, applied only after OK, so the test waits for it.
        waitFor(() -> total.getText().toString().equals("合计：480积分"));

        // Removing the tissues takes 100 off and leaves two items in the stored cart.
        row(cart, "抽纸").findViewById(R.id.btn_cart_item_delete).performClick();
        clickOk();
        waitFor(() -> total.getText().toString().equals("合计：380积分"));
        assertEquals(2, storedCart().size());

        click(cart, R.id.btn_go_to_pay);
        // The pay button's intent is built into the confirm screen, which loads the default
        // address on its own.
        ConfirmOrderActivity confirm = start(cart, ConfirmOrderActivity.class);
        waitFor(() -> text(confirm, R.id.txt_receive_addr_info).startsWith("收货人："));
        assertEquals("380积分", text(confirm, R.id.txt_total_price));
        // Four pieces: one toothbrush set and three towels, paid wholly in credits.
        assertEquals("共4件商品", text(confirm, R.id.txt_order_items_total_count));
        click(confirm, R.id.btn_submit_order);
        waitFor(confirm::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MyOrderActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        // A paid order clears its items from the Realm cart and opens the order list.
        assertEquals(0, storedCart().size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void selectAllReachesTheRowsOffScreen() {
        CartActivity cart = cartOfEightGoods();
        ListView list = cart.findViewById(R.id.list_cart_items);
        TextView total = cart.findViewById(R.id.txt_total_price);
        assertTrue(list.getChildCount() < 8);
        // All eight goods start selected, giving 3080 credits and 49 yuan.
        assertEquals("合计：3080积分+49元", total.getText().toString());
        click(cart, R.id.chk_check_all);
        // With nothing selected the total is left bare and paying is disabled.
        assertEquals("合计：", total.getText().toString());
        assertFalse(cart.findViewById(R.id.btn_go_to_pay).isEnabled());
        click(cart, R.id.chk_check_all);
        assertEquals("合计：3080积分+49元", total.getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cashPartPaidByAlipayIsAnsweredUnpaid() {
        // Each failing order closes the screen and shows its reason in a toast.
        ConfirmOrderActivity tooMany = confirm(items(4, 2)); // SKU 401 has one in stock
        click(tooMany, R.id.btn_submit_order);
        waitFor(tooMany::isFinishing);
        assertEquals("库存不足！", ShadowToast.getTextOfLatestToast());

        ConfirmOrderActivity tooDear = confirm(items(11, 40, 12, 20)); // 5200 credits
        click(tooDear, R.id.btn_submit_order);
        waitFor(tooDear::isFinishing);
        assertEquals("积分不足！", ShadowToast.getTextOfLatestToast());
        // The failed credit payment leaves an order in the unpaid list (type 0); the first one is
        // cancelled so the next test run still finds stock.
        T_Order unpaid = new T_Order();
        unpaid.setType(0);
        Long id = ((Pagination<T_OrderVo>) call(cb -> NetworkControl.getInstance().getOrderList(new Pagination<T_OrderVo>(), unpaid,
                UserInfoControl.getUserToken(), cb))).getData().get(0).getId();
        call(cb -> NetworkControl.getInstance().cancelOrder(id, UserInfoControl.getUserToken(), cb)); // gives the stock back

        ConfirmOrderActivity confirm = confirm(items(10, 1));
        // Goods 10 mixes credits with cash, so the order is only part paid and the payment screen
        // follows.
        assertEquals("160积分+10元", text(confirm, R.id.txt_total_price)); // 4 yuan and the 6 yuan post fee
        click(confirm, R.id.btn_submit_order);
        waitFor(confirm::isFinishing);
        assertEquals("积分已支付，请继续支付现金部分", ShadowToast.getTextOfLatestToast());
        ConfirmPayActivity pay = start(confirm, ConfirmPayActivity.class);
        waitFor(() -> text(pay, R.id.txt_cash).equals("10 元"));
        // Choosing WeChat is refused at the pay button.
        click(pay, R.id.layout_wechat_pay);
        click(pay, R.id.btn_pay);
        assertEquals("暂不支持该支付方式", ShadowToast.getTextOfLatestToast());
        click(pay, R.id.rdo_alipay);
        // The Alipay result is handed back as canceled, with status "6001" in the result intent.
        click(pay, R.id.btn_pay);
        waitFor(pay::isFinishing);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertEquals("6001", shadowOf(pay).getResultIntent().getStringExtra("resultStatus"));
    }

    @Test
    public void addressesAddEditDeleteDefaultAndChoose() {
        // Opened with requireChoosing false, as from the user screen, a row click edits the
        // address instead of choosing it.
        Intent fromMe = new Intent(RuntimeEnvironment.getApplication(), ReceiveAddressActivity.class).putExtra("requireChoosing", false);
        ReceiveAddressActivity me = Robolectric.buildActivity(ReceiveAddressActivity.class, fromMe).setup().get();
        ListView list = me.findViewById(R.id.list_addresses);
        waitFor(() -> list.getCount() == 1);
        click(me, R.id.btn_add_address);
        fillAddressForm("李四");
        // The new address is saved as default, so the default tag moves from row 0 to row 1.
        waitFor(() -> list.getCount() == 2 && title(list, 1).equals("李四  13900000001  [默认]"));
        assertFalse(title(list, 0).contains("[默认]"));
        shadowOf(list).performItemClick(1);
        fillAddressForm("王五");
        waitFor(() -> title(list, 1).startsWith("王五"));
        // The long press opens a menu whose second entry deletes, then asks for confirmation.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        clickOk();
        waitFor(() -> list.getCount() == 1);

        // With the default address gone, the confirm screen has none to show and refuses to
        // submit.
        ConfirmOrderActivity confirm = confirm(items(11, 1));
        assertEquals("暂无默认收货地址", text(confirm, R.id.txt_receive_address));
        click(confirm, R.id.btn_submit_order);
        assertEquals("请先选择收货地址", ShadowToast.getTextOfLatestToast());
        click(confirm, R.id.layout_receive_address);
        Intent choose = shadowOf(confirm).getNextStartedActivity();
        // The chooser is built from the intent the confirm screen started, so it opens in choosing
        // mode and finishes on a row click.
        ReceiveAddressActivity chooser = Robolectric.buildActivity(ReceiveAddressActivity.class, choose).setup().get();
        waitFor(() -> ((ListView) chooser.findViewById(R.id.list_addresses)).getCount() == 1);
        shadowOf((ListView) chooser.findViewById(R.id.list_addresses)).performItemClick(0);
        assertTrue(chooser.isFinishing());
        // The chooser's result is passed back to the confirm screen, which then shows the chosen
        // receiver.
        shadowOf(confirm).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertTrue(text(confirm, R.id.txt_receive_addr_info).startsWith("收货人："));

        // Saving row 0 again without changes, but marked default, restores the server state.
        shadowOf(list).performItemClick(0); // default again, as the other tests expect
        fillAddressForm(null);
        waitFor(() -> title(list, 0).endsWith("[默认]"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void rowsRecycledOnScrollingActOnTheirOwnItems() {
        CartActivity cart = cartOfEightGoods();
        ListView list = cart.findViewById(R.id.list_cart_items);
        // Row 0 starts selected, like all rows, so this click unselects the top item.
        String top = name(list.getChildAt(0));
        list.getChildAt(0).findViewById(R.id.chk_cart_item).performClick();
        // Scrolling a third of the height per step until position 7 is visible makes the list
        // reuse the rows scrolled off.
        while (list.getLastVisiblePosition() < 7) // the rows scrolled off are bound again below
            list.scrollListBy(list.getHeight() / 3);
        View last = list.getChildAt(list.getChildCount() - 1);
        String bottom = name(last);
        last.findViewById(R.id.chk_cart_item).performClick();
        // Of eight items only the two unchecked ones may be missing; a recycled row acting on a
        // stale item would change this count.
        Set<String> selected = selected(cart);
        assertEquals(6, selected.size());
        assertFalse(selected.contains(top) || selected.contains(bottom));
        last.findViewById(R.id.btn_cart_item_delete).performClick();
        clickOk();
        assertEquals(7, storedCart().size());
        assertTrue(storedCart().values().stream().noneMatch(item -> item.getGoodsName().equals(bottom)));

        click(cart, R.id.chk_check_all);
        // Checked twice, select-all ends with nothing selected, and rows bound later must show
        // that too.
        click(cart, R.id.chk_check_all); // all unchecked, also the rows that come on screen
        // Seven items remain, so position 6 is the last one.
        while (list.getLastVisiblePosition() < 6)
            list.scrollListBy(list.getHeight() / 3);
        assertFalse(((CheckBox) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.chk_cart_item)).isChecked());
    }

    @Test
    public void submitAndPaymentRetryWithTheTokenOfTheNewLogin() throws Exception {
        // The confirm screen holds the token from the login in @Before; logging out on the server
        // makes that token invalid.
        ConfirmOrderActivity confirm = confirm(items(11, 1));
        long stock = stock(1101);
        CreditRecordsTest.post("app/logout", "token", UserInfoControl.getUserToken());
        click(confirm, R.id.btn_submit_order);
        // The rejected submit asks for a login with request code 1003 and retries once it is
        // answered.
        relogin(confirm, 1003);
        // Once the order is made, and before its answer starts the payment, the new login expires too.
        for (int i = 0; stock(1101) == stock; i++) {
            assertTrue(i < 500);
            Thread.sleep(20);
        }
        CreditRecordsTest.post("app/logout", "token", UserInfoControl.getUserToken());
        // The payment, rejected in turn, asks for login with request code 1004 and must use the
        // token from this second login.
        relogin(confirm, 1004);
        waitFor(confirm::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the current stock count of a SKU straight from the server.
     */
    private static long stock(long skuId) throws IOException {
        return ((JSONObject) CreditRecordsTest.post("app/goods/sku", "skuId", String.valueOf(skuId))).getLongValue("count");
    }

    /** Logs in where the activity asked for it with the request code; the stand-in waits until the result is handed back. */
    private static void relogin(Activity activity, int requestCode) {
        // A one-element array lets the polling lambda hand the recorded intent out of the loop.
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (asked[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(requestCode, asked[0].requestCode);
        // The login screen is built from the very intent the activity asked for, so its result
        // carries the same request.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked[0].intent).setup().get();
        ((EditText) login.findViewById(R.id.txt_account)).setText("13900000000");
        ((EditText) login.findViewById(R.id.txt_password)).setText("123456");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        // The login result is handed back inside a block synchronized on TestSupport.SERVER.
        synchronized (TestSupport.SERVER) {
            shadowOf(activity).receiveResult(asked[0].intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        }
    }

    /**
     * Reads the goods name shown in a cart row.
     */
    private static String name(View cartRow) {
        return ((TextView) cartRow.findViewById(R.id.txt_cart_item_name)).getText().toString();
    }

    /** The names of the items that the pay button hands on to the order. */
    private static Set<String> selected(CartActivity cart) {
        // Pressing pay records the confirm-screen intent, whose JSON extra maps SKU ids to the
        // selected items.
        click(cart, R.id.btn_go_to_pay);
        Set<String> names = new HashSet<>();
        for (CartItem item : JSON.parseObject(shadowOf(cart).getNextStartedActivity().getStringExtra("orderItemsJSON"),
                new TypeReference<Map<Long, CartItem>>() {}).values())
            names.add(item.getGoodsName());
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Map<Long, CartItem> storedCart() {
        // Reads the first stored Cart; putCart has created it beforehand.
        return Realm.getDefaultInstance().where(Cart.class).findFirst().getCartItemsMap();
    }

    private static void putCart(Map<Long, CartItem> items) {
        // The old cart is deleted first because a new Cart is created under the fixed primary key
        // "cart".
        Realm.getDefaultInstance().delete(Cart.class);
        Realm.getDefaultInstance().createObject(Cart.class, "cart").setCartItemsMap(items);
    }

    /** The cart row showing the goods name. */
    private static View row(Activity cart, String name) {
        // Only rows laid out on screen are searched, which is why the class asks for a tall
        // screen; a missing name fails the test.
        ViewGroup list = cart.findViewById(R.id.list_cart_items);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.txt_cart_item_name)).getText().toString().equals(name))
                return list.getChildAt(i);
        throw new AssertionError("no row " + name);
    }

    /** ConfirmOrderActivity as buying now opens it, once its address request is answered. */
    private static ConfirmOrderActivity confirm(Map<Long, CartItem> items) {
        // orderFromCart false opens the screen as buying now does, leaving the cart alone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class)
                .putExtra("orderItemsJSON", JSON.toJSONString(items)).putExtra("orderFromCart", false);
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        // The address text stays empty until the address request is answered, both with an address
        // and with none.
        waitFor(() -> !text(confirm, R.id.txt_receive_address).isEmpty());
        return confirm;
    }

    /** Fills the address form (unless name is null), marks it default and saves it. */
    private static void fillAddressForm(String name) {
        // The form is the latest dialog, opened by the click or item click just before.
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        if (name != null) {
            String[] values = {name, "13900000001", "广东省", "深圳市", "南山区", "科技园1号"};
            int[] ids = {R.id.edt_address_name, R.id.edt_address_phone, R.id.edt_address_province,
                    R.id.edt_address_city, R.id.edt_address_area, R.id.edt_address_detail};
            for (int i = 0; i < ids.length; i++)
                ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
        ((CheckBox) form.findViewById(R.id.chk_address_default)).setChecked(true);
        // After saving, the main looper is run idle so the queued work of the save click runs
        // before the next wait.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static String title(ListView list, int position) {
        // The address adapter's items are maps, and the row text sits under "title".
        return ((Map<String, String>) list.getAdapter().getItem(position)).get("title");
    }

    /** Cart items of goods (id, count, id, count...) with their first SKU, built as the goods screens do. */
    private static Map<Long, CartItem> items(long... goodsAndCounts) {
        Map<Long, CartItem> items = new HashMap<>();
        for (int i = 0; i < goodsAndCounts.length; i += 2) {
            // A one-element array lets the callback return the goods to this thread.
            T_GoodsVo[] goods = new T_GoodsVo[1];
            NetworkControl.getInstance().getGoodsDetails(goodsAndCounts[i], "", new NetworkControl.OnNoPendingLoginNetworkRequestCallback() {
                @Override
                public void doNext(int errCode, String errMsg, Object data) {
                    goods[0] = (T_GoodsVo) data;
                }
            });
            waitFor(() -> goods[0] != null);
            CartItem item = new CartItem();
            item.setGoodsId(goods[0].getId());
            item.setGoodsName(goods[0].getName());
            item.setGoodsCover(goods[0].getCover());
            // Only the first SKU of the goods is used.
            item.setGoodsSkuInfo(goods[0].getSkus().get(0));
            item.setBuyCount(goodsAndCounts[i + 1]);
            // A missing post fee counts as zero.
            item.setGoodsPostFee(goods[0].getPostFee() == null ? 0L : goods[0].getPostFee());
            // Items are keyed by SKU id, so naming the same goods twice keeps only the last count.
            items.put(item.getGoodsSkuInfo().getId(), item);
        }
        return items;
    }

    /** The cart screen with eight goods, more than a 640dp screen shows, and its first rows laid out. */
    private static CartActivity cartOfEightGoods() {
        // Goods 1, 2, 3, 4, 9, 10, 11 and 12 at one each cost 3080 credits and 49 yuan.
        putCart(items(1, 1, 2, 1, 3, 1, 4, 1, 9, 1, 10, 1, 11, 1, 12, 1));
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        ListView list = cart.findViewById(R.id.list_cart_items);
        waitFor(() -> list.getChildCount() > 0);
        return cart;
    }
}
