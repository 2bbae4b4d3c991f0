/*
 * Wraps the map from a synchronous Alipay payV2 call and copies out its resultStatus and result
 * entries. A key that is missing leaves its field null.
 */
package com.telvinex.Util;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 同步返回结果
 */
public class AliPayResultUtil {
    private String resultStatus;
    private String result;

    public AliPayResultUtil(Map<String, String> rawResult) {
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
