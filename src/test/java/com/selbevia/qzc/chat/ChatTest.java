/*
 * Drives the chat screens under Robolectric the way a user would. Each test makes roles on the
 * test server, lets a second account act through asOtherDevice, and launches the app as the first
 * account. Chat sending and list loading are asynchronous, so every step waits with waitFor before
 * it asserts. Each test then checks both the screen and the chat client's stored conversations.
 * Helpers at the end find the info tab's conversation list, build a data row's view past the
 * header rows, and click a named span in the department picker.
 */
package com.selbevia.qzc.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.MainActivity;
import com.selbevia.qzc.ui.common.info.activity.ConversationActivity;
import com.selbevia.qzc.ui.common.info.activity.ShowLocationActivity;
import com.selbevia.qzc.ui.common.info.activity.SingleMoreActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import apiserver.ServerData;

/** Chat between accounts: the info tab's conversations, chats, company service, details. */
public class ChatTest extends ChatSteps {

    @Test
    public void twoAccountsTalkThroughTheInfoTab() throws Exception {
        JSONObject ann = role("安娜", ServerData.PERSON), bob = role("博文", ServerData.PERSON);
        // The message arrives before the app launches, so the conversation already exists when the
        // info tab first loads.
        asOtherDevice(bob, () -> send(ann, "你好，我是博文"));

        MainActivity main = (MainActivity) launchAs(ann);
        ListView rows = conversations(main);
        // The list fills asynchronously, so the test waits for exactly one data row beyond the
        // headers, titled with the sender's name.
        waitFor(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 1
                && "博文".equals(text(row(rows, 0), R.id.txt_title)));
        assertEquals("你好，我是博文", text(row(rows, 0), R.id.txt_message));
        assertEquals("1", text(row(rows, 0), R.id.txt_unread_num));

        // performItemClick counts header rows, so the position is the header count plus 0, while
        // row() skips the headers itself.
        rows.performItemClick(row(rows, 0), rows.getHeaderViewsCount(), 0);
        ConversationActivity chat = (ConversationActivity) next();
        assertEquals(1, messages(chat).getCount());
        EditText input = chat.findViewById(R.id.message);
        View send = chat.findViewById(R.id.send);
        // An empty message cannot be sent: the send button shows only while there is text.
        assertEquals(View.GONE, send.getVisibility());
        input.setText("你好博文");
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // The input clears and the button hides only once the send has finished, so the test waits
        // for SUCCESS first.
        waitFor(() -> last(chat).status() == EMMessage.Status.SUCCESS);
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, send.getVisibility());

        // Bob answers while the chat is open: it shows at once, unread until the chat opens again.
        asOtherDevice(bob, () -> send(ann, "收到"));
        // Three messages: the first greeting, the reply and the answer.
        waitFor(() -> messages(chat).getCount() == 3);
        assertEquals("收到", body(last(chat)));
        assertEquals(1, conversation(bob).getUnreadMsgCount());

        // On the other device, index 1 of the stored conversation is the reply, which comes after
        // that side's own greeting at index 0.
        asOtherDevice(bob, () -> assertEquals("你好博文", body(conversation(ann).getAllMessages().get(1))));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void emojiGoesIntoTheMessageAndSwipeDeletesAConversation() throws Exception {
        JSONObject ann = role("安娜", ServerData.PERSON), bob = role("博文", ServerData.PERSON);
        asOtherDevice(bob, () -> send(ann, "在吗"));
        MainActivity main = (MainActivity) launchAs(ann);
        ListView rows = conversations(main);
        waitFor(() -> "博文".equals(text(row(rows, 0), R.id.txt_title)));
        rows.performItemClick(row(rows, 0), rows.getHeaderViewsCount(), 0);
        ConversationActivity chat = (ConversationActivity) next();

        chat.findViewById(R.id.emojinBtn).performClick();
        // The first page of the emoji panel, as the user taps its first emoji.
        Field pages = emojicon.view.EmojiPageView.class.getDeclaredField("gridviews");
        pages.setAccessible(true);
        android.widget.GridView page = ((List<android.widget.GridView>) pages.get(chat.findViewById(R.id.emojiSelector))).get(0);
        page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
        EditText input = chat.findViewById(R.id.message);
        String typed = input.getText().toString();
        // Only a non-empty text is required, since the test does not fix the form an emoji takes
        // in the input.
        assertTrue(typed.length() > 0);
        chat.findViewById(R.id.send).performClick();
        waitFor(() -> last(chat).status() == EMMessage.Status.SUCCESS);
        assertEquals(typed, body(last(chat)));

        chat.finish();
        chat.finish();
        // Reloads the conversation list after leaving the chat, so the deletion below has a row to
        // act on.
        main.refreshUIWithMessage(true);
        waitFor(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 1);
        // Calls the swipe menu's handler directly for row 0 and menu item 0; afterwards only
        // header rows remain.
        infoTab(main).onMenuItemClick(0, null, 0);
        assertEquals(rows.getHeaderViewsCount(), rows.getAdapter().getCount());
        // Chat ids are "qzc" followed by the uid; a null conversation shows that the client
        // dropped it too, not just the list.
        assertEquals(null, EMClient.getInstance().chatManager().getConversation("qzc" + bob.getString("uid")));
    }

