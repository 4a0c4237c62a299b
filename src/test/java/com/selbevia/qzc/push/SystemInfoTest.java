/*
 * Tests the system message list opened from the info tab. The fields link the helpers.
 * signedInPerson stores the person in me, which message() needs to address records, so it must run
 * first. openList stores the list view in rows, which shown() and tap() then read. Messages are
 * created on the server before the app launches. Every check of the list or of a record's isRead
 * waits, since loading and marking are asynchronous.
 */
package com.selbevia.qzc.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selbevia.qzc.AppTest;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.PushMessage;
import com.selbevia.qzc.ui.common.discover.activity.PInfoActivity;
import com.selbevia.qzc.ui.common.me.activity.ShowWebActivity;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import apiserver.ServerData;

/** The system messages (Role/getPushMessageRecord and the rest), reached from the info tab's 系统消息 row. */
public class SystemInfoTest extends AppTest {

    private JSONObject me;
    private ListView rows;

    /** A person signed in, with the messages the server then records for them. */
    private JSONObject signedInPerson() {
        me = server.data.accountInfo(signedIn("张三", ServerData.PERSON)).getJSONObject("person");
        return me;
    }

    private JSONObject message(JSONObject from, String event, String title, String linkId) {
        return server.push.record(me.getIntValue("uid"), from, event, title, linkId);
    }

    /** From the start: the info tab's 系统消息 row, then the list once it shows this many messages. */
    private void openList(int count) throws Exception {
        launch().findViewById(R.id.rel_info).performClick();
        Activity list = next();
        rows = ((PullToRefreshListView) list.findViewById(R.id.infoListView)).getRefreshableView();
        waitFor(() -> shown() == count);
    }

    private int shown() {
        return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    private void tap(int index) {
        // Indexes count data rows only: with one header view, tap(1) clicks position 2, which is
        // the second message.
        int position = rows.getHeaderViewsCount() + index;
        rows.performItemClick(rows.getChildAt(position), position, 0);
    }

    private static Intent started() throws Exception {
        // getNextStartedActivity also consumes the intent, so each call sees the next one, and
        // null means nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void messagesPageMarkReadOnTapAndGoOnSwipe() throws Exception {
        signedInPerson();
        for (int i = 1; i <= 11; i++) {
            message(null, "notice", "第" + i + "条通知", null);
        }
        JSONObject friend = server.data.newRole(server.data.newLogin(newMobile(), "secret1"), ServerData.PERSON, "李四");
        JSONObject request = message(friend, "addFriend", "《李四》请求添加您为好友", friend.getString("uid"));
        JSONObject newest = message(null, "notice", "系统维护通知", null);
        // Thirteen messages exist (eleven notices, the request and the newest), so the first load
        // shows 12, newest first.
        openList(12);
        assertEquals("系统维护通知", ((TextView) rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.txt_message)).getText().toString());

        // Index 1 is the friend request, the second newest. Tapping it opens PInfoActivity and
        // marks that record read.
        tap(1);
        assertEquals(PInfoActivity.class, next().getClass());
        waitFor(() -> "1".equals(request.getString("isRead")));

        // Swiping the newest away leaves 11 of a page of 12, so the next page's first (the oldest) comes in.
        ViewGroup row = (ViewGroup) rows.getChildAt(rows.getHeaderViewsCount());
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        waitFor(() -> shown() == 12 && "第1条通知".equals(((PushMessage) rows.getItemAtPosition(rows.getHeaderViewsCount() + 11)).getTitle()));
        assertEquals("《李四》请求添加您为好友", ((PushMessage) rows.getItemAtPosition(rows.getHeaderViewsCount())).getTitle());
        // The deleted message must be gone from the server's records, not just from the list.
        assertFalse(server.push.records.contains(newest));
    }

    @Test
    public void aLockedMessageIsOnlyMarkedReadAndAWebMessageOpensItsPage() throws Exception {
        signedInPerson();
        JSONObject company = server.data.newRole(server.data.newLogin(newMobile(), "secret1"), ServerData.COMPANY, "好又多超市");
        JSONObject locked = message(company, "outOffice", "您已离开好又多超市", company.getString("uid"));
        // msgLock is set on the server record before the list loads, so the app receives it with
        // the message.
        locked.put("msgLock", "true");
        JSONObject web = message(null, "notice", "新功能介绍", null);
        web.put("url", "https://www.example.com/news?from=app");
        openList(2);

        tap(1);
        waitFor(() -> "1".equals(locked.getString("isRead")));
        // A locked message starts no screen. This null also means the later started() call can
        // only see the web page.
        assertNull(started());

        tap(0);
        Intent page = started();
        assertEquals(ShowWebActivity.class.getName(), page.getComponent().getClassName());
        // The message's url already has a query, so id, uid and token are appended with &:
        // ...?from=app becomes ...?from=app&id=<id>&uid=<uid>&token=<token>.
        assertEquals("https://www.example.com/news?from=app&id=" + web.getString("id") + "&uid=" + me.getString("uid")
                + "&token=" + me.getString("token"), page.getStringExtra("url"));
        waitFor(() -> "1".equals(web.getString("isRead")));
    }
}
