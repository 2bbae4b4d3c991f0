/*
 * Work is split across two threads that share one handleMessage. The main handler requests one
 * preview frame at a time, onPreviewFrame passes it to the decode HandlerThread, and the decoder
 * reports back by message. A failed decode asks for the next frame, so frames never pile up; a
 * success plays a beep and returns the text. onResume and onPause bracket both the camera and the
 * decode thread, so each exists only while the activity is in front.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.telvinex.shopfor19n.R;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 二维码/条码扫描：相机预览帧在解码线程中识别，识别成功后返回 "result" 与 "callback"
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, Handler.Callback {

    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Used only on the decode thread; the hints set in onCreate apply to every decodeWithState
     * call.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private Handler decodeHandler;
    private Camera camera;
    private boolean hasSurface;
    private boolean torchOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sanc_capture);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Limiting the formats keeps the reader from trying other symbologies on each frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128,
                BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        reader.setHints(hints);
        findViewById(R.id.btn_cancel_scan).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.btn_openlight).setOnClickListener(v -> {
            torchOn = !torchOn;
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new decode thread is started on each resume because onPause ends the previous one.
        HandlerThread decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), this);
        camera = Camera.open();
        camera.setDisplayOrientation(90);   // 竖屏显示，解码时同样旋转
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // On a resume where the surface survived, surfaceCreated won't fire again, so the display
        // is attached at once; otherwise surfaceCreated attaches it later.
        if (hasSurface) {
            setPreviewDisplay(holder);
        } else {
            holder.addCallback(this);
        }
        camera.startPreview();
        // First one-shot frame request; later requests follow each failed decode.
        handler.sendEmptyMessage(R.id.restart_preview);
    }

    @Override
    protected void onPause() {
        // The quit message is queued behind any pending decode, so a frame already sent is handled
        // before the looper stops.
        decodeHandler.sendEmptyMessage(R.id.quit);
        // Cleared before stopping so no further frames reach onPreviewFrame.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        // Parameters set on the released camera don't carry over to the one opened in onResume, so
        // the toggle restarts from off.
        torchOn = false;
        super.onPause();
    }

    /** 当前打开的相机（预览尺寸见其 getParameters().getPreviewSize()） */
    public Camera getCamera() {
        return camera;
    }

    private void setPreviewDisplay(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // The camera is null while paused; onResume attaches this surface itself in that case.
        if (camera != null) {
            setPreviewDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        // Width and height travel in arg1 and arg2 and the frame bytes in obj, so decoding happens
        // off the main thread.
        decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == R.id.decode) {              // 解码线程
            decode((byte[]) msg.obj, msg.arg1, msg.arg2);
        } else if (msg.what == R.id.quit) {         // 解码线程
            Looper.myLooper().quit();
        } else if (msg.what == R.id.restart_preview || msg.what == R.id.decode_failed) {
            // Skipped once onPause has released the camera, since a failure message can still
            // arrive afterwards.
            if (camera != null) {
                camera.setOneShotPreviewCallback(this);
            }
        } else if (msg.what == R.id.decode_succeeded) {
            MediaPlayer player = MediaPlayer.create(this, R.raw.sanc_beep);
            if (player != null) {
                // The player frees itself when playback ends, and a null player just skips the
                // sound.
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            }
            // The result goes back through the main handler as a separate message before the
            // activity finishes.
            handler.obtainMessage(R.id.return_scan_result, msg.obj).sendToTarget();
        } else if (msg.what == R.id.return_scan_result) {
            Intent data = new Intent();
            data.putExtra("result", (String) msg.obj);
            // The launching intent's callback extra is returned unchanged alongside the decoded
            // text.
            data.putExtra("callback", getIntent().getStringExtra("callback"));
            setResult(RESULT_OK, data);
            finish();
        }
        return true;
    }

    /** NV21 帧的亮度部分顺时针转 90 度（与竖屏预览一致）后识别 */
    private void decode(byte[] data, int width, int height) {
        // Only the first width*height bytes, the Y plane, are read; the chroma data after it is
        // ignored.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Source pixel (x, y) goes to row x, column height-1-y of an image that is height
                // wide and width tall. With width 4 and height 3, pixel (0,0) lands at index 2,
                // the top-right corner.
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        try {
            // Width and height are swapped to match the rotated buffer, and the whole frame is
            // scanned.
            String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false)))).getText();
            handler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
        } catch (ReaderException e) {
            // Codes that can't be found or read end here, and the main thread then asks for
            // another frame.
            handler.sendEmptyMessage(R.id.decode_failed);
        }
    }
}
