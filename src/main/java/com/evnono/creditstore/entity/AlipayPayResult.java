/*
 * Copies two entries, the status code and the result text, out of a payment result map once in the
 * constructor and exposes them through read-only getters.
 */
package com.evnono.creditstore.entity;

import java.util.Map;

/**
 * 支付宝支付结果，由PayTask.payV2返回的Map构造
 */
public class AlipayPayResult {
    /**
     * 结果状态码，9000为支付成功
     */
    private String resultStatus;
    /**
     * 支付结果（JSON），用于验签
     */
    private String result;

    public AlipayPayResult(Map<String, String> rawResult) {
        // A key absent from the map leaves its field null.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
