/*
 * Part of the API server stand-in (see ApiServer): departments, company staff (kefu) and photo albums.
 * A company's staff are the OFFICE roles whose linkId is the company's uid; each sits in one of
 * its departments. Album groups belong to a company or gov role, albums to a group, photos to an
 * album. Deleting a department removes its staff; deleting a group or album removes what it holds.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CompanyRoutes {

    /** Most photos one album holds. */
    static final int ALBUM_PHOTOS = 6;

    private final ApiServer server;
    /** Departments by id: id, uid (the company), name, isDefault. */
    public final Map<Integer, JSONObject> depts = new ConcurrentSkipListMap<Integer, JSONObject>();
    /**
     * People asking to join a company, not yet confirmed: id, fromUid (the person), toUid (the
     * company), deptId. The company gets each as an "addOffice" push message (linkId = deptId),
     * which confirming it (intercept_msgId) locks.
     */
    public final List<JSONObject> joinRequests = new CopyOnWriteArrayList<JSONObject>();
    /** Album groups (id, uid, name), albums (id, classId, uid, name, intro) and photos (id, albumId, pic), by id. */
    public final Map<Integer, JSONObject> albumClasses = new ConcurrentSkipListMap<Integer, JSONObject>();
    public final Map<Integer, JSONObject> albums = new ConcurrentSkipListMap<Integer, JSONObject>();
    public final Map<Integer, JSONObject> photos = new ConcurrentSkipListMap<Integer, JSONObject>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    CompanyRoutes(ApiServer server) {
        this.server = server;
    }

    void register() {
        registerDepts();
        registerStaff();
        registerAlbums();
    }

    private void registerDepts() {
        server.route("Company/getDept", params -> {
            List<String> ids = params.get("ids") == null ? null : Arrays.asList(params.get("ids").split(","));
            JSONArray info = new JSONArray();
            for (JSONObject dept : depts.values()) {
                if (dept.getString("uid").equals(params.get("toUid")) && (ids == null || ids.contains(dept.getString("id")))) {
                    JSONObject row = copy(dept);
                    row.put("num", staff(dept.getIntValue("uid"), dept.getString("id")).size());
                    info.add(row);
                }
            }
            return ApiServer.ok(info);
        });
        server.route("Company/addDept", params -> {
            JSONObject company = company(params);
            if (company == null) {
                return ApiServer.fail(403, "只有企业可以添加部门");
            }
            List<String> names = new ArrayList<String>();
            for (String name : String.valueOf(params.get("name")).split(",")) {
                if (!name.trim().isEmpty()) {
                    names.add(name);
                }
            }
            if (names.isEmpty()) {
                return ApiServer.fail(400, "请填写部门名称");
            }
            for (String name : names) {
                newDept(company.getIntValue("uid"), name, 0);
            }
            return ApiServer.ok("");
        });
        server.route("Company/changeDept", params -> {
            JSONObject dept = ownDept(params, params.get("id"));
            String name = params.get("name");
            if (dept == null) {
                return ApiServer.fail(404, "部门不存在");
            }
            if (name == null || name.trim().isEmpty()) {
                return ApiServer.fail(400, "名称不能为空");
            }
            dept.put("name", name);
            for (JSONObject kefu : staff(dept.getIntValue("uid"), dept.getString("id"))) {
                kefu.put("deptName", name);
            }
            return ApiServer.ok("");
        });
        server.route("Company/delDept", params -> {
            JSONObject dept = ownDept(params, params.get("id"));
            if (dept == null) {
                return ApiServer.fail(404, "部门不存在");
            }
            if (dept.getIntValue("isDefault") == 1) {
                return ApiServer.fail(400, "默认部门不能删除");
            }
            depts.remove(dept.getInteger("id"));
            for (JSONObject kefu : staff(dept.getIntValue("uid"), dept.getString("id"))) {
                server.data.roles.remove(kefu.getInteger("uid"));
            }
            for (JSONObject request : joinRequests) {
                if (request.getString("deptId").equals(dept.getString("id"))) {
                    joinRequests.remove(request);
                }
            }
            return ApiServer.ok("");
        });
    }

    private void registerStaff() {
        server.route("Role/getRoleOfficeList", params -> {
            JSONArray info = new JSONArray();
            String toUid = params.get("toUid");
            if (toUid != null && toUid.matches("\\d+")) {
                info.addAll(staff(Integer.parseInt(toUid), params.get("deptId")));
            }
            return ApiServer.ok(info);
        });
        server.route("Role/addKefu", params -> {
            JSONObject person = server.data.caller(params);
            JSONObject dept = depts.get(number(params.get("deptId")));
            if (person == null || person.getIntValue("type") != ServerData.PERSON) {
                return ApiServer.fail(403, "请使用个人身份加入企业");
            }
            if (dept == null || !dept.getString("uid").equals(params.get("joinUid"))) {
                return ApiServer.fail(404, "部门不存在");
            }
            if (roleOf(person, ServerData.OFFICE) != null) {
                return ApiServer.fail(400, "你已是客服,不能再加入其他企业");
            }
            for (JSONObject request : joinRequests) {
                if (request.getString("fromUid").equals(person.getString("uid"))) {
                    joinRequests.remove(request);
                }
            }
            JSONObject request = new JSONObject();
            request.put("id", nextId.getAndIncrement());
            request.put("fromUid", person.getString("uid"));
            request.put("toUid", dept.getString("uid"));
            request.put("deptId", dept.getString("id"));
            joinRequests.add(request);
            server.push.record(dept.getIntValue("uid"), person, "addOffice",
                    person.getString("name") + "申请加入" + dept.getString("name"), dept.getString("id"));
            return ApiServer.ok("");
        });
        server.route("Role/confirmKefu", params -> {
            JSONObject company = company(params);
            JSONObject request = null;
            for (JSONObject r : joinRequests) {
                if (company != null && r.getString("toUid").equals(company.getString("uid"))
                        && r.getString("fromUid").equals(params.get("confirmUid"))) {
                    request = r;
                }
            }
            if (request == null) {
                return ApiServer.fail(404, "没有该申请");
            }
            joinRequests.remove(request);
            for (JSONObject record : server.push.records) {
                if (record.getString("id").equals(params.get("intercept_msgId"))) {
                    record.put("msgLock", "true");
                }
            }
            JSONObject person = server.data.roles.get(request.getInteger("fromUid"));
            JSONObject dept = depts.get(request.getInteger("deptId"));
            if (person == null || dept == null) {
                return ApiServer.fail(404, "申请已失效");
            }
            if (roleOf(person, ServerData.OFFICE) != null) {
                return ApiServer.fail(400, "对方已是客服");
            }
            JSONObject kefu = server.data.newRole(server.data.logins.get(person.getString("acc")), ServerData.OFFICE,
                    person.getString("name"));
            kefu.put("pic", person.getString("pic"));
            hire(kefu, dept);
            server.push.record(person.getIntValue("uid"), company, "officeResult",
                    company.getString("name") + "同意你加入" + dept.getString("name"), null);
            return ApiServer.ok("");
        });
        server.route("Role/changeKefuInfo", params -> {
            JSONObject kefu = ownKefu(params, params.get("toUid"));
            if (kefu == null) {
                return ApiServer.fail(404, "客服不存在");
            }
            String name = params.get("name");
            if (name != null && name.trim().isEmpty()) {
                return ApiServer.fail(400, "名称不能为空");
            }
            JSONObject dept = params.get("deptId") == null ? null : depts.get(number(params.get("deptId")));
            if (params.get("deptId") != null && (dept == null || !dept.getString("uid").equals(kefu.getString("linkId")))) {
                return ApiServer.fail(404, "部门不存在");
            }
            for (String key : new String[]{"name", "job", "status", "pic"}) {
                if (params.get(key) != null) {
                    kefu.put(key, key.equals("status") ? Integer.valueOf(params.get(key)) : params.get(key));
                }
            }
            if (dept != null) {
                hire(kefu, dept);
            }
            return ApiServer.ok("");
        });
        server.route("Role/deleteKefu", params -> {
            JSONObject kefu = ownKefu(params, params.get("delUid"));
            if (kefu == null) {
                return ApiServer.fail(404, "客服不存在");
            }
            // Leaving tells the company (linkId: the person who left); being removed tells that person.
            JSONObject caller = server.data.caller(params);
            server.data.roles.remove(kefu.getInteger("uid"));
            JSONObject person = roleOf(kefu, ServerData.PERSON);
            int personUid = (person == null ? kefu : person).getIntValue("uid");
            if (kefu == caller) {
                server.push.record(kefu.getIntValue("linkId"), kefu, "outOffice",
                        kefu.getString("name") + "已退出" + kefu.getString("deptName"), String.valueOf(personUid));
            } else {
                server.push.record(personUid, caller, "officeDel", caller.getString("name") + "已将你移出客服",
                        caller.getString("uid"));
            }
            return ApiServer.ok("");
        });
    }

    private void registerAlbums() {
        server.route("Album/getAlbumClass", params -> {
            int pageNum = Math.max(1, number(params.get("pageNum")));
            int pageSize = params.get("pageSize") == null ? 10 : number(params.get("pageSize"));
            int albumNum = params.get("albumNum") == null ? Integer.MAX_VALUE : number(params.get("albumNum"));
            List<JSONObject> groups = new ArrayList<JSONObject>();
            for (JSONObject group : albumClasses.values()) {
                if (group.getString("uid").equals(params.get("toUid"))) {
                    groups.add(group);
                }
            }
            JSONArray info = new JSONArray();
            for (JSONObject group : page(groups, (pageNum - 1) * pageSize, pageSize)) {
                List<JSONObject> sons = albumsOf(group.getString("id"));
                int photoNum = 0;
                JSONArray son = new JSONArray();
                for (JSONObject album : sons) {
                    photoNum += photosOf(album.getString("id")).size();
                    if (son.size() < albumNum) {
                        son.add(albumJson(album, false));
                    }
                }
                JSONObject row = copy(group);
                row.put("id", group.getString("id"));
                row.put("albumNum", String.valueOf(sons.size()));
                row.put("photoNum", String.valueOf(photoNum));
                if ("true".equals(params.get("getAlbum"))) {
                    row.put("son", son);
                }
                info.add(row);
            }
            return ApiServer.ok(info);
        });
        server.route("Album/addAlbumClass", params -> {
            JSONObject owner = server.data.caller(params);
            String name = params.get("name");
            if (owner == null) {
                return ApiServer.fail(403, "请先登录");
            }
            if (name == null || name.trim().isEmpty()) {
                return ApiServer.fail(400, "请输入相册组名");
            }
            return ApiServer.ok(newAlbumClass(owner.getIntValue("uid"), name.trim()).getString("id"));
        });
        server.route("Album/changeAlbumClass", params -> {
            JSONObject group = own(params, albumClasses, params.get("classId"));
            String name = params.get("name");
            if (group == null) {
                return ApiServer.fail(404, "相册组不存在");
            }
            if (name == null || name.trim().isEmpty()) {
                return ApiServer.fail(400, "请输入相册组名");
            }
            group.put("name", name.trim());
            return ApiServer.ok("");
        });
        server.route("Album/delAlbumClass", params -> {
            JSONObject group = own(params, albumClasses, params.get("classId"));
            if (group == null) {
                return ApiServer.fail(404, "相册组不存在");
            }
            for (JSONObject album : albumsOf(group.getString("id"))) {
                deleteAlbum(album);
            }
            albumClasses.remove(group.getInteger("id"));
            return ApiServer.ok("");
        });
        server.route("Album/addAlbum", params -> {
            JSONObject group = own(params, albumClasses, params.get("classId"));
            List<String> urls = urls(params.get("photoUrls"));
            if (group == null) {
                return ApiServer.fail(404, "相册组不存在");
            }
            JSONObject reply = checkAlbum(params.get("name"), urls.size());
            if (reply != null) {
                return reply;
            }
            JSONObject album = new JSONObject();
            album.put("id", nextId.getAndIncrement());
            album.put("classId", group.getString("id"));
            album.put("uid", group.getString("uid"));
            album.put("name", params.get("name").trim());
            album.put("intro", params.get("intro"));
            albums.put(album.getInteger("id"), album);
            for (String url : urls) {
                newPhoto(album, url);
            }
            return ApiServer.ok(albumJson(album, true));
        });
        server.route("Album/getAlbum", params -> {
            long lastId = params.get("lastId") == null ? Long.MAX_VALUE : Long.parseLong(params.get("lastId"));
            int pageSize = params.get("pageSize") == null ? 15 : number(params.get("pageSize"));
            List<JSONObject> newestFirst = albumsOf(String.valueOf(params.get("classId")));
            java.util.Collections.reverse(newestFirst);
            JSONArray info = new JSONArray();
            for (JSONObject album : newestFirst) {
                if (album.getLongValue("id") < lastId && info.size() < pageSize) {
                    info.add(albumJson(album, "true".equals(params.get("getPhoto"))));
                }
            }
            return ApiServer.ok(info);
        });
        server.route("Album/changeAlbum", params -> {
            JSONObject album = own(params, albums, params.get("albumId"));
            List<String> urls = urls(params.get("photoUrls"));
            if (album == null) {
                return ApiServer.fail(404, "相册不存在");
            }
            JSONObject reply = checkAlbum(params.get("name"), urls.size());
            if (reply != null) {
                return reply;
            }
            album.put("name", params.get("name").trim());
            album.put("intro", params.get("intro"));
            // The photos are those listed: kept ones keep their ids (and places), the rest are added.
            for (JSONObject photo : photosOf(album.getString("id"))) {
                if (!urls.remove(photo.getString("pic"))) {
                    photos.remove(photo.getInteger("id"));
                }
            }
            for (String url : urls) {
                newPhoto(album, url);
            }
            return ApiServer.ok("");
        });
        server.route("Album/delAlbum", params -> {
            JSONObject album = own(params, albums, params.get("albumId"));
            if (album == null) {
                return ApiServer.fail(404, "相册不存在");
            }
            deleteAlbum(album);
            return ApiServer.ok("");
        });
        server.route("Album/getPhoto", params -> {
            JSONArray info = new JSONArray();
            info.addAll(photosOf(String.valueOf(params.get("albumId"))));
            return ApiServer.ok(info);
        });
        server.route("Album/addPhoto", params -> {
            JSONObject album = own(params, albums, params.get("albumId"));
            List<String> urls = urls(params.get("photoUrls"));
            if (album == null) {
                return ApiServer.fail(404, "相册不存在");
            }
            if (urls.isEmpty() || photosOf(album.getString("id")).size() + urls.size() > ALBUM_PHOTOS) {
                return ApiServer.fail(400, "每个相册1到" + ALBUM_PHOTOS + "张照片");
            }
            for (String url : urls) {
                newPhoto(album, url);
            }
            return ApiServer.ok("");
        });
        server.route("Album/delPhoto", params -> {
            JSONObject album = own(params, albums, params.get("albumId"));
            JSONObject photo = photos.get(number(params.get("photoId")));
            if (album == null || photo == null || !photo.getString("albumId").equals(album.getString("id"))) {
                return ApiServer.fail(404, "照片不存在");
            }
            photos.remove(photo.getInteger("id"));
            return ApiServer.ok("");
        });
    }

    /** A new department of the company; isDefault 1 for the one its own service account sits in. */
    public JSONObject newDept(int companyUid, String name, int isDefault) {
        JSONObject dept = new JSONObject();
        dept.put("id", nextId.getAndIncrement());
        dept.put("uid", companyUid);
        dept.put("name", name);
        dept.put("isDefault", isDefault);
        depts.put(dept.getInteger("id"), dept);
        return dept;
    }

    /** A new album group of the role (company or gov). */
    public JSONObject newAlbumClass(int ownerUid, String name) {
        JSONObject group = new JSONObject();
        group.put("id", nextId.getAndIncrement());
        group.put("uid", ownerUid);
        group.put("name", name);
        albumClasses.put(group.getInteger("id"), group);
        return group;
    }

    /** A new album of the group, holding these photos (kept by the server, as uploads are). */
    public JSONObject newAlbum(JSONObject group, String name, byte[]... pictures) {
        JSONObject album = new JSONObject();
        album.put("id", nextId.getAndIncrement());
        album.put("classId", group.getString("id"));
        album.put("uid", group.getString("uid"));
        album.put("name", name);
        album.put("intro", "");
        albums.put(album.getInteger("id"), album);
        for (byte[] picture : pictures) {
            newPhoto(album, server.keep(new ApiServer.Upload("file", "photo.jpg", picture)));
        }
        return album;
    }

    /** Puts an OFFICE role in the department, as staff of the department's company. */
    public void hire(JSONObject kefu, JSONObject dept) {
        kefu.put("linkId", dept.getIntValue("uid"));
        kefu.put("deptId", dept.getIntValue("id"));
        kefu.put("deptName", dept.getString("name"));
        kefu.putIfAbsent("job", "");
        kefu.putIfAbsent("status", 0);
        kefu.putIfAbsent("restStatus", 1);
    }

    /** The company's staff, of one department when deptId is given. */
    private List<JSONObject> staff(int companyUid, String deptId) {
        List<JSONObject> staff = new ArrayList<JSONObject>();
        for (JSONObject role : server.data.roles.values()) {
            if (role.getIntValue("type") == ServerData.OFFICE && role.getIntValue("linkId") == companyUid
                    && (deptId == null || deptId.equals(role.getString("deptId")))) {
                staff.add(role);
            }
        }
        return staff;
    }

    /** The role of this type of the role's sign-in account, if it has one. */
    private JSONObject roleOf(JSONObject role, int type) {
        for (JSONObject other : server.data.roles.values()) {
            if (other.getIntValue("type") == type && other.getString("accId").equals(role.getString("accId"))) {
                return other;
            }
        }
        return null;
    }

    /** The caller when it is a company. */
    private JSONObject company(Map<String, String> params) {
        JSONObject caller = server.data.caller(params);
        return caller != null && caller.getIntValue("type") == ServerData.COMPANY ? caller : null;
    }

    private JSONObject ownDept(Map<String, String> params, String id) {
        JSONObject company = company(params);
        JSONObject dept = depts.get(number(id));
        return company != null && dept != null && dept.getString("uid").equals(company.getString("uid")) ? dept : null;
    }

    /** A kefu the caller may change: its own company's, or the caller itself (uid when no id is given). */
    private JSONObject ownKefu(Map<String, String> params, String uid) {
        JSONObject caller = server.data.caller(params);
        JSONObject kefu = server.data.roles.get(number(uid == null && caller != null ? caller.getString("uid") : uid));
        if (caller == null || kefu == null || kefu.getIntValue("type") != ServerData.OFFICE) {
            return null;
        }
        return kefu == caller || caller.getString("uid").equals(kefu.getString("linkId")) ? kefu : null;
    }

    /** A group or album of the caller's, by id. */
    private JSONObject own(Map<String, String> params, Map<Integer, JSONObject> from, String id) {
        JSONObject caller = server.data.caller(params);
        JSONObject item = from.get(number(id));
        return caller != null && item != null && item.getString("uid").equals(caller.getString("uid")) ? item : null;
    }

    private static JSONObject checkAlbum(String name, int photoCount) {
        if (photoCount == 0) {
            return ApiServer.fail(400, "还没选择照片");
        }
        if (photoCount > ALBUM_PHOTOS) {
            return ApiServer.fail(400, "每个相册最多" + ALBUM_PHOTOS + "张照片");
        }
        if (name == null || name.trim().isEmpty()) {
            return ApiServer.fail(400, "请输入照片名");
        }
        return null;
    }

    private List<JSONObject> albumsOf(String classId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject album : albums.values()) {
            if (album.getString("classId").equals(classId)) {
                list.add(album);
            }
        }
        return list;
    }

    private List<JSONObject> photosOf(String albumId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject photo : photos.values()) {
            if (photo.getString("albumId").equals(albumId)) {
                list.add(photo);
            }
        }
        return list;
    }

    /** An album as the app reads it: its first photo is the cover, num its photo count. */
    private JSONObject albumJson(JSONObject album, boolean withPhotos) {
        List<JSONObject> own = photosOf(album.getString("id"));
        JSONObject json = copy(album);
        json.put("mainPic", own.isEmpty() ? "" : own.get(0).getString("pic"));
        json.put("num", own.size());
        if (withPhotos) {
            json.put("son", own);
        }
        return json;
    }

    private void newPhoto(JSONObject album, String url) {
        JSONObject photo = new JSONObject();
        photo.put("id", nextId.getAndIncrement());
        photo.put("albumId", album.getIntValue("id"));
        photo.put("pic", url);
        photos.put(photo.getInteger("id"), photo);
    }

    private void deleteAlbum(JSONObject album) {
        for (JSONObject photo : photosOf(album.getString("id"))) {
            photos.remove(photo.getInteger("id"));
        }
        albums.remove(album.getInteger("id"));
    }

    private static List<String> urls(String joined) {
        List<String> urls = new ArrayList<String>();
        for (String url : String.valueOf(joined == null ? "" : joined).split(",")) {
            if (!url.trim().isEmpty()) {
                urls.add(url.trim());
            }
        }
        return urls;
    }

    private static JSONObject copy(JSONObject json) {
        return json.clone();
    }

    private static <T> List<T> page(List<T> list, int from, int size) {
        return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + size));
    }

    private static int number(String text) {
        return text != null && text.matches("\\d{1,9}") ? Integer.parseInt(text) : -1;
    }
}
