// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat, not obtainable): a chat message with its
// body, sender, receiver, times, direction, status and string/boolean attributes. Messages are
// created for sending (from the logged-in user); the receiver gets a copy with the same id.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() * 1000);

    private final String msgId;
    private final Type type;
    private final EMMessageBody body;
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private String from;
    private String to;
    private long msgTime;
    private long localTime;
    private Direct direct = Direct.SEND;
    private Status status = Status.CREATE;
    private EMCallBack messageStatusCallback;
    boolean unread;

    private EMMessage(String msgId, Type type, EMMessageBody body) {
        this.msgId = msgId;
        this.type = type;
        this.body = body;
    }

    private static EMMessage createSendMessage(Type type, EMMessageBody body, String to) {
        EMMessage message = new EMMessage(String.valueOf(NEXT_ID.incrementAndGet()), type, body);
        message.from = EMClient.getInstance().getCurrentUser();
        message.to = to;
        message.msgTime = System.currentTimeMillis();
        message.localTime = message.msgTime;
        return message;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return createSendMessage(Type.TXT, new EMTextMessageBody(content), to);
    }

    /** Returns null when there is no file at imagePath, as the SDK does. */
    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String to) {
        if (imagePath == null || !new File(imagePath).exists()) {
            return null;
        }
        // sendOriginalImage is ignored here, so the image is kept as it is; the SDK sends a
        // compressed image when it is false.
        return createSendMessage(Type.IMAGE, new EMImageMessageBody(imagePath), to);
    }

    /** Returns null when there is no file at filePath, as the SDK does. */
    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String to) {
        if (filePath == null || !new File(filePath).exists()) {
            return null;
        }
        return createSendMessage(Type.VOICE, new EMVoiceMessageBody(filePath, timeLength), to);
    }

    /** The receiver's copy: same id, times and attributes, received and unread. */
    EMMessage copyForReceiver() {
        EMMessage copy = new EMMessage(msgId, type, body.copyForReceiver());
        copy.attributes.putAll(attributes);
        copy.from = from;
        copy.to = to;
        copy.msgTime = msgTime;
        copy.localTime = System.currentTimeMillis();
        copy.direct = Direct.RECEIVE;
        copy.status = Status.SUCCESS;
        copy.unread = true;
        return copy;
    }

    public String getMsgId() {
        return msgId;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public synchronized String getFrom() {
        return from;
    }

    public synchronized void setFrom(String from) {
        this.from = from;
    }

    public synchronized String getTo() {
        return to;
    }

    public synchronized void setTo(String to) {
        this.to = to;
    }

    public synchronized long getMsgTime() {
        return msgTime;
    }

    public synchronized void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public synchronized void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    public synchronized Direct direct() {
        return direct;
    }

    public synchronized void setDirection(Direct direct) {
        this.direct = direct;
    }

    public synchronized Status status() {
        return status;
    }

    public synchronized void setStatus(Status status) {
        this.status = status;
    }

    public synchronized void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public synchronized void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    /** Throws when the message has no string attribute key. */
    public synchronized String getStringAttribute(String key) throws HyphenateException {
        Object value = attributes.get(key);
        if (!(value instanceof String)) {
            throw new HyphenateException(EMClient.GENERAL_ERROR, "attribute " + key + " not found");
        }
        return (String) value;
    }

    public synchronized String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public synchronized boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /** Told on the main thread how sending this message ends. */
    public synchronized void setMessageStatusCallback(EMCallBack callback) {
        this.messageStatusCallback = callback;
    }

    synchronized EMCallBack getMessageStatusCallback() {
        return messageStatusCallback;
    }
}
