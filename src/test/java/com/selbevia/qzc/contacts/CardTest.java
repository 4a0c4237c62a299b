/*
 * Opens the contact card of each account type and checks what it shows, and that adding a contact
 * reaches both the fake server and the chat service. Each test signs in, logs into chat where
 * adding is checked, and puts profile fields straight into the server's role JSON before any
 * screen loads. The card is then reached by search, QR scan, a contact-list row or a system
 * message. The last test carries a company's acceptance from a system message through the
 * applicant's card to the department screen, handing results back by hand so that the card closes
 * and the message list reloads.
 */
package com.selbevia.qzc.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.PushMessage;
import com.selbevia.qzc.ui.common.discover.activity.CInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.CMoreActivity;
import com.selbevia.qzc.ui.common.discover.activity.DetailSetActivity;
import com.selbevia.qzc.ui.common.discover.activity.GInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.KInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.PDetailsMoreActivity;
import com.selbevia.qzc.ui.common.discover.activity.PInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.ShowGMoreInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.ShowIntroActivity;
import com.selbevia.qzc.ui.company.me.activity.DeptManagerActivity;
import com.selbevia.qzc.util.ZoomUtil;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import apiserver.ServerData;
import zxing.encoding.EncodingHandler;

public class CardTest extends ContactsSteps {

    /** A person's card found by name, its more page, and adding them on the server and in chat. */
    @Test
    public void personsCardAddsThemAsContactHereAndInChat() throws Exception {
        signedIn("加人的", ServerData.PERSON);
        // Chat login lets the add reach the chat service, which chatContacts then reads.
        chatLogin();
        JSONObject him = someone("卡片乙", ServerData.PERSON);
        // These fields go straight into the server's JSON, which the card reads when it loads.
        him.put("signer", "天天向上");
        him.put("provinceName", "四川省");
        him.put("cityName", "绵阳市");
        him.put("affective", "3");
        him.put("star", "白羊座");
        int uid = him.getIntValue("uid");

        Activity contacts = openContacts();
        contacts.findViewById(R.id.addFriend).performClick();
        Activity search = next();
        ((EditText) search.findViewById(R.id.searchFriendET)).setText("卡片乙");
        search.findViewById(R.id.searchFriendBtn).performClick();
        Activity card = next();
        assertEquals(PInfoActivity.class, card.getClass());
        waitFor(() -> text(card, R.id.detailsName).equals("卡片乙"));
        // The uid is shown as a number, so it is turned into a string before comparing.
        assertEquals("" + uid, text(card, R.id.detailsQianNum));
        // The province and the city are shown joined with no separator.
        assertEquals("四川省绵阳市", text(card, R.id.detailsRegion));
        assertEquals("天天向上", text(card, R.id.detailsSigner));
        // Without a photo the avatar does not open the viewer.
        card.findViewById(R.id.detailsAvatar).performClick();
        assertFalse(ZoomUtil.getInstance().isShowing());

        card.findViewById(R.id.goDetailsMore).performClick();
        Activity more = next();
        assertEquals(PDetailsMoreActivity.class, more.getClass());
        // An affective value of "3" shows as 单身.
        assertEquals("单身", text(more, R.id.detailsMoreAffective));
        assertEquals("白羊座", text(more, R.id.detailsMoreStar));
        // No birthday is set, so the age shows 未知.
        assertEquals("未知", text(more, R.id.detailsMoreAge));

        card.findViewById(R.id.addToContactsBtn).performClick();
        // Chat users are named "qzc" plus their uid; the wait lasts until the chat service lists
        // the new contact.
        waitFor(() -> chatContacts("qzc" + myUid()).contains("qzc" + uid));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(contactsOf(myUid()).containsKey(uid));
        // The contact is recorded on both sides on the server.
        assertTrue(contactsOf(uid).containsKey(myUid()));
        // Once the contact is added, the add button is hidden.
        assertFalse(shown(card, R.id.addToContactsBtn));
        ListView list = contacts.findViewById(R.id.contacts_lv);
        waitFor(() -> rows(list).length == 1);
    }

    /** An office's card (scanned) shows its company and adds the office; the company's card and more pages. */
    @Test
    public void officeAndCompanyCardsShowTheCompany() throws Exception {
        signedIn("看企业的", ServerData.PERSON);
        chatLogin();
        // One login holds both the company and its office; the office's linkId points at the
        // company's uid.
        JSONObject boss = server.data.newLogin(newMobile(), "secret1");
        JSONObject company = server.data.newRole(boss, ServerData.COMPANY, "丁氏茶业");
        company.put("mainBusiness", "茶叶");
        company.put("licenseNum", "91510700MA6");
        company.put("intro", "三代人种茶。");
        company.put("tel", "0816-1234567");
        JSONObject office = server.data.newRole(boss, ServerData.OFFICE, "丁经理");
        office.put("linkId", company.getIntValue("uid"));
        int officeUid = office.getIntValue("uid");
        // The company is made a contact beforehand so that it appears under the 商家 tab.
        befriend(myUid(), company.getIntValue("uid"));

        Activity contacts = openContacts();
        contacts.findViewById(R.id.scan).performClick();
        next();
        // The code carries the app's search_account link with the office's uid, and scanning it
        // opens the office's card.
        showToCamera(EncodingHandler.createQRCode("1000zc://search_account/?uid=" + officeUid, 240));
        Activity kCard = next();
        assertEquals(KInfoActivity.class, kCard.getClass());
        // Both names are shown with their labels prefixed.
        waitFor(() -> text(kCard, R.id.kDetailsName).equals("客服:丁经理"));
        assertEquals("企业名称:丁氏茶业", text(kCard, R.id.cDetailsName));
        assertEquals("茶叶", text(kCard, R.id.cDetailMainBiz));
        kCard.findViewById(R.id.addToContactsBtn).performClick();
        waitFor(() -> chatContacts("qzc" + myUid()).contains("qzc" + officeUid));
        assertTrue(contactsOf(myUid()).containsKey(officeUid));
        ListView list = contacts.findViewById(R.id.contacts_lv);
        // The default tab lists only the newly added office.
        waitFor(() -> rows(list).length == 1);

        tap(contacts, "商家");
        // The 商家 tab lists the company befriended at the start.
        waitFor(() -> rows(list).length == 1);
        tapRow(list, "丁氏茶业");
        Activity cCard = next();
        assertEquals(CInfoActivity.class, cCard.getClass());
        waitFor(() -> text(cCard, R.id.cDetailsName).equals("丁氏茶业"));
        assertEquals("91510700MA6", text(cCard, R.id.businesslicense_num));
        cCard.findViewById(R.id.goCDetailsMore).performClick();
        Activity more = next();
        assertEquals(CMoreActivity.class, more.getClass());
        assertEquals("0816-1234567", text(more, R.id.tel));
        // A field left unset shows 未填写.
        assertEquals("未填写", text(more, R.id.deputy));
        // Tapping the intro opens its full text on its own screen.
        more.findViewById(R.id.introLayout).performClick();
        Activity intro = next();
        assertEquals(ShowIntroActivity.class, intro.getClass());
        assertEquals("三代人种茶。", text(intro, R.id.text));
    }

