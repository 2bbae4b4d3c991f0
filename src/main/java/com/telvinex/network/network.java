/*
 * A network object is configured through its setters and then run on a worker thread. run picks
 * POST or GET from requestMode, calls the static request helper, and posts one Message with the
 * outcome to the supplied Handler. request and readAll do the HTTP work and can also be called
 * directly. The three connectivity checks share activeNetworkInfo, which reads the device's
 * current default network.
 */
package com.telvinex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网络请求：在自己的线程里执行，结果通过Handler返回
 * what=3 成功（PostSend: XYJOK 文本；DownFileNotProgress: XYJFILE 字节），what=0 失败（XYJERROR）
 */
public class network implements Runnable {
    private Handler handler;
    private String url;
    private String requestMode;
    private int connectTimeout;
    /**
     * Form fields for PostSend, filled by callers through getParam before run; their insertion
     * order is kept in the request body.
     */
    private final Map<String, String> param = new LinkedHashMap<String, String>();

    public network(Context context) {
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRequestMode(String requestMode) {
        this.requestMode = requestMode;
    }

    /**
     * 连接与读取超时，单位秒
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public Map<String, String> getParam() {
        return param;
    }

    @Override
    public void run() {
        Message msg = new Message();
        Bundle bl = new Bundle();
        try {
            // Any mode other than exactly "PostSend", including null, passes a null form and so
            // makes request do a GET.
            boolean post = "PostSend".equals(requestMode);
            byte[] data = request(url, post ? param : null, connectTimeout);
            if (post) {
                bl.putString("XYJOK", new String(data, "UTF-8"));
            } else {
                bl.putByteArray("XYJFILE", data);
            }
            msg.what = 3;
        } catch (Exception e) {
            bl.putString("XYJERROR", e.getMessage());
            msg.what = 0;
        }
        msg.setData(bl);
        // One message is sent per run, whether it succeeded or failed.
        handler.sendMessage(msg);
    }

    /**
     * POST form 为 UTF-8 表单（form 为 null 时 GET），返回应答字节；超时单位秒，0 为不限
     */
    public static byte[] request(String url, Map<String, String> form, int timeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Seconds become milliseconds, so 15 gives 15000 ms for connecting and again for each
            // read.
            conn.setConnectTimeout(timeout * 1000);
            conn.setReadTimeout(timeout * 1000);
            if (form != null) {
                StringBuilder body = new StringBuilder();
                // Builds key=value pairs joined by &, with each side URL-encoded, so {"a":"1
                // 2","b":"x"} becomes "a=1+2&b=x". An empty map gives an empty body but still
                // sends a POST.
                for (Map.Entry<String, String> e : form.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
                conn.setRequestMethod("POST");
                // Output must be enabled before getOutputStream is called, otherwise the
                // connection won't provide a stream for the body.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request and waits for the status. Anything but 200, even
            // another 2xx code, is thrown as an IOException such as "HTTP 404".
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            return readAll(conn.getInputStream());
        } finally {
            // Runs after the body has been fully read or on any failure, so the connection is
            // released on every path.
            conn.disconnect();
        }
    }

    /**
     * 读完输入流并关闭
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            // Copies up to 8192 bytes per read until end of stream; the stream is closed even if a
            // read fails.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        // No active network yields null info, which counts as not connected.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        // Same check narrowed to the connection type, so a device on mobile data returns false
        // here and true from isMobileConnected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo activeNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
