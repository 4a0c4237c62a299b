/*
 * A lazily created process-wide instance holds the application context, the audio and vibrator
 * services, a cached notification ringtone and the time of the last accepted alert.
 * vibrateAndPlayTone is synchronized, so alerts arriving on several threads check and update that
 * time one at a time. The ringer mode is read fresh on every alert rather than stored.
 */
package com.selbevia.qzc.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.hyphenate.chat.EMMessage;

/**
 * New-message alert: a short vibration and the system notification tone, following the phone's
 * ringer mode (silent: nothing, vibrate: vibration only). Alerts closer than a second apart are
 * merged, so a burst of messages rings once.
 */
public class EaseNotifier {

    /**
     * In milliseconds. An alert within this time of the last accepted one is dropped, not delayed.
     */
    private static final long MIN_INTERVAL = 1000;
    /**
     * Vibrator pattern in ms: start at once, 180 on, 80 off, 120 on.
     */
    private static final long[] VIBRATE_PATTERN = {0, 180, 80, 120};

    private static EaseNotifier instance;

    private final Context appContext;
    private final AudioManager audioManager;
    private final Vibrator vibrator;
    private Ringtone ringtone;
    private long lastNotifyTime;

    private EaseNotifier(Context context) {
        // Keeps only the application context, so the singleton does not hold on to the activity or
        // receiver that first asked for it.
        appContext = context.getApplicationContext();
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static synchronized EaseNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new EaseNotifier(context);
        }
        return instance;
    }

    /**
     * Alerts for a new chat message, or for a push notice when message is null.
     */
    public synchronized void vibrateAndPlayTone(EMMessage message) {
        long now = System.currentTimeMillis();
        if (now - lastNotifyTime < MIN_INTERVAL) {
            return;
        }
        // The time is stored before the ringer check, so an alert dropped in silent mode still
        // starts a new one-second window.
        lastNotifyTime = now;

        int ringerMode = audioManager.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        if (vibrator != null) {
            // A repeat index of -1 plays the pattern once.
            vibrator.vibrate(VIBRATE_PATTERN, -1);
        }
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            // The ringtone is looked up once and reused. If the lookup gives null, it is tried
            // again on the next alert.
            if (ringtone == null) {
                ringtone = RingtoneManager.getRingtone(appContext,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            // A tone that is still playing is not restarted.
            if (ringtone != null && !ringtone.isPlaying()) {
                ringtone.play();
            }
        }
    }
}
