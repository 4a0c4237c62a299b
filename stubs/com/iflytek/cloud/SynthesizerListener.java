// Stand-in for the iflytek speech SDK (com.iflytek.cloud, not obtainable): told when a text has
// been spoken.
package com.iflytek.cloud;

public interface SynthesizerListener {
    void onCompleted();
}
