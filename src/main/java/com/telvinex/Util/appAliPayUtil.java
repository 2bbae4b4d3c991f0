/*
 * Checks the payment result of one app payment order and reports it to a JavaScript callback in
 * the main WebView. setAlipayInfo stores the order number and callback name in the singleton.
 * doQueryPayRLoop then polls the server on a background thread through doOnePayR and posts the
 * result list to myHandler, which runs the callback on the UI thread. The list holds "true" and
 * the order code, or "false" and a failure message naming the order.
 */
package com.telvinex.Util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.telvinex.shopfor19n.app;
import com.telvinex.startopening.WelcomeViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class appAliPayUtil {
    private static appAliPayUtil instance;
    private String out_trade_no = "";
    private String userid = "";
    private String type;
    private String callback = "";
    public static Boolean isOnline = true;

    public static appAliPayUtil getInstance() {
        if (instance == null) {
            instance = new appAliPayUtil();
        }
        return instance;
    }

    private static String jsString(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(s).toCharArray()) {
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Turns a dotted name into a bracket path from window; for example, app.cb gives
     * window['app']['cb']. The -1 limit keeps empty parts, so a trailing dot adds [''].
     */
    private static String jsFunctionPath(String name) {
        StringBuilder sb = new StringBuilder("window");
        for (String part : String.valueOf(name).split("\\.", -1)) {
            sb.append("['").append(jsString(part)).append("']");
        }
        return sb.toString();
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
     * Stores all four values at once and always returns true.
     */
    public Boolean setAlipayInfo(String userid,String type,String out_trade_no,String callback){
        this.setUserid(userid);
        this.setType(type);
        this.setOut_trade_no(out_trade_no);
        this.setCallback(callback);
        return true;
    }

    /**
     * Tries doOnePayR up to three times on a new thread. Each try sleeps 2 s first, so a failure
     * is reported after at least 6 s. Exactly one message is sent: the first success or the
     * failure list.
     */
    public void doQueryPayRLoop() {
        // Captured at start so the final failure message names the order the loop began with.
        final String code = this.out_trade_no;

        new Thread(new Runnable() {

            public void run() {
                for (int i = 0; i < 3; i++) {
                    List relist = doOnePayR();

                    if (relist.get(0).toString().equals("true")) {
                        //通知主线程查询到订单状态
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = relist;
                        myHandler.sendMessage(msg);
                        return;
                    }
                }

                List relist = new ArrayList();
                relist.add("false");
                relist.add("订单[" + code + "]未支付成功，请联系客服确认");

                //通知主线程提示订单未支付成功
                Message msg = new Message();
                msg.what = 1;
                msg.obj = relist;
                myHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Blocks the calling thread: waits 2 s, then requests getAppPayResultByCode for the current
     * order number and reads element 0 of the returned JSON array. The string false means unpaid;
     * any other value counts as paid.
     */
    public List doOnePayR() {
        final String code = this.out_trade_no;
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        List relist = new ArrayList();
        try {
            NameValuePair parom1 = new BasicNameValuePair("xyjJspname", "PayByAppController");
            NameValuePair parom2 = new BasicNameValuePair("xyjid", "getAppPayResultByCode");
            NameValuePair parom3 = new BasicNameValuePair("CODE", code);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(parom1);
            params.add(parom2);
            params.add(parom3);
            String value = HttpProcessor.doHttpRequest(app.getInstance().getBASEURL(), params);

            JSONTokener jsonParser = new JSONTokener(value);
            JSONArray jsondata = (JSONArray) jsonParser.nextValue();
            String paysuccessflag = jsondata.getString(0);
            if (paysuccessflag.equals("false")) {
                relist = new ArrayList();
                relist.add("false");
                relist.add("订单[" + code + "]未支付成功，请联系客服确认");
            } else {
                relist = new ArrayList();
                relist.add("true");
                relist.add(code);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            relist = new ArrayList();
            relist.add("false");
            relist.add("订单[" + code + "]未支付成功，请联系客服确认");
        }
        return relist;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the singleton, so
     * that thread needs a Looper. runOnUiThread then moves the JavaScript call onto the webview
     * context's UI thread.
     */
    private final Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            //判断接收到的通知
            if (msg.what == 1) {
                final List list = (List) msg.obj;
                ((Activity) app.getInstance().getWebviewcontext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with callback app.cb, this loads
                        // javascript:window['app']['cb']('…'), and the single argument is the
                        // list's toJson text escaped by jsString.
                        String jsFindData = "javascript:" + jsFunctionPath(getInstance().getCallback()) + "('" + jsString(Constant.toJson(list)) + "')";
                        WelcomeViewPager.webshow1.loadUrl(jsFindData);
                    }
                });
            }
        }
    };
}
