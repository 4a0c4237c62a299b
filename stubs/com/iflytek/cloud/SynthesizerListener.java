// Stand-in for the iflytek speech SDK (com.iflytek.cloud, not obtainable): told when a text has
// been spoken. The app passes none, so it has no members here.
package com.iflytek.cloud;

public interface SynthesizerListener {
}
