/*
 * Part of the API server stand-in (see ApiServer): friend circle posts, likes, collects and comments,
 * with who may see each post (visibleType 1 everyone, also when not signed in, 2 the author and the
 * accounts listed). The feed shows my posts and my contacts' (ContactsRoutes); a timeline shows one
 * author's. A new post is news (PushRoutes.friendCircleNews) for the contacts who may see it until
 * they read their feed.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class FriendCircleRoutes {

    /** The promotion columns a company may publish to, by adCategoryCodes. */
    private static final String[] COLUMNS = {null, "跳蚤市场", "商家促销", "社区福利"};

    /** One post. */
    public static class Post {
        public int id;
        public int uid;
        public long time;
        public String title = "";
        public String content = "";
        public String mainPic = "";
        public final List<String> photos = new ArrayList<String>();
        public int column;
        public int visibleType = 1;
        public final Set<Integer> visibleTo = ConcurrentHashMap.newKeySet();
        public final AtomicInteger reads = new AtomicInteger();
        public final Set<Integer> likes = ConcurrentHashMap.newKeySet();
        /** Who collected it, with when. */
        public final Map<Integer, Long> collects = new ConcurrentHashMap<Integer, Long>();
        /** Oldest first. */
        public final List<Comment> comments = new CopyOnWriteArrayList<Comment>();

        public boolean visibleTo(int uid) {
            return visibleType != 2 || uid == this.uid || visibleTo.contains(uid);
        }
    }

    /** One comment, or a reply to another comment. */
    public static class Comment {
        public int id;
        public int circleId;
        public int uid;
        public Comment replyTo;
        public String content;
    }

    private final ApiServer server;
    /** Posts by id; newer posts have higher ids. */
    public final ConcurrentSkipListMap<Integer, Post> posts = new ConcurrentSkipListMap<Integer, Post>();
    private final AtomicInteger nextId = new AtomicInteger(5000);

    FriendCircleRoutes(ApiServer server) {
        this.server = server;
    }

    void register() {
        server.route("Friendcircle/sendMsg", params -> {
            JSONObject me = server.data.caller(params);
            if (me == null) {
                return notSignedIn();
            }
            Post post = new Post();
            post.uid = me.getIntValue("uid");
            post.time = System.currentTimeMillis();
            post.title = text(params.get("title"));
            post.content = text(params.get("content"));
            post.mainPic = text(params.get("mainPic"));
            post.photos.addAll(split(params.get("photoUrls")));
            if (post.content.trim().isEmpty() && post.photos.isEmpty()) {
                return ApiServer.fail(400, "请输入内容");
            }
            if (post.photos.size() > 9) {
                return ApiServer.fail(400, "最多9张图片");
            }
            String column = text(params.get("adCategoryCodes"));
            if (column.matches("[123]")) {
                post.column = Integer.parseInt(column);
            }
            if ("2".equals(params.get("visibleType"))) {
                post.visibleType = 2;
                for (String uid : split(params.get("visibleAccountIds"))) {
                    post.visibleTo.add(Integer.valueOf(uid));
                }
            }
            post.id = nextId.incrementAndGet();
            posts.put(post.id, post);
            for (int uid : friends(me)) {
                if (uid != post.uid && post.visibleTo(uid)) {
                    server.push.friendCircleNews.add(uid);
                }
            }
            return ApiServer.ok(post.id);
        });
        server.route("Friendcircle/getList", params -> {
            JSONObject me = server.data.caller(params);
            if (me == null) {
                return notSignedIn();
            }
            server.push.friendCircleNews.remove(me.getInteger("uid"));
            JSONArray list = new JSONArray();
            for (Post post : page(friends(me), params)) {
                JSONObject item = item(post, me);
                item.put("comments", comments(post, post.comments.size()));
                list.add(item);
            }
            return ApiServer.ok(list);
        });
        server.route("Friendcircle/getProfileCircleList", params -> {
            JSONObject me = server.data.caller(params);
            if (me == null) {
                return notSignedIn();
            }
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            JSONArray list = new JSONArray();
            for (Post post : page(Collections.singleton(number(params.get("toUid"), -1)), params)) {
                JSONObject info = new JSONObject();
                info.put("circleId", String.valueOf(post.id));
                info.put("uid", String.valueOf(post.uid));
                info.put("roleType", String.valueOf(authorType(post)));
                info.put("title", post.title);
                info.put("content", post.content);
                info.put("photoUrls", String.join(",", post.photos));
                info.put("readNum", String.valueOf(post.reads.get()));
                info.put("commentNum", String.valueOf(post.comments.size()));
                info.put("adsPromotionTypeName", post.column > 0 ? COLUMNS[post.column] : "");
                info.put("dateTime", day.format(new Date(post.time)));
                list.add(info);
            }
            return ApiServer.ok(list);
        });
        server.route("Friendcircle/getSingleInfo", params -> {
            JSONObject me = server.data.caller(params);
            Post post = visiblePost(me, params.get("circleId"));
            if (post == null) {
                return me == null ? notSignedIn() : ApiServer.fail(400, "动态不存在");
            }
            post.reads.incrementAndGet();
            JSONObject item = item(post, me);
            if (!"false".equals(params.get("getComment"))) {
                item.put("comments", comments(post, post.comments.size()));
            }
            return ApiServer.ok(item);
        });
        server.route("Friendcircle/getComment", params -> {
            JSONObject me = server.data.caller(params);
            Post post = visiblePost(me, params.get("circleId"));
            if (post == null) {
                return me == null ? notSignedIn() : ApiServer.fail(400, "动态不存在");
            }
            JSONArray all = comments(post, post.comments.size());
            int size = number(params.get("pageSize"), 10);
            int from = (number(params.get("pageNum"), 1) - 1) * size;
            JSONArray list = new JSONArray();
            for (int i = Math.max(0, from); i < Math.min(all.size(), from + size); i++) {
                list.add(all.get(i));
            }
            return ApiServer.ok(list);
        });
        server.route("Friendcircle/putComment", params -> {
            JSONObject me = server.data.caller(params);
            Post post = visiblePost(me, params.get("circleId"));
            if (post == null || me == null) {
                return me == null ? notSignedIn() : ApiServer.fail(400, "动态不存在");
            }
            String content = text(params.get("content")).trim();
            if (content.isEmpty()) {
                return ApiServer.fail(400, "请输入评论内容");
            }
            Comment comment = new Comment();
            comment.circleId = post.id;
            comment.uid = me.getIntValue("uid");
            comment.content = content;
            String to = text(params.get("commentId"));
            if (!to.isEmpty()) {
                comment.replyTo = find(post, to);
                if (comment.replyTo == null) {
                    return ApiServer.fail(400, "评论不存在");
                }
            }
            comment.id = nextId.incrementAndGet();
            post.comments.add(comment);
            return ApiServer.ok(comment.id);
        });
        server.route("Friendcircle/msgOperat", params -> {
            JSONObject me = server.data.caller(params);
            if (me == null) {
                return notSignedIn();
            }
            int uid = me.getIntValue("uid");
            String action = text(params.get("action"));
            String relateId = text(params.get("relateId"));
            if (action.equals("-3")) {
                for (Post post : posts.values()) {
                    Comment comment = find(post, relateId);
                    if (comment != null) {
                        if (comment.uid != uid && post.uid != uid) {
                            return ApiServer.fail(403, "不能删除别人的评论");
                        }
                        post.comments.remove(comment);
                        return ApiServer.ok(null);
                    }
                }
                return ApiServer.fail(400, "评论不存在");
            }
            Post post = visiblePost(me, relateId);
            if (post == null) {
                return ApiServer.fail(400, "动态不存在");
            }
            switch (action) {
                case "2":
                    post.likes.add(uid);
                    break;
                case "-2":
                    post.likes.remove(uid);
                    break;
                case "1":
                    post.collects.putIfAbsent(uid, System.currentTimeMillis());
                    break;
                case "-1":
                    post.collects.remove(uid);
                    break;
                case "-4":
                    if (post.uid != uid) {
                        return ApiServer.fail(403, "不能删除别人的动态");
                    }
                    posts.remove(post.id);
                    break;
                default:
                    return ApiServer.fail(400, "未知操作");
            }
            return ApiServer.ok(null);
        });
        server.route("Friendcircle/getCollectList", params -> {
            JSONObject me = server.data.caller(params);
            if (me == null) {
                return notSignedIn();
            }
            final int uid = me.getIntValue("uid");
            List<Post> collected = new ArrayList<Post>();
            for (Post post : posts.values()) {
                if (post.collects.containsKey(uid) && post.visibleTo(uid)) {
                    collected.add(post);
                }
            }
            collected.sort((a, b) -> Long.compare(b.collects.get(uid), a.collects.get(uid)));
            int size = number(params.get("pageSize"), 10);
            int from = (number(params.get("pageNum"), 1) - 1) * size;
            JSONArray list = new JSONArray();
            for (int i = Math.max(0, from); i < Math.min(collected.size(), from + size); i++) {
                Post post = collected.get(i);
                JSONObject author = author(post);
                JSONObject collect = new JSONObject();
                collect.put("circleId", post.id);
                collect.put("icon", author.getString("pic"));
                collect.put("name", author.getString("name"));
                collect.put("content", post.content);
                collect.put("picUrls", new JSONArray(new ArrayList<Object>(post.photos)));
                collect.put("time", String.valueOf(post.collects.get(uid)));
                list.add(collect);
            }
            return ApiServer.ok(list);
        });
        server.route("Friendcircle/delMsgCollect", params -> {
            JSONObject me = server.data.caller(params);
            if (me == null) {
                return notSignedIn();
            }
            for (String id : split(params.get("circleIds"))) {
                Post post = posts.get(Integer.valueOf(id));
                if (post != null) {
                    post.collects.remove(me.getIntValue("uid"));
                }
            }
            return ApiServer.ok(null);
        });
    }

    /** Newest first: the posts by these authors that I may see, older than lastId (all when none), one page. */
    private List<Post> page(Set<Integer> authors, Map<String, String> params) {
        String lastId = text(params.get("lastId"));
        int size = number(params.get("pageSize"), 15);
        int me = server.data.caller(params).getIntValue("uid");
        NavigableMap<Integer, Post> older = lastId.matches("\\d+") ? posts.headMap(Integer.valueOf(lastId), false) : posts;
        List<Post> result = new ArrayList<Post>();
        for (Post post : older.descendingMap().values()) {
            if (authors.contains(post.uid) && post.visibleTo(me) && result.size() < size) {
                result.add(post);
            }
        }
        return result;
    }

    /** Whose posts my feed shows: mine and my contacts'. */
    private Set<Integer> friends(JSONObject me) {
        Set<Integer> friends = new HashSet<Integer>();
        friends.add(me.getIntValue("uid"));
        Map<Integer, String> contacts = server.contacts.contacts.get(me.getIntValue("uid"));
        if (contacts != null) {
            friends.addAll(contacts.keySet());
        }
        return friends;
    }

    /** A post as the feed and the detail screen read it, with my like and collect. */
    private JSONObject item(Post post, JSONObject me) {
        int uid = me == null ? 0 : me.getIntValue("uid");
        JSONObject author = author(post);
        JSONObject item = new JSONObject();
        item.put("circleId", String.valueOf(post.id));
        item.put("uid", String.valueOf(post.uid));
        item.put("name", author.getString("name"));
        item.put("pic", author.getString("pic"));
        item.put("roleType", String.valueOf(authorType(post)));
        item.put("time", String.valueOf(post.time));
        item.put("title", post.title);
        item.put("content", post.content);
        item.put("mainPic", post.mainPic);
        item.put("photoUrls", new JSONArray(new ArrayList<Object>(post.photos)));
        item.put("adsPromotionTypeName", post.column > 0 ? COLUMNS[post.column] : "");
        item.put("readNum", String.valueOf(post.reads.get()));
        item.put("isZan", post.likes.contains(uid) ? "1" : "0");
        item.put("zanNum", String.valueOf(post.likes.size()));
        item.put("isCollect", post.collects.containsKey(uid) ? "1" : "0");
        item.put("collectNum", String.valueOf(post.collects.size()));
        return item;
    }

    /** The newest count comments of a post, newest first. */
    private JSONArray comments(Post post, int count) {
        JSONArray list = new JSONArray();
        List<Comment> all = new ArrayList<Comment>(post.comments);
        for (int i = all.size() - 1; i >= 0 && list.size() < count; i--) {
            Comment comment = all.get(i);
            JSONObject item = new JSONObject();
            item.put("id", String.valueOf(comment.id));
            item.put("circleId", String.valueOf(comment.circleId));
            item.put("uid", String.valueOf(comment.uid));
            item.put("name", name(comment.uid));
            item.put("content", comment.content);
            if (comment.replyTo != null) {
                item.put("toUid", String.valueOf(comment.replyTo.uid));
                item.put("toName", name(comment.replyTo.uid));
                item.put("toCommentId", String.valueOf(comment.replyTo.id));
            }
            list.add(item);
        }
        return list;
    }

    /** The post if I (null: nobody signed in) may see it. */
    private Post visiblePost(JSONObject me, String circleId) {
        Post post = circleId == null || !circleId.matches("\\d+") ? null : posts.get(Integer.valueOf(circleId));
        return post != null && post.visibleTo(me == null ? 0 : me.getIntValue("uid")) ? post : null;
    }

    private static Comment find(Post post, String id) {
        for (Comment comment : post.comments) {
            if (String.valueOf(comment.id).equals(id)) {
                return comment;
            }
        }
        return null;
    }

    private JSONObject author(Post post) {
        JSONObject role = server.data.roles.get(post.uid);
        return role != null ? role : new JSONObject();
    }

    private int authorType(Post post) {
        return author(post).getIntValue("type");
    }

    private String name(int uid) {
        JSONObject role = server.data.roles.get(uid);
        return role == null ? "" : text(role.getString("name"));
    }

    private static JSONObject notSignedIn() {
        return ApiServer.fail(400, "请先登录");
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static int number(String value, int otherwise) {
        return value != null && value.matches("\\d+") ? Integer.parseInt(value) : otherwise;
    }

    private static List<String> split(String list) {
        List<String> items = new ArrayList<String>();
        for (String item : text(list).split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }
}
