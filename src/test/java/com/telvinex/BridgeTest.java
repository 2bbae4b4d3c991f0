/*
 * Drives the AppInterace bridge on the home tab WebView the way page script would. Synchronous
 * answers are JSON arrays whose first element is "true" or "false". Each test first calls open(),
 * which starts the main screen and fills a and b. Asynchronous results are read with page(), from
 * the javascript: URL last loaded in webshow1. Uploads are checked by comparing the local file
 * with the copy the server stored.
 */
package com.telvinex;

import static android.Manifest.permission.*;
import static com.telvinex.startopening.WelcomeViewPager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.*;
import android.graphics.*;
import android.hardware.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.*;
import android.view.View;

import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.telvinex.Util.Constant;
import com.telvinex.Util.ImageUtil;
import com.telvinex.javascriptinterface.AppInterace;
import com.telvinex.startopening.TabHome;
import com.telvinex.startopening.WelcomeViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** Calls the home tab WebView's bridge as its pages do; reads answers and calls back to the page. */
public class BridgeTest extends AppTestBase {
    /**
     * The answer every successful call in these tests expects.
     */
    private static final String OK = "[\"true\",\"OK\"]";
    /**
     * Set only by open(), so each test must call open() before using a or b.
     */
    private WelcomeViewPager a;
    private AppInterace b;

    private void open() {
        a = startMain();
        b = bridge(TabHome.webshow);
    }

    /**
     * Parses a bridge answer so a test can check element 0 (the flag) or element 1 (the payload)
     * on its own.
     */
    private static JSONArray ans(String s) throws Exception {
        return new JSONArray(s);
    }

