/*
 * Helpers the contacts tests share on top of AppTest: they create roles directly in the test
 * server's data, link them as contacts, sign the chat client in, and walk or read the app's views.
 * The server helpers are static and act on the shared server object, so they work whether or not
 * the app has started. The view helpers take the screen or list to act on. Contacts are kept per
 * uid in concurrent maps that contactsOf creates on first use and befriend fills.
 */
package com.selbevia.qzc.contacts;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMContactManager;
import com.selbevia.qzc.AppTest;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Contact;
import com.selbevia.qzc.service.huanxin.HuanXinService;
import com.selbevia.qzc.util.AccountManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import apiserver.ServerData;

/** Shared steps of the contacts tests: accounts on the server, the way in, taps on texts. */
abstract class ContactsSteps extends AppTest {

    /** The signed-in role's uid. */
    protected static int myUid() {
        // Reads the account manager's current account, so it follows the latest signedIn call.
        return AccountManager.getInstance().getCurrentAccount().getUid();
    }

    /**
     * Another account with one role of this type on the server; returns the role. A company comes
     * with its owner's office (the boss, who chats for it), as its card needs.
     */
    protected static JSONObject someone(String name, int type) {
        // Each role gets its own fresh login from newMobile, so names may repeat without two roles
        // clashing.
        JSONObject login = server.data.newLogin(newMobile(), "secret1");
        JSONObject role = server.data.newRole(login, type, name);
        // For a company a second, office role is made on the same login, and its linkId is set to
        // the company's uid to tie the two.
        if (type == ServerData.COMPANY) {
            server.data.newRole(login, ServerData.OFFICE, name).put("linkId", role.getIntValue("uid"));
        }
        return role;
    }

    /** Makes a and b each other's contacts on the server. */
    protected static void befriend(int a, int b) {
        // Both directions are written with an empty value; ManageContactTest shows this value
        // later holds the remark name.
        contactsOf(a).put(b, "");
        contactsOf(b).put(a, "");
    }

    protected static Map<Integer, String> contactsOf(int uid) {
        // Creates the uid's map on first use, so callers can read or write it for an account that
        // has no contacts yet.
        return server.contacts.contacts.computeIfAbsent(uid, k -> new ConcurrentHashMap<Integer, String>());
    }

    /** Logs the signed-in account in to chat, as the app does after sign-in. */
    protected static void chatLogin() throws Exception {
        // Any earlier chat session is ended first, so the wait below passes only once loginHx has
        // signed in the current account.
        EMClient.getInstance().logout(true);
        // The callback ignores its result; success is judged by polling the chat client instead.
        AccountManager.getInstance().loginHx(new HuanXinService.CallBack() {
            @Override
            public void callBack(boolean success, android.os.Bundle data) {
            }
        });
        waitFor(() -> EMClient.getInstance().isLoggedInBefore());
    }

    /** The chat contacts of a chat user. */
    @SuppressWarnings("unchecked")
    protected static Set<String> chatContacts(String user) throws Exception {
        // Reads EMContactManager's private contacts field by reflection, a map from a chat user to
        // that user's contact set.
        Field field = EMContactManager.class.getDeclaredField("contacts");
        field.setAccessible(true);
        Set<String> set = ((Map<String, Set<String>>) field.get(EMClient.getInstance().contactManager())).get(user);
        // A user with no entry yields an empty set, so callers can call contains without a null
        // check.
        return set == null ? Collections.<String>emptySet() : set;
    }

    /** From the app's start: the discover tab, then its contacts entry. */
    protected Activity openContacts() throws Exception {
        // launch starts from the main screen; the tab and entry clicks run synchronously, and
        // next() returns the activity the entry started.
        Activity main = launch();
        main.findViewById(R.id.tab_discover).performClick();
        main.findViewById(R.id.contactsTv).performClick();
        return next();
    }

    /** The contact rows the list shows (the header row left out). */
    protected static String[] rows(ListView list) {
        // The adapter count includes the header rows, which come first; subtracting them and
        // offsetting i by the header count reads only Contact items. With one header and three
        // contacts, count is 4, names has 3 slots and items 1 to 3 are read.
        String[] names = new String[list.getAdapter().getCount() - list.getHeaderViewsCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Contact) list.getAdapter().getItem(i + list.getHeaderViewsCount())).getName();
        }
        return names;
    }

    /** Taps the list row showing name. */
    protected static void tapRow(ListView list, String name) {
        // Scans every adapter position, headers included, skips items that are not Contacts, and
        // clicks the first match at its adapter position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Contact && name.equals(((Contact) item).getName())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // No match fails the test instead of passing silently.
        throw new AssertionError("no row " + name);
    }

    /** Taps the view of the screen (header bar included) that shows this text. */
    protected static void tap(Activity screen, String text) {
        // Searching the decor view, not the content view, is what lets texts in the header bar be
        // found.
        View view = find(screen.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, view);
        view.performClick();
    }

    /** The text field of a header search bar. */
    protected static EditText searchBar(Activity screen) {
        // Returns the first EditText in the window, which on these screens is the header's search
        // field.
        return (EditText) find(screen.getWindow().getDecorView(), EditText.class);
    }

    protected static boolean shown(Activity screen, int id) {
        // True only for VISIBLE; INVISIBLE and GONE both count as hidden.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Whether a started screen is waiting to come up. */
    protected static boolean started() {
        // Peeks without taking the queued intent, so a later next() still receives it.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }
}
