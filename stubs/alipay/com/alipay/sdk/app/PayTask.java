/*
 * Stand-in for the Alipay SDK (com.alipay.sdk), written for this project because the SDK is not
 * served. No payment can be made here: every request answers unpaid, without network.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers as the SDK does when the user leaves the payment: resultStatus "6001", an empty
     * result and a memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
