// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat, not obtainable): groups, kept in memory
// for all users of the process. createGroup makes the logged-in user the owner of a new group with
// the given members.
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
    private final List<Group> groups = new ArrayList<Group>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    /** Nothing to load: all groups are kept in memory. */
    public void loadAllGroups() {
    }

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
        groups.add(new Group(String.valueOf(System.currentTimeMillis()) + groups.size(), groupName, desc, owner,
                members, option.style));
        client.log("group " + groupName + " created by " + owner + " with " + Arrays.toString(allMembers));
    }

    private static class Group {
        final String id;
        final String name;
        final String description;
        final String owner;
        final List<String> members;
        final EMGroupStyle style;

        Group(String id, String name, String description, String owner, List<String> members, EMGroupStyle style) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.owner = owner;
            this.members = members;
            this.style = style;
        }
    }
}
