/*
 * Tests the page bridge's pay calls against a ShopServer that this class starts on its own. Each
 * test gets a fresh main screen and a bridge on the home WebView from open(), logs in where
 * needed, and reads each callback's answer back from the page with page(...). Alipay goes through
 * a PayTask shadow that can report success; the WeChat calls are captured by proxying the pay
 * helper's SDK object; WeChat's response is fed to WXPayEntryActivity as an intent. Server orders
 * are shared by all tests, so any order marked paid is reset in a finally block.
 */
package com.telvinex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.telvinex.Util.WxpayR;
import com.telvinex.Util.appWxPayUtil;
import com.telvinex.javascriptinterface.AppInterace;
import com.telvinex.shopfor19n.app;
import com.telvinex.shopfor19n.wxapi.WXPayEntryActivity;
import com.telvinex.startopening.TabHome;
import com.telvinex.startopening.WelcomeViewPager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.BindException;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.util.*;

import org.json.JSONArray;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.annotation.*;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import shopserver.ShopServer;

/** The eight pay calls, Alipay's answer, the result polls and WeChat's pay response. */
@Config(shadows = PayTest.AlipayClient.class)
public class PayTest extends AppTestBase {
    /**
     * The bridge answers with a two-element JSON array: a success flag and a message.
     */
    static final String OK = "[\"true\",\"OK\"]", ERR = "[\"false\",\"系统错误\"]";
    /**
     * Set by ownServer and points at ServletIn on whichever port the server got.
     */
    static String serverUrl;
    private WelcomeViewPager a;
    private AppInterace b;

    /** Alipay's client behind PayTask: paid (9000) while a test says so, else the stand-in answers. */
    @Implements(PayTask.class)
    public static class AlipayClient {
        /**
         * Volatile because payV2 runs on another thread. When true, payV2 returns resultStatus
         * 9000; open() clears it before each test.
         */
        static volatile boolean paid;
        /**
         * The thread and order string of the last payV2 call, written on the pay thread and read
         * by the test thread.
         */
        static volatile Thread thread;
        static volatile String orderInfo;
        @RealObject
        PayTask real;

        @Implementation
        protected Map<String, String> payV2(String info, boolean loading) {
            thread = Thread.currentThread();
            orderInfo = info;
            // When not paid, this calls PayTask's own payV2 through the reflector, skipping this
            // shadow; the tests then expect the unpaid message.
            return paid ? Collections.singletonMap("resultStatus", "9000") : reflector(Real.class, real).payV2(info, loading);
        }
    }

    @ForType(PayTask.class)
    interface Real {
        @Direct
        Map<String, String> payV2(String info, boolean loading);
    }

    /** Own shadows, own sandbox, own AppTestBase.server: on 18019 if free, else on a port the app is sent to. */
    @BeforeClass
    public static void ownServer() throws IOException {
        // This tries 18019 first. If that port is taken, it asks the OS for a free port with port
        // 0, closes that socket and starts the server on that port.
        int port = 18019;
        try {
            server = ShopServer.start(port, new File("stubs/data"));
        } catch (BindException taken) {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            server = ShopServer.start(port, new File("stubs/data"));
        }
        serverUrl = "http://127.0.0.1:" + port + "/shop/ServletIn";
    }

    @AfterClass
    public static void stopServer() {
        // Stops the class's server and leaves the shared server field null.
        server.stop();
        server = null;
    }

    @Before
    public void open() {
        // Resetting paid keeps one test's Alipay answer from leaking into the next. The base URL
        // is set before startMain so the screen talks to this class's server.
        AlipayClient.paid = false;
        app.getInstance().setBASEURL(serverUrl);
        a = startMain();
        b = bridge(TabHome.webshow);
    }

    static void login(AppInterace b) {
        assertEquals(OK, b.login("U0019001", "M1001", "会员", "id", "sig"));
    }

