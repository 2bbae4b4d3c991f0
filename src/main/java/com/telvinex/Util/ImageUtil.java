/*
 * Builds CODE_128 barcodes and UTF-8 QR codes as black-and-white bitmaps. It also prepares photo
 * and video capture intents whose output file is shared through the FileProvider, resolves a
 * picked item's URI to a file path, and downscales images to JPEG. Every generated file goes in
 * the directory from getDirPath, named by newFilePath with a millisecond timestamp. capturepath
 * and moviepath hold the last target paths set by takeBigPicture and takeMovie, so a caller reads
 * them after the camera returns; the next call overwrites them.
 */
package com.telvinex.Util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.telvinex.shopfor19n.app;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片工具：条码/二维码生成，拍照/摄像意图，选取结果的路径，压缩
 */
public class ImageUtil {
    public static String capturepath;
    public static String moviepath;
    /**
     * The longest side allowed after CompressIMG's power-of-two subsampling.
     */
    private static final int MAX_SIDE = 1280;
    private static final String FILEPROVIDER = "com.telvinex.shopfor19n.fileprovider";

    public static Bitmap generateBarcodeBitmap(String data, int width, int height) {
        return encode(data, BarcodeFormat.CODE_128, width, height, null);
    }

    public static Bitmap generateQrcodeBitmap(String data, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Sets a quiet zone one module wide around the QR code instead of ZXing's wider default.
        hints.put(EncodeHintType.MARGIN, 1);
        return encode(data, BarcodeFormat.QR_CODE, width, height, hints);
    }

    private static Bitmap encode(String data, BarcodeFormat format, int width, int height, Map<EncodeHintType, Object> hints) {
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(data, format, width, height, hints);
        } catch (WriterException e) {
            // Encoding failures surface as an unchecked IllegalArgumentException, so callers need
            // no throws clause.
            throw new IllegalArgumentException(e);
        }
        // The matrix can be larger than the requested size, so the bitmap uses the matrix's own
        // dimensions.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels are stored row by row at index y*w+x: set modules are black and unset
                // modules white.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP returns the Base64 as one line with no newlines.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Intent takeBigPicture() {
        capturepath = newFilePath("IMG_", ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        return withOutput(intent, capturepath);
    }

    public static Intent takeMovie() {
        moviepath = newFilePath("VID_", ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        return withOutput(intent, moviepath);
    }

    /** The camera app writes to the file through the app's FileProvider. */
    private static Intent withOutput(Intent intent, String path) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(app.getInstance(), FILEPROVIDER, new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static String getDirPath() {
        File dir = app.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable. The fallback is a
        // Pictures folder under internal files.
        if (dir != null) return dir.getAbsolutePath();
        return app.getInstance().getFilesDir().getAbsolutePath() + "/Pictures";
    }

    /**
     * data must carry a URI. sourceIntent is used only to choose the extension of a copied file.
     */
    public static String retrievePath(Context context, Intent sourceIntent, Intent data) throws IOException {
        Uri uri = data.getData();
        // A file: URI already carries the path.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String path = null;
        // For a content URI, first tries the MediaStore DATA column. The cursor is closed whether
        // or not a row was found.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (index >= 0 && cursor.moveToFirst()) path = cursor.getString(index);
            cursor.close();
        }
        if (!TextUtils.isEmpty(path)) return path;
        // With no usable path, the content is copied into a new file. It gets .mp4 only when the
        // launching intent was a video capture, and .jpg otherwise.
        boolean isMovie = sourceIntent != null && MediaStore.ACTION_VIDEO_CAPTURE.equals(sourceIntent.getAction());
        path = newFilePath("PICK_", isMovie ? ".mp4" : ".jpg");
        saveStream(context.getContentResolver().openInputStream(uri), new File(path));
        return path;
    }

    public static String CompressIMG(String path) throws IOException {
        // A missing file returns an empty string rather than throwing.
        if (!new File(path).exists()) return "";
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until the longest side divided by it is at most 1280. For 4000x3000:
        // 4000/1 and 4000/2=2000 are too large, 4000/4=1000 fits, so the sample is 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // null here also covers files that exist but cannot be decoded as images.
        if (bitmap == null) throw new IOException("图片解码失败:" + path);
        String outPath = newFilePath("CMP_", ".jpg");
        try (OutputStream out = new FileOutputStream(outPath)) {
            // Writes a JPEG at quality 80 to a new file. The original file is left as it was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // Frees the pixel memory, since only the output path is returned.
        bitmap.recycle();
        return outPath;
    }

    /**
     * Package-private so ImgDownloadUtil can reuse it. Closes both the given stream and the file
     * stream, even when copying fails.
     */
    static void saveStream(InputStream in, File file) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    private static String newFilePath(String prefix, String suffix) {
        File dir = new File(getDirPath());
        dir.mkdirs();
        // For example, prefix IMG_ and suffix .jpg give IMG_ followed by the current milliseconds
        // and .jpg, inside the pictures directory.
        return new File(dir, prefix + System.currentTimeMillis() + suffix).getAbsolutePath();
    }
}
