/*
 * Tests the scanner and the payment-code screen reached from the page bridge. Each test calls the
 * bridge, takes the intent it started from the activity's shadow, builds the target activity from
 * that intent and, for the scanner, returns its result with receiveResult so the page callback can
 * be checked. Scanning feeds the camera preview a generated QR frame; the payment-code checks
 * decode the shown barcode and QR images with ZXing and compare them with the shown text.
 * Time-based codes are stepped with the system clock shadow.
 */
package com.telvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvinex.javascriptinterface.AppInterace;
import com.telvinex.pay.Paymentcode;
import com.telvinex.shopfor19n.R;
import com.telvinex.shopfor19n.app;
import com.telvinex.startopening.WelcomeViewPager;
import com.zxing.activity.CaptureActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

public class ScanPayCodeTest extends AppTestBase {
    /**
     * The three permissions are granted together so that the scanner's permission checks pass.
     */
    private static final String[] PERMS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The main screen, without the start-up permission request in its started list. */
    private static WelcomeViewPager quietMain() {
        WelcomeViewPager main = startMain();
        // Clearing the list means the next getNextStartedActivity returns only what the test's own
        // call starts.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static CaptureActivity openScanner(Intent started) {
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        // Runs the work the scanner posted during setup, so its camera is ready for preview
        // frames.
        shadowOf(Looper.getMainLooper()).idle();
        return scanner;
    }

    /** NV21 preview frame whose Y plane holds a QR code of text on white. */
    private static byte[] qrFrame(String text, int w, int h) throws Exception {
        // The QR matrix is 300×300 modules, drawn centred in the frame; the frame must be at least
        // 300 pixels each way for the code to fit.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 holds w*h luma bytes followed by w*h/2 chroma bytes; 640×480 gives 460800. The
        // chroma stays zero and only the luma carries the code.
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // These offsets centre the code; for w = 640, module column mx is x - 170.
                int mx = x - (w - 300) / 2, my = y - (h - 300) / 2;
                boolean black = mx >= 0 && my >= 0 && mx < 300 && my < 300 && m.get(mx, my);
                frame[y * w + x] = black ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    /**
     * Reads the view's bitmap as ARGB ints and decodes it with ZXing, which throws if no code is
     * found.
     */
    private static String decode(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void scanCallsPageBackWithDecodedText() throws Exception {
        WelcomeViewPager main = quietMain();
        AppInterace bridge = bridge(WelcomeViewPager.webshow1);
        bridge.Scan("onScan");
        // Without camera permission, Scan starts nothing and asks with request code 1, CAMERA
        // first.
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Grants the permissions, then delivers the result by hand so the activity now opens the
        // scanner.
        shadowOf(main.getApplication()).grantPermissions(PERMS);
        int g = PackageManager.PERMISSION_GRANTED;
        main.onRequestPermissionsResult(1, PERMS, new int[]{g, g, g});
        Intent started = shadowOf(main).getNextStartedActivity();
        CaptureActivity scanner = openScanner(started);

        // Quotes and an ampersand test how the text is escaped in the callback.
        String code = "it's 7 & 'x'";
        Camera cam = scanner.getCamera();
        Camera.Size size = cam.getParameters().getPreviewSize();
        shadowOf(cam).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);   // unreadable: scan goes on
        shadowOf(cam).invokePreviewCallback(qrFrame(code, size.width, size.height));
        // The scanner finishes once a frame decodes; idleUntil keeps running the looper until
        // then.
        idleUntil(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // Single quotes arrive backslash-escaped inside a quoted argument, and & is left as is.
        assertEquals("javascript:onScan('it\\'s 7 & \\'x\\'')", lastUrl(WelcomeViewPager.webshow1));
    }

    @Test
    public void scannerTogglesTorchAndCancelReturnsNothing() {
        WelcomeViewPager main = quietMain();
        shadowOf(main.getApplication()).grantPermissions(PERMS);
        bridge(WelcomeViewPager.webshow1).Scan("onScan");   // permission held: the scanner opens at once
        Intent started = shadowOf(main).getNextStartedActivity();
        // The callback name travels to the scanner as the callback extra.
        assertEquals("onScan", started.getStringExtra("callback"));
        CaptureActivity scanner = openScanner(started);
        Camera cam = scanner.getCamera();
        // Each click on the light button toggles the flash between torch and off.
        scanner.findViewById(R.id.btn_openlight).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());
        scanner.findViewById(R.id.btn_openlight).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, cam.getParameters().getFlashMode());

        String before = lastUrl(WelcomeViewPager.webshow1);
        // Cancel finishes with RESULT_CANCELED and no data. The page's last URL stays the same, so
        // no callback ran.
        scanner.findViewById(R.id.btn_cancel_scan).performClick();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertNull(shadowOf(scanner).getResultIntent());
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(before, lastUrl(WelcomeViewPager.webshow1));
    }

