/*
 * Copies the three fields out of the raw result map at construction; with a null map or a missing
 * key, the matching getter returns null.
 */
package com.brilanex.heartbeat.app.pay;

import java.util.Map;

/**
 * 支付宝PayTask.payV2返回的结果：resultStatus("9000"成功)、result、memo
 */
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // The values stay strings, so compare resultStatus with "9000" as text.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
