// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat, not obtainable): group creation.
// createGroup takes the logged-in user and the given members up to the group's limit; nothing in
// the app reads a group back, so none is kept.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EMGroupManager {
    public static class EMGroupOptions {
        public int maxUsers = 200;
        public EMGroupStyle style;
    }

    public enum EMGroupStyle {
        EMGroupStylePublicOpenJoin
    }

    static final int GROUP_MEMBERS_FULL = 604;

    private final EMClient client;

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    /** Nothing to load: no group is kept. */
    public void loadAllGroups() {
    }

    /**
     * Returns nothing here and keeps no group; the SDK returns the created EMGroup. desc and
     * reason are ignored.
     */
    public synchronized void createGroup(String groupName, String desc, String[] allMembers, String reason,
                                         EMGroupOptions option) throws HyphenateException {
        String owner = client.requireUser();
        List<String> members = new ArrayList<String>();
        members.add(owner);
        for (String member : allMembers) {
            if (!members.contains(member)) {
                members.add(member);
            }
        }
        if (members.size() > option.maxUsers) {
            throw new HyphenateException(GROUP_MEMBERS_FULL, "Group members full");
        }
        client.log("group " + groupName + " created by " + owner + " with " + Arrays.toString(allMembers));
    }
}
