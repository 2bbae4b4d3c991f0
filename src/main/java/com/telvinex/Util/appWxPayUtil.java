/*
 * Shows a WeChat open SDK app-payment request and then polls the app server for the order's
 * outcome, passing the result to a JavaScript callback in the shared web view. appWxpay stores the
 * user, type, order number and callback name on the singleton, builds a PayReq and signs its
 * fields with getMapSign. doQueryPayRLoop later reads that order number and retries doOnePayR on a
 * background thread. It posts the final list to myHandler, which calls the stored callback in
 * WelcomeViewPager.webshow1. init must run first, because appWxpay sends through the API object
 * that init creates.
 */
package com.telvinex.Util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telvinex.shopfor19n.app;
import com.telvinex.startopening.WelcomeViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 微信支付工具类
 */
public class appWxPayUtil {
    /**
     * App id registered in init and also written into both the PayReq and the signed map, so the
     * two always carry the same value.
     */
    public static String appWxpayid = "YOUR_WX_APP_ID";

    /**
     * Single shared instance; the handler reads the callback name back from it through
     * getInstance, so payment state set in appWxpay outlives the caller.
     */
    private static appWxPayUtil instance;
    private IWXAPI appwxpayapi;
    private String userid="";
    private String type;
    private String out_trade_no = "";
    private String callback = "";

    public static appWxPayUtil getInstance() {
        if (instance == null) {
            instance = new appWxPayUtil();
        }
        return instance;
    }

    /**
     * Must be called before appWxpay; until then appwxpayapi is null and sendReq would have
     * nothing to call.
     */
    public void init(Context context){
        appwxpayapi = WXAPIFactory.createWXAPI(context, null);
        appwxpayapi.registerApp(appWxpayid);
    }

