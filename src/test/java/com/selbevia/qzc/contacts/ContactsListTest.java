/*
 * Drives the contacts screens end to end through the shared steps: accounts and contact pairs are
 * seeded on the test server, one role signs in, the contacts screen is opened from the discover
 * tab and its list rows are read back. The first test covers the person list, its company tab and
 * the in-list search. The second checks that company and office sign-ins each reach their own
 * contacts screen. All seeding is done before openContacts, and every list is read only after
 * waitFor, because the rows arrive asynchronously.
 */
package com.selbevia.qzc.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.common.discover.activity.CInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.GInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.SearchMyFriendActivity;
import com.selbevia.qzc.ui.company.discover.activity.CContactsActivity;
import com.selbevia.qzc.ui.kefu.discover.activity.KContactsActivity;
import com.selbevia.qzc.ui.person.discover.activity.PContactsActivity;

import org.junit.Test;

import apiserver.ServerData;

public class ContactsListTest extends ContactsSteps {

    /** The lists by pinyin, people and companies apart; my own contacts filtered by name. */
    @Test
    public void contactsAreSortedByPinyinAndFilteredByName() throws Exception {
        signedIn("张三", ServerData.PERSON);
        // Each pair gives a name and a role type as a string, which is parsed for someone; every
        // role made is then befriended both ways with the signed-in person.
        for (String[] c : new String[][]{{"王五", "1"}, {"李四", "4"}, {"赵氏茶行", "2"}, {"税务局", "3"}}) {
            befriend(myUid(), someone(c[0], Integer.parseInt(c[1])).getIntValue("uid"));
        }
        Activity contacts = openContacts();
        assertEquals(PContactsActivity.class, contacts.getClass());
        ListView list = contacts.findViewById(R.id.contacts_lv);
        // waitFor polls until the first tab has its two rows; comparing the order before then
        // could see a partly filled list.
        waitFor(() -> rows(list).length == 2);
        // Pinyin order puts li before wang, so 李四 comes first even though 王五 was added first.
        assertArrayEquals(new String[]{"李四", "王五"}, rows(list));

        // tap searches the whole window, header bar included, for the 商家 text; the same ListView
        // then shows the other contacts, which is why list is reused.
        tap(contacts, "商家");
        waitFor(() -> rows(list).length == 2);
        // 税务局 (shui) sorts before 赵氏茶行 (zhao).
        assertArrayEquals(new String[]{"税务局", "赵氏茶行"}, rows(list));

        contacts.findViewById(R.id.searchFriend).performClick();
        Activity search = next();
        assertEquals(SearchMyFriendActivity.class, search.getClass());
        // "王" matches one person contact and no company, so only the friend section shows, and it
        // has exactly one row.
        searchBar(search).setText("王");
        assertTrue(shown(search, R.id.showFriend));
        assertFalse(shown(search, R.id.showCOrG));
        assertEquals(1, ((ListView) search.findViewById(R.id.friends)).getAdapter().getCount());

        // "税" matches only a non-person contact, so the two sections swap visibility.
        searchBar(search).setText("税");
        assertFalse(shown(search, R.id.showFriend));
        assertTrue(shown(search, R.id.showCOrG));
        ListView companies = search.findViewById(R.id.c_or_g);
        // The first row of the company-or-office list is clicked with a null view, which is enough
        // to fire the list's item listener.
        companies.performItemClick(null, 0, 0);
        assertEquals(GInfoActivity.class, next().getClass());

        // Emptying the field hides both sections.
        searchBar(search).setText("");
        assertFalse(shown(search, R.id.showFriend));
        assertFalse(shown(search, R.id.showCOrG));
    }

    /** The other account types: a company finds only companies and offices, an office sees its own list. */
    @Test
    public void companyAndOfficeAccountsOpenTheirOwnContacts() throws Exception {
        // The person and the company share the 同名 prefix, so one search string matches both.
        signedIn("某公司", ServerData.COMPANY);
        someone("同名甲", ServerData.PERSON);
        someone("同名乙公司", ServerData.COMPANY);
        Activity contacts = openContacts();
        assertEquals(CContactsActivity.class, contacts.getClass());
        contacts.findViewById(R.id.addFriend).performClick();
        Activity search = next();
        ((EditText) search.findViewById(R.id.searchFriendET)).setText("同名");
        // Only the company match opens, as a CInfoActivity card, so the person 同名甲 is never
        // offered to a company account.
        search.findViewById(R.id.searchFriendBtn).performClick();
        Activity card = next();
        assertEquals(CInfoActivity.class, card.getClass());
        waitFor(() -> text(card, R.id.cDetailsName).equals("同名乙公司"));

        // signedIn switches accounts inside the same test; openContacts then launches again from
        // the start, so the office reaches KContactsActivity.
        signedIn("某客服", ServerData.OFFICE);
        befriend(myUid(), someone("客户丙", ServerData.PERSON).getIntValue("uid"));
        Activity kContacts = openContacts();
        assertEquals(KContactsActivity.class, kContacts.getClass());
        ListView list = kContacts.findViewById(R.id.contacts_lv);
        waitFor(() -> rows(list).length == 1);
        // The office's single befriended person is its whole list.
        assertArrayEquals(new String[]{"客户丙"}, rows(list));
    }
}
