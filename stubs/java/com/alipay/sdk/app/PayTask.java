// Stand-in for the Alipay SDK's PayTask: there is no Alipay client on this host, so every payment
// comes back unpaid, as Alipay reports a user cancel (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "此设备没有可用的支付宝客户端，支付未完成");
        return result;
    }
}
