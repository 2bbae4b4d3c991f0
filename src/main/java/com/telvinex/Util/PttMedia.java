/*
 * Controls one shared MediaPlayer for voice clips and opens videos in an outside viewer, choosing
 * by the position string. Playing releases any earlier player and prepares the new one
 * synchronously. When the clip ends, the player is released and the given JavaScript function runs
 * with no arguments in the main web view, on the UI thread. Positions other than 0, 1 or 2 do
 * nothing.
 */
package com.telvinex.Util;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.telvinex.shopfor19n.app;
import com.telvinex.startopening.WelcomeViewPager;

import java.io.File;
import java.io.IOException;

/**
 * 语音/视频播放
 * position 0.音频暂停 1.音频播放 2.视频播放
 */
public class PttMedia {
    private static MediaPlayer mPlayer;

    public static void DisplayPttMsg(String path, String position, final String callback) throws IOException {
        if ("0".equals(position)) {
            if (mPlayer != null && mPlayer.isPlaying()) mPlayer.pause();
        } else if ("1".equals(position)) {
            if (mPlayer != null) mPlayer.release();
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    // Clears the shared field only if no newer clip has replaced this player in
                    // the meantime.
                    if (mPlayer == mp) mPlayer = null;
                    ((Activity) app.getInstance().getWebviewcontext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WelcomeViewPager.webshow1.loadUrl("javascript:" + callback + "()");
                        }
                    });
                }
            });
            mPlayer.start();
        } else if ("2".equals(position)) {
            // An absolute file path becomes a file: URI; anything else is parsed as a URI.
            Uri uri = path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            app.getInstance().getWebviewcontext().startActivity(intent);
        }
    }
}
