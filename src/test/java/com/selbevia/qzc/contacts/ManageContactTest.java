/*
 * Walks a signed-in person through a friend's settings screen and checks each change on two sides:
 * in the test server's data and in the chat service, where a user is addressed as "qzc" followed
 * by their uid. The steps have to run in order on one friend. Blacklisting must remove the friend
 * from the contacts list. Renaming must update the card that is still open. Deleting must finish
 * both the settings screen and the card.
 */
package com.selbevia.qzc.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.hyphenate.chat.EMClient;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.common.discover.activity.DetailSetActivity;
import com.selbevia.qzc.ui.common.discover.activity.ModifyNickNameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ServerData;

public class ManageContactTest extends ContactsSteps {

    /** Blacklist, remark name and delete, on the server and in chat alike. */
    @Test
    public void blacklistRenameAndDeleteAContact() throws Exception {
        signedIn("管人的", ServerData.PERSON);
        chatLogin();
        int uid = someone("管理乙", ServerData.PERSON).getIntValue("uid");
        befriend(myUid(), uid);
        // The friend is also added on the chat side, so the chat contact list and the blacklist
        // have an entry to work on.
        EMClient.getInstance().contactManager().addContact("qzc" + uid, "");

        Activity contacts = openContacts();
        ListView list = contacts.findViewById(R.id.contacts_lv);
        waitFor(() -> rows(list).length == 1);
        tapRow(list, "管理乙");
        Activity card = next();
        waitFor(() -> text(card, R.id.detailsName).equals("管理乙"));
        tap(card, "设置");
        Activity settings = next();
        assertEquals(DetailSetActivity.class, settings.getClass());

        ToggleButton black = settings.findViewById(R.id.joinBlack);
        // Signed out of chat the change fails: the toggle stays off and the page is usable again.
        EMClient.getInstance().logout(true);
        black.performClick();
        // A dialog shows as soon as the toggle is tapped. The toggle's state is checked only after
        // the dialog closes, so the failed attempt has finished first.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(black.isChecked());
        chatLogin();
        black.performClick();
        waitFor(() -> black.isChecked());
        // Both blacklists are checked: the server's list under my uid holds the friend's uid, and
        // the chat service's list holds the friend's prefixed chat id.
        assertTrue(server.contacts.blacklists.get(myUid()).contains(uid));
        assertTrue(EMClient.getInstance().contactManager().getBlackListFromServer().contains("qzc" + uid));
        // Blocked contacts leave the list.
        waitFor(() -> rows(list).length == 0);

        settings.findViewById(R.id.pSetNickName).performClick();
        Activity rename = next();
        assertEquals(ModifyNickNameActivity.class, rename.getClass());
        assertEquals("管理乙", text(rename, R.id.nickName_friendName));
        ((EditText) rename.findViewById(R.id.nickNameET)).setText("老乙");
        tap(rename, "保存");
        waitFor(() -> text(card, R.id.detailsName).equals("老乙"));
        // The remark is stored in my contacts map under the friend's uid.
        assertEquals("老乙", contactsOf(myUid()).get(uid));
        assertTrue(rename.isFinishing());

        settings.findViewById(R.id.deleteFriend).performClick();
        waitFor(() -> !contactsOf(myUid()).containsKey(uid));
        assertFalse(contactsOf(uid).containsKey(myUid()));
        waitFor(() -> !chatContacts("qzc" + myUid()).contains("qzc" + uid));
        // Deleting closes the settings screen and also the card that opened it.
        assertTrue(settings.isFinishing());
        assertTrue(card.isFinishing());
    }
}
