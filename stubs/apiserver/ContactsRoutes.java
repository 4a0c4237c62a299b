/*
 * Part of the API server stand-in (see ApiServer): contacts, blacklist, account cards and friend search.
 * Contacts are mutual (adding makes both accounts each other's contact, deleting parts both), as the
 * chat stand-in keeps them; the remark name and the blacklist belong to one side only.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class ContactsRoutes {

    private static final String[] SECTIONS = {null, "person", "company", "gov", "office"};
    /** Text fields the cards read without a null check: the server answers "" for those not filled. */
    private static final String[] TEXTS = {"name", "pic", "signer", "provinceName", "cityName", "address",
            "quanImgs", "albumImgs", "sex", "affective", "star", "deputy", "regCapital", "tel", "email", "fax",
            "intro", "licenseNum", "mainBusiness", "mainWork", "workTime", "dept", "deptName", "job"};
    /** Secrets of a role that only its own account's answers carry (switching identity keeps them). */
    private static final String[] SECRETS = {"token", "accToken", "hxPass", "password"};

    private final ApiServer server;
    /** Each account's contacts: owner uid to (contact uid to the owner's remark name, "" for none). */
    public final Map<Integer, Map<Integer, String>> contacts = new ConcurrentHashMap<Integer, Map<Integer, String>>();
    /** Each account's blacklist: owner uid to the uids it blocks. */
    public final Map<Integer, Set<Integer>> blacklists = new ConcurrentHashMap<Integer, Set<Integer>>();

    ContactsRoutes(ApiServer server) {
        this.server = server;
    }

    void register() {
        final ServerData data = server.data;
        server.route("Contacts/getList", params -> {
            JSONObject me = data.caller(params);
            if (me == null) {
                return notSignedIn();
            }
            int[] types = "company".equals(params.get("panelType")) ? new int[]{ServerData.COMPANY, ServerData.GOV}
                    : new int[]{ServerData.PERSON, ServerData.OFFICE};
            JSONArray list = new JSONArray();
            for (Map.Entry<Integer, String> c : contactsOf(uid(me)).entrySet()) {
                JSONObject role = data.roles.get(c.getKey());
                if (role == null || !hasType(role, types) || blocks(uid(me), role)) {
                    continue;
                }
                JSONObject contact = new JSONObject();
                JSONObject card = card(role);
                for (String key : new String[]{"uid", "type", "accId", "name", "signer", "pic", "mainWork", "mainBusiness"}) {
                    contact.put(key, card.get(key));
                }
                contact.put("nickName", c.getValue());
                list.add(contact);
            }
            return ApiServer.ok(list);
        });
        server.route("Contacts/addFriend", params -> {
            JSONObject me = data.caller(params);
            JSONObject to = role(params.get("toUid"));
            if (me == null) {
                return notSignedIn();
            }
            if (to == null || uid(to) == uid(me)) {
                return ApiServer.fail(400, "用户不存在");
            }
            JSONObject info = new JSONObject();
            if (contactsOf(uid(me)).containsKey(uid(to))) {
                info.put("isFriend", "0");
            } else {
                contactsOf(uid(me)).put(uid(to), "");
                contactsOf(uid(to)).putIfAbsent(uid(me), "");
                info.put("isFriend", "1");
                server.push.record(uid(to), me, "addFriend", "《" + me.getString("name") + "》添加您为好友", me.getString("uid"));
            }
            return ApiServer.ok(info);
        });
        server.route("Contacts/delFriend", params -> {
            JSONObject me = data.caller(params);
            JSONObject to = role(params.get("toUid"));
            if (me == null) {
                return notSignedIn();
            }
            if (to == null || contactsOf(uid(me)).remove(uid(to)) == null) {
                return ApiServer.fail(400, "对方不是你的联系人");
            }
            contactsOf(uid(to)).remove(uid(me));
            return ApiServer.ok("");
        });
        server.route("Contacts/editFriend", params -> {
            JSONObject me = data.caller(params);
            JSONObject to = role(params.get("toUid"));
            if (me == null) {
                return notSignedIn();
            }
            if (to == null) {
                return ApiServer.fail(400, "用户不存在");
            }
            if (params.containsKey("setBlacklist")) {
                if (Boolean.parseBoolean(params.get("setBlacklist"))) {
                    blacklistOf(uid(me)).add(uid(to));
                } else {
                    blacklistOf(uid(me)).remove(uid(to));
                }
            }
            if (params.containsKey("nickName")) {
                if (!contactsOf(uid(me)).containsKey(uid(to))) {
                    return ApiServer.fail(400, "对方不是你的联系人");
                }
                contactsOf(uid(me)).put(uid(to), params.get("nickName"));
            }
            return ApiServer.ok("");
        });
        server.route("Contacts/getBlacklist", params -> {
            JSONObject me = data.caller(params);
            if (me == null) {
                return notSignedIn();
            }
            JSONArray list = new JSONArray();
            for (Integer uid : blacklistOf(uid(me))) {
                JSONObject black = new JSONObject();
                black.put("uid", uid);
                list.add(black);
            }
            return ApiServer.ok(list);
        });
        server.route("Role/searchFriend", params -> {
            String name = params.get("name") == null ? "" : params.get("name").trim();
            if (name.isEmpty()) {
                return ApiServer.fail(400, "请输入名称");
            }
            String type = params.get("type") == null ? "1,2,3" : params.get("type");
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject role : new TreeMap<Integer, JSONObject>(data.roles).values()) {
                if (("," + type + ",").contains("," + role.getIntValue("type") + ",")
                        && (role.getString("name").contains(name) || String.valueOf(uid(role)).equals(name))) {
                    JSONObject card = card(role);
                    JSONObject friend = new JSONObject();
                    for (String key : new String[]{"type", "uid", "pic", "name", "signer", "mainBusiness", "mainWork"}) {
                        friend.put(key, card.get(key));
                    }
                    found.add(friend);
                }
            }
            int pageSize = Integer.parseInt(params.get("pageSize"));
            int from = (Integer.parseInt(params.get("pageNum")) - 1) * pageSize;
            if (from >= found.size()) {
                return ApiServer.fail(10003, "没有更多数据了");
            }
            return ApiServer.ok(new JSONArray(new ArrayList<Object>(found.subList(from, Math.min(found.size(), from + pageSize)))));
        });
        server.route("Role/getSingleRoleInfo", params -> {
            JSONObject me = data.caller(params);
            JSONObject role = role(params.get("toUid"));
            if (role == null) {
                return ApiServer.fail(400, "用户不存在");
            }
            JSONObject info = new JSONObject();
            info.put(SECTIONS[role.getIntValue("type")], cardFor(me, role));
            JSONObject other = null;
            if (role.getIntValue("type") == ServerData.COMPANY) {
                other = bossOf(role);
            } else if (role.getIntValue("type") == ServerData.OFFICE) {
                other = companyOf(role);
            } else if (role.getIntValue("type") == ServerData.PERSON) {
                other = sameAccount(role, ServerData.OFFICE);
            }
            if (other != null) {
                info.put(SECTIONS[other.getIntValue("type")], cardFor(me, other));
            }
            return ApiServer.ok(info);
        });
        server.route("Role/getUserGroupInfo", params -> {
            JSONObject me = data.caller(params);
            String type = params.get("type");
            List<JSONObject> groups = new ArrayList<JSONObject>();
            for (String uid : split(params.get("toUids"))) {
                JSONObject role = role(uid);
                if (role != null) {
                    groups.add(group(me, Collections.singletonList(role), type));
                }
            }
            for (String accId : split(params.get("toAccIds"))) {
                List<JSONObject> roles = new ArrayList<JSONObject>();
                for (JSONObject role : new TreeMap<Integer, JSONObject>(data.roles).values()) {
                    if (accId.equals(role.getString("accId"))) {
                        roles.add(role);
                    }
                }
                groups.add(group(me, roles, type));
            }
            JSONArray info = new JSONArray();
            for (JSONObject group : groups) {
                if (!group.isEmpty()) {
                    info.add(group);
                }
            }
            return ApiServer.ok(info);
        });
    }

    /** One entry of getUserGroupInfo: the roles by section, each section a list; only type's section if given. */
    private JSONObject group(JSONObject me, List<JSONObject> roles, String type) {
        JSONObject group = new JSONObject();
        for (JSONObject role : roles) {
            String section = SECTIONS[role.getIntValue("type")];
            if (type == null || type.equals(section)) {
                if (!group.containsKey(section)) {
                    group.put(section, new JSONArray());
                }
                group.getJSONArray(section).add(cardFor(me, role));
            }
        }
        return group;
    }

    /** The role as others see it: no secrets, "" for text not filled in. */
    private static JSONObject card(JSONObject role) {
        JSONObject card = new JSONObject(new LinkedHashMap<String, Object>(role));
        for (String key : SECRETS) {
            card.remove(key);
        }
        for (String key : TEXTS) {
            if (card.get(key) == null) {
                card.put(key, "");
            }
        }
        return card;
    }

    /** The card as the caller (null: nobody signed in) sees it: whether it is a contact, and the caller's remark name. */
    private JSONObject cardFor(JSONObject me, JSONObject role) {
        JSONObject card = card(role);
        String remark = me == null ? null : contactsOf(uid(me)).get(uid(role));
        card.put("isFriend", remark != null);
        card.put("nickName", remark == null ? "" : remark);
        if (me != null && me.getString("accId").equals(role.getString("accId"))) {
            for (String key : SECRETS) {
                card.put(key, role.get(key));
            }
        }
        return card;
    }

    /** Whether owner blocks this contact: the contact itself, or for a company its boss's office. */
    private boolean blocks(int owner, JSONObject role) {
        Set<Integer> blocked = blacklistOf(owner);
        JSONObject boss = role.getIntValue("type") == ServerData.COMPANY ? bossOf(role) : null;
        return blocked.contains(uid(role)) || boss != null && blocked.contains(uid(boss));
    }

    /** The office of a company's own account (the boss, who chats for it). */
    private JSONObject bossOf(JSONObject company) {
        return sameAccount(company, ServerData.OFFICE);
    }

    /** The company an office works for: its linkId, else the company of its own account. */
    private JSONObject companyOf(JSONObject office) {
        JSONObject company = server.data.roles.get(office.getIntValue("linkId"));
        return company != null ? company : sameAccount(office, ServerData.COMPANY);
    }

    private JSONObject sameAccount(JSONObject role, int type) {
        for (JSONObject other : server.data.roles.values()) {
            if (other.getIntValue("type") == type && other.getString("accId").equals(role.getString("accId"))) {
                return other;
            }
        }
        return null;
    }

    private JSONObject role(String uid) {
        return uid == null || !uid.matches("\\d+") ? null : server.data.roles.get(Integer.valueOf(uid));
    }

    private Map<Integer, String> contactsOf(int uid) {
        Map<Integer, String> map = contacts.get(uid);
        if (map == null) {
            contacts.putIfAbsent(uid, new ConcurrentHashMap<Integer, String>());
            map = contacts.get(uid);
        }
        return map;
    }

    private Set<Integer> blacklistOf(int uid) {
        Set<Integer> set = blacklists.get(uid);
        if (set == null) {
            blacklists.putIfAbsent(uid, ConcurrentHashMap.<Integer>newKeySet());
            set = blacklists.get(uid);
        }
        return set;
    }

    private static boolean hasType(JSONObject role, int[] types) {
        for (int type : types) {
            if (role.getIntValue("type") == type) {
                return true;
            }
        }
        return false;
    }

    private static int uid(JSONObject role) {
        return role.getIntValue("uid");
    }

    private static List<String> split(String list) {
        List<String> items = new ArrayList<String>();
        if (list != null) {
            for (String item : list.split(",")) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    private static JSONObject notSignedIn() {
        return ApiServer.fail(10001, "请先登录");
    }
}
