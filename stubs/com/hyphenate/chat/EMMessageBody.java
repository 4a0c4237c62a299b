// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat, not obtainable): the content of a
// message (EMTextMessageBody, EMImageMessageBody, EMVoiceMessageBody).
package com.hyphenate.chat;

public abstract class EMMessageBody {
    /** The body as the receiver's copy of the message carries it. */
    abstract EMMessageBody copyForReceiver();
}
