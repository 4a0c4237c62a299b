// Stand-in for the Hyphenate chat SDK (com.hyphenate, not obtainable): result of an asynchronous
// call; the stand-in calls it on the main thread.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