    @Test
    public void paymentCodeImagesDecodeToShownCodeAndRefreshFollowsTime() throws Exception {
        WelcomeViewPager main = quietMain();
        AppInterace bridge = bridge(WelcomeViewPager.webshow1);
        // Log in as M0001 and store a TOTPKEY, so the code gets time-based digits.
        bridge.login("7", "M0001", "张三", "id7", "sig7");
        app.writeConfig(main, "TOTPKEY", "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ");   // RFC 6238 test key
        bridge.paymentCode();
        Paymentcode pay = Robolectric.buildActivity(Paymentcode.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        String code = text(pay, R.id.paycode_txt);
        // The shown code is the member code followed by six digits, and both images decode to it.
        assertTrue(code, code.matches("M0001\\d{6}"));
        assertEquals(code, decode((ImageView) pay.findViewById(R.id.paycode_barcode)));
        assertEquals(code, decode((ImageView) pay.findViewById(R.id.paycode_qrcode)));

        // A refresh within the same 30 s step gives the same code.
        pay.findViewById(R.id.paymentcodebgtopbar_flush).performClick();
        assertEquals(code, text(pay, R.id.paycode_txt));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));   // the test clock starts near 0: step 0 -> 1
        pay.findViewById(R.id.paymentcodebgtopbar_flush).performClick();
        assertNotEquals(code, text(pay, R.id.paycode_txt));
        assertEquals("M0001287082", text(pay, R.id.paycode_txt));   // RFC 6238 vector, T=1
    }

    @Test
    public void paymentCodeWithoutKeyTapsBackLoggedOutAndPosScan() throws Exception {
        WelcomeViewPager main = quietMain();
        AppInterace bridge = bridge(WelcomeViewPager.webshow1);
        bridge.login("7", "M0001", "张三", "id7", "sig7");
        bridge.paymentCode();
        Paymentcode pay = Robolectric.buildActivity(Paymentcode.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // With no TOTPKEY stored, only the member code is shown and encoded.
        assertEquals("M0001", text(pay, R.id.paycode_txt));

        // Tapping the barcode opens a full-screen dialog with the text and a larger barcode;
        // tapping the dialog's root closes it.
        pay.findViewById(R.id.paycode_barcode).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertEquals("M0001", ((TextView) full.findViewById(R.id.paycode_fulltxt)).getText().toString());
        assertEquals("M0001", decode((ImageView) full.findViewById(R.id.paycode_fullbarcode)));
        full.findViewById(R.id.paymentcodebarfullscreen).performClick();
        assertFalse(full.isShowing());
        pay.findViewById(R.id.paycode_qrcode).performClick();
        full = ShadowDialog.getLatestDialog();
        assertEquals("M0001", decode((ImageView) full.findViewById(R.id.paycode_fullqrcode)));
        // The back button finishes the payment-code screen.
        pay.findViewById(R.id.paymentcodebgtopbar_back).performClick();
        assertTrue(pay.isFinishing());

        bridge.logout();
        // After logout the screen shows the paytxt message and hides the main panel.
        bridge.paymentCode();
        Paymentcode out = Robolectric.buildActivity(Paymentcode.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("请先登录", text(out, R.id.paytxt));
        assertEquals(View.GONE, out.findViewById(R.id.paymentcodemain).getVisibility());

        // With isposscan set on the app, paymentCode starts no activity.
        app.getInstance().isposscan = true;
        bridge.paymentCode();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
