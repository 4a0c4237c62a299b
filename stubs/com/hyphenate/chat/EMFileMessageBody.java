// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat, not obtainable): content backed by a
// file. localUrl is the file on this side; once sent, the stand-in keeps its own copy of the file
// (the "uploaded" one), which is the receiver's local file.
package com.hyphenate.chat;

public abstract class EMFileMessageBody extends EMMessageBody {
    String localUrl;
    String remoteUrl;

    EMFileMessageBody(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }
}
