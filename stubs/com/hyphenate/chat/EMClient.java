// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat, not obtainable): an in-process chat
// client and server in one. It keeps, in memory for the life of the process, every user who logged
// in, their contacts and blacklists, their conversations and messages, and groups; all users of the
// process share it, so accounts logged in one after the other can chat. Login accepts any user
// (the app's server creates chat accounts on sign-up); a user not seen before is registered by the
// login. Asynchronous results come on the main thread. There is no chat server.
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class EMClient {
    // Error codes and texts of the SDK.
    static final int GENERAL_ERROR = 1;
    static final int INVALID_USER_NAME = 101;
    static final int INVALID_PASSWORD = 102;
    static final int USER_ALREADY_LOGIN = 200;
    static final int USER_NOT_LOGIN = 201;
    static final int USER_PERMISSION_DENIED = 210;
    static final String USER_PERMISSION_DENIED_TEXT = "User has no permission for this operation";
    static final int FILE_UPLOAD_FAILED = 402;

    private static final String TAG = "EMClient";
    private static final EMClient INSTANCE = new EMClient();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<String> users = new HashSet<String>();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMContactManager contactManager = new EMContactManager(this);
    private final EMGroupManager groupManager = new EMGroupManager(this);
    private Context appContext;
    private EMOptions options;
    private boolean debug;
    private String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, EMOptions options) {
        this.appContext = context.getApplicationContext();
        this.options = options;
    }

    public void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    /** Logs in asynchronously; messages that came while the user was away follow the success. */
    public void login(final String username, final String password, final EMCallBack callback) {
        post(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String error = null;
                synchronized (EMClient.this) {
                    if (username == null || username.isEmpty()) {
                        code = INVALID_USER_NAME;
                        error = "Invalid user name";
                    } else if (password == null || password.isEmpty()) {
                        code = INVALID_PASSWORD;
                        error = "Invalid password";
                    } else if (currentUser != null && !currentUser.equals(username)) {
                        code = USER_ALREADY_LOGIN;
                        error = "User is already login";
                    } else {
                        if (users.add(username)) {
                            log("registered " + username);
                        }
                        currentUser = username;
                    }
                }
                log("login " + username + (error == null ? " ok" : " failed: " + error));
                if (error != null) {
                    callback.onError(code, error);
                    return;
                }
                callback.onSuccess();
                chatManager.deliverWaitingMessages(username);
            }
        });
    }

    /** Logs out at once; returns 0 (success). */
    public int logout(boolean unbindToken) {
        // unbindToken is ignored here; the SDK uses it to decide whether to unbind the device's
        // push token.
        synchronized (this) {
            log("logout " + currentUser);
            currentUser = null;
        }
        return 0;
    }

    public void logout(final boolean unbindToken, final EMCallBack callback) {
        post(new Runnable() {
            @Override
            public void run() {
                logout(unbindToken);
                callback.onSuccess();
            }
        });
    }

    /**
     * Here this is true exactly while a user is logged in, since there is no server. The SDK
     * reports the state of its connection to the chat server.
     */
    public boolean isConnected() {
        return getCurrentUser() != null;
    }

    /**
     * This is true only while a user is logged in in this process. The SDK also answers true after
     * a restart when an earlier login is remembered for auto-login.
     */
    public boolean isLoggedInBefore() {
        return getCurrentUser() != null;
    }

    /** The logged-in user, or null. */
    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    /** The logged-in user; throws the SDK's "not logged in" error otherwise. */
    String requireUser() throws HyphenateException {
        String user = getCurrentUser();
        if (user == null) {
            throw new HyphenateException(USER_NOT_LOGIN, "User is not login");
        }
        return user;
    }

    /** Where the stand-in keeps the files of image and voice messages once sent ("uploaded"). */
    synchronized File fileStore() {
        File dir = new File(appContext.getFilesDir(), "hyphenate_files");
        dir.mkdirs();
        return dir;
    }

    void post(Runnable runnable) {
        main.post(runnable);
    }

    void log(String text) {
        if (debug) {
            Log.d(TAG, text);
        }
    }
}
