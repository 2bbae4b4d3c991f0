/*
 * Uploads one file as a multipart/form-data POST on a new thread, with any text fields sent as
 * parts before the file. The header and closing boundary are built first, so the exact body length
 * is known and the request can stream at a fixed length. The listener gets initUpload with the
 * file size, then onUploadProcess with the running byte count after each chunk, and finally
 * onUploadDone with code 1, 2 or 3. All these callbacks run on the upload thread.
 */
package com.telvinex.Util;

import com.telvinex.network.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 文件上传（multipart/form-data），在新线程中执行，通过监听器报告进度与结果
 */
public class UploadUtil {
    private static final int UPLOAD_SUCCESS_CODE = 1;
    private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
    private static final int UPLOAD_FAILED_CODE = 3;
    private static final String BOUNDARY = "----XyjUploadBoundary7MA4YWxkTrZu0gW";
    private static UploadUtil uploadUtil;
    private OnUploadProcessListener onUploadProcessListener;

    public static synchronized UploadUtil getInstance() {
        if (uploadUtil == null) {
            uploadUtil = new UploadUtil();
        }
        return uploadUtil;
    }

    public interface OnUploadProcessListener {
        /** responseCode: 1 成功（message 为服务端应答），2 文件不存在，3 上传失败 */
        void onUploadDone(int responseCode, String message);

        void onUploadProcess(int uploadSize);

        void initUpload(int fileSize);
    }

    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    /**
     * 上传文件：params 为文本字段（可为null），文件作为名为 fileKey 的字段
     */
    public void uploadFile(final String filePath, final String fileKey, final String requestURL,
                           final Map<String, String> params) {
        // The listener is read once, so setting a different one later does not affect an upload
        // already started. It must be non-null before uploadFile is called.
        final OnUploadProcessListener listener = onUploadProcessListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                if (!file.isFile()) {
                    listener.onUploadDone(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
                    return;
                }
                HttpURLConnection conn = null;
                try {
                    StringBuilder head = new StringBuilder();
                    if (params != null) {
                        for (Map.Entry<String, String> e : params.entrySet()) {
                            // Each text field becomes its own part: a boundary line, a
                            // Content-Disposition line with the name, a blank line, and then the
                            // value.
                            head.append("--").append(BOUNDARY).append("\r\n")
                                    .append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n")
                                    .append(e.getValue()).append("\r\n");
                        }
                    }
                    head.append("--").append(BOUNDARY).append("\r\n")
                            .append("Content-Disposition: form-data; name=\"").append(fileKey)
                            .append("\"; filename=\"").append(file.getName()).append("\"\r\n")
                            .append("Content-Type: application/octet-stream\r\n\r\n");
                    // Lengths are counted in UTF-8 bytes, not characters, because they feed the
                    // fixed-length streaming mode.
                    byte[] headBytes = head.toString().getBytes("UTF-8");
                    byte[] tailBytes = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");

                    conn = (HttpURLConnection) new URL(requestURL).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    // The declared length is header bytes + file bytes + tail bytes; for example,
                    // a 200-byte header, a 10,000-byte file and a 40-byte tail declare 10,240. If
                    // the bytes written differ from this total, the write or close fails.
                    conn.setFixedLengthStreamingMode(headBytes.length + file.length() + tailBytes.length);
                    // Reported before any bytes are sent, so progress can be shown against it.
                    listener.initUpload((int) file.length());
                    OutputStream out = conn.getOutputStream();
                    out.write(headBytes);
                    InputStream in = new FileInputStream(file);
                    byte[] buf = new byte[8192];
                    int sent = 0;
                    int n;
                    try {
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            sent += n;
                            // Reported after each chunk of up to 8192 bytes, counting file bytes
                            // only.
                            listener.onUploadProcess(sent);
                        }
                    } finally {
                        in.close();
                    }
                    // The tail closes the file part and ends the body with the final boundary.
                    out.write(tailBytes);
                    out.close();
                    // Reading the status code completes the request and waits for the server's
                    // reply.
                    int code = conn.getResponseCode();
                    // Only status 200 counts as success. Any other code, including other 2xx
                    // codes, is reported as a failure along with the code.
                    if (code == HttpURLConnection.HTTP_OK) {
                        listener.onUploadDone(UPLOAD_SUCCESS_CODE,
                                new String(network.readAll(conn.getInputStream()), "UTF-8"));
                    } else {
                        listener.onUploadDone(UPLOAD_FAILED_CODE, "上传失败，响应码：" + code);
                    }
                } catch (Exception e) {
                    // Any exception here, including one thrown from a listener callback, ends as
                    // code 3 with its message.
                    listener.onUploadDone(UPLOAD_FAILED_CODE, "上传失败：" + e.getMessage());
                } finally {
                    // The connection is disconnected on every path once it has been opened.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
