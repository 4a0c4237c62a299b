// Stand-in for the iflytek speech SDK (com.iflytek.cloud, not obtainable): text-to-speech where
// speaking is a device. It makes no sound; it records the last text spoken (getLastSpokenText).
// The app passes no listeners, so none is told anything.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechSynthesizer {
    private static String lastSpokenText;

    private boolean destroyed;

    private SpeechSynthesizer() {
    }

    /** Returns null when SpeechUtility.createUtility has not been called, as the SDK does. */
    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (!SpeechUtility.isCreated()) {
            return null;
        }
        return new SpeechSynthesizer();
    }

    /** Keys used by the app: voice_name, speed, volume, engine_type. */
    public boolean setParameter(String key, String value) {
        // The key and value are ignored and true is always returned, whereas the iflytek SDK
        // applies such parameters to later synthesis.
        return true;
    }

    /** Returns 0 when the text is spoken, -1 after destroy. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        if (destroyed) {
            return -1;
        }
        synchronized (SpeechSynthesizer.class) {
            lastSpokenText = text;
        }
        return 0;
    }

    /** Speaking ends at once, so there is nothing to stop. */
    public void stopSpeaking() {
    }

    public boolean destroy() {
        destroyed = true;
        return true;
    }

    /** The device side: the last text given to startSpeaking, or null. */
    public static synchronized String getLastSpokenText() {
        return lastSpokenText;
    }
}
