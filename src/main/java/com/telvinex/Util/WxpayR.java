/*
 * Serializable bean that carries a WeChat Pay order code and an int success flag through getters
 * and setters.
 */
package com.telvinex.Util;

import java.io.Serializable;

/**
 * 微信支付结果：订单号与是否支付成功（1 成功，0 未成功）
 */
public class WxpayR implements Serializable {
    private String code;
    private int isok;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getIsok() {
        return isok;
    }

    public void setIsok(int isok) {
        this.isok = isok;
    }
}
