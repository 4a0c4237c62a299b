/*
 * Drives the friend-circle screens under Robolectric against a local test server. Other accounts
 * act only through `call` and `upload`, which send form or multipart HTTP requests carrying their
 * uid and token. The account signed in last is the one the app acts as, as the comment prefixes
 * such as "Ann:" show. Each step is checked on the screen and in the server's posts, comments,
 * likes, collects and push queue. The helpers lay out lists at fixed sizes so that rows exist to
 * search. `returnTo` carries one screen's result back to the screen that started it.
 */
package com.selbevia.qzc.friendcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.selbevia.qzc.AppTest;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.common.discover.activity.FCCommentActivity;
import com.selbevia.qzc.ui.common.discover.activity.PhotoPreViewActivity;
import com.selbevia.qzc.ui.common.discover.friendcircle.FriendCircleActivity;
import com.selbevia.qzc.ui.common.discover.friendcircle.HomeActivity1;
import com.selbevia.qzc.ui.common.me.activity.CollectionActivity;
import com.selbevia.qzc.ui.company.discover.publish.CPublishActivity;
import com.selbevia.qzc.ui.gov.me.activity.GpublishActivity;
import com.selbevia.qzc.ui.person.discover.publish.PPublishActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;

import apiserver.FriendCircleRoutes;
import apiserver.ServerData;

/** The friend circle: the feed, publishing, a post's comments, timelines, photos and collections. */
public class FriendCircleTest extends AppTest {

