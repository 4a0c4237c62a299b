// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat, not obtainable): a voice message's
// content: the recording file and its length in seconds.
package com.hyphenate.chat;

public class EMVoiceMessageBody extends EMFileMessageBody {
    private final int length;

    EMVoiceMessageBody(String localUrl, int length) {
        super(localUrl);
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    @Override
    EMMessageBody copyForReceiver() {
        EMVoiceMessageBody copy = new EMVoiceMessageBody(remoteUrl, length);
        copy.remoteUrl = remoteUrl;
        return copy;
    }
}
