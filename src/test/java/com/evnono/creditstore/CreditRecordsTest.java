/*
 * Checks the credit balance and the income and spending tabs for a fresh user whose history is
 * built straight on the server. Set-up goes through post, which signs a form and sends it with
 * OkHttp outside the app's own network code; CartOrderTest uses it as well. The test then logs in
 * through TestSupport, opens CreditRecordsActivity and checks that a failed page load is tried
 * again on the next scroll.
 */
package com.evnono.creditstore;

import static com.evnono.creditstore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evnono.creditstore.activity.CreditRecordsActivity;
import com.evnono.creditstore.util.SignUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreditRecordsTest {
    @Test
    public void balanceAndPagedIncomeAndSpendingTabs() throws IOException {
        // The server object must exist, since its last SMS code is read for the registration.
        assertNotNull(TestSupport.SERVER);
        // A fresh user: one sign-in and ten scans are 11 income records, one paid order is spending.
        String phone = "13700000013";
        post("app/code", "cellphone", phone);
        // Registration needs the code just requested for this phone, and its data is the new
        // token.
        String token = (String) post("app/register", "username", phone, "cellphone", phone, "password", "123456",
                "code", TestSupport.SERVER.lastSmsCode(phone));
        post("app/do/user/sign", "token", token);
        for (int i = 0; i < 10; i++)
            post("app/do/scan/in", "token", token, "moneyNo", "ME" + (10000000 + i), "amount", "10000");
        JSONObject address = (JSONObject) post("app/do/address/save", "token", token, "name", "王五", "phone", phone,
                "province", "北京市", "city", "北京市", "area", "东城区", "address", "测试路3号");
        // Buys one of SKU 701 to the new address, then pays it, giving the one spending record.
        Object orderId = post("app/do/order/buy", "token", token, "skuIds", "[{\"id\":701,\"count\":1}]",
                "addressId", address.getString("id"));
        post("app/do/order/pay", "token", token, "orderId", String.valueOf(orderId));
        TestSupport.login(phone, "123456");

        CreditRecordsActivity records = Robolectric.buildActivity(CreditRecordsActivity.class).setup().get();
        assertEquals("9660", ((TextView) records.findViewById(R.id.txt_current_credits)).getText().toString());
        ViewPager pager = records.findViewById(R.id.pager_credit_records);
        ListView income = (ListView) pager.getChildAt(0), spending = (ListView) pager.getChildAt(1);
        // The first income page holds at least ten rows, newest first.
        waitFor(() -> income.getCount() >= 10 && spending.getCount() == 1);
        // The next request for the records list fails, so loading the second page shows the
        // network error toast.
        TestSupport.SERVER.failNext("app/do/log/list");
        // Selecting row 9 scrolls to the end of the first page, which loads the next page.
        income.setSelection(9);  // scrolled to the end, the second page fails, then follows on the next try
        waitFor(() -> "网络错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        income.setSelection(9);
        waitFor(() -> income.getCount() == 11);
        assertEquals("+1000", value(income, 0));
        // The oldest record, the sign-in, is last, at position 10.
        assertEquals("+10", value(income, 10));
        assertEquals("-350", value(spending, 0));
    }

    /**
     * The row view is built straight from the adapter, so rows not on screen can be read too.
     */
    private static String value(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txt_credit_record_got_value))
                .getText().toString();
    }

    /** Set-up only: a signed form posted straight to the stand-in; returns its data. */
    static Object post(String path, String... pairs) throws IOException {
        Map<String, Object> params = new HashMap<>();
        // The time is part of the signed parameters.
        params.put("time", System.currentTimeMillis());
        for (int i = 0; i < pairs.length; i += 2)
            params.put(pairs[i], pairs[i + 1]);
        // The sign is computed over all parameters, time included, before they are added to the
        // form.
        FormBody.Builder form = new FormBody.Builder().add("sign", SignUtils.getSgin(params));
        params.forEach((k, v) -> form.add(k, String.valueOf(v)));
        // The server's base address comes from the system property creditstore.server.
        Request request = new Request.Builder().url(System.getProperty("creditstore.server") + "/" + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject reply = JSON.parseObject(response.body().string());
            // Any err_code other than 200 fails the set-up, with the whole reply as the message.
            assertEquals(reply.toJSONString(), 200, reply.getIntValue("err_code"));
            return reply.get("data");
        }
    }
}
