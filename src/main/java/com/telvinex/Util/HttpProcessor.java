/*
 * Turns name/value pairs into a form map, posts it through network.request and decodes the
 * response bytes as UTF-8. An IOException is turned into a failure answer instead of being thrown.
 */
package com.telvinex.Util;

import com.telvinex.network.network;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 同步表单请求（须在后台线程调用）
 */
public class HttpProcessor {

    /**
     * 以UTF-8表单POST参数，返回应答文本。
     * 请求失败时返回与服务端同样格式的失败应答 ["false","错误信息"]，调用方按未成功处理。
     */
    public static String doHttpRequest(String url, List<NameValuePair> params) {
        // LinkedHashMap keeps the parameter order. A repeated name keeps its first position but
        // takes the last value.
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (NameValuePair p : params) {
            form.put(p.getName(), p.getValue());
        }
        try {
            return new String(network.request(url, form, 0), "UTF-8");
        } catch (IOException e) {
            // A null exception message becomes the string "null" in the answer.
            return new JSONArray().put("false").put(String.valueOf(e.getMessage())).toString();
        }
    }
}