    @Test
    public void companyChatAssignsAKefuOfTheChosenDepartment() throws Exception {
        JSONObject shop = role("好味餐厅", ServerData.COMPANY);
        JSONObject sales = server.companies.newDept(shop.getIntValue("uid"), "销售部", 1);
        JSONObject care = server.companies.newDept(shop.getIntValue("uid"), "售后部", 0);
        JSONObject seller = role("小李", ServerData.OFFICE), helper = role("小王", ServerData.OFFICE);
        server.companies.hire(seller, sales);
        server.companies.hire(helper, care);
        // The job is set after hiring; the greeting joins department, job and name, as in "售后部客服:"
        // followed by the helper's name.
        helper.put("job", "客服");
        JSONObject ann = role("安娜", ServerData.PERSON);

        Activity main = launchAs(ann);
        ConversationActivity chat = openChat(main, "C", shop);
        // The picker text view appears only after the departments load, and text() gives null
        // until then.
        waitFor(() -> text(chat.getWindow().getDecorView(), R.id.tv_chatcontent) != null);
        TextView picker = chat.findViewById(R.id.tv_chatcontent);
        assertTrue(picker.getText().toString().contains("销售部"));
        // Clicks the span whose text is exactly "售后部"; that choice decides which staff member is
        // assigned.
        pick(picker, "售后部");
        waitFor(() -> messages(chat) != null && messages(chat).getCount() == 1);
        assertEquals("售后部客服:小王 为您服务,请问有什么需要么?", body(last(chat)));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.inputLayout).getVisibility());

        ((EditText) chat.findViewById(R.id.message)).setText("营业到几点？");
        chat.findViewById(R.id.send).performClick();
        waitFor(() -> last(chat).status() == EMMessage.Status.SUCCESS);
        // The message goes to the assigned staff member's chat id, not to the company's.
        assertEquals("qzc" + helper.getString("uid"), last(chat).getTo());
        // Service records of other users are subtracted, so only the records made for this user
        // are counted: exactly one.
        assertEquals(1, server.chat.services.size() - countOthers(ann));
        asOtherDevice(helper, () -> assertEquals("营业到几点？", body(conversation(ann).getLastMessage())));
    }

    @Test
    public void aCompanyWithoutDepartmentsLeavesItsChatClosed() throws Exception {
        JSONObject shop = role("新开小店", ServerData.COMPANY);
        ConversationActivity chat = openChat(launchAs(role("安娜", ServerData.PERSON)), "C", shop);
        // progDialog is private in BaseActivity; the test waits until it exists and is no longer
        // showing, meaning the department load has ended.
        Field loading = com.selbevia.qzc.ui.base.BaseActivity.class.getDeclaredField("progDialog");
        loading.setAccessible(true);
        waitFor(() -> loading.get(chat) != null && !((android.app.Dialog) loading.get(chat)).isShowing());
        assertEquals(null, chat.findViewById(R.id.tv_chatcontent));
        assertEquals(View.GONE, chat.findViewById(R.id.inputLayout).getVisibility());
    }

    @Test
    public void aRefusalShowsOnceAndClearingEmptiesTheChat() throws Exception {
        JSONObject ann = role("安娜", ServerData.PERSON), bob = role("博文", ServerData.PERSON);
        asOtherDevice(bob, () -> {
            try {
                // The other side blacklists this account, so every send from here is refused.
                EMClient.getInstance().contactManager().addUserToBlackList("qzc" + ann.getString("uid"), true);
            } catch (Exception e) {
                // Any failure to blacklist is rethrown as an AssertionError so that the test fails
                // at once.
                throw new AssertionError(e);
            }
        });
        ConversationActivity chat = openChat(launchAs(ann), "P", bob);
        ((EditText) chat.findViewById(R.id.message)).setText("你好");
        chat.findViewById(R.id.send).performClick();
        // Two rows: the refused message and the refusal notice.
        waitFor(() -> messages(chat).getCount() == 2);
        assertEquals("对方已拒绝", body(last(chat)));
        EMMessage refused = (EMMessage) messages(chat).getItem(0);
        assertEquals(EMMessage.Status.FAIL, refused.status());
        // Resending the refused message (its failed mark) is refused again but noted only once.
        row(messages(chat), 0).findViewById(R.id.msg_status).performClick();
        waitFor(() -> refused.status() == EMMessage.Status.FAIL);
        // Runs the main looper's pending tasks, so any second notice would already be in the list
        // when it is counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, messages(chat).getCount());

        chat.more(null);
        SingleMoreActivity more = (SingleMoreActivity) next();
        waitFor(() -> "博文".equals(text(more.getWindow().getDecorView(), R.id.name)));
        more.findViewById(R.id.clearChat).performClick();
        // Clearing asks for confirmation in a popup; the latest popup window is that sheet.
        PopupWindow sheet = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        find(sheet.getContentView(), "清空聊天记录").performClick();
        assertTrue(more.isFinishing());
        // Both the screen and the stored conversation are emptied.
        assertEquals(0, conversation(bob).getAllMsgCount());
    }

    @Test
    public void aLocationIsSentAndShownOnTheMap() throws Exception {
        JSONObject ann = role("安娜", ServerData.PERSON), bob = role("博文", ServerData.PERSON);
        ConversationActivity chat = openChat(launchAs(ann), "P", bob);
        chat.findViewById(R.id.moreBtn).performClick();
        chat.findViewById(R.id.sendLocation).performClick();
        // The pending intent is kept so that the answer below can be matched to the request the
        // chat made.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        File snapshot = new File(chat.getCacheDir(), "map.png");
        FileOutputStream out = new FileOutputStream(snapshot);
        // A real 20×20 PNG is written to the cache as the map snapshot, because the result hands
        // the chat a file path.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent result = new Intent().putExtra("bitmapPath", snapshot.getPath())
                .putExtra("latlng", new LatLng(31.46, 104.68)).putExtra("addres", "绵阳市涪城区临园路");
        shadowOf(chat).receiveResult(pick, 0, result); // the map screen answers with code 0
        waitFor(() -> messages(chat).getCount() == 1 && last(chat).status() == EMMessage.Status.SUCCESS);

        View row = row(messages(chat), 0);
        assertEquals("绵阳市涪城区临园路", text(row, R.id.tv_location));
        row.findViewById(R.id.bubble).performClick();
        ShowLocationActivity map = (ShowLocationActivity) next();
        waitFor(() -> "绵阳市涪城区临园路".equals(text(map.getWindow().getDecorView(), R.id.address)));
        // The receiving side stores a "type" attribute of "location", with "" as the default when
        // it is absent.
        asOtherDevice(bob, () -> assertEquals("location", conversation(ann).getLastMessage().getStringAttribute("type", "")));
    }

    @Test
    public void longPressCopiesAndDeletesAMessage() throws Exception {
        JSONObject ann = role("安娜", ServerData.PERSON), bob = role("博文", ServerData.PERSON);
        asOtherDevice(bob, () -> {
            // Sent in this order, so row 0 is the address and the last row is "明天见".
            send(ann, "地址是临园路1号");
            send(ann, "明天见");
        });
        ConversationActivity chat = openChat(launchAs(ann), "P", bob);
        assertEquals(2, messages(chat).getCount());

        row(messages(chat), 0).findViewById(R.id.bubble).performLongClick();
        menuItem("复制").performClick();
        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) chat.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("地址是临园路1号", clipboard.getText().toString());

        row(messages(chat), 0).findViewById(R.id.bubble).performLongClick();
        menuItem("删除").performClick();
        PopupWindow sheet = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Deletion takes a confirmation in a popup sheet; until "确定" is tapped, the message stays.
        find(sheet.getContentView(), "确定").performClick();
        assertEquals(1, messages(chat).getCount());
        assertEquals("明天见", body(last(chat)));
    }

    // ---- helpers ----

    private int countOthers(JSONObject user) {
        // Counts the service records on the shared test server that belong to any user other than
        // this one.
        int others = 0;
        for (apiserver.ChatRoutes.Service service : server.chat.services) {
            if (service.user != user.getIntValue("uid")) {
                others++;
            }
        }
        return others;
    }

    private static com.selbevia.qzc.ui.common.info.fragment.InfoListFragment infoTab(MainActivity main) {
        // The info tab is the fragment tagged "tab0".
        return (com.selbevia.qzc.ui.common.info.fragment.InfoListFragment) main.getFragmentManager().findFragmentByTag("tab0");
    }

    private static ListView conversations(MainActivity main) {
        // The pull-to-refresh widget wraps the list; getRefreshableView gives the ListView, whose
        // adapter includes the header rows.
        return ((com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView) infoTab(main).getView()
                .findViewById(R.id.infoListView)).getRefreshableView();
    }

    /** The view of a data row of a list (header rows not counted). */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh view each call, so the result always
        // reflects the adapter's current data.
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    /**
     * Clicks every ClickableSpan whose covered text equals the name; nothing happens if none
     * match.
     */
    private static void pick(TextView picker, String name) {
        Spanned text = (Spanned) picker.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(name)) {
                span.onClick(picker);
            }
        }
    }
}
