/*
 * Holds the steps the chat tests share: making server roles, launching the app already signed in,
 * opening a chat, and acting as another account through the same single chat client. The signed-in
 * chat user is the app's user, so asOtherDevice logs out, acts as the other account and logs back
 * in. After it returns, this device's user is current again. Message helpers read the chat
 * screen's list adapter directly, so they see rows whether or not they are laid out.
 */
package com.selbevia.qzc.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.selbevia.qzc.AppTest;
import com.selbevia.qzc.R;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.ui.common.info.activity.ConversationActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.PreferenceManager;
import com.selbevia.qzc.widget.conversation.EaseChatMessageList;

import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the chat tests: accounts in chat, the other device, chats and their messages. */
public abstract class ChatSteps extends AppTest {

    /** A role of a new sign-in account on the server. */
    protected static JSONObject role(String name, int type) {
        // Every role gets its own fresh mobile number and the password secret1, which the
        // password-change test relies on as the old password.
        return server.data.newRole(server.data.newLogin(newMobile(), "secret1"), type, name);
    }

    /** Keeps the role's account in the app and logs in to chat as sign-in does, then starts the app. */
    protected Activity launchAs(JSONObject role) throws Exception {
        // The first-launcher flag is set false before launching the app.
        PreferenceManager.getInstance().setPreferencesforBoolean(Envs.isFirstLauncher, false);
        // The account info the server builds for this role's login is saved as the app's account,
        // so no sign-in screen is involved.
        AccountManager.getInstance().saveAccount(
                server.data.accountInfo(server.data.logins.get(role.getString("acc"))).toJSONString());
        AccountManager.getInstance().loginHx(null);
        // The chat login is asynchronous, so the launch waits until the chat user is "qzc" plus
        // the role's uid.
        waitFor(() -> ("qzc" + role.getString("uid")).equals(EMClient.getInstance().getCurrentUser()));
        return launch();
    }

    /** Opens a chat as the send buttons of the profile and offer screens do. */
    protected ConversationActivity openChat(Activity from, String type, JSONObject to) throws Exception {
        from.startActivity(new Intent(from, ConversationActivity.class).putExtra("type", type)
                .putExtra("uid", to.getString("uid")).putExtra("name", to.getString("name")).putExtra("avatar", ""));
        return (ConversationActivity) next();
    }

    /** Does what the other account does on its own device, then brings this device's user back. */
    protected static void asOtherDevice(JSONObject other, Runnable action) throws Exception {
        // The current user is remembered before logging out, so it can be restored afterwards; if
        // nobody was logged in, nobody is logged back in.
        String me = EMClient.getInstance().getCurrentUser();
        EMClient.getInstance().logout(true);
        chatLogin("qzc" + other.getString("uid"));
        action.run();
        // Idling the main looper lets callbacks the action queued run while the other account is
        // still signed in.
        shadowOf(Looper.getMainLooper()).idle();
        EMClient.getInstance().logout(true);
        if (me != null) {
            chatLogin(me);
        }
    }

    private static void chatLogin(String user) throws Exception {
        // The callback ignores both outcomes; success is detected by polling the current user
        // instead.
        EMClient.getInstance().login(user, "pass", new com.hyphenate.EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        waitFor(() -> user.equals(EMClient.getInstance().getCurrentUser()));
    }

    protected static void send(JSONObject to, String text) {
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, "qzc" + to.getString("uid")));
    }

    protected static EMConversation conversation(JSONObject with) {
        return EMClient.getInstance().chatManager().getConversation("qzc" + with.getString("uid"));
    }

    protected static ListAdapter messages(ConversationActivity chat) {
        return ((EaseChatMessageList) chat.findViewById(R.id.message_list)).getListView().getAdapter();
    }

    protected static EMMessage last(ConversationActivity chat) {
        ListAdapter list = messages(chat);
        // Takes the adapter's final position, so the list must not be empty.
        return (EMMessage) list.getItem(list.getCount() - 1);
    }

    protected static String body(EMMessage message) {
        // Casts the body to a text body, so it applies only to text messages.
        return ((EMTextMessageBody) message.getBody()).getMessage();
    }

    /** The view of a row of a list's adapter. */
    protected static View row(ListAdapter list, int position) {
        return list.getView(position, null, null);
    }

    /** A row of the menu dialog a long press opens (its rows are made as the list shows them). */
    protected static View menuItem(String label) {
        // Uses the first ListView in the most recent dialog's window.
        ListView menu = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each row is built through the adapter and searched for the label; if no row has it,
            // the helper fails with an AssertionError.
            View row = menu.getAdapter().getView(i, null, menu);
            if (find(row, label) != null) {
                return row;
            }
        }
        throw new AssertionError("no menu item " + label);
    }
}
