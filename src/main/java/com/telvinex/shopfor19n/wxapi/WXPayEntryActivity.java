/*
 * Receives WeChat Pay results and passes them back into the app. onCreate and onNewIntent hand
 * each incoming intent to an IWXAPI built from appWxPayUtil.appWxpayid, which then calls onResp.
 * For a pay response, onResp packs the order number from the shared appWxPayUtil instance and a
 * 1/0 success flag into a WxpayR. It then brings WelcomeViewPager forward with that object. On
 * success it starts appWxPayUtil's server query loop. On failure it calls a JavaScript callback,
 * named by appWxPayUtil, inside WelcomeViewPager.webshow1. The order number and callback name are
 * read from that singleton when the response arrives.
 */
package com.telvinex.shopfor19n.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telvinex.Util.Constant;
import com.telvinex.Util.WxpayR;
import com.telvinex.Util.appWxPayUtil;
import com.telvinex.shopfor19n.R;
import com.telvinex.startopening.WelcomeViewPager;

import java.util.ArrayList;
import java.util.List;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxapppay_result);

        // The api is created here and reused by onNewIntent, so handling a later intent depends on
        // onCreate having run first.
        api = WXAPIFactory.createWXAPI(this, appWxPayUtil.appWxpayid);
        api.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return this newest intent
        // instead of the one that started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are accepted but ignored; only responses matter here.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // Only pay responses are handled; every other response is ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Bundle bundle = new Bundle();

            WxpayR r = new WxpayR();
            r.setCode(appWxPayUtil.getInstance().getOut_trade_no());
            // Only ERR_OK gives isok 1; any other code, including a cancel, gives 0.
            int isok = resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : 0;
            r.setIsok(isok);

            bundle.putSerializable("wxpayr", r);
            Intent intent = new Intent(this, WelcomeViewPager.class);
            // If WelcomeViewPager is already in the task, CLEAR_TOP closes the activities above
            // it. SINGLE_TOP then delivers this intent to the existing instance through
            // onNewIntent instead of creating a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(bundle);
            startActivity(intent);

            if (isok == 1) {
                appWxPayUtil.getInstance().doQueryPayRLoop();//都走服务器查询结果
            } else {
                List<String> list = new ArrayList<String>();
                list.add("false");
                list.add("订单[" + appWxPayUtil.getInstance().getOut_trade_no() + "]未支付成功，请联系客服确认");

                // For a callback named cb, this builds javascript:window.cb('<json>'). The JSON of
                // the two-item list sits inside single quotes.
                String js = "javascript:window."
                        + appWxPayUtil.getInstance().getCallback()
                        + "('" + Constant.toJson(list) + "')";

                WelcomeViewPager.webshow1.loadUrl(js);
            }

        }
    }
}
