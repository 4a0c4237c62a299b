// Stand-in for the iflytek speech SDK (com.iflytek.cloud, not obtainable): the utility created
// once with the app's parameters ("appid=..."); synthesizers can only be created after it.
// There is no speech server, so the parameters are not kept.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility();
        return utility;
    }

    static synchronized boolean isCreated() {
        return utility != null;
    }
}
