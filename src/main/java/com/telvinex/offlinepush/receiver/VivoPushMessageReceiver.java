package com.telvinex.offlinepush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the vivo channel's pushes and keeps the "ext" payload of the last one until the launcher
 * takes it.
 */
public class VivoPushMessageReceiver extends BroadcastReceiver {
    private static String ext;

    @Override
    public void onReceive(Context context, Intent intent) {
        ext = intent.getStringExtra("ext");
    }

    public static String getExt() {
        String taken = ext;
        ext = null;
        return taken;
    }
}
