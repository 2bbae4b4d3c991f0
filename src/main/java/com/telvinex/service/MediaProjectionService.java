/*
 * Runs screen capture as a foreground service. A caller starts it with an intent carrying a
 * request code, the projection permission result and a file path. onStartCommand posts a
 * foreground notification through showNotification, then turns the permission result into a
 * MediaProjection and passes it, with the path, to a screenshot helper for request code 2 or a
 * recording helper for request code 3. Any other request code does nothing.
 */
package com.telvinex.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.RequiresApi;

import common.app.util.NotificationHelper;
import common.app.util.ScreenCaptureHelper;
import common.mobile.helper.AppPermissionHelper;

import com.telvinex.network.NotificationBroadcastReceiver;

import java.util.Random;

public class MediaProjectionService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Both broadcast intents go to NotificationBroadcastReceiver with request code 0. Their
     * actions differ, so the system treats them as two separate PendingIntents rather than one
     * replacing the other.
     */
    public final void showNotification(Context context, String title, String content){
        Intent intentr = new Intent(context, NotificationBroadcastReceiver.class);
        intentr.setAction("notification_clicked");
        intentr.putExtra("TARGETURL", (String) null);
        PendingIntent clickIntent = PendingIntent.getBroadcast(context, 0, intentr, PendingIntent.FLAG_ONE_SHOT);
        Intent intentd=new Intent(context, NotificationBroadcastReceiver.class);
        intentd.setAction("notification_cancelled");
        PendingIntent dismissIntent=PendingIntent.getBroadcast(context, 0, intentd, PendingIntent.FLAG_ONE_SHOT);
        Notification.Builder builder = NotificationHelper.createBuilder(title, content, context);
        builder.setContentIntent(clickIntent).
                setDeleteIntent(dismissIntent).
                setNumber(1).
                setTicker(title + ":" + content).
                setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Random randomid = new Random();
        // The notification id is drawn at random from 0 to 49999 on each call.
        startForeground(randomid.nextInt(50000), notification);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Missing extras fall back to -1, which matches no case below, so the service then neither
        // notifies nor captures.
        int requestCode = intent.getIntExtra("requestCode", -1);
        int resultCode = intent.getIntExtra("resultCode", -1);
        Intent resultData = intent.getParcelableExtra("data");
        String filePath = intent.getStringExtra("filePath");
        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        switch (requestCode) {
            case 2:
                // The service enters the foreground before getMediaProjection is called, which
                // recent Android versions require of a media-projection service. A failure in
                // getting the projection or in capturing is only logged.
                showNotification(this, "截屏通知", "应用正在完成截屏");
                try {
                    MediaProjection projection = mediaProjectionManager.getMediaProjection(resultCode, resultData);
                    AppPermissionHelper.takeScreenshot(this, projection, filePath);
                } catch (Exception e) {
                    Log.e("媒体服务", "截屏失败", e);
                }
                break;
            case 3:
                showNotification(this, "录屏通知", "应用正在录屏");
                try {
                    MediaProjection projection = mediaProjectionManager.getMediaProjection(resultCode, resultData);
                    ScreenCaptureHelper.getInstance().startRecording(this, projection, filePath);
                } catch (Exception e) {
                    Log.e("媒体服务", "录屏失败", e);
                }
                break;
        }
        // 进程被杀后媒体投影已失效，不要以空intent重启服务
        return START_NOT_STICKY;
    }
}
