// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat, not obtainable): conversations of every
// user of the process, and message sending. sendMessage puts the message in the sender's
// conversation at once, then on the main thread "uploads" its file into the stand-in's file store,
// puts a received, unread copy in the receiver's conversation with the sender, and reports to the
// message's status callback. A receiver who has the sender in the blacklist refuses it with the
// SDK's error 210 "User has no permission for this operation". The message listeners hear of
// messages for the logged-in user when they arrive, and of those that came while the user was away
// right after the user's next login.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    /** user -> (peer -> conversation) */
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
    /** user -> messages received while the user was not logged in */
    private final Map<String, List<EMMessage>> waiting = new HashMap<String, List<EMMessage>>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /** The logged-in user's conversations by peer user name (a copy; empty when logged out). */
    public synchronized Map<String, EMConversation> getAllConversations() {
        String user = client.getCurrentUser();
        if (user == null) {
            return new HashMap<String, EMConversation>();
        }
        return new HashMap<String, EMConversation>(conversationsOf(user));
    }

    /** Loads the logged-in user's conversations as from the database: each with its last message in memory. */
    public synchronized void loadAllConversations() {
        String user = client.getCurrentUser();
        if (user != null) {
            for (EMConversation conversation : conversationsOf(user).values()) {
                conversation.keepLastMessageInMemory();
            }
        }
    }

    /** The logged-in user's conversation with username, or null. */
    public EMConversation getConversation(String username) {
        return getConversation(username, EMConversation.EMConversationType.Chat, false);
    }

    /**
     * The logged-in user's conversation with username, created if asked (when logged out, a new
     * conversation that is not kept).
     */
    public synchronized EMConversation getConversation(String username, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        String user = client.getCurrentUser();
        if (user == null) {
            return createIfNotExists ? new EMConversation(username) : null;
        }
        return conversation(user, username, createIfNotExists);
    }

    /** Removes the logged-in user's conversation with username and its messages. */
    public synchronized boolean deleteConversation(String username, boolean deleteMessages) {
        String user = client.getCurrentUser();
        // The deleteMessages argument is ignored: the conversation and all its messages always go.
        // The SDK takes it as whether to delete the stored messages too.
        return user != null && conversationsOf(user).remove(username) != null;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public void sendMessage(final EMMessage message) {
        final String sender = client.getCurrentUser();
        message.setStatus(EMMessage.Status.INPROGRESS);
        if (sender != null) {
            synchronized (this) {
                conversation(sender, message.getTo(), true).appendMessage(message);
            }
        }
        client.post(new Runnable() {
            @Override
            public void run() {
                deliver(message, sender);
            }
        });
    }

    private void deliver(EMMessage message, String sender) {
        String receiver = message.getTo();
        EMCallBack callback = message.getMessageStatusCallback();
        if (sender == null || !sender.equals(client.getCurrentUser())) {
            fail(message, callback, EMClient.USER_NOT_LOGIN, "User is not login");
            return;
        }
        if (client.contactManager().isBlocked(receiver, sender)) {
            fail(message, callback, EMClient.USER_PERMISSION_DENIED, EMClient.USER_PERMISSION_DENIED_TEXT);
            return;
        }
        if (message.getBody() instanceof EMFileMessageBody) {
            EMFileMessageBody body = (EMFileMessageBody) message.getBody();
            try {
                File stored = new File(client.fileStore(), message.getMsgId() + "_" + new File(body.localUrl).getName());
                copy(new File(body.localUrl), stored);
                body.remoteUrl = stored.getAbsolutePath();
            } catch (IOException e) {
                fail(message, callback, EMClient.FILE_UPLOAD_FAILED, "File upload failed: " + e.getMessage());
                return;
            }
        }
        message.setStatus(EMMessage.Status.SUCCESS);
        EMMessage received = message.copyForReceiver();
        boolean online;
        synchronized (this) {
            conversation(receiver, sender, true).appendMessage(received);
            online = receiver.equals(client.getCurrentUser());
            if (!online) {
                List<EMMessage> list = waiting.get(receiver);
                if (list == null) {
                    list = new ArrayList<EMMessage>();
                    waiting.put(receiver, list);
                }
                list.add(received);
            }
        }
        client.log("message " + message.getMsgId() + " " + sender + " -> " + receiver);
        // onProgress is never called here, for files or anything else. The SDK reports the upload
        // progress of file messages through it.
        if (callback != null) {
            callback.onSuccess();
        }
        if (online) {
            List<EMMessage> list = new ArrayList<EMMessage>();
            list.add(received);
            notifyReceived(list);
        }
    }

    /** Called on the main thread after user logged in: hands the messages that came meanwhile on. */
    void deliverWaitingMessages(String user) {
        List<EMMessage> list;
        synchronized (this) {
            list = waiting.remove(user);
        }
        if (list != null) {
            notifyReceived(list);
        }
    }

    private void notifyReceived(List<EMMessage> messages) {
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(messages);
        }
    }

    private void fail(EMMessage message, EMCallBack callback, int code, String error) {
        message.setStatus(EMMessage.Status.FAIL);
        client.log("message " + message.getMsgId() + " failed: " + error);
        if (callback != null) {
            callback.onError(code, error);
        }
    }

    private Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> map = conversations.get(user);
        if (map == null) {
            map = new HashMap<String, EMConversation>();
            conversations.put(user, map);
        }
        return map;
    }

    private EMConversation conversation(String user, String peer, boolean create) {
        Map<String, EMConversation> map = conversationsOf(user);
        EMConversation conversation = map.get(peer);
        if (conversation == null && create) {
            conversation = new EMConversation(peer);
            map.put(peer, conversation);
        }
        return conversation;
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
