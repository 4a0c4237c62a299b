/*
 * Seeds twelve people whose names share a prefix and searches for it from the contacts screen's
 * add-friend entry, checking in turn the empty-input toast, the first page of results, the next
 * page loaded on scrolling and the card a result opens.
 */
package com.selbevia.qzc.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.common.discover.activity.PInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.SearchFriendActivity;
import com.selbevia.qzc.ui.common.discover.activity.SearchFriendListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import apiserver.ServerData;

public class SearchFriendTest extends ContactsSteps {

    /** A name matching more than a page lists them page by page; a row opens that card. */
    @Test
    public void searchingANameListsTheMatchesPageByPage() throws Exception {
        signedIn("找人的", ServerData.PERSON);
        // Twelve matches make one full page of ten and a second page of two.
        for (int i = 1; i <= 12; i++) {
            someone("寻友" + i + "号", ServerData.PERSON);
        }
        Activity contacts = openContacts();
        contacts.findViewById(R.id.addFriend).performClick();
        Activity search = next();
        assertEquals(SearchFriendActivity.class, search.getClass());

        // Searching with nothing typed only says so.
        search.findViewById(R.id.searchFriendBtn).performClick();
        assertEquals("还没输入呢", ShadowToast.getTextOfLatestToast());
        // The empty search starts no screen, so the toast is its only effect.
        assertFalse(started());

        ((EditText) search.findViewById(R.id.searchFriendET)).setText("寻友");
        search.findViewById(R.id.searchFriendBtn).performClick();
        Activity results = next();
        assertEquals(SearchFriendListActivity.class, results.getClass());
        ListView list = results.findViewById(R.id.listview);
        assertEquals(10, list.getAdapter().getCount());
        // Scrolling to the last row loads the next page.
        list.setSelection(9);
        waitFor(() -> list.getAdapter().getCount() == 12);

        // Position 11 is the last row, from the second page, and it opens the last person made.
        list.performItemClick(null, 11, 11);
        Activity card = next();
        assertEquals(PInfoActivity.class, card.getClass());
        waitFor(() -> text(card, R.id.detailsName).equals("寻友12号"));
    }
}
