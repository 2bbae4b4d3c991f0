/*
 * Hands a URL to the system DownloadManager with a title, a description and a notification that
 * stays after completion. The file is saved in the app-specific Downloads folder under the URL's
 * last path segment. When autoInstall is true, a one-shot receiver waits for this download's
 * completion broadcast, unregisters itself and starts a package-installer view intent for the
 * downloaded file's URI. The single instance is created lazily, without locking.
 */
package com.telvinex.Util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.telvinex.shopfor19n.app;

/**
 * Downloads through Android's DownloadManager into the app's download folder. With autoInstall the
 * finished file is opened for install as an APK.
 */
public class DownloadManagerUtil {
    private static DownloadManagerUtil instance;

    public static DownloadManagerUtil getInstance() {
        if (instance == null) {
            instance = new DownloadManagerUtil();
        }
        return instance;
    }

    public void startDownload(String url, String title, String description, Boolean autoInstall) {
        final Context context = app.getInstance();
        final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title);
        request.setDescription(description);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // With no last path segment no destination is set, which leaves the location to
        // DownloadManager.
        if (uri.getLastPathSegment() != null) {
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        }
        final long downloadId = dm.enqueue(request);
        if (autoInstall) {
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    // The completion broadcast is sent for every download. Broadcasts for other
                    // ids are ignored, and the receiver stays registered for this one.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                        return;
                    }
                    // Unregistering before acting stops any later broadcast from reaching this
                    // receiver again.
                    context.unregisterReceiver(this);
                    Uri apk = dm.getUriForDownloadedFile(downloadId);
                    if (apk != null) {
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(apk, "application/vnd.android.package-archive");
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(install);
                    }
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }
}