    @Test
    public void feedShowsWhatIMaySeeAndTakesLikesCollectsAndComments() throws Exception {
        // Ann, who signs in last, is a friend of both Bob and Carl. Carl limits his post with
        // visibleType "2" to Bob alone, so Ann's feed counts only Bob's post: one row.
        JSONObject bob = role(signedIn("Bob", ServerData.PERSON));
        JSONObject carl = role(signedIn("Carl", ServerData.PERSON));
        JSONObject ann = role(signedIn("Ann", ServerData.PERSON));
        call(ann, "Contacts/addFriend", "toUid", uid(bob));
        call(ann, "Contacts/addFriend", "toUid", uid(carl));
        // `call` returns the reply's integer info, here the new post's id. The id is used below to
        // look the post up on the server.
        int bobs = call(bob, "Friendcircle/sendMsg", "content", "今天天气很好");
        call(carl, "Friendcircle/sendMsg", "content", "只给Bob看", "visibleType", "2", "visibleAccountIds", uid(bob));

        Activity feed = openFeed();
        ListView list = ((PullToRefreshListView) feed.findViewById(R.id.pfc_lv)).getRefreshableView();
        waitFor(() -> posts(list) == 1);
        View row = row(list, "今天天气很好");
        assertNull(find(list, "只给Bob看"));

        row.findViewById(R.id.txt_cancle).performClick();
        // One like from Ann turns the label into "赞(1)".
        waitFor(() -> "赞(1)".equals(text(row(list, "今天天气很好"), R.id.txt_cancle)));
        row(list, "今天天气很好").findViewById(R.id.txt_collect).performClick();
        FriendCircleRoutes.Post post = server.friendCircle.posts.get(bobs);
        // Collecting is awaited on the server. The like was already awaited on the screen, so the
        // server must hold it by now.
        waitFor(() -> post.collects.containsKey(ann.getInteger("uid")));
        assertTrue(post.likes.contains(ann.getInteger("uid")));

        row(list, "今天天气很好").findViewById(R.id.txt_comment).performClick();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.ll_bottom_comment).getVisibility());
        ((EditText) feed.findViewById(R.id.edt_comment)).setText("真好");
        feed.findViewById(R.id.txt_send).performClick();
        // Comments appear in the list as the author's name, a colon, then the text.
        waitFor(() -> find(list, "Ann:真好") != null);
        assertEquals("真好", post.comments.get(0).content);

        // Tapping my own comment offers to delete it.
        find(list, "Ann:真好").performClick();
        tapSheet("删除");
        waitFor(() -> post.comments.isEmpty() && find(list, "Ann:真好") == null);
    }

    @Test
    public void anotherAccountAddingMeAndPostingLightsTheDotAndLeavesAMessage() throws Exception {
        JSONObject bob = role(signedIn("Bob", ServerData.PERSON));
        JSONObject ann = role(signedIn("Ann", ServerData.PERSON));
        // Bob adds Ann and posts before she opens the app. This leaves a pending friend-circle
        // notice for her on the server.
        call(bob, "Contacts/addFriend", "toUid", uid(ann));
        call(bob, "Friendcircle/sendMsg", "content", "新动态");

        Activity main = launch();
        main.findViewById(R.id.tab_discover).performClick();
        waitFor(() -> main.findViewById(R.id.txt_discover_point).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.ll_dcfc).performClick();
        next();
        // Opening the feed must drain the server's queue of friend-circle notices.
        waitFor(() -> server.push.friendCircleNews.isEmpty());

        main.findViewById(R.id.rel_info).performClick();
        ListView messages = ((PullToRefreshListView) next().findViewById(R.id.infoListView)).getRefreshableView();
        waitFor(() -> posts(messages) == 1);
        // The click position equals the header count, so it lands on the first real message row.
        // The screen it starts carries Bob's uid as a string extra.
        messages.performItemClick(null, messages.getHeaderViewsCount(), 0);
        assertEquals(uid(bob), nextIntent().getStringExtra("uid"));
    }

    @Test
    public void feedLoadsFifteenAtATimeAndDeletesMyPostOnlyWhenConfirmed() throws Exception {
        JSONObject bob = role(signedIn("Bob", ServerData.PERSON));
        // Bob's 16 posts plus Ann's one make 17. The first page shows 15, and one pull-up loads
        // the remaining 2.
        for (int i = 1; i <= 16; i++) {
            call(bob, "Friendcircle/sendMsg", "content", "第" + i + "条");
        }
        JSONObject ann = role(signedIn("Ann", ServerData.PERSON));
        call(ann, "Contacts/addFriend", "toUid", uid(bob));
        int mine = call(ann, "Friendcircle/sendMsg", "content", "我的动态");

        Activity feed = openFeed();
        PullToRefreshListView pull = (PullToRefreshListView) feed.findViewById(R.id.pfc_lv);
        ListView list = pull.getRefreshableView();
        waitFor(() -> posts(list) == 15);
        pullUp(pull);
        waitFor(() -> posts(list) == 17);

        // Deleting asks first; cancelling keeps the post.
        row(list, "我的动态").findViewById(R.id.txt_delete).performClick();
        // The confirm dialog is searched through its window. Its buttons are matched by the app's
        // own string resources.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(find(ask.getWindow().getDecorView(), "确认删除？"));
        find(ask.getWindow().getDecorView(), feed.getString(R.string.cancle)).performClick();
        assertTrue(server.friendCircle.posts.containsKey(mine));
        row(list, "我的动态").findViewById(R.id.txt_delete).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), feed.getString(R.string.confirm)).performClick();
        // Confirming removes the post: 17 minus 1 leaves 16 rows, and the server no longer has it.
        waitFor(() -> posts(list) == 16);
        assertFalse(server.friendCircle.posts.containsKey(mine));
    }

    @Test
    public void personPublishesPhotoPostForChosenFriendsOnly() throws Exception {
        JSONObject bob = role(signedIn("Bob", ServerData.PERSON));
        JSONObject carl = role(signedIn("Carl", ServerData.PERSON));
        JSONObject ann = role(signedIn("Ann", ServerData.PERSON));
        call(ann, "Contacts/addFriend", "toUid", uid(bob));
        call(ann, "Contacts/addFriend", "toUid", uid(carl));
        // A picture is placed on the phone first so the album picker has something to choose.
        photoOnPhone();

        Activity feed = openFeed();
        barImage(feed, R.drawable.camera).performClick();
        Activity publish = next();
        assertEquals(PPublishActivity.class, publish.getClass());
        // Neither text nor photo: refused on the screen.
        find(publish.getWindow().getDecorView(), "确定").performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        pickPhoto((GridView) publish.findViewById(R.id.gv_imgs));
        visibleToOnly(publish, "Bob");
        assertEquals("部分可见", text(publish.getWindow().getDecorView(), R.id.txt_perm));

        ((EditText) publish.findViewById(R.id.fc_edt_publish)).setText("周末去爬山");
        find(publish.getWindow().getDecorView(), "确定").performClick();
        waitFor(publish::isFinishing);
        // `lastEntry` takes the server's highest-keyed post, which is the one just published.
        FriendCircleRoutes.Post post = server.friendCircle.posts.lastEntry().getValue();
        assertEquals("周末去爬山", post.content);
        assertEquals(1, post.photos.size());
        assertNotNull(server.kept(post.photos.get(0)));
        assertTrue(post.visibleTo(bob.getIntValue("uid")));
        assertFalse(post.visibleTo(carl.getIntValue("uid")));
        // Only Bob, the one chosen viewer, gets a notice about the new post.
        assertEquals(Collections.singleton(bob.getInteger("uid")), server.push.friendCircleNews);
        ListView list = ((PullToRefreshListView) feed.findViewById(R.id.pfc_lv)).getRefreshableView();
        waitFor(() -> find(list, "周末去爬山") != null);
    }

    @Test
    public void companyPublishesAndAPromotionNeedsItsTitle() throws Exception {
        JSONObject shop = role(signedIn("山水茶社", ServerData.COMPANY));
        Activity feed = openFeed();
        barImage(feed, R.drawable.camera).performClick();
        Activity publish = next();
        assertEquals(CPublishActivity.class, publish.getClass());
        ((EditText) publish.findViewById(R.id.edt_theme_content)).setText("新茶到店");
        ((CheckBox) publish.findViewById(R.id.chk_prom)).setChecked(true);
        find(publish.getWindow().getDecorView(), "确定").performClick();
        // Publishing to promotion with only text is refused by a toast. Unchecking promotion lets
        // the same content through.
        assertEquals("发布到推广栏,必须设置消息主题和活动主图", ShadowToast.getTextOfLatestToast());

        ((CheckBox) publish.findViewById(R.id.chk_prom)).setChecked(false);
        find(publish.getWindow().getDecorView(), "确定").performClick();
        waitFor(publish::isFinishing);
        FriendCircleRoutes.Post post = server.friendCircle.posts.lastEntry().getValue();
        assertEquals("新茶到店", post.content);
        assertEquals(shop.getIntValue("uid"), post.uid);
    }

    @Test
    public void govOfficePublishesFromItsTimeline() throws Exception {
        JSONObject bob = role(signedIn("Bob", ServerData.PERSON));
        JSONObject carl = role(signedIn("Carl", ServerData.PERSON));
        JSONObject office = role(signedIn("税务局", ServerData.GOV));
        call(office, "Contacts/addFriend", "toUid", uid(bob));
        call(office, "Contacts/addFriend", "toUid", uid(carl));
        Activity me = launch();
        // For a gov office, `launch` lands on a screen with the fbdt entry, which opens its own
        // timeline.
        me.findViewById(R.id.fbdt).performClick();
        Activity home = next();
        assertEquals(HomeActivity1.class, home.getClass());
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.pfc_lv)).getRefreshableView();
        // The office has not posted yet, but one row is counted. It is the row showing "今天" that
        // holds the publish button.
        waitFor(() -> posts(list) == 1);
        row(list, "今天").findViewById(R.id.img_gopublish).performClick();
        Activity publish = next();
        assertEquals(GpublishActivity.class, publish.getClass());
        ((EditText) publish.findViewById(R.id.fc_edt_publish)).setText("办税大厅周六照常开放");
        visibleToOnly(publish, "Bob");
        // The gov publish screen shows the chosen visibility in a different view from the person's
        // screen.
        assertEquals("部分可见", text(publish.getWindow().getDecorView(), R.id.fc_txtview_skyk));
        find(publish.getWindow().getDecorView(), "确定").performClick();
        waitFor(publish::isFinishing);
        waitFor(() -> find(list, "办税大厅周六照常开放") != null);
        FriendCircleRoutes.Post post = server.friendCircle.posts.lastEntry().getValue();
        assertEquals(office.getIntValue("uid"), post.uid);
        assertTrue(post.visibleTo(bob.getIntValue("uid")));
        assertFalse(post.visibleTo(carl.getIntValue("uid")));
    }

    @Test
    public void postDetailPagesCommentsAndIgnoresABlankOne() throws Exception {
        JSONObject shop = role(signedIn("山水茶社", ServerData.COMPANY));
        // The shop writes 11 comments on its own post. The detail screen shows 10 at first and 11
        // after one pull-up.
        int id = call(shop, "Friendcircle/sendMsg", "content", "新茶到店");
        for (int i = 1; i <= 11; i++) {
            call(shop, "Friendcircle/putComment", "circleId", String.valueOf(id), "content", "留言" + i);
        }
        JSONObject gov = role(signedIn("税务局", ServerData.GOV));
        call(gov, "Friendcircle/sendMsg", "content", "通知");
        JSONObject ann = role(signedIn("Ann", ServerData.PERSON));
        call(ann, "Contacts/addFriend", "toUid", uid(shop));
        call(ann, "Contacts/addFriend", "toUid", uid(gov));

        Activity feed = openFeed();
        ListView list = ((PullToRefreshListView) feed.findViewById(R.id.pfc_lv)).getRefreshableView();
        waitFor(() -> posts(list) == 2);
        // A gov office's post takes no comments.
        assertEquals(View.GONE, row(list, "通知").findViewById(R.id.txt_comment).getVisibility());
        row(list, "新茶到店").findViewById(R.id.txt_comment).performClick();
        Activity detail = next();
        assertEquals(FCCommentActivity.class, detail.getClass());
        LinearLayout comments = (LinearLayout) detail.findViewById(R.id.ll_comment);
        waitFor(() -> comments.getChildCount() == 10);
        pullUp((PullToRefreshListView) detail.findViewById(R.id.pfc_lv));
        waitFor(() -> comments.getChildCount() == 11);

        // The send button is tapped with an empty field and then with spaces only. Neither adds a
        // comment, so Ann's one gives 11 + 1 = 12.
        detail.findViewById(R.id.txt_send).performClick();
        ((EditText) detail.findViewById(R.id.edt_comment)).setText("   ");
        detail.findViewById(R.id.txt_send).performClick();
        ((EditText) detail.findViewById(R.id.edt_comment)).setText("还有龙井吗");
        detail.findViewById(R.id.txt_send).performClick();
        waitFor(() -> find(comments, "Ann:还有龙井吗") != null);
        assertEquals(12, server.friendCircle.posts.get(id).comments.size());

        // The author's name leads to their timeline, headed by their card.
        row(list, "新茶到店").findViewById(R.id.txt_nickname).performClick();
        Activity home = next();
        waitFor(() -> "山水茶社".equals(text(home.getWindow().getDecorView(), R.id.txt_name)));
    }

    @Test
    public void timelineOpensPostsAndPhotosCanBeLikedAndSentToAFriend() throws Exception {
        JSONObject bob = role(signedIn("Bob", ServerData.PERSON));
        JSONObject ann = role(signedIn("Ann", ServerData.PERSON));
        call(ann, "Contacts/addFriend", "toUid", uid(bob));
        call(ann, "Friendcircle/sendMsg", "content", "只有文字");
        // The second URL names a file that no upload made. This makes page 1 of the photo preview
        // the one that never loads.
        int photoPost = call(ann, "Friendcircle/sendMsg", "content", "看照片", "photoUrls",
                upload(ann) + "," + server.baseUrl() + "files/gone.jpg");
        // Action "2" from Bob is the like that the preview later counts as "赞(1)".
        call(bob, "Friendcircle/msgOperat", "relateId", String.valueOf(photoPost), "action", "2");

        Activity main = launch();
        AccountManager.getInstance().loginHx(null); // to chat, as sign-in does
        // Waits until the chat client's current user is Ann's prefixed id. Sending to a friend
        // below goes through this client.
        waitFor(() -> ("qzc" + uid(ann)).equals(EMClient.getInstance().getCurrentUser()));
        main.findViewById(R.id.tab_me).performClick();
        // Idling the main looper runs the work posted by the tab switch before goHome is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.goHome).performClick();
        Activity home = next();
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.pfc_lv)).getRefreshableView();
        // Ann has two posts. The count of three matches the one extra row that the gov timeline
        // shows when it has no posts.
        waitFor(() -> posts(list) == 3);
        // The card's name comes in its own reply.
        waitFor(() -> "Ann".equals(text(home.getWindow().getDecorView(), R.id.txt_name)));
        // A text-only post opens the comment detail, while a photo post opens the photo preview.
        row(list, "只有文字").findViewById(R.id.rel_root).performClick();
        assertEquals(FCCommentActivity.class, next().getClass());
        row(list, "看照片").findViewById(R.id.rel_root).performClick();
        Activity photos = next();
        assertEquals(PhotoPreViewActivity.class, photos.getClass());

        // Saving a photo that has not loaded is put off.
        ((ViewPager) photos.findViewById(R.id.viewpager)).setCurrentItem(1);
        barImage(photos, R.mipmap.more).performClick();
        tapSheet("保存到手机");
        assertEquals("图片加载中,请稍后再试...", ShadowToast.getTextOfLatestToast());

        // The post's likes show once it has loaded (Bob's so far).
        waitFor(() -> "赞(1)".equals(text(photos.getWindow().getDecorView(), R.id.txt_zan)));
        photos.findViewById(R.id.txt_zan).performClick();
        waitFor(() -> server.friendCircle.posts.get(photoPost).likes.contains(ann.getIntValue("uid")));

        ((ViewPager) photos.findViewById(R.id.viewpager)).setCurrentItem(0);
        barImage(photos, R.mipmap.more).performClick();
        // Ann's only contact is Bob, so the picker list holds exactly one row.
        tapSheet("发送给朋友");
        Activity pick = next();
        ListView contacts = (ListView) pick.findViewById(R.id.contacts_lv);
        waitFor(() -> contacts.getCount() == 1);
        contacts.performItemClick(row(contacts, "Bob"), 0, 0);
        find(pick.getWindow().getDecorView(), "确定").performClick();
        returnTo(photos, pick);
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The last message in Bob's conversation must carry an image body.
        EMMessage sent = EMClient.getInstance().chatManager().getConversation("qzc" + uid(bob)).getLastMessage();
        assertTrue(sent.getBody() instanceof EMImageMessageBody);
    }

    @Test
    public void myCollectionsListAndDropPosts() throws Exception {
        JSONObject bob = role(signedIn("Bob", ServerData.PERSON));
        int id = call(bob, "Friendcircle/sendMsg", "content", "好文收藏");
        JSONObject ann = role(signedIn("Ann", ServerData.PERSON));
        // Action "1" from Ann collects Bob's post. She is not his friend, yet the post still
        // appears in her collections.
        call(ann, "Friendcircle/msgOperat", "relateId", String.valueOf(id), "action", "1");

        Activity main = launch();
        main.findViewById(R.id.tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.history).performClick();
        Activity history = next();
        history.findViewById(R.id.collection).performClick();
        Activity collection = next();
        assertEquals(CollectionActivity.class, collection.getClass());
        ListView list = ((PullToRefreshListView) collection.findViewById(R.id.lv)).getRefreshableView();
        waitFor(() -> posts(list) == 1);
        // On a collection row the collect button opens a sheet. Choosing "删除" drops the post there
        // and empties its collects on the server.
        row(list, "好文收藏").findViewById(R.id.txt_collect).performClick();
        tapSheet("删除");
        waitFor(() -> posts(list) == 0);
        assertTrue(server.friendCircle.posts.get(id).collects.isEmpty());
    }

    // ---- helpers ----

    /** The first role of a sign-in account. */
    static JSONObject role(JSONObject login) {
        // Matches on accId and returns the first role found in the map's order. If no role
        // matches, the test fails.
        for (JSONObject role : server.data.roles.values()) {
            if (role.getString("accId").equals(login.getString("accId"))) {
                return role;
            }
        }
        throw new AssertionError("no role");
    }

    static String uid(JSONObject role) {
        return role.getString("uid");
    }

    /** Another user's request, as their own app sends it: returns the reply's info as a number (0 if none). */
    static int call(JSONObject role, String path, String... params) throws Exception {
        // The uid and token go first. The params are read as name/value pairs, and only the values
        // are URL-encoded, so an odd count throws at params[i + 1].
        StringBuilder form = new StringBuilder("uid=" + uid(role) + "&token=" + role.getString("token"));
        for (int i = 0; i < params.length; i += 2) {
            form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter reads the whole body as one token. An empty body would throw instead.
        String reply = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        JSONObject answer = JSON.parseObject(reply);
        // Any code other than 200 fails the test, with the raw reply as the message. An info that
        // is not an Integer, such as an object or text, gives 0.
        assertEquals(reply, 200, answer.getIntValue("code"));
        return answer.get("info") instanceof Integer ? answer.getIntValue("info") : 0;
    }

    /** Posts shown by a list (its rows less its header). */
    static int posts(ListView list) {
        // Header and footer rows are subtracted. For example, 15 posts with one header and one
        // footer count 17, which gives 15.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The header bar's button that shows this image. */
    static View barImage(Activity screen, int image) {
        // Searches the whole window, not just the content view, and fails when nothing there shows
        // the image.
        View found = barImage(screen.getWindow().getDecorView(), image);
        assertNotNull(found);
        return found;
    }

    /**
     * Hands a finished screen's result back to the screen that started it, copied through a parcel
     * as between processes (the list a screen passes on would otherwise come back as the same object).
     */
    static void returnTo(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        // Writing the intent into a parcel and reading it back creates new extras.
        // `setDataPosition(0)` rewinds the parcel before the read, and `recycle` runs only after
        // the read.
        Parcel parcel = Parcel.obtain();
        shadowOf(callee).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent result = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The result is delivered against the callee's starting intent, together with the result
        // code it set.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), result);
    }

    /** A photo in the phone's pictures folder, where the picker finds it. */
    static void photoOnPhone() throws Exception {
        // `mkdirs` makes sure the folder exists. The file is a blank 40×30 JPEG at quality 90.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, "hill.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** On a publish screen: who may see the post, then only this one of the two contacts. */
    void visibleToOnly(Activity publish, String name) throws Exception {
        // Runs three screens in a row: the visibility screen, its partly-public option, then the
        // contact picker. It expects exactly two contacts, and each result goes back one screen at
        // a time before the next step.
        publish.findViewById(R.id.rel_skyk).performClick();
        Activity limit = next();
        limit.findViewById(R.id.ll_part_public).performClick();
        Activity pick = next();
        ListView contacts = (ListView) pick.findViewById(R.id.contacts_lv);
        waitFor(() -> contacts.getCount() == 2);
        contacts.performItemClick(row(contacts, name), 0, 0);
        find(pick.getWindow().getDecorView(), "确定").performClick();
        returnTo(limit, pick);
        assertTrue(((RadioButton) limit.findViewById(R.id.radio_partpublic)).isChecked());
        find(limit.getWindow().getDecorView(), "完成").performClick();
        returnTo(publish, limit);
    }

    /** Taps the grid's add cell, chooses from the album, and picks the first photo there. */
    void pickPhoto(GridView grid) throws Exception {
        // The grid is measured and laid out 480 pixels wide so its cells exist. The add cell is
        // taken as the last child.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        grid.layout(0, 0, 480, grid.getMeasuredHeight());
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.img_local).performClick();
        tapSheet("相册选择");
        Activity picker = next();
        GridView photos = (GridView) picker.findViewById(R.id.gf_photo_grid);
        // Position 0 selects the first photo in the album grid.
        photos.performItemClick(null, 0, 0);
        picker.findViewById(R.id.gf_done).performClick();
    }

    /** A photo uploaded to the server as the role's app does; returns its URL. */
    static String upload(JSONObject role) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The nanoTime-based boundary separates three parts: uid, token and one JPEG named file0.
        String boundary = "----fc" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"uid\"\r\n\r\n" + uid(role)
                + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + role.getString("token")
                + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file0\"; filename=\"a.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n";
        body.write(head.getBytes(StandardCharsets.UTF_8));
        body.write(jpeg.toByteArray());
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "Others/upload").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toByteArray());
        }
        String reply = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The reply's info is an array, and its first element is the stored file's URL.
        return JSON.parseObject(reply).getJSONArray("info").getString(0);
    }

    /** From the app's start: the discover tab, then its friend circle entry. */
    Activity openFeed() throws Exception {
        Activity main = launch();
        main.findViewById(R.id.tab_discover).performClick();
        // Idling lets the discover tab finish its posted work before its friend-circle entry is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_dcfc).performClick();
        Activity feed = next();
        assertEquals(FriendCircleActivity.class, feed.getClass());
        return feed;
    }

    /** The list row that shows this text, laid out as the list shows it. */
    static View row(ListView list, String text) {
        // A 480×4000 layout makes rows into children. Only laid-out children are searched, so a
        // row below 4000 pixels fails as "no row shows".
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Pulls the list up past its end, as a finger does, to load more. */
    static void pullUp(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        // Selecting the last item puts the list at its end. The view is then laid out 480×800 so
        // the touch coordinates fall inside it.
        list.setSelection(list.getCount() - 1);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y = 400 and moves up in steps of 20 from 380 to 0, which is 20
        // moves, then lifts at 0. All events share one time t.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y >= 0; y -= 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
    }
}
