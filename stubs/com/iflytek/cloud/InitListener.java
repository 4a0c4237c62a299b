// Stand-in for the iflytek speech SDK (com.iflytek.cloud, not obtainable): told when a
// synthesizer is ready (code 0).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
