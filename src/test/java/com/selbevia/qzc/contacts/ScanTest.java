/*
 * Opens the scanner from the contacts screen and feeds it QR bitmaps made with EncodingHandler,
 * checking what each kind of content leads to: an account code opens that account's card, a join
 * code the join screen, a web link a view intent, and any other text a clipboard copy with a
 * dialog. scanFrom is called again before each code, since a handled code finishes the scanner, as
 * the first test shows.
 */
package com.selbevia.qzc.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.common.discover.activity.JoinCompanyActivity;
import com.selbevia.qzc.ui.common.discover.activity.PInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.ScanErweimaActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import apiserver.ServerData;
import zxing.encoding.EncodingHandler;

public class ScanTest extends ContactsSteps {

    /** The camera sees no code, then an account's code: that account's card opens. */
    @Test
    public void scanningAnAccountsCodeOpensItsCard() throws Exception {
        signedIn("扫码的", ServerData.PERSON);
        int uid = someone("扫码丙", ServerData.PERSON).getIntValue("uid");
        Activity scanner = scanFrom(openContacts());

        // A plain white 200 by 200 image holds no code, so the scanner must keep running.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        showToCamera(blank);
        assertFalse(scanner.isFinishing());

        // The account code is a 1000zc search_account address with the uid as its query parameter;
        // the card opened must belong to that uid.
        showToCamera(EncodingHandler.createQRCode("1000zc://search_account/?uid=" + uid, 240));
        Activity card = next();
        assertEquals(PInfoActivity.class, card.getClass());
        waitFor(() -> text(card, R.id.detailsName).equals("扫码丙"));
        assertTrue(scanner.isFinishing());
    }

    /** A join code opens the join screen to ask, a link the browser, other text goes to the clipboard. */
    @Test
    public void scanningJoinCodesLinksAndText() throws Exception {
        signedIn("扫其他的", ServerData.PERSON);
        int company = someone("招人公司", ServerData.COMPANY).getIntValue("uid");
        // A department of the company is made on the server, and its id goes into the join code.
        int dept = server.companies.newDept(company, "销售部", 0).getIntValue("id");
        Activity contacts = openContacts();

        scanFrom(contacts);
        // The department name is URL-encoded as UTF-8 because it is Chinese text inside a query
        // string.
        showToCamera(EncodingHandler.createQRCode("1000zc://join_company/?uid=" + company + "&deptId=" + dept
                + "&deptName=" + URLEncoder.encode("销售部", "UTF-8"), 240));
        Activity join = next();
        assertEquals(JoinCompanyActivity.class, join.getClass());
        waitFor(() -> text(join, R.id.name).equals("招人公司"));
        // The join button names the department taken from the code.
        assertEquals("加入销售部", text(join, R.id.join));
        join.findViewById(R.id.join).performClick();
        // After the tap the button turns into the pending notice, and the server records a join
        // request from the signed-in uid.
        waitFor(() -> text(join, R.id.join).equals("已提交,审核中..."));
        assertTrue(server.companies.joinRequests.stream().anyMatch(r -> r.getIntValue("fromUid") == myUid()));

        scanFrom(contacts);
        showToCamera(EncodingHandler.createQRCode("https://www.example.com/shop", 240));
        // getNextStartedActivity takes the intent off the queue; a link is handed on as
        // ACTION_VIEW with the scanned text as its data.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/shop", link.getDataString());

        scanFrom(contacts);
        showToCamera(EncodingHandler.createQRCode("扫码测试文本", 240));
        ClipboardManager clipboard = (ClipboardManager) contacts.getSystemService(Context.CLIPBOARD_SERVICE);
        // Plain text is copied unchanged, and a dialog is left showing.
        assertEquals("扫码测试文本", clipboard.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Clicks the contacts screen's scan button and checks that the scanner screen started.
     */
    private Activity scanFrom(Activity contacts) throws Exception {
        contacts.findViewById(R.id.scan).performClick();
        Activity scanner = next();
        assertEquals(ScanErweimaActivity.class, scanner.getClass());
        return scanner;
    }
}
