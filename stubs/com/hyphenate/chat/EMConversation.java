// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat, not obtainable): the logged-in user's
// conversation with one peer (named by the peer's user name): its messages in time order, unread
// state and an app-defined ext field. As in the SDK, the messages "in memory" (getAllMessages) are
// the newest part of the conversation: loadAllConversations leaves only the last message there,
// loadMoreMsgFromDB brings older ones back, and messages sent or received since are added to it.
// getAllMsgCount and the unread count cover all messages ("the database").
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType {
        Chat
    }

    private final String userName;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private String extField = "";
    /** Index of the oldest message in memory. */
    private int memoryStart;

    EMConversation(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public synchronized String getExtField() {
        return extField;
    }

    public synchronized void setExtField(String extField) {
        this.extField = extField;
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.unread = false;
        }
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    /** A copy of the messages in memory, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages.subList(memoryStart, messages.size()));
    }

    /**
     * Up to pageSize messages just older than the message startMsgId (the newest ones when
     * startMsgId is null), oldest first, now in memory too; empty when startMsgId is not in the
     * conversation.
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = startMsgId == null ? messages.size() : indexOf(startMsgId);
        if (end < 0) {
            return new ArrayList<EMMessage>();
        }
        int start = Math.max(0, end - pageSize);
        memoryStart = Math.min(memoryStart, start);
        return new ArrayList<EMMessage>(messages.subList(start, end));
    }

    /** What loading the conversation from the database leaves in memory: its last message. */
    synchronized void keepLastMessageInMemory() {
        memoryStart = Math.max(0, messages.size() - 1);
    }

    public synchronized void clearAllMessages() {
        messages.clear();
        memoryStart = 0;
    }

    public synchronized void removeMessage(String msgId) {
        int index = indexOf(msgId);
        if (index >= 0) {
            messages.remove(index);
            if (index < memoryStart) {
                memoryStart--;
            }
        }
    }

    /** Adds a message made on this device, placed by its time; nothing is sent. */
    public synchronized void insertMessage(EMMessage message) {
        int index = messages.size();
        while (index > 0 && messages.get(index - 1).getMsgTime() > message.getMsgTime()) {
            index--;
        }
        messages.add(index, message);
        if (index < memoryStart) {
            memoryStart++;
        }
    }

    /** Adds a sent or received message at the end, unless it is already there (a resend). */
    synchronized void appendMessage(EMMessage message) {
        if (indexOf(message.getMsgId()) < 0) {
            messages.add(message);
        }
    }

    private int indexOf(String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(msgId)) {
                return i;
            }
        }
        return -1;
    }
}