    private static String unpaid(String code) {
        // Builds the failure array for an order code; for example, unpaid("DD1001") gives false
        // with a message naming DD1001.
        return "[\"false\",\"订单[" + code + "]未支付成功，请联系客服确认\"]";
    }

    @Test
    public void loggedOutPayCallsAnswerNotLoggedIn() {
        // Every pay call returns this before doing any pay work while no one is logged in.
        String no = "[\"false\",\"用户未登录\"]";
        assertEquals(no, b.wxpayforYE("10.00", "cb"));
        assertEquals(no, b.alipayforYE("10.00", "cb"));
        assertEquals(no, b.alipayforOrder("DD1001", "cb"));
        assertEquals(no, b.wxpayforOrder("DD1001", "cb"));
        assertEquals(no, b.payTKOrderYunfeiByAliApp("TK1001", "cb"));
        assertEquals(no, b.payTKOrderYunfeiWxApp("TK1001", "cb"));
        assertEquals(no, b.alipay("{}", "cb"));
        assertEquals(no, b.wxpay("{}", "cb"));
    }

    @Test
    public void alipayCallsPayOffTheUiThreadAndAnswerUnpaid() throws Exception {
        login(b);
        assertEquals(OK, b.alipayforYE("20.00", "ye.done"));
        // The recharge call names a generated CZ order number in its answer, and its order string
        // carries total_amount=20.00.
        String ye = new JSONArray(page("window.ye.done")).getString(1);
        assertTrue(ye, ye.matches("订单\\[CZ\\d+]未支付成功，请联系客服确认"));
        assertTrue(AlipayClient.orderInfo.contains("total_amount=20.00"));
        // payV2 must have run on a thread other than the main looper's.
        assertNotSame(Looper.getMainLooper().getThread(), AlipayClient.thread);
        assertEquals(OK, b.alipayforOrder("DD1001", "order.done"));
        assertEquals(unpaid("DD1001"), page("window.order.done"));
        // The amount 128.00 comes from the server's data for DD1001.
        assertTrue(AlipayClient.orderInfo.startsWith("out_trade_no=DD1001&total_amount=128.00"));
        assertEquals(OK, b.payTKOrderYunfeiByAliApp("TK1001", "tk.done"));
        assertEquals(unpaid("TK1001"), page("window.tk.done"));
        // The page's own orderInfo is passed to payV2 verbatim, and out_trade_no names the order
        // in the answer.
        assertEquals(OK, b.alipay("{\"out_trade_no\":\"DD1002\",\"orderInfo\":\"o=DD1002\"}", "page.done"));
        assertEquals(unpaid("DD1002"), page("window.page.done"));
        assertEquals("o=DD1002", AlipayClient.orderInfo);
        // An unknown order fails at once with ERR.
        assertEquals(ERR, b.alipayforOrder("DD9999", "none.done"));
    }

    @Test
    public void paidAnswerPollsTheServerForTheResult() throws Exception {
        login(b);
        AlipayClient.paid = true;
        // After a 9000 answer the app asks the server for the result. DD1001 is marked paid and
        // gets true with its code; DD1002 is still unpaid on the server, so it gets the unpaid
        // message despite 9000.
        server.orders.get("DD1001").paid = true;
        try {
            assertEquals(OK, b.alipayforOrder("DD1001", "paid.done"));
            assertEquals("[\"true\",\"DD1001\"]", page("window['paid']['done']"));
            assertEquals(OK, b.alipayforOrder("DD1002", "open.done"));
            assertEquals(unpaid("DD1002"), page("window['open']['done']"));
        } finally {
            server.orders.get("DD1001").paid = false;
        }
    }

