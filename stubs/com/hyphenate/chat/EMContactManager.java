// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat, not obtainable): contacts and blacklist
// of every user of the process. A contact request is taken as accepted, so both users become each
// other's contacts; deleting removes both sides. A user on someone's blacklist cannot send to them.
// The calls block (the app makes them on worker threads) and throw when nobody is logged in.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMContactManager {
    private final EMClient client;
    private final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> blackLists = new HashMap<String, Set<String>>();

    EMContactManager(EMClient client) {
        this.client = client;
    }

    public synchronized void addContact(String username, String reason) throws HyphenateException {
        String user = client.requireUser();
        setOf(contacts, user).add(username);
        setOf(contacts, username).add(user);
    }

    public synchronized void deleteContact(String username) throws HyphenateException {
        String user = client.requireUser();
        setOf(contacts, user).remove(username);
        setOf(contacts, username).remove(user);
    }

    public synchronized List<String> getBlackListFromServer() throws HyphenateException {
        return new ArrayList<String>(setOf(blackLists, client.requireUser()));
    }

    public synchronized void addUserToBlackList(String username, boolean both) throws HyphenateException {
        setOf(blackLists, client.requireUser()).add(username);
    }

    public synchronized void removeUserFromBlackList(String username) throws HyphenateException {
        setOf(blackLists, client.requireUser()).remove(username);
    }

    /** Whether owner has user on the blacklist. */
    synchronized boolean isBlocked(String owner, String user) {
        Set<String> set = blackLists.get(owner);
        return set != null && set.contains(user);
    }

    private static Set<String> setOf(Map<String, Set<String>> map, String user) {
        Set<String> set = map.get(user);
        if (set == null) {
            set = new LinkedHashSet<String>();
            map.put(user, set);
        }
        return set;
    }
}
