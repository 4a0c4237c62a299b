// Stand-in for the iflytek speech SDK (com.iflytek.cloud, not obtainable): text-to-speech where
// speaking is a device. It makes no sound; it keeps the parameters and records the last text
// spoken (getLastSpokenText), and reports completion at once.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static String lastSpokenText;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<String, String>();
    private boolean destroyed;

    private SpeechSynthesizer() {
    }

    /** Returns null when SpeechUtility.createUtility has not been called, as the SDK does. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (!SpeechUtility.isCreated()) {
            return null;
        }
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    /** Keys used by the app: voice_name, speed, volume, engine_type. */
    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    /** Returns 0 when the text is spoken, -1 after destroy. */
    public int startSpeaking(String text, final SynthesizerListener listener) {
        if (destroyed) {
            return -1;
        }
        synchronized (SpeechSynthesizer.class) {
            lastSpokenText = text;
        }
        if (listener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompleted();
                }
            });
        }
        return 0;
    }

    public void stopSpeaking() {
        main.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        stopSpeaking();
        destroyed = true;
        return true;
    }

    /** The device side: the last text given to startSpeaking, or null. */
    public static synchronized String getLastSpokenText() {
        return lastSpokenText;
    }
}