    public IWXAPI getAppwxpayapi() {
        return appwxpayapi;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    /**
     * Builds a 32-character nonce, each character picked from the 62-character alphabet;
     * floor(random * 62) always lands in 0..61, so charAt never goes out of range.
     */
    public String getNStr(){
        String s = "";
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        int maxPos = str.length();
        for (int i = 0; i < 32; i++) {
            s += str.charAt((int) Math.floor(Math.random() * maxPos));
        }
        return s;
    }

    /**
     * Seconds since the epoch as a decimal string; the integer division drops milliseconds, e.g.
     * 12345678 ms gives "12345".
     */
    public String gettimeStamp(){

        return String.valueOf(System.currentTimeMillis()/1000);
    }

    /**
     * Builds the request signature: keeps entries whose value is non-null and non-empty and whose
     * key is not "sign" in any case, turns each into "key=value&", sorts them, joins them, appends
     * "key=" plus the pay key and passes the result to MySecurity with "MD5".
     */
    public String getMapSign(Map map,String paykey){
        ArrayList<String> keylist= new ArrayList();
        Iterator it=map.keySet().iterator();
        while (it.hasNext()){
            Object key=it.next();
            if(map.get(key)!=null && !map.get(key).equals("") && !key.toString().equalsIgnoreCase("sign"))
                keylist.add(key.toString()+"="+map.get(key)+"&");
        }
        int size=keylist.size();
        String[] t1=keylist.toArray(new String[size]);
        // Sorts the whole "key=value&" strings case-insensitively, so the parameter order is fixed
        // no matter how the HashMap iterates.
        Arrays.sort(t1,String.CASE_INSENSITIVE_ORDER);
        StringBuilder sb=new StringBuilder();
        for(int i=0;i<size;i++){
            sb.append(t1[i]);
        }
        String linkedparmstr=sb.toString();
        // For the six fields set in appWxpay the input is
        // "appid=A&noncestr=N&package=Sign=WXPay&partnerid=P&prepayid=X&timestamp=T&key=K".
        String combinedstr=linkedparmstr+"key="+paykey;
        return new MySecurity().encode(combinedstr,"MD5");
    }

    /**
     * Saves the order context for the later result query, fills the PayReq and the sign map with
     * identical values, signs them and returns what sendReq reports.
     */
    public Boolean appWxpay(String userid,String type,String out_trade_no,String partnerid,String prepayid,String packagevalue,String paykey,String callback){
        this.setUserid(userid);
        this.setType(type);
        this.setOut_trade_no(out_trade_no);
        this.setCallback(callback);
        Map signmap=new HashMap();
        PayReq req = new PayReq();
        req.appId = appWxpayid;
        signmap.put("appid",appWxpayid);
        req.partnerId =partnerid;
        signmap.put("partnerid",partnerid);
        req.prepayId = prepayid;
        signmap.put("prepayid",prepayid);
        // A null package value falls back to "Sign=WXPay", as does that same literal; any other
        // value is used unchanged.
        if(packagevalue==null || packagevalue.equals("Sign=WXPay")) {
            req.packageValue =  "Sign=WXPay";
            signmap.put("package","Sign=WXPay");
        }
        else {
            req.packageValue =  packagevalue;
            signmap.put("package",packagevalue);
        }
        req.nonceStr = this.getNStr();
        signmap.put("noncestr",req.nonceStr);
        req.timeStamp = this.gettimeStamp();
        signmap.put("timestamp",req.timeStamp);
        // The signature must be computed only after all six fields are in the map; any field added
        // later would not be covered by it.
        req.sign = this.getMapSign(signmap,paykey);
        return appwxpayapi.sendReq(req);
    }

    public static String getAppIP() {
        return "192.168.1.1";
    }

    /**
     * 查询APP支付结果，每次间隔两秒，最多查3次
     */
    public void doQueryPayRLoop(){
        // Captured once so the final failure message names the order that was current when polling
        // began.
        final String code = this.out_trade_no;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Up to three attempts; each call to doOnePayR sleeps two seconds first, so a
                // success arrives after about 2, 4 or 6 seconds plus request time.
                for(int i = 0;i<3;i++){
                    List result = doOnePayR();
                    if(result.get(0).toString().equals("true")){
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        myHandler.sendMessage(msg);
                        return;
                    }
                }
                // Reached only when all three attempts failed; it sends the same two-element
                // shape, "false" plus a message, as a single failed query.
                List resultT = new ArrayList();
                resultT.add("false");
                resultT.add("订单["+code+"]未支付成功，请联系客服确认");
                Message msg = new Message();
                msg.what = 1;
                msg.obj = resultT;
                myHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Runs on the caller's thread and blocks it for two seconds before the request. It returns a
     * two-element list: "true" and the order code, or "false" and a message naming the order. It
     * reads out_trade_no afresh on every call.
     */
    public List doOnePayR() {
        String code = this.out_trade_no;
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        List resultT = new ArrayList();
        // Form parameters that select the server-side payment-result query; CODE carries the order
        // number.
        BasicNameValuePair formp = new BasicNameValuePair("xyjJspname", "PayByAppController");
        BasicNameValuePair formf = new BasicNameValuePair("xyjid", "getAppPayResultByCode");
        BasicNameValuePair codep = new BasicNameValuePair("CODE", code);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(formp);
        params.add(formf);
        params.add(codep);
        String result = HttpProcessor.doHttpRequest(app.getInstance().getBASEURL(), params);
        JSONTokener jsonParser = new JSONTokener(result);
        try {
            JSONArray arr = (JSONArray) jsonParser.nextValue();
            // Only a first array element equal to "false" counts as unpaid; any other first
            // element is treated as success.
            if (arr.getString(0).equals("false")) {
                resultT.add("false");
                resultT.add("订单[" + code + "]未支付成功，请联系客服确认");
            } else {
                resultT.add("true");
                resultT.add(code);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            resultT.add("false");
            resultT.add("订单[" + code + "]未支付成功，请联系客服确认");
        }
        return resultT;
    }

    /**
     * Turns a dotted name into a bracketed window lookup, with each part quoted as a JSON string:
     * "pay.done" becomes window["pay"]["done"]. The -1 limit keeps empty parts, so "a." yields
     * window["a"][""].
     */
    private static String toWindowMemberExpr(String name) {
        StringBuilder expr = new StringBuilder("window");
        for (String part : String.valueOf(name).split("\\.", -1)) {
            expr.append('[').append(JSONObject.quote(part)).append(']');
        }
        return expr.toString();
    }

    /**
     * Receives the result list from the polling thread and switches to the web view activity's UI
     * thread, because loadUrl on the web view must run there.
     */
    private final Handler myHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1)
            {
                final List resultp = (List)msg.obj;
                //将结果转为JSON，回调页面中的JS方法
                ((Activity)app.getInstance().getWebviewcontext()).runOnUiThread(new Runnable() {
                    public void run() {
                        // For callback "pay.done" this loads
                        // javascript:window["pay"]["done"]("..."), where the argument is the JSON
                        // text of the list quoted as one JavaScript string, so the page receives a
                        // string and must parse it.
                        String jsFindData = "javascript:" + toWindowMemberExpr(appWxPayUtil.getInstance().getCallback()) + "(" + JSONObject.quote(Constant.toJson(resultp)) + ")";
                        WelcomeViewPager.webshow1.loadUrl(jsFindData);
                    }
                });
            }
        }
    };
}
