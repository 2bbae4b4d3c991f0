/*
 * onCreate binds the views, wires the back button, the refresh button and both code images to
 * onClick, and calls showCode. showCode reloads the config and rebuilds the code string and both
 * images. Tapping an image opens a full-screen Dialog that draws the same code again at full
 * screen width. The code field holds the last string showCode produced, which is recomputed only
 * on creation and on refresh, not when the 30-second step rolls over.
 */
package com.telvinex.pay;

import android.app.Activity;
import android.app.Dialog;
import android.icu.util.Calendar;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvinex.Util.ImageUtil;
import com.telvinex.shopfor19n.R;
import com.telvinex.shopfor19n.app;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 会员付款码：条码 + 二维码，内容为会员号，设置了 TOTPKEY 时后接 6 位动态码（RFC 6238，30 秒一换）
 */
public class Paymentcode extends Activity implements View.OnClickListener {

    private View mainView;
    private ImageView barcodeView;
    private ImageView qrcodeView;
    private TextView codeTxt;
    private TextView payTxt;
    /**
     * Last code shown; null while no member is logged in.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paymentcode);
        mainView = findViewById(R.id.paymentcodemain);
        barcodeView = findViewById(R.id.paycode_barcode);
        qrcodeView = findViewById(R.id.paycode_qrcode);
        codeTxt = findViewById(R.id.paycode_txt);
        payTxt = findViewById(R.id.paytxt);
        findViewById(R.id.paymentcodebgtopbar_back).setOnClickListener(this);
        findViewById(R.id.paymentcodebgtopbar_flush).setOnClickListener(this);
        barcodeView.setOnClickListener(this);
        qrcodeView.setOnClickListener(this);
        showCode();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.paymentcodebgtopbar_back) {
            finish();
        } else if (id == R.id.paymentcodebgtopbar_flush) {
            showCode();
        } else if (id == R.id.paycode_barcode) {
            // With a width of 1080 px, the full-screen barcode is 1080 by 540 and the QR code in
            // the branch below is 1080 by 1080.
            int width = app.getScreenWidth(this);
            Dialog dialog = showFullScreen(R.layout.paymentcode_barfullscreen, R.id.paymentcodebarfullscreen);
            ((ImageView) dialog.findViewById(R.id.paycode_fullbarcode))
                    .setImageBitmap(ImageUtil.generateBarcodeBitmap(code, width, width / 2));
            ((TextView) dialog.findViewById(R.id.paycode_fulltxt)).setText(code);
        } else if (id == R.id.paycode_qrcode) {
            int width = app.getScreenWidth(this);
            Dialog dialog = showFullScreen(R.layout.paymentcode_qrfullscreen, R.id.paymentcodeqrfullscreen);
            ((ImageView) dialog.findViewById(R.id.paycode_fullqrcode))
                    .setImageBitmap(ImageUtil.generateQrcodeBitmap(code, width, width));
        }
    }

    private Dialog showFullScreen(int layout, int rootId) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.setContentView(layout);
        // Tapping anywhere on the dialog's root view closes it.
        dialog.findViewById(rootId).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        return dialog;
    }

    /** 读取登录会员的配置并生成当前付款码 */
    private void showCode() {
        // Called on each display, before USERNO and TOTPKEY are read below.
        app.readConfig(this);
        // When logged out, the code area is hidden and a text prompt is shown instead of any
        // image.
        if (app.getInstance().getLoginuser() == null) {
            code = null;
            mainView.setVisibility(View.GONE);
            payTxt.setText("请先登录");
            return;
        }
        code = app.USERNO;
        if (app.TOTPKEY.length() > 0) {
            // The step counts whole 30-second periods since the epoch: at 90,000 ms it is 3, and
            // it stays 3 until 119,999 ms. Six digits are appended to the member number, so an
            // 8-digit member number gives a 14-digit code.
            code += totp(app.TOTPKEY, Calendar.getInstance().getTimeInMillis() / 30000);
        }
        int width = app.getScreenWidth(this);
        // Inline sizes come from the screen width: at 1080 px the barcode is 864 by 270 and the QR
        // code 540 by 540.
        barcodeView.setImageBitmap(ImageUtil.generateBarcodeBitmap(code, width * 4 / 5, width / 4));
        qrcodeView.setImageBitmap(ImageUtil.generateQrcodeBitmap(code, width / 2, width / 2));
        codeTxt.setText(code);
        payTxt.setText(R.string.paytxt);
        mainView.setVisibility(View.VISIBLE);
    }

    /** RFC 6238：HMAC-SHA1，时间步 step，6 位 */
    private static String totp(String key, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(base32(key), "HmacSHA1"));
            // The step is encoded as an 8-byte big-endian counter, as RFC 6238 specifies.
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            // Dynamic truncation: the low nibble of the last HMAC byte picks an offset from 0 to
            // 15. The four bytes from there, at most index 18 of the 20-byte SHA-1 output, form a
            // 31-bit number, with the 0x7f mask clearing the sign bit.
            int offset = hash[hash.length - 1] & 0xf;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            // Keeps the last six decimal digits, zero-padded, so a remainder of 4321 becomes
            // "004321".
            return String.format(Locale.US, "%06d", binary % 1000000);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] base32(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        // Case-insensitive and with padding removed; each character adds 5 bits, so 8 characters
        // give 40 bits and thus 5 bytes. Leftover bits short of a full byte are dropped.
        for (char c : text.toUpperCase(Locale.US).replace("=", "").toCharArray()) {
            buffer = (buffer << 5) | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                // write keeps only the low 8 bits, so older bits still held in buffer, already
                // emitted, drop out.
                out.write(buffer >> bits);
            }
        }
        return out.toByteArray();
    }
}
