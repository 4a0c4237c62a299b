/*
 * Part of the API server stand-in (see ApiServer): company, gov office and facility lists, keyword
 * search and nearby. The places are the roles of ServerData: companies (type 2) and gov roles
 * (type 3; an office or a public facility by its category in the shared configuration), each with
 * "lat"/"lng" and, for companies, "categoryIds" ("12,13"), "attrVals" (as Account/companyReg takes
 * it: [{categoryId, attrId, val "45,46"}]) and "isCall" (offers door-to-door service). A place lies
 * in the city nearest to its coordinates, in that city's province and in the country; distances
 * are measured from the currentLat/currentLng that the app sends with each request.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DiscoverRoutes {

    /** The server's areas, with the ids of the app's area database: {id, pid, name, lat, lng}. */
    private static final Object[][] AREAS = {
            {1, 0, "中国", 39.90469, 116.40717},
            {2, 1, "四川省", 30.65089, 104.07572}, {3, 1, "北京市", 39.90469, 116.40717},
            {4, 1, "广东省", 23.13171, 113.26627},
            {21, 2, "绵阳市", 31.46784, 104.67864}, {22, 2, "成都市", 30.5702, 104.06476},
            {23, 2, "德阳市", 31.12699, 104.3979}, {31, 3, "北京市", 39.90469, 116.40717},
            {41, 4, "广州市", 23.12911, 113.26436}, {42, 4, "深圳市", 22.54286, 114.05956}};
    private static final int NEARBY_MAX = 100;

    private final ApiServer server;

    DiscoverRoutes(ApiServer server) {
        this.server = server;
    }

    void register() {
        final ServerData data = server.data;
        server.route("Role/getCompanyList", params -> {
            int type = intOf(params.get("type"), 1);
            String keyword = params.get("keyword");
            Set<String> tags = new HashSet<String>();
            if (params.get("tagCodes") != null && !params.get("tagCodes").isEmpty()) {
                for (String code : params.get("tagCodes").split(",")) {
                    tags.add(code.substring(code.lastIndexOf(':') + 1));
                }
            }
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject role : placesOfType(type)) {
                if (inArea(role, params.get("areaId")) && inCategory(role, params.get("categoryIds"))
                        && tagsOf(role).containsAll(tags)
                        && (!"true".equals(params.get("isCall")) || role.getBooleanValue("isCall"))
                        && (!"true".equals(params.get("isSale")) || promotion(role) != null)
                        && (keyword == null || matches(role, keyword))) {
                    found.add(role);
                }
            }
            return ApiServer.ok(page(listed(found, params), params));
        });
        server.route("Role/getCompanyListNearBy", params -> {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject role : placesOfType(1)) {
                if (!"1".equals(params.get("isPromotion")) || promotion(role) != null) {
                    found.add(role);
                }
            }
            return nearby(listed(found, params), params);
        });
        server.route("Role/getPersonListNearBy", params -> {
            JSONObject me = data.caller(params);
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject role : new TreeMap<Integer, JSONObject>(data.roles).values()) {
                if (role.getIntValue("type") == ServerData.PERSON && role.containsKey("lat")
                        && !"2".equals(role.getString("nearVisible"))
                        && (me == null || !role.getString("accId").equals(me.getString("accId")))
                        && (params.get("sex") == null || params.get("sex").equals(role.getString("sex")))) {
                    JSONObject p = new JSONObject();
                    for (String key : new String[]{"uid", "name", "pic", "signer"}) {
                        p.put(key, role.get(key));
                    }
                    p.put("isFriend", isContact(me, role) ? 1 : 0);
                    p.put("dist", distance(role, params));
                    found.add(p);
                }
            }
            return nearby(found, params);
        });
        server.route("Searchlist/getHotKeyword", params -> {
            String keyword = params.get("keyword") == null ? "" : params.get("keyword").trim();
            JSONArray words = new JSONArray();
            Set<String> seen = new HashSet<String>();
            for (JSONObject role : searched(keyword, 1, params)) {
                if (words.size() < 10 && seen.add(role.getString("name"))) {
                    JSONObject word = new JSONObject();
                    word.put("word", role.getString("name"));
                    words.add(word);
                }
            }
            return ApiServer.ok(words);
        });
        server.route("Searchlist/getSearchInfo", params -> {
            String keyword = params.get("keyword") == null ? "" : params.get("keyword").trim();
            if (keyword.isEmpty()) {
                return ApiServer.fail(400, "请输入关键字");
            }
            List<JSONObject> found = listed(searched(keyword, intOf(params.get("type"), 1), params), params);
            for (JSONObject item : found) {
                item.put("dist", String.valueOf(item.get("dist")));
            }
            return ApiServer.ok(found);
        });
    }

    /** Companies for type 1; gov offices (categories of the shared Gov list) for 2; public facilities for 3. */
    private List<JSONObject> placesOfType(int type) {
        List<JSONObject> places = new ArrayList<JSONObject>();
        Set<String> confCategories = new HashSet<String>();
        collectIds(type == 2 ? server.data.govCategories : type == 3 ? server.data.publicBuilds : new JSONArray(),
                confCategories);
        for (JSONObject role : new TreeMap<Integer, JSONObject>(server.data.roles).values()) {
            if (type == 1 ? role.getIntValue("type") == ServerData.COMPANY
                    : role.getIntValue("type") == ServerData.GOV && !disjoint(categoriesOf(role), confCategories)) {
                places.add(role);
            }
        }
        return places;
    }

    /** Keyword search: companies and gov roles for type 1, gov roles only for type 2, in the area asked. */
    private List<JSONObject> searched(String keyword, int type, Map<String, String> params) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        if (keyword.isEmpty()) {
            return found;
        }
        for (JSONObject role : new TreeMap<Integer, JSONObject>(server.data.roles).values()) {
            int roleType = role.getIntValue("type");
            if ((roleType == ServerData.GOV || (type == 1 && roleType == ServerData.COMPANY))
                    && inArea(role, params.get("areaId")) && matches(role, keyword)) {
                found.add(role);
            }
        }
        return found;
    }

    private static boolean matches(JSONObject role, String keyword) {
        for (String key : new String[]{"name", "mainBusiness", "mainWork"}) {
            if (role.getString(key) != null && role.getString(key).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /** The list rows (NearbyC / SearchInfo fields), nearest first when the caller's position is known. */
    private List<JSONObject> listed(List<JSONObject> roles, Map<String, String> params) {
        JSONObject me = server.data.caller(params);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject role : roles) {
            JSONObject row = new JSONObject();
            for (String key : new String[]{"uid", "type", "pic", "name", "mainBusiness", "mainWork", "categoryNames"}) {
                row.put(key, role.get(key) == null ? "" : role.get(key));
            }
            Object[] city = cityOf(role);
            row.put("cityName", city == null ? "" : city[2]);
            row.put("dist", distance(role, params));
            JSONObject promotion = promotion(role);
            row.put("isSale", promotion == null ? 0 : 1);
            row.put("circleId", promotion == null ? 0 : promotion.get("circleId"));
            row.put("title", promotion == null ? "" : promotion.getString("title"));
            row.put("isPayAtention", isContact(me, role) ? 1 : 0);
            rows.add(row);
        }
        if (hasPosition(params)) {
            rows.sort(Comparator.comparingInt(r -> r.getIntValue("dist")));
        }
        return rows;
    }

    private JSONObject nearby(List<JSONObject> rows, Map<String, String> params) {
        if (!hasPosition(params)) {
            return ApiServer.fail(400, "定位失败");
        }
        rows.sort(Comparator.comparingInt(r -> r.getIntValue("dist")));
        return ApiServer.ok(rows.subList(0, Math.min(NEARBY_MAX, rows.size())));
    }

    private static List<JSONObject> page(List<JSONObject> rows, Map<String, String> params) {
        int size = intOf(params.get("pageSize"), 15);
        int from = (intOf(params.get("pageNum"), 1) - 1) * size;
        return from >= rows.size() ? new ArrayList<JSONObject>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    /** The company's newest post in the friend circle's 商家促销 column (2), public, or null. */
    private JSONObject promotion(JSONObject role) {
        for (FriendCircleRoutes.Post post : server.friendCircle.posts.descendingMap().values()) {
            if (post.uid == role.getIntValue("uid") && post.column == 2 && post.visibleType == 1) {
                JSONObject promotion = new JSONObject();
                promotion.put("circleId", post.id);
                promotion.put("title", post.title);
                return promotion;
            }
        }
        return null;
    }

    private boolean isContact(JSONObject me, JSONObject role) {
        if (me == null) {
            return false;
        }
        Map<Integer, String> mine = server.contacts.contacts.get(me.getIntValue("uid"));
        return mine != null && mine.containsKey(role.getIntValue("uid"));
    }

    private static boolean hasPosition(Map<String, String> params) {
        return params.get("currentLat") != null && params.get("currentLng") != null;
    }

    /** Metres from the caller's position, 0 when either position is unknown. */
    private static int distance(JSONObject role, Map<String, String> params) {
        if (!hasPosition(params) || !role.containsKey("lat")) {
            return 0;
        }
        return (int) Math.round(metres(Double.parseDouble(params.get("currentLat")),
                Double.parseDouble(params.get("currentLng")), role.getDoubleValue("lat"), role.getDoubleValue("lng")));
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The city nearest to the place's coordinates, or null without coordinates. */
    private static Object[] cityOf(JSONObject role) {
        if (!role.containsKey("lat")) {
            return null;
        }
        Object[] nearest = null;
        double best = Double.MAX_VALUE;
        for (Object[] area : AREAS) {
            if (isCity(area)) {
                double d = metres(role.getDoubleValue("lat"), role.getDoubleValue("lng"), (Double) area[3], (Double) area[4]);
                if (d < best) {
                    best = d;
                    nearest = area;
                }
            }
        }
        return nearest;
    }

    private static boolean isCity(Object[] area) {
        for (Object[] other : AREAS) {
            if (other[1].equals(area[0])) {
                return false;
            }
        }
        return (Integer) area[1] != 0;
    }

    /** No area asked, or the area is the place's city or one that contains it. */
    private static boolean inArea(JSONObject role, String areaId) {
        if (areaId == null || areaId.isEmpty()) {
            return true;
        }
        for (Object[] area = cityOf(role); area != null; area = areaById((Integer) area[1])) {
            if (String.valueOf(area[0]).equals(areaId)) {
                return true;
            }
        }
        return false;
    }

    private static Object[] areaById(int id) {
        for (Object[] area : AREAS) {
            if ((Integer) area[0] == id) {
                return area;
            }
        }
        return null;
    }

    /** No category asked, or one of the place's categories is among those asked. */
    private static boolean inCategory(JSONObject role, String categoryIds) {
        return categoryIds == null || categoryIds.isEmpty()
                || !disjoint(categoriesOf(role), new HashSet<String>(Arrays.asList(categoryIds.split(","))));
    }

    private static Set<String> categoriesOf(JSONObject role) {
        Set<String> ids = new HashSet<String>();
        if (role.getString("categoryIds") != null) {
            for (String id : role.getString("categoryIds").split(",")) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** The attribute items the company chose at sign-up. */
    private static Set<String> tagsOf(JSONObject role) {
        Set<String> tags = new HashSet<String>();
        Object attrVals = role.get("attrVals");
        JSONArray vals = attrVals instanceof JSONArray ? (JSONArray) attrVals
                : attrVals instanceof String && !((String) attrVals).isEmpty() ? JSON.parseArray((String) attrVals)
                : new JSONArray();
        for (int i = 0; i < vals.size(); i++) {
            tags.addAll(Arrays.asList(vals.getJSONObject(i).getString("val").split(",")));
        }
        return tags;
    }

    private static void collectIds(JSONArray categories, Set<String> into) {
        for (int i = 0; i < categories.size(); i++) {
            JSONObject category = categories.getJSONObject(i);
            into.add(category.getString("id"));
            if (category.getJSONArray("son") != null) {
                collectIds(category.getJSONArray("son"), into);
            }
        }
    }

    private static boolean disjoint(Set<String> a, Set<String> b) {
        for (String x : a) {
            if (b.contains(x)) {
                return false;
            }
        }
        return true;
    }

    private static int intOf(String value, int otherwise) {
        return value == null || !value.matches("-?\\d+") ? otherwise : Integer.parseInt(value);
    }
}