    /** A gov office's card and more page; added as contact, its settings have no blacklist. */
    @Test
    public void govCardAddsItAndItsSettingsHaveNoBlacklist() throws Exception {
        signedIn("办事的", ServerData.PERSON);
        chatLogin();
        JSONObject gov = someone("游仙区税务局", ServerData.GOV);
        gov.put("mainWork", "税收征管");
        gov.put("intro", "为纳税人服务。");
        gov.put("tel", "12366");
        int uid = gov.getIntValue("uid");

        Activity contacts = openContacts();
        contacts.findViewById(R.id.addFriend).performClick();
        Activity search = next();
        ((EditText) search.findViewById(R.id.searchFriendET)).setText("游仙区税务");
        search.findViewById(R.id.searchFriendBtn).performClick();
        Activity card = next();
        assertEquals(GInfoActivity.class, card.getClass());
        waitFor(() -> text(card, R.id.name).equals("机关名称:游仙区税务局"));
        assertEquals("税收征管", text(card, R.id.mainWork));

        card.findViewById(R.id.showCMore).performClick();
        Activity more = next();
        assertEquals(ShowGMoreInfoActivity.class, more.getClass());
        assertEquals("12366", text(more, R.id.serviceLine));
        assertEquals("为纳税人服务。", text(more, R.id.intro));

        card.findViewById(R.id.addToContactsBtn).performClick();
        waitFor(() -> chatContacts("qzc" + myUid()).contains("qzc" + uid));
        assertTrue(contactsOf(myUid()).containsKey(uid));
        // The header's 设置 opens the contact's settings screen.
        tap(card, "设置");
        Activity settings = next();
        assertEquals(DetailSetActivity.class, settings.getClass());
        // A gov contact's settings have no blacklist entry.
        assertFalse(shown(settings, R.id.black));
    }

    /**
     * The office invitation (the accept itself is in CompanyTest): the applicant's card, opened
     * from the company's system message, settles that message when the company agrees; back from
     * the department screen the card closes and the messages reload with it settled.
     */
    @Test
    public void agreeingOnTheApplicantsCardSettlesTheMessage() throws Exception {
        signedIn("丁氏茶业", ServerData.COMPANY);
        // Signed in as the company, so myUid is the company's uid.
        int companyUid = myUid();
        // The department is marked default with 1, and its id ties the request and the message
        // together.
        JSONObject dept = server.companies.newDept(companyUid, "客服部", 1);
        JSONObject person = someone("王小明", ServerData.PERSON);
        JSONObject request = new JSONObject();
        request.put("fromUid", person.getString("uid"));
        request.put("toUid", String.valueOf(companyUid));
        request.put("deptId", dept.getString("id"));
        // A pending join request from the person to the company, as a scan would leave it.
        server.companies.joinRequests.add(request);
        // The returned JSON is the server's record of the message, and its msgLock is checked
        // after the agreement.
        JSONObject message = server.push.record(companyUid, person, "addOffice", "王小明申请加入客服部", dept.getString("id"));

        launch().findViewById(R.id.rel_info).performClick();
        Activity messages = next();
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.infoListView)).getRefreshableView();
        // Position first is the first message past the list's headers.
        int first = list.getHeaderViewsCount();
        waitFor(() -> list.getAdapter().getCount() > first + list.getFooterViewsCount());
        list.performItemClick(null, first, 0);
        Activity card = next();
        assertEquals(PInfoActivity.class, card.getClass());
        waitFor(() -> text(card, R.id.detailsName).equals("王小明"));
        // On an applicant's card, the add button agrees to the request and opens
        // DeptManagerActivity.
        card.findViewById(R.id.addToContactsBtn).performClick();
        Activity staff = next();
        assertEquals(DeptManagerActivity.class, staff.getClass());
        // The message is locked on the server as soon as the department screen opens.
        assertEquals("true", message.getString("msgLock"));

        staff.finish();
        // The department screen's intent and RESULT_CANCELED are handed back to the card, which
        // then finishes.
        shadowOf(card).receiveResult(staff.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(card.isFinishing());
        // The card's result code goes back to the messages screen, which reloads and shows the
        // message locked.
        shadowOf(messages).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), null);
        waitFor(() -> "true".equals(((PushMessage) list.getItemAtPosition(first)).getMsgLock()));
    }
}