    /**
     * Runs tasks already queued on the main looper, so a page call triggered by a click has been
     * loaded before lastUrl is read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a 40x30 JPEG; the camera check later expects a decoded width of 40.
     */
    private static File jpeg(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    /** Waits for the upload callback fn; the local file it names must be the one the server stored. */
    private static File uploaded(String fn) throws Exception {
        JSONObject r = new JSONArray(page(fn)).getJSONObject(1);
        File local = new File(r.getString("localpath").substring("file://".length()));
        // serverpath minus its "upload/" prefix is the file name inside server.uploadDir.
        assertArrayEquals(bytes(local), bytes(new File(server.uploadDir, r.getString("serverpath").substring("upload/".length()))));
        return local;
    }

    /**
     * A negative type means no active network. The expected mapping is wifi 1, mobile 2, none 0.
     */
    private void net(int type, String answer) {
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(answer, b.GetCurrentNet());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void netAndAppInfo() throws Exception {
        open();
        net(ConnectivityManager.TYPE_WIFI, "[\"true\",1]");
        net(ConnectivityManager.TYPE_MOBILE, "[\"true\",2]");
        net(-1, "[\"true\",0]");
        assertEquals("C0019", ans(b.GetAppInfo()).getJSONObject(1).getString("companyID"));
        assertEquals("http://127.0.0.1:18019/shop", ans(b.getServer()).getJSONObject(1).getString("URL"));
        assertEquals("[\"true\",\"file:///android_asset\"]", b.Getappurl());
        assertEquals("[\"true\",20]", b.dp2px("10.dp"));
    }

    @Test
    public void toastAndDialogsCallThePageBack() throws Exception {
        open();
        // Type "0" shows a toast and needs no buttons argument.
        assertEquals(OK, b.ToastDialog("", "已保存", "0", null));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // Type "1" is a single-button dialog whose label and page function come from the "yes"
        // entry.
        b.ToastDialog("提示", "已下单", "1", "{\"yes\":{\"name\":\"知道了\",\"function\":\"onYes\"}}");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("知道了", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("javascript:onYes()", lastUrl(webshow1));
        b.ToastDialog("提示", "删除吗", "2", "{\"yes\":{\"name\":\"\",\"function\":\"onYes\"},\"no\":{\"name\":\"不要\",\"function\":\"onNo\"}}");
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("javascript:onNo()", lastUrl(webshow1));
        // An unknown type answers false.
        assertEquals("false", ans(b.ToastDialog("", "", "x", null)).getString(0));
    }

    @Test
    public void sessionAndKeysSurviveRestart() throws Exception {
        open();
        // The login, and the key set next, must outlive the static reset that startServerAndReset
        // performs, which stands for an app restart.
        assertEquals(OK, b.login("u1", "no1", "张三", "id1", "sig1"));
        b.SetXyjKey("city", "郑州");
        startServerAndReset();
        open();
        // autologin rebuilds the user from what was stored, not from static fields.
        assertEquals(OK, b.autologin());
        JSONObject u = ans(b.getCurrentUser()).getJSONObject(1);
        assertEquals("u1", u.getString("cuserid"));
        assertEquals("张三", u.getString("username"));
        // The reset sets isFirstRun to "1", yet the restarted app answers "0".
        assertEquals("[\"true\",\"0\"]", b.getisFirstRun());
        assertEquals("[\"true\",\"郑州\"]", b.getXyjKey("city"));
        // A key that was never set answers an empty string, not false.
        assertEquals("[\"true\",\"\"]", b.getXyjKey("none"));
        // After logout, neither the current session nor a restart's autologin brings the user
        // back.
        assertEquals(OK, b.logout());
        assertEquals("false", ans(b.getCurrentUser()).getString(0));
        startServerAndReset();
        open();
        b.autologin();
        assertEquals("false", ans(b.getCurrentUser()).getString(0));
    }

    @Test
    public void cacheSizeAndClear() throws Exception {
        open();
        // Cleared first so that the size below counts only the file this test writes.
        b.clearCatche();
        File f = new File(a.getCacheDir(), "web/img/a.bin");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[1536]);
        // 1536 bytes / 1024 = 1.5, hence "1.5KB"; an empty cache answers "0.0B".
        assertEquals("[\"true\",\"1.5KB\"]", b.getCatchSize());
        assertEquals(OK, b.clearCatche());
        assertFalse(f.exists());
        assertEquals("[\"true\",\"0.0B\"]", b.getCatchSize());
    }

    @Test
    public void pageControl() throws Exception {
        open();
        String admin = "file:///android_asset/mjcb/mobile/mobileadmin/order.html";
        // With no one logged in, an admin page is swapped for the login page, the target is
        // URL-encoded in goby, and the bottom nav is hidden.
        assertEquals(OK, b.goUrl(admin));
        assertEquals(Constant.loginpage + "?goby=" + URLEncoder.encode(admin, "UTF-8"), lastUrl(TabHome.webshow));
        assertEquals(View.GONE, main_nav.getVisibility());
        // Two history entries let GoBack go back, and it does so exactly once.
        shadowOf(TabHome.webshow).pushEntryToHistory("file:///android_asset/mjcb/dlq/parts/parts.html");
        shadowOf(TabHome.webshow).pushEntryToHistory(lastUrl(TabHome.webshow));
        assertEquals(OK, b.GoBack());
        assertEquals(1, shadowOf(TabHome.webshow).getGoBackInvocations());
        b.login("u1", "no1", "张三", "id1", "sig1");
        // Once logged in, the same admin page loads directly.
        b.goUrl(admin);
        b.setNavbarVisiable("1");
        assertEquals(admin, lastUrl(TabHome.webshow));
        assertEquals(View.VISIBLE, main_nav.getVisibility());
        // Tab "2" selects pager item 3; "5" is out of range and answers an error.
        assertEquals(OK, b.setTab("2"));
        idle();
        assertEquals(3, viewPager.getCurrentItem());
        assertEquals("[\"false\",\"index索引值错误\"]", b.setTab("5"));
        // A count shows the badge with that text; an empty count hides it.
        b.updateMsgNav("1", "5");
        assertEquals(View.VISIBLE, main_tab_new_message_tab1.getVisibility());
        assertEquals("5", main_tab_new_message_tab1.getText().toString());
        b.updateMsgNav("1", "");
        assertEquals(View.GONE, main_tab_new_message_tab1.getVisibility());
        assertEquals(OK, b.setStatusBar("blue"));
    }

    @Test
    public void photoPickUploadsAndCallsBack() throws Exception {
        open();
        File img = jpeg(new File(a.getFilesDir(), "pick.jpg"));
        assertEquals(OK, b.PhotoPick("3", "onPhoto"));
        // Item 1 picks from the gallery. The picked content URI is given this file's bytes, and -1
        // is RESULT_OK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(a.getContentResolver()).registerInputStream(picked, new FileInputStream(img));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, -1, new Intent().setData(picked));
        assertArrayEquals(bytes(img), bytes(uploaded("onPhoto")));

        // Permissions are granted up front so the camera route starts its capture at once.
        shadowOf(a.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        b.PhotoPick("4", "onCamera");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
        // The captured image must exist at capturepath before the result arrives.
        jpeg(new File(ImageUtil.capturepath));
        shadowOf(a).receiveResult(cam, -1, new Intent());
        // A width of 40 shows the camera image is uploaded at its original size.
        assertEquals(40, BitmapFactory.decodeFile(uploaded("onCamera").getPath()).getWidth());
    }

    @Test
    public void voiceRecordsUploadsAndPlays() throws Exception {
        open();
        shadowOf(a.getApplication()).grantPermissions(RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Permissions are already granted, so recording starts and mPttFile exists for the test to
        // fill.
        assertEquals(OK, b.startVoice());
        File rec = AppInterace.mPttFile;
        Files.write(rec.toPath(), "voice".getBytes());
        // Moving the start time back 3000 ms makes saveVoice report 3 s.
        AppInterace.mPttRecordTime -= 3000;
        assertEquals(3, ans(b.saveVoice("onVoice")).getJSONObject(1).getInt("time"));
        assertEquals(rec, uploaded("onVoice"));
        b.startVoice();
        // 601000 ms is 601 s, past the 600 s limit, so saveVoice refuses.
        AppInterace.mPttRecordTime -= 601000;
        assertEquals("[\"false\",\"录音时间不能超过10分钟!\"]", b.saveVoice("onVoice"));

        // A 500 ms track finishes within the 1 s idle, so the completion call reaches the page.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        assertEquals(OK, b.Display(rec.getPath(), "1", "onPlayed"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("javascript:onPlayed()", lastUrl(webshow1));
    }

    /** A recorder whose stop fails, as when it has already hit an error. */
    @org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
    public static class FailingStopRecorder extends ShadowMediaRecorder {
        /**
         * Replaces stop so that releasing the recorder after an error meets a throwing stop.
         */
        @org.robolectric.annotation.Implementation
        protected void stop() {
            throw new IllegalStateException("stop failed");
        }
    }

    /**
     * The failing stop proves the release path keeps stop's exception from escaping the error
     * listener.
     */
    @Test
    @Config(shadows = FailingStopRecorder.class)
    public void voiceAskedForRecordsOnGrantAndRecorderErrorReleasesIt() throws Exception {
        open();
        String[] perms = {RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        // Without permission, startVoice still answers OK but only requests permissions, with
        // request code 4.
        assertEquals(OK, b.startVoice());
        assertEquals(4, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(a.getApplication()).grantPermissions(perms);
        // Granting through the result callback starts recording into mPttFile.
        a.onRequestPermissionsResult(4, perms, new int[]{0, 0, 0});
        android.media.MediaRecorder rec = AppInterace.mRecorder;
        assertEquals(AppInterace.mPttFile.getAbsolutePath(), shadowOf(rec).getOutputPath());
        // Error code 1 must release the recorder, clear mRecorder and toast the code.
        shadowOf(rec).getErrorListener().onError(rec, 1, 0);
        assertNull(AppInterace.mRecorder);
        assertEquals("录音发生错误:1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendFileUploadsOrAnswersError() throws Exception {
        open();
        // An empty path is refused synchronously.
        assertEquals("[\"false\",\"文件路径不存在\"]", b.sendFile("", "img", "onSent"));
        File f = new File(a.getFilesDir(), "note.txt");
        Files.write(f.toPath(), "发货单".getBytes("UTF-8"));
        assertEquals(OK, b.sendFile(f.getPath(), "img", "onSent"));
        assertEquals(f, uploaded("onSent"));
        // A missing file is reported through the page callback with false.
        b.sendFile(new File(a.getFilesDir(), "gone.txt").getPath(), "img", "onGone");
        assertEquals("false", new JSONArray(page("onGone")).getString(0));
    }

    @Test
    public void shakeCallsPageUntilStopped() throws Exception {
        open();
        SensorManager sm = a.getSystemService(SensorManager.class);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        assertEquals(OK, b.startShakeForCP("onShake"));
        // The page is reset to a blank URL so a new javascript: call can be seen.
        webshow1.loadUrl("about:blank");
        // An x of 5 stays under the shake threshold and makes no call; 30 makes one.
        shake(sm, 5f);
        assertEquals("about:blank", lastUrl(webshow1));
        shake(sm, 30f);
        assertEquals("javascript:onShake()", lastUrl(webshow1));
        webshow1.loadUrl("about:blank");
        // After stopShakeForCP, a strong shake no longer calls the page.
        assertEquals(OK, b.stopShakeForCP());
        shake(sm, 30f);
        assertEquals("about:blank", lastUrl(webshow1));
    }

    private static void shake(SensorManager sm, float x) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, 0, 9.81f}).build());
        idle();
    }

    @Test
    public void forwardDataSendsUdp() throws Exception {
        open();
        // Port 0 lets the system choose a free local port; the 5 s timeout stops receive from
        // hanging the test.
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            s.setSoTimeout(5000);
            assertEquals(OK, b.forwardData("127.0.0.1:" + s.getLocalPort(), "取货码1234", "cb7"));
            DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
            s.receive(p);
            // The datagram is UTF-8 JSON that carries the callback id as backid and the text as
            // data.
            JSONObject m = new JSONObject(new String(p.getData(), 0, p.getLength(), "UTF-8"));
            assertEquals("cb7", m.getString("backid"));
            assertEquals("取货码1234", m.getString("data"));
        }
        // A target with no port answers false.
        assertEquals("false", ans(b.forwardData("127.0.0.1", "x", "y")).getString(0));
    }

    @Test
    public void barcodeAndQrcodeDecodeBack() throws Exception {
        open();
        // The text includes non-ASCII characters, so a correct decode shows the encoding kept them
        // intact.
        assertEquals("https://shop.example/券/42", decode(b.getQrcodeBase64("https://shop.example/券/42", "200", "200")));
        assertEquals("690123456789", decode(b.getBarcodeBase64("690123456789", "300", "80")));
    }

    private static String decode(String answer) throws Exception {
        byte[] png = Base64.getDecoder().decode(ans(answer).getString(1));
        Bitmap bm = BitmapFactory.decodeByteArray(png, 0, png.length);
        int w = bm.getWidth(), h = bm.getHeight();
        // ZXing's RGBLuminanceSource takes packed ARGB pixels, read row by row with stride w.
        int[] px = new int[w * h];
        bm.getPixels(px, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    @Test
    public void exactArithmetic() throws Exception {
        open();
        // Plain double addition would give 0.30000000000000004; the bridge answers exactly 0.3.
        assertEquals("[\"true\",0.3]", b.add("0.1", "0.2"));
        assertEquals("[\"true\",0.7]", b.sub("1", "0.3"));
        assertEquals("[\"true\",0.3]", b.mul("0.1", "3"));
        // The third argument is the scale, so 1/3 becomes 0.33.
        assertEquals("[\"true\",0.33]", b.div("1", "3", "2"));
        assertEquals("false", ans(b.add("0.1", "abc")).getString(0));
        // Non-numeric input and division by zero both answer false.
        assertEquals("false", ans(b.div("1", "0", "2")).getString(0));
    }

    @Test
    public void notifyBeepDownloadClipboard() throws Exception {
        open();
        assertEquals(OK, b.pushNotify("订单已发货", "订单123已发货"));
        Notification n = shadowOf(a.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("订单已发货", n.extras.getString(Notification.EXTRA_TITLE));
        int[] played = {0};
        // The media info provider runs once for each data source, so the counter counts the sounds
        // played.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played[0]++;
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        assertEquals(OK, b.playBeep2Vibrate("3"));
        assertEquals(1, played[0]);
        assertTrue(shadowOf(a.getSystemService(Vibrator.class)).isVibrating());
        assertEquals(OK, b.downloadImg("http://127.0.0.1:18019/shop/files/welcome.png"));
        String saved = "图片已保存至:";
        // The download finishes on another thread; its toast text after the prefix is the saved
        // file's path.
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(saved));
        assertArrayEquals(bytes(new File("stubs/data/files/welcome.png")),
                bytes(new File(ShadowToast.getTextOfLatestToast().substring(saved.length()))));
        assertEquals(OK, b.copyToClipboard("ABC-123"));
        assertEquals("ABC-123", a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }
}
