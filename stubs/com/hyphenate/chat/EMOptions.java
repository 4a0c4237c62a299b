// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat, not obtainable): the options given to
// EMClient.init. The in-process stand-in keeps them; it sends no receipts and keeps no login across
// process restarts, so they change nothing.
package com.hyphenate.chat;

public class EMOptions {
    private boolean requireAck;
    private boolean requireDeliveryAck;
    private boolean autoLogin = true;

    public void setRequireAck(boolean requireAck) {
        this.requireAck = requireAck;
    }

    public void setRequireDeliveryAck(boolean requireDeliveryAck) {
        this.requireDeliveryAck = requireDeliveryAck;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
