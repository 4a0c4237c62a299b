/*
 * Part of the API server stand-in (see ApiServer): the data it holds, in memory, for one run.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ServerData {

    /** The newest release of the app: its version, whether older ones may still run, its package. */
    public String releaseVersion = "1.0";
    public boolean releaseAvailable = true;
    public String releaseUrl = "";

    /** The shared configuration: gov offices, public facilities, payment kinds, the risk warning. */
    public final JSONArray govCategories = new JSONArray();
    public final JSONArray publicBuilds = new JSONArray();
    public final JSONObject payFees = new JSONObject();
    public String warning = "请勿向陌生人转账，谨防诈骗。";

    /** Role types, and the section of the account JSON that each one fills. */
    public static final int PERSON = 1, COMPANY = 2, GOV = 3, OFFICE = 4;
    private static final String[] SECTIONS = {null, "person", "company", "gov", "office"};

    /** Sign-in accounts by phone number: accId, acc, password, accToken. */
    public final Map<String, JSONObject> logins = new ConcurrentHashMap<String, JSONObject>();
    /** Roles by uid, each a section of one sign-in account, with the fields the app reads. */
    public final Map<Integer, JSONObject> roles = new ConcurrentSkipListMap<Integer, JSONObject>();
    /** SMS codes sent, by phone number and purpose ("mobile/type"). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    /** Ids go on across restarts, as the chat stand-in keeps its users for the whole process. */
    private static final AtomicInteger nextId = new AtomicInteger(1000);
    private final SecureRandom random = new SecureRandom();

    public ServerData() {
        JSONArray govSons = new JSONArray();
        govSons.add(category("101", "公安局"));
        govSons.add(category("102", "税务局"));
        JSONObject gov = category("100", "政府部门");
        gov.put("son", govSons);
        govCategories.add(gov);
        publicBuilds.add(category("201", "公园"));
        publicBuilds.add(category("202", "医院"));
        payFees.put("id", "300");
        JSONArray fees = new JSONArray();
        fees.add(fee("301", "水费"));
        fees.add(fee("302", "电费"));
        fees.add(fee("303", "燃气费"));
        payFees.put("son", fees);
    }

    static JSONObject category(String id, String name) {
        JSONObject category = new JSONObject();
        category.put("id", id);
        category.put("categoryId", id);
        category.put("name", name);
        category.put("son", new JSONArray());
        return category;
    }

    static JSONObject fee(String id, String name) {
        JSONObject fee = new JSONObject();
        fee.put("id", id);
        fee.put("val", name);
        return fee;
    }

    public JSONObject newLogin(String mobile, String password) {
        JSONObject login = new JSONObject();
        login.put("accId", String.valueOf(nextId.incrementAndGet()));
        login.put("acc", mobile);
        login.put("password", password);
        login.put("accToken", UUID.randomUUID().toString());
        logins.put(mobile, login);
        return login;
    }

    /** Adds a role of the given type to a sign-in account; its uid is also its chat id's number. */
    public JSONObject newRole(JSONObject login, int type, String name) {
        JSONObject role = new JSONObject();
        int uid = nextId.incrementAndGet();
        role.put("id", uid);
        role.put("uid", uid);
        role.put("type", type);
        role.put("name", name);
        role.put("pic", "");
        role.put("signer", "");
        role.put("acc", login.getString("acc"));
        role.put("accId", login.getString("accId"));
        role.put("accToken", login.getString("accToken"));
        role.put("token", login.getString("accToken"));
        role.put("hxPass", login.getString("accToken"));
        role.put("isView", "1");
        // The server answers an empty text, not null, for a profile field not filled in yet.
        for (String field : new String[]{"sex", "affective", "star", "birthday", "provinceName", "cityName", "intro",
                "workTime", "tel", "email", "fax", "deputy", "dept", "mainWork", "job", "quanImgs", "albumImgs"}) {
            role.put(field, "");
        }
        role.put("crtime", System.currentTimeMillis() / 1000);
        role.put("noDisturb", 2);
        role.put("nearVisible", "1");
        roles.put(uid, role);
        return role;
    }

    /** The account JSON that sign-in answers: one section for each role of the account. */
    public JSONObject accountInfo(JSONObject login) {
        JSONObject info = new JSONObject();
        for (JSONObject role : roles.values()) {
            if (role.getString("accId").equals(login.getString("accId"))) {
                info.put(SECTIONS[role.getIntValue("type")], role);
            }
        }
        return info;
    }

    /** The role making a request, by the uid and token the app adds to each one; null if not signed in. */
    public JSONObject caller(Map<String, String> params) {
        String uid = params.get("uid");
        JSONObject role = uid == null || !uid.matches("\\d+") ? null : roles.get(Integer.valueOf(uid));
        return role != null && role.getString("token").equals(params.get("token")) ? role : null;
    }

    public String sendSms(String mobile, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile + "/" + type, code);
        return code;
    }

    public boolean smsCodeMatches(String mobile, String type, String code) {
        return code != null && code.equals(smsCodes.get(mobile + "/" + type));
    }
}
