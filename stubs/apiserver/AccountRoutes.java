/*
 * Part of the API server stand-in (see ApiServer): SMS codes, sign-up, sign-in, the account's
 * password, phone and identities, and the industry categories with their attributes that a company
 * picks when it signs up.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AccountRoutes {

    /** 69003: the account's token is no longer valid (signed in elsewhere, password changed). */
    public static final int STALE_TOKEN = 69003;

    /** SMS code purposes: sign-up, password reset, new bound phone, old bound phone. */
    private static final String SMS_REG = "1", SMS_RESET = "2", SMS_NEW_PHONE = "3", SMS_OLD_PHONE = "4";

    /** The industry tree (three levels; a leaf has no "son"). */
    public final JSONArray categories = new JSONArray();
    /** Attributes by category id: {name, categoryId, attr:[{attrId, name, isMust, isMultiple, son:[{id, val}]}]}. */
    public final Map<Integer, JSONObject> attrs = new java.util.LinkedHashMap<Integer, JSONObject>();

    private final ApiServer server;

    AccountRoutes(ApiServer server) {
        this.server = server;
        JSONObject food = category(1, 0, "餐饮");
        JSONObject chinese = add(food, category(11, 1, "中餐"));
        add(chinese, category(111, 11, "川菜"));
        add(chinese, category(112, 11, "粤菜"));
        add(chinese, category(113, 11, "湘菜"));
        add(chinese, category(114, 11, "火锅"));
        add(food, category(12, 1, "西餐"));
        JSONObject retail = category(2, 0, "零售");
        add(retail, category(21, 2, "超市"));
        JSONObject clothes = add(retail, category(22, 2, "服装"));
        add(clothes, category(221, 22, "男装"));
        add(clothes, category(222, 22, "女装"));
        categories.add(food);
        categories.add(retail);
        categories.add(category(3, 0, "家电维修"));

        JSONObject foodAttrs = new JSONObject();
        foodAttrs.put("name", "餐饮");
        foodAttrs.put("categoryId", 1);
        JSONArray list = new JSONArray();
        list.add(attr(1, "人均消费", true, false, "50元以下", "50-100元", "100元以上"));
        list.add(attr(2, "服务", false, true, "外卖", "包间", "停车位"));
        foodAttrs.put("attr", list);
        attrs.put(1, foodAttrs);
    }

    private static JSONObject category(int id, int pid, String name) {
        JSONObject category = new JSONObject();
        category.put("id", id);
        category.put("categoryId", id);
        category.put("pid", pid);
        category.put("name", name);
        return category;
    }

    private static JSONObject add(JSONObject parent, JSONObject son) {
        if (!parent.containsKey("son")) {
            parent.put("son", new JSONArray());
        }
        parent.getJSONArray("son").add(son);
        return son;
    }

    /** An attribute whose values get ids attrId * 10 + 1, + 2, ... */
    private static JSONObject attr(int attrId, String name, boolean isMust, boolean isMultiple, String... vals) {
        JSONObject attr = new JSONObject();
        attr.put("attrId", attrId);
        attr.put("name", name);
        attr.put("isMust", isMust);
        attr.put("isMultiple", isMultiple);
        JSONArray sons = new JSONArray();
        for (int i = 0; i < vals.length; i++) {
            JSONObject son = new JSONObject();
            son.put("id", attrId * 10 + i + 1);
            son.put("val", vals[i]);
            son.put("checked", false);
            sons.add(son);
        }
        attr.put("son", sons);
        return attr;
    }

    void register() {
        final ServerData data = server.data;
        server.route("Others/sendSms", params -> {
            String mobile = params.get("mobile");
            String type = params.get("type");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return ApiServer.fail(400, "手机号码不正确");
            }
            boolean registered = data.logins.containsKey(mobile);
            if (registered && (SMS_REG.equals(type) || SMS_NEW_PHONE.equals(type))) {
                return ApiServer.fail(400, "该手机号已注册");
            }
            if (!registered && (SMS_RESET.equals(type) || SMS_OLD_PHONE.equals(type))) {
                return ApiServer.fail(400, "该手机号未注册");
            }
            data.sendSms(mobile, type);
            return ApiServer.ok("");
        });
        server.route("Others/seachVerifyCode", params -> data.smsCodeMatches(params.get("mobile"), params.get("type"),
                params.get("mobileVerifyCode")) ? ApiServer.ok("") : ApiServer.fail(400, "验证码错误"));

        server.route("Account/login", params -> {
            JSONObject login = data.logins.get(String.valueOf(params.get("acc")));
            if (login == null || !login.getString("password").equals(params.get("password"))) {
                return ApiServer.fail(400, "账号或密码错误");
            }
            newToken(login);
            return ApiServer.ok(data.accountInfo(login));
        });

        // A new account with a person (mobile, code, password), or a person added to the signed-in
        // account (accId, accToken).
        server.route("Account/reg", params -> {
            if (empty(params, "name")) {
                return ApiServer.fail(400, "请输入昵称");
            }
            JSONObject login;
            if (params.containsKey("accId")) {
                login = signedIn(params);
                if (login == null) {
                    return stale();
                }
                if (has(login, ServerData.PERSON)) {
                    return ApiServer.fail(400, "已有个人身份");
                }
            } else {
                JSONObject fail = checkNew(params);
                if (fail != null) {
                    return fail;
                }
                login = data.newLogin(params.get("mobile"), params.get("password"));
            }
            JSONObject info = new JSONObject();
            info.put("person", person(login, params.get("name"), params.get("sex")));
            return ApiServer.ok(info);
        });

        // A new account with a company and its office (the company's own service account), or
        // these added to the signed-in account.
        server.route("Account/companyReg", params -> {
            JSONObject fail = checkCompany(params, params.get("name"));
            if (fail != null) {
                return fail;
            }
            JSONObject login;
            if (params.containsKey("accId")) {
                login = signedIn(params);
                if (login == null) {
                    return stale();
                }
                if (has(login, ServerData.COMPANY)) {
                    return ApiServer.fail(400, "已有企业身份");
                }
                if (has(login, ServerData.OFFICE)) {
                    return ApiServer.fail(400, "已有客服身份无法添加企业");
                }
            } else {
                fail = checkNew(params);
                if (fail != null) {
                    return fail;
                }
                login = data.newLogin(params.get("mobile"), params.get("password"));
            }
            return ApiServer.ok(company(login, params, params.get("name")));
        });

        // A new account with a person (name, sex) and a company (companyName) with its office.
        server.route("Account/compositeReg", params -> {
            if (empty(params, "name")) {
                return ApiServer.fail(400, "请输入昵称");
            }
            JSONObject fail = checkCompany(params, params.get("companyName"));
            if (fail == null) {
                fail = checkNew(params);
            }
            if (fail != null) {
                return fail;
            }
            JSONObject login = data.newLogin(params.get("mobile"), params.get("password"));
            JSONObject info = company(login, params, params.get("companyName"));
            info.put("person", person(login, params.get("name"), params.get("sex")));
            return ApiServer.ok(info);
        });

        server.route("Account/resetPassword", params -> {
            String mobile = params.get("acc");
            JSONObject login = mobile == null ? null : data.logins.get(mobile);
            if (login == null) {
                return ApiServer.fail(400, "该手机号未注册");
            }
            if (!data.smsCodeMatches(mobile, SMS_RESET, params.get("mobileVerifyCode"))) {
                return ApiServer.fail(400, "验证码错误");
            }
            if (empty(params, "password")) {
                return ApiServer.fail(400, "请输入密码");
            }
            data.smsCodes.remove(mobile + "/" + SMS_RESET);
            login.put("password", params.get("password"));
            newToken(login);
            return ApiServer.ok("");
        });

        server.route("Account/changePassword", params -> {
            JSONObject login = signedIn(params);
            if (login == null) {
                return stale();
            }
            if (!login.getString("password").equals(params.get("oldPassword"))) {
                return ApiServer.fail(400, "原密码错误");
            }
            if (empty(params, "newPassword")) {
                return ApiServer.fail(400, "请输入新密码");
            }
            login.put("password", params.get("newPassword"));
            newToken(login);
            return ApiServer.ok("");
        });

        server.route("Account/changeBindMobile", params -> {
            JSONObject login = signedIn(params);
            if (login == null) {
                return stale();
            }
            String oldMobile = login.getString("acc");
            String newMobile = params.get("newMobile");
            if (!data.smsCodeMatches(oldMobile, SMS_OLD_PHONE, params.get("oldMobileVerifyCode"))) {
                return ApiServer.fail(400, "原手机验证码错误");
            }
            if (newMobile == null || !newMobile.matches("1\\d{10}")) {
                return ApiServer.fail(400, "手机号码不正确");
            }
            if (data.logins.containsKey(newMobile)) {
                return ApiServer.fail(400, "该手机号已注册");
            }
            if (!data.smsCodeMatches(newMobile, SMS_NEW_PHONE, params.get("newMobileVerifyCode"))) {
                return ApiServer.fail(400, "验证码错误");
            }
            data.smsCodes.remove(oldMobile + "/" + SMS_OLD_PHONE);
            data.smsCodes.remove(newMobile + "/" + SMS_NEW_PHONE);
            data.logins.remove(oldMobile);
            login.put("acc", newMobile);
            data.logins.put(newMobile, login);
            for (JSONObject role : roles(login)) {
                role.put("acc", newMobile);
            }
            return ApiServer.ok("");
        });

        server.route("Account/changeIsView", params -> {
            JSONObject login = signedIn(params);
            if (login == null) {
                return stale();
            }
            for (JSONObject role : roles(login)) {
                role.put("isView", params.get("isView"));
            }
            return ApiServer.ok("");
        });

        // The industry tree, with the number of companies in each category; level cuts it off,
        // delZero drops the empty categories.
        server.route("Category/getList", params -> {
            int level = params.containsKey("level") && params.get("level").matches("\\d+")
                    ? Integer.parseInt(params.get("level")) : 3;
            return ApiServer.ok(tree(categories, level, "true".equals(params.get("delZero"))));
        });

        // The attributes of the given categories, those that have any; given toUid instead, those
        // of that company's own categories, with the values it chose (attrVals) checked.
        server.route("Company/getAttr", params -> {
            JSONObject company = params.containsKey("categoryIds") || params.get("toUid") == null
                    || !params.get("toUid").matches("\\d+") ? null : data.roles.get(Integer.valueOf(params.get("toUid")));
            JSONArray list = new JSONArray();
            for (Integer id : withParents(ids(company == null ? params.get("categoryIds") : company.getString("categoryIds")))) {
                if (attrs.containsKey(id)) {
                    list.add(company == null ? attrs.get(id) : checked(attrs.get(id), company.getString("attrVals")));
                }
            }
            return ApiServer.ok(list);
        });
    }

    /** A copy of a category's attributes with the sons named in attrVals ([{categoryId, attrId, val: "id,id"}]) checked. */
    private static JSONObject checked(JSONObject category, String attrVals) {
        JSONObject copy = JSON.parseObject(category.toJSONString());
        JSONArray vals = attrVals == null || attrVals.trim().isEmpty() ? new JSONArray() : JSON.parseArray(attrVals);
        for (Object o : vals) {
            JSONObject val = (JSONObject) o;
            for (Object a : copy.getJSONArray("attr")) {
                JSONObject attr = (JSONObject) a;
                if (val.getIntValue("categoryId") == copy.getIntValue("categoryId")
                        && val.getIntValue("attrId") == attr.getIntValue("attrId")) {
                    Set<Integer> chosen = ids(val.getString("val"));
                    for (Object son : attr.getJSONArray("son")) {
                        ((JSONObject) son).put("checked", chosen.contains(((JSONObject) son).getInteger("id")));
                    }
                }
            }
        }
        return copy;
    }

    private static JSONObject stale() {
        return ApiServer.fail(STALE_TOKEN, "登录已失效，请重新登录");
    }

    private static boolean empty(Map<String, String> params, String key) {
        return params.get(key) == null || params.get(key).trim().isEmpty();
    }

    /** The rules for a new account: a phone not registered yet, its sign-up code, a password. */
    private JSONObject checkNew(Map<String, String> params) {
        String mobile = params.get("mobile");
        if (!server.data.smsCodeMatches(mobile, SMS_REG, params.get("mobileVerifyCode"))) {
            return ApiServer.fail(400, "验证码错误");
        }
        if (server.data.logins.containsKey(mobile)) {
            return ApiServer.fail(400, "该手机号已注册");
        }
        if (empty(params, "password")) {
            return ApiServer.fail(400, "请输入密码");
        }
        server.data.smsCodes.remove(mobile + "/" + SMS_REG);
        return null;
    }

    /** A company needs all its data, and a value for each required attribute of its categories. */
    private JSONObject checkCompany(Map<String, String> params, String name) {
        for (String key : new String[]{"categoryIds", "mainBusiness", "licenseNum", "address", "lng", "lat"}) {
            if (empty(params, key)) {
                return ApiServer.fail(400, "请将信息填写完整");
            }
        }
        if (name == null || name.trim().isEmpty()) {
            return ApiServer.fail(400, "请输入企业名称");
        }
        Set<String> given = new HashSet<String>();
        if (!empty(params, "attrVals")) {
            for (Object val : JSON.parseArray(params.get("attrVals"))) {
                given.add(((JSONObject) val).getString("attrId"));
            }
        }
        for (Integer id : ids(params.get("categoryIds"))) {
            if (attrs.containsKey(id)) {
                for (Object attr : attrs.get(id).getJSONArray("attr")) {
                    JSONObject a = (JSONObject) attr;
                    if (a.getBooleanValue("isMust") && !given.contains(a.getString("attrId"))) {
                        return ApiServer.fail(400, "请选择其他设置");
                    }
                }
            }
        }
        return null;
    }

    /** The sign-in account whose accId and accToken the request carries, or null. */
    private JSONObject signedIn(Map<String, String> params) {
        for (JSONObject login : server.data.logins.values()) {
            if (login.getString("accId").equals(params.get("accId"))) {
                return login.getString("accToken").equals(params.get("accToken")) ? login : null;
            }
        }
        return null;
    }

    private java.util.List<JSONObject> roles(JSONObject login) {
        java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
        for (JSONObject role : server.data.roles.values()) {
            if (role.getString("accId").equals(login.getString("accId"))) {
                list.add(role);
            }
        }
        return list;
    }

    private boolean has(JSONObject login, int type) {
        for (JSONObject role : roles(login)) {
            if (role.getIntValue("type") == type) {
                return true;
            }
        }
        return false;
    }

    /** Issues a new token to the account and its roles; the old one turns stale. */
    private void newToken(JSONObject login) {
        String token = UUID.randomUUID().toString();
        login.put("accToken", token);
        for (JSONObject role : roles(login)) {
            role.put("accToken", token);
            role.put("token", token);
        }
    }

    private JSONObject person(JSONObject login, String name, String sex) {
        JSONObject person = server.data.newRole(login, ServerData.PERSON, name);
        person.put("sex", "1".equals(sex) ? "1" : "2");
        return person;
    }

    /** Adds the company and its office to the account; answers them as the account JSON's sections. */
    private JSONObject company(JSONObject login, Map<String, String> params, String name) {
        JSONObject company = server.data.newRole(login, ServerData.COMPANY, name);
        company.put("uuid", UUID.randomUUID().toString().replace("-", ""));
        company.put("categoryIds", params.get("categoryIds"));
        company.put("categoryNames", names(params.get("categoryIds")));
        company.put("mainBusiness", params.get("mainBusiness"));
        company.put("licenseNum", params.get("licenseNum"));
        company.put("address", params.get("address"));
        company.put("lat", Double.parseDouble(params.get("lat")));
        company.put("lng", Double.parseDouble(params.get("lng")));
        company.put("attrVals", empty(params, "attrVals") ? "[]" : params.get("attrVals"));
        company.put("intro", "");
        JSONObject office = server.data.newRole(login, ServerData.OFFICE, name);
        office.put("linkId", company.getIntValue("uid"));
        JSONObject info = new JSONObject();
        info.put("company", company);
        info.put("office", office);
        return info;
    }

    /** The ids with those of their parent categories, each once: a category's attributes apply to its sub-categories. */
    private Set<Integer> withParents(Set<Integer> ids) {
        Set<Integer> all = new java.util.LinkedHashSet<Integer>();
        for (Integer id : ids) {
            while (id != null && id != 0 && all.add(id)) {
                id = parentOf(categories, id);
            }
        }
        return all;
    }

    private static Integer parentOf(JSONArray level, int id) {
        for (Object o : level) {
            JSONObject category = (JSONObject) o;
            Integer pid = category.getIntValue("categoryId") == id ? category.getInteger("pid")
                    : category.containsKey("son") ? parentOf(category.getJSONArray("son"), id) : null;
            if (pid != null) {
                return pid;
            }
        }
        return null;
    }

    private static Set<Integer> ids(String list) {
        Set<Integer> ids = new java.util.LinkedHashSet<Integer>();
        if (list != null) {
            for (String id : Arrays.asList(list.split(","))) {
                if (id.trim().matches("\\d+")) {
                    ids.add(Integer.valueOf(id.trim()));
                }
            }
        }
        return ids;
    }

    /** The names of the given category ids, comma-joined, in tree order. */
    private String names(String categoryIds) {
        Set<Integer> ids = ids(categoryIds);
        StringBuilder names = new StringBuilder();
        collectNames(categories, ids, names);
        return names.toString();
    }

    private static void collectNames(JSONArray level, Set<Integer> ids, StringBuilder names) {
        if (level == null) {
            return;
        }
        for (Object o : level) {
            JSONObject category = (JSONObject) o;
            if (ids.contains(category.getInteger("categoryId"))) {
                names.append(names.length() == 0 ? "" : ",").append(category.getString("name"));
            }
            collectNames(category.getJSONArray("son"), ids, names);
        }
    }

    /** How many companies are in the category (by the ids they signed up with). */
    private int companies(int categoryId) {
        int n = 0;
        for (JSONObject role : server.data.roles.values()) {
            if (role.getIntValue("type") == ServerData.COMPANY && ids(role.getString("categoryIds")).contains(categoryId)) {
                n++;
            }
        }
        return n;
    }

    private JSONArray tree(JSONArray level, int depth, boolean delZero) {
        JSONArray copy = new JSONArray();
        for (Object o : level) {
            JSONObject category = ((JSONObject) o).clone();
            int num = companies(category.getIntValue("categoryId"));
            if (delZero && num == 0) {
                continue;
            }
            category.put("num", String.valueOf(num));
            if (category.containsKey("son")) {
                JSONArray sons = depth > 1 ? tree(category.getJSONArray("son"), depth - 1, delZero) : null;
                if (sons == null || sons.isEmpty()) {
                    category.remove("son");
                } else {
                    category.put("son", sons);
                }
            }
            copy.add(category);
        }
        return copy;
    }
}
