// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat, not obtainable): a text message's
// content. toString() gives txt:"<text>" (JSON-quoted), the form the app parses.
package com.hyphenate.chat;

import org.json.JSONObject;

public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    EMMessageBody copyForReceiver() {
        return this;
    }

    @Override
    public String toString() {
        return "txt:" + JSONObject.quote(message);
    }
}
