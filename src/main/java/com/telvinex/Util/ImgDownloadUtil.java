/*
 * Fetches an image URL on a new thread into a named subfolder of ImageUtil's pictures directory
 * and asks the media scanner to index it. It then shows the saved path or a failure message as a
 * long toast. The toast appears only when the context is an Activity, because that Activity's
 * runOnUiThread is the way back to the main thread.
 */
package com.telvinex.Util;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片下载到图片目录
 */
public class ImgDownloadUtil {

    public static void downloadImg(final Context context, final String imgurl, final String dirName, final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                try {
                    URL url = new URL(imgurl);
                    // The extension comes from the last segment of the URL path. For example,
                    // /a/b/photo.png gives png, and a name without a dot falls back to jpg.
                    String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
                    String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1) : "jpg";
                    File dir = new File(ImageUtil.getDirPath(), dirName);
                    dir.mkdirs();
                    File file = new File(dir, fileName + "." + ext);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    try {
                        ImageUtil.saveStream(conn.getInputStream(), file);
                    } finally {
                        conn.disconnect();
                    }
                    MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
                    message = "图片已保存至:" + file.getAbsolutePath();
                } catch (IOException e) {
                    message = "图片下载失败";
                }
                if (context instanceof Activity) {
                    final String text = message;
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }
}