    @Test
    public void wechatCallsSendTheSignedOrderToWechatWhichRefuses() throws Exception {
        login(b);
        List<PayReq> sent = new ArrayList<>();
        // Replaces the singleton's private appwxpayapi with a proxy that records each PayReq
        // passed to sendReq and forwards every call to the original object.
        Field f = appWxPayUtil.class.getDeclaredField("appwxpayapi");
        f.setAccessible(true);
        IWXAPI sdk = (IWXAPI) f.get(appWxPayUtil.getInstance());
        f.set(appWxPayUtil.getInstance(), Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (p, m, args) -> {
                    if (m.getName().equals("sendReq")) sent.add((PayReq) args[0]);
                    return m.invoke(sdk, args);
                }));
        assertEquals(ERR, b.wxpayforYE("30.00", "ye.wx"));
        // The recharge call creates a server order for 30.00 under the out_trade_no the helper
        // keeps.
        assertEquals("30.00", server.orders.get(appWxPayUtil.getInstance().getOut_trade_no()).amount);
        assertEquals(ERR, b.wxpayforOrder("DD1001", "order.wx"));
        // Request 0 came from the recharge call, so request 1 is DD1001's.
        PayReq r = sent.get(1);
        assertTrue(r.prepayId.endsWith("DD1001"));
        // Rebuilds the sign input: the fields in key order, then the key. The result is the MD5 of
        // that input, printed as 32 upper-case hex digits with zero padding.
        String signed = "appid=" + r.appId + "&noncestr=" + r.nonceStr + "&package=Sign=WXPay&partnerid=1900019001&prepayid="
                + r.prepayId + "&timestamp=" + r.timeStamp + "&key=shopfor19nWxPayKey0000000000000000";
        assertEquals(String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes()))), r.sign);
        assertEquals(ERR, b.payTKOrderYunfeiWxApp("TK1001", "tk.wx"));
        assertTrue(sent.get(2).prepayId.endsWith("TK1001"));
        assertEquals(ERR, b.wxpay("{\"out_trade_no\":\"DD1002\",\"prepayid\":\"wxDD1002\",\"wxpaykey\":\"k\"}", "page.wx"));
        // wxpay with page JSON sends the page's prepayid as given and stores the callback name.
        assertEquals("wxDD1002 page.wx", sent.get(3).prepayId + " " + appWxPayUtil.getInstance().getCallback());
        assertEquals(ERR, b.wxpayforOrder("DD9999", "none.wx"));
        // The unknown order sent nothing, so there are four requests in all.
        assertEquals(4, sent.size());
    }

    /** WeChat's answer as its app sends it to WXPayEntryActivity. */
    private Intent wechatAnswer(int errCode) {
        // PayResp writes errCode into a Bundle as its extras; the token, package and checksum
        // extras are added next to it.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        return new Intent(a, WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0, "com.tencent.mm"));
    }

    @Test
    public void wechatPayResponseReturnsToTheShopAndAnswersThePage() throws Exception {
        login(b);
        b.wxpayforOrder("DD1001", "wx.done");
        // errCode -2 sends the user back to WelcomeViewPager with a WxpayR that names DD1001 with
        // isok 0, and the page is told the order is unpaid.
        WXPayEntryActivity w = Robolectric.buildActivity(WXPayEntryActivity.class, wechatAnswer(-2)).setup().get();
        Intent back = shadowOf(w).getNextStartedActivity();
        WxpayR r = (WxpayR) back.getSerializableExtra("wxpayr");
        assertEquals(WelcomeViewPager.class.getName() + " DD1001 0", back.getComponent().getClassName() + " " + r.getCode() + " " + r.getIsok());
        assertEquals(unpaid("DD1001"), page("window.wx.done"));
        // With the order paid on the server and errCode 0, the callback gets true with the code.
        server.orders.get("DD1001").paid = true;
        try {
            b.wxpayforOrder("DD1001", "wx.paid");
            Robolectric.buildActivity(WXPayEntryActivity.class, wechatAnswer(0)).setup();
            assertEquals("[\"true\",\"DD1001\"]", page("window[\"wx\"][\"paid\"]"));
        } finally {
            server.orders.get("DD1001").paid = false;
        }
    }
}
