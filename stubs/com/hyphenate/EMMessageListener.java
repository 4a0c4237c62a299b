// Stand-in for the Hyphenate chat SDK (com.hyphenate, not obtainable): registered with
// EMClient.getInstance().chatManager().addMessageListener; told on the main thread of messages
// arriving for the logged-in user (including those that came while the user was logged out,
// right after login).
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * Declares only onMessageReceived; the SDK interface has further callbacks.
 */
public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);
}
