// Stand-in for the iflytek speech SDK (com.iflytek.cloud, not obtainable): the utility created
// once with the app's parameters ("appid=..."); synthesizers can only be created after it.
// There is no speech server.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }

    static synchronized boolean isCreated() {
        return utility != null;
    }
}
