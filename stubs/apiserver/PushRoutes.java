/*
 * Part of the API server stand-in (see ApiServer): push message records, offers (ads) and the app's
 * release package. A push message is recorded for the role it is addressed to and sent through the
 * push stand-in (JPushInterface) to the device whose alias is that role's uid; the app then reads
 * the records. Offers are friend-circle posts to a promotion column that the administrator approved
 * for the offers tab of one city, by type (1 activity, 2 promotion, 3 welfare).
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.android.api.JPushInterface;

public class PushRoutes {

    /** The notification style the app registers (InitUtils). */
    private static final int BUILDER_ID = 1;
    /** The offers type that the info tab's 猜你喜欢 asks for: offers of every type. */
    private static final String GUESS_YOU_LIKE = "4";

    private final ApiServer server;
    /**
     * Push message records, oldest first: id, uid (the role addressed), fromUid, fromUserName,
     * fromUserPic, title, url, time (seconds), isRead ("2" unread, "1" read), msgLock ("true" once
     * the event can no longer be acted on), event, linkId.
     */
    public final List<JSONObject> records = new CopyOnWriteArrayList<JSONObject>();
    /** Roles with contacts' posts not seen yet, until they read the feed (getUserSinglePushMsg friendCircleMsg). */
    public final Set<Integer> friendCircleNews = ConcurrentHashMap.newKeySet();
    /** Offers, oldest first: adsId, circleId, uid (the publisher), type, areaId, title, pic, time. */
    public final List<JSONObject> ads = new CopyOnWriteArrayList<JSONObject>();
    private final AtomicInteger nextId = new AtomicInteger(0);

    PushRoutes(ApiServer server) {
        this.server = server;
    }

    /**
     * Records an event for the role toUid, from the role from (null for the system), and pushes it
     * as a notification to that role's device. Other areas call this for the events they cause
     * (addFriend, addOffice, officeResult, outOffice, officeDel, adminAudit...). Returns the record.
     */
    public JSONObject record(int toUid, JSONObject from, String event, String title, String linkId) {
        JSONObject record = new JSONObject();
        record.put("id", String.valueOf(nextId.incrementAndGet()));
        record.put("uid", String.valueOf(toUid));
        record.put("fromUid", from == null ? "" : from.getString("uid"));
        record.put("fromUserName", from == null ? "" : from.getString("name"));
        record.put("fromUserPic", from == null ? "" : from.getString("pic"));
        record.put("title", title);
        record.put("url", "");
        record.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        record.put("isRead", "2");
        record.put("msgLock", "false");
        record.put("event", event);
        record.put("linkId", linkId == null ? "" : linkId);
        records.add(record);
        JSONObject extras = new JSONObject();
        extras.put("msgId", record.getString("id"));
        extras.put("event", event);
        JPushInterface.deliverNotification(String.valueOf(toUid), BUILDER_ID, null, title, extras.toJSONString());
        return record;
    }

    /**
     * The administrator's approval of a friend-circle post published to a promotion column
     * (Friendcircle/sendMsg adCategoryCodes): it becomes an offer of that column's type in the
     * given city, and its author is told (adminAudit, linkId = the post). Returns the offer.
     */
    public JSONObject approveAd(int circleId, int areaId) {
        FriendCircleRoutes.Post post = server.friendCircle.posts.get(circleId);
        if (post == null || post.column == 0) {
            throw new IllegalArgumentException("not a promotion post: " + circleId);
        }
        JSONObject ad = new JSONObject();
        ad.put("adsId", nextId.incrementAndGet());
        ad.put("circleId", post.id);
        ad.put("uid", post.uid);
        ad.put("type", post.column);
        ad.put("areaId", areaId);
        ad.put("title", post.title);
        ad.put("pic", post.mainPic);
        ad.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        ads.add(ad);
        record(post.uid, null, "adminAudit", "您发布的《" + post.title + "》已通过审核", String.valueOf(post.id));
        return ad;
    }

    /** Makes a new release of the app current: its version, whether older ones may still run, and its package. */
    public void release(String version, boolean available, byte[] pkg) {
        server.data.releaseUrl = server.keep(new ApiServer.Upload("package", "qzc-" + version + ".apk", pkg));
        server.data.releaseVersion = version;
        server.data.releaseAvailable = available;
    }

    void register() {
        final ServerData data = server.data;
        server.route("Role/getPushMessageRecord", params -> {
            JSONObject me = data.caller(params);
            if (me == null) {
                // A device that is not signed in has no messages.
                return ApiServer.ok(new JSONArray());
            }
            int pageSize = number(params.get("pageSize"), 12);
            int lastId = number(params.get("lastId"), Integer.MAX_VALUE);
            JSONArray msg = new JSONArray();
            for (int i = records.size() - 1; i >= 0 && msg.size() < pageSize; i--) {
                JSONObject record = records.get(i);
                if (isFor(record, me) && record.getIntValue("id") < lastId) {
                    msg.add(record);
                }
            }
            JSONObject info = status(me);
            info.put("msg", msg);
            return ApiServer.ok(info);
        });
        server.route("Role/getUserSinglePushMsg", params -> {
            JSONObject me = data.caller(params);
            return me == null ? ApiServer.ok(null) : ApiServer.ok(status(me));
        });
        server.route("Role/pushMsgOperate", params -> {
            JSONObject record = callersRecord(params);
            if (record == null) {
                return ApiServer.fail(400, "消息不存在");
            }
            record.put("isRead", "1");
            return ApiServer.ok("");
        });
        server.route("Role/delPush", params -> {
            JSONObject record = callersRecord(params);
            if (record == null) {
                return ApiServer.fail(400, "消息不存在");
            }
            records.remove(record);
            return ApiServer.ok("");
        });
        server.route("Adspromotion/getAdsMsgList", params -> {
            int pageSize = number(params.get("pageSize"), 15);
            int lastId = number(params.get("lastId"), Integer.MAX_VALUE);
            JSONArray info = new JSONArray();
            for (int i = ads.size() - 1; i >= 0 && info.size() < pageSize; i--) {
                JSONObject ad = ads.get(i);
                JSONObject company = data.roles.get(ad.getInteger("uid"));
                if (company == null || ad.getIntValue("adsId") >= lastId
                        || !ad.getString("areaId").equals(params.get("areaId"))
                        || !(ad.getString("type").equals(params.get("type")) || GUESS_YOU_LIKE.equals(params.get("type")))) {
                    continue;
                }
                JSONObject row = new JSONObject();
                row.putAll(ad);
                row.put("name", company.getString("name"));
                row.put("mainBusiness", company.getString("mainBusiness"));
                info.add(row);
            }
            return ApiServer.ok(info);
        });
    }

    private boolean isFor(JSONObject record, JSONObject role) {
        return record.getString("uid").equals(role.getString("uid"));
    }

    /** friendCircleMsg: "1" when the role has friend-circle posts not seen; msgExistsStatus: "1" when it has unread messages. */
    private JSONObject status(JSONObject me) {
        boolean unread = false;
        for (JSONObject record : records) {
            unread |= isFor(record, me) && "2".equals(record.getString("isRead"));
        }
        JSONObject info = new JSONObject();
        info.put("friendCircleMsg", friendCircleNews.contains(me.getInteger("uid")) ? "1" : "0");
        info.put("msgExistsStatus", unread ? "1" : "0");
        return info;
    }

    private JSONObject callersRecord(Map<String, String> params) {
        JSONObject me = server.data.caller(params);
        for (JSONObject record : records) {
            if (me != null && isFor(record, me) && record.getString("id").equals(params.get("msgId"))) {
                return record;
            }
        }
        return null;
    }

    private static int number(String value, int otherwise) {
        return value != null && value.matches("\\d+") ? Integer.parseInt(value) : otherwise;
    }
}
