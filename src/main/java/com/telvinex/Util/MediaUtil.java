/*
 * Plays the bundled beep and/or vibrates for 200 ms. One lazily created instance is reused. Each
 * getInstance call overwrites both flags and the context, so the last caller's settings apply to
 * everyone holding the instance.
 */
package com.telvinex.Util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.telvinex.shopfor19n.R;

/**
 * 提示音与振动
 */
public class MediaUtil {
    private static final long VIBRATE_DURATION = 200L;
    private static MediaUtil instance;
    private boolean playBeep;
    private boolean vibrate;
    private Context context;

    public static MediaUtil getInstance(boolean playBeep, boolean vibrate, Context context) {
        if (instance == null) {
            instance = new MediaUtil();
        }
        instance.playBeep = playBeep;
        instance.vibrate = vibrate;
        // Keeps only the application context, so the static instance does not hold on to an
        // activity that was passed in.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void playBeepSoundAndVibrate() {
        if (playBeep) {
            MediaPlayer player = MediaPlayer.create(context, R.raw.beep);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Each beep creates a new player, which is released here when playback ends.
                    mp.release();
                }
            });
            player.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }
}
