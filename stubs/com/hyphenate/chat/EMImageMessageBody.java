// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat, not obtainable): an image message's
// content. The thumbnail URL is the stand-in's stored copy of the image once sent (null before);
// images are stored as they are, original or not.
package com.hyphenate.chat;

public class EMImageMessageBody extends EMFileMessageBody {

    EMImageMessageBody(String localUrl) {
        super(localUrl);
    }

    public String getThumbnailUrl() {
        return remoteUrl;
    }

    @Override
    EMMessageBody copyForReceiver() {
        EMImageMessageBody copy = new EMImageMessageBody(remoteUrl);
        copy.remoteUrl = remoteUrl;
        return copy;
    }
}
