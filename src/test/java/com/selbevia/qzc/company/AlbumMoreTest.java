/*
 * Tests album screens under Robolectric against the shared test server's company store. They cover
 * a company editing an album and sending a photo to a friend, a gov office creating an album, and
 * a staff member or person viewing another role's albums with no editing controls. Steps walk from
 * the launched screen through the info and more-info screens to the album groups, then a grid,
 * then the full-screen photo, taking each newly opened screen from next(). Results are passed back
 * by hand with receiveResult, and the screen that receives them reacts to them. Helpers read the
 * open action sheet into a "|"-joined string, list an album's photos from the server and make JPEG
 * bytes.
 */
package com.selbevia.qzc.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.company.me.activity.CAlbumCreateActivity;
import com.selbevia.qzc.ui.company.me.activity.CAlbumGroupActivity;
import com.selbevia.qzc.ui.company.me.activity.CAlbumModifyActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshGridView;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ServerData;

/** Albums beyond making them: editing one, sending a photo on, a gov office's, and others' albums read-only. */
public class AlbumMoreTest extends CompanySteps {

    @Test
    public void companyEditsAnAlbumUpToSixPhotos() throws Exception {
        JSONObject company = company("仟城婚纱");
        JSONObject group = server.companies.newAlbumClass(company.getIntValue("uid"), "外景");
        // Five photos, so the album is one short of the limit of six.
        JSONObject album = server.companies.newAlbum(group, "海边", jpeg(), jpeg(), jpeg(), jpeg(), jpeg());
        // The server-side photo list before editing, kept to compare the order afterwards.
        List<String> before = pics(album);
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            // Three photos on the device, one more than the picker will allow.
            photoOnDevice(name);
        }
        Activity preview = openPreview(openAlbums());
        tapMore(preview);
        tapSheet("编辑");
        CAlbumModifyActivity modify = (CAlbumModifyActivity) next();
        GridView tiles = modify.findViewById(R.id.gv_album);
        // Five photo tiles plus two extra tiles.
        assertEquals(2 + 5, tiles.getAdapter().getCount());

        tiles.getAdapter().getView(1, null, tiles).findViewById(R.id.img_local).performClick();
        tiles.getAdapter().getView(2, null, tiles).findViewById(R.id.img_del).performClick();
        tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.img_local).performClick();
        Activity picker = next();
        GridView device = picker.findViewById(R.id.gf_photo_grid);
        for (int i = 0; i < 3; i++) {
            device.performItemClick(null, i, i);
        }
        // One of the five photos is removed, so four remain and the picker allows 6 − 4 = 2; the
        // third tap is refused with this toast.
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.gf_done).performClick();
        // Four kept photos and two new ones give six photo tiles, plus the same two extra tiles.
        assertEquals(2 + 6, tiles.getAdapter().getCount());

        EditText name = modify.findViewById(R.id.ed_album_name);
        assertEquals("海边", name.getText().toString());
        // A name of only a space counts as empty and is refused.
        name.setText(" ");
        tap(modify, "确定");
        assertEquals("请输入照片名", ShadowToast.getTextOfLatestToast());
        name.setText("海边日落");
        tap(modify, "确定");
        waitFor(modify::isFinishing);
        assertEquals("海边日落", album.getString("name"));
        List<String> after = pics(album);
        assertEquals(6, after.size());
        // The first original photo is gone, and the four kept photos come first in their old
        // order.
        assertEquals(before.subList(1, 5), after.subList(0, 4));
        // The newly added picture's stored bytes are non-empty, so the upload reached the server.
        assertTrue(server.kept(after.get(5)).length > 0);
        // The edit screen's result is handed back to the preview, which then finishes.
        shadowOf(preview).receiveResult(modify.getIntent(), shadowOf(modify).getResultCode(), null);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void companySendsAnAlbumPhotoToAFriend() throws Exception {
        JSONObject company = company("仟城画廊");
        JSONObject friend = server.data.newRole(server.data.newLogin(newMobile(), "secret1"), ServerData.PERSON, "画友");
        // Adds the friend to the company's contact map on the server, so the picker lists exactly
        // one friend.
        server.contacts.contacts.computeIfAbsent(company.getIntValue("uid"), k -> new java.util.HashMap<>())
                .put(friend.getIntValue("uid"), "");
        server.companies.newAlbum(server.companies.newAlbumClass(company.getIntValue("uid"), "藏品"), "山水", jpeg());
        // To chat, as sign-in does: a company chats through its own service account.
        AccountManager.getInstance().loginHx(null);
        waitFor(() -> EMClient.getInstance().isLoggedInBefore());

        Activity preview = openPreview(openAlbums());
        tapMore(preview);
        tapSheet("发送给朋友");
        Activity pick = next();
        ListView friends = pick.findViewById(R.id.contacts_lv);
        waitFor(() -> friends.getCount() == 1);
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        tap(pick, "确定");
        // The pick screen's result goes to the preview, which sends the photo and then shows
        // "发送成功!".
        shadowOf(preview).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        waitFor(() -> "发送成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The friend's conversation is looked up by "qzc" plus the uid; its last message must
        // carry an image body.
        EMMessage sent = EMClient.getInstance().chatManager().getConversation("qzc" + friend.getString("uid")).getLastMessage();
        assertTrue(sent.getBody() instanceof EMImageMessageBody);
    }

    @Test
    public void govOfficeMakesAnAlbumFromItsMoreInfo() throws Exception {
        // Signs in as a gov account, gives its roles the blank profile fields, and returns the gov
        // role.
        JSONObject gov = role(withProfile(signedIn("市档案馆", ServerData.GOV)), ServerData.GOV);
        server.companies.newAlbumClass(gov.getIntValue("uid"), "馆藏");
        photoOnDevice("archive.jpg");
        Activity home = launch();
        home.findViewById(R.id.me_goGInfo).performClick();
        next().findViewById(R.id.more).performClick();
        next().findViewById(R.id.album).performClick();
        CAlbumGroupActivity groups = (CAlbumGroupActivity) next();
        // A gov office's album screen is titled "机关相册".
        assertNotNull(find(groups.getWindow().getDecorView(), "机关相册"));
        ListView rows = ((PullToRefreshListView) groups.findViewById(R.id.album_grop)).getRefreshableView();
        // Exactly one data row, the "馆藏" group, once headers and footers are excluded.
        waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);

        // With no albums yet, tile 0 opens the album creation screen.
        tiles(rows).getAdapter().getView(0, null, tiles(rows)).findViewById(R.id.img).performClick();
        CAlbumCreateActivity create = (CAlbumCreateActivity) next();
        GridView picked = create.findViewById(R.id.gv_album);
        picked.getAdapter().getView(0, null, picked).findViewById(R.id.img_local).performClick();
        Activity picker = next();
        ((GridView) picker.findViewById(R.id.gf_photo_grid)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.gf_done).performClick();
        ((EditText) create.findViewById(R.id.ed_album_name)).setText("老照片");
        tap(create, "确定");
        waitFor(create::isFinishing);
        // The only album on the server belongs to the gov office's uid.
        assertEquals(gov.getString("uid"), server.companies.albums.values().iterator().next().getString("uid"));

        // Handing the create result back makes the groups reload; the owner's grid then holds 2
        // tiles for one album.
        shadowOf(groups).receiveResult(create.getIntent(), shadowOf(create).getResultCode(), null);
        waitFor(() -> tiles(rows).getAdapter().getCount() == 2);
        Activity preview = openPreview(groups);
        tapMore(preview);
        // A gov office sends no photos to friends.
        assertEquals("编辑|删除|保存到手机|", sheet());
    }

    @Test
    public void kefuSeesItsCompanysAlbumsReadOnly() throws Exception {
        // The login has both a person and an office role; the office role is the one hired into
        // the company.
        JSONObject login = withProfile(signedIn("小周", ServerData.PERSON, ServerData.OFFICE));
        JSONObject company = server.data.newRole(server.data.newLogin(newMobile(), "secret1"), ServerData.COMPANY, "仟城书店");
        // The company info screen is given empty values for the fields it shows.
        for (String field : new String[]{"categoryNames", "mainBusiness", "licenseNum", "address", "tel"}) {
            company.put(field, "");
        }
        server.companies.hire(role(login, ServerData.OFFICE), server.companies.newDept(company.getIntValue("uid"), "门市", 1));
        AccountManager.getInstance().saveAccount(server.data.accountInfo(login).toJSONString());
        // After the saved account info, switchAccount makes the app act as the staff member.
        AccountManager.getInstance().switchAccount();
        albumOf(company);

        Activity main = launch();
        main.findViewById(R.id.tab_me).performClick();
        main.findViewById(R.id.goCData).performClick();
        Activity info = next();
        waitFor(() -> "仟城书店".equals(text(info, R.id.qiyeName)));
        info.findViewById(R.id.modifyMoreInfo_C).performClick();
        next().findViewById(R.id.modifyAlbum_C).performClick();
        seesReadOnly((CAlbumGroupActivity) next(), "企业相册", "发送给朋友|保存到手机|");
    }

    @Test
    public void personSeesAnotherCompanysAlbumsReadOnlyFromItsCard() throws Exception {
        signedIn("逛街的", ServerData.PERSON);
        JSONObject login = server.data.newLogin(newMobile(), "secret1");
        JSONObject company = server.data.newRole(login, ServerData.COMPANY, "仟城琴行");
        // The office role's linkId points at the company, and the search finds its card by name.
        server.data.newRole(login, ServerData.OFFICE, "仟城琴行").put("linkId", company.getIntValue("uid"));
        albumOf(company);

        Activity card = searched("仟城琴行");
        waitFor(() -> "仟城琴行".equals(text(card, R.id.cDetailsName)));
        card.findViewById(R.id.goCDetailsMore).performClick();
        next().findViewById(R.id.modifyAlbum_C).performClick();
        seesReadOnly((CAlbumGroupActivity) next(), "企业相册", "发送给朋友|保存到手机|");
    }

    @Test
    public void personSeesAGovOfficesAlbumsReadOnlyFromItsCard() throws Exception {
        signedIn("办事的", ServerData.PERSON);
        JSONObject gov = server.data.newRole(server.data.newLogin(newMobile(), "secret1"), ServerData.GOV, "市博物馆");
        albumOf(gov);

        Activity card = searched("市博物馆");
        // A gov office's card shows its name after the "机关名称:" prefix.
        waitFor(() -> "机关名称:市博物馆".equals(text(card, R.id.name)));
        card.findViewById(R.id.showCMore).performClick();
        next().findViewById(R.id.album).performClick();
        seesReadOnly((CAlbumGroupActivity) next(), "机关相册", "发送给朋友|保存到手机|");
    }

    // ---- steps ----

    private CAlbumGroupActivity openAlbums() throws Exception {
        openCompanyInfo().findViewById(R.id.modifyMoreInfo_C).performClick();
        next().findViewById(R.id.modifyAlbum_C).performClick();
        return (CAlbumGroupActivity) next();
    }

    /** From the album groups, the first group's first album in its grid, then its first photo full-screen. */
    private Activity openPreview(CAlbumGroupActivity groups) throws Exception {
        ListView rows = ((PullToRefreshListView) groups.findViewById(R.id.album_grop)).getRefreshableView();
        // The groups load asynchronously; the test waits until the first group row has at least
        // one tile.
        waitFor(() -> tiles(rows) != null && tiles(rows).getAdapter().getCount() > 0);
        tiles(rows).getAdapter().getView(0, null, tiles(rows)).findViewById(R.id.img).performClick();
        GridView grid = ((PullToRefreshGridView) next().findViewById(R.id.gv_group)).getRefreshableView();
        // Waits until the opened grid holds exactly one entry, then taps it.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        return next();
    }

    /** The album groups of another role: no way to add, rename, delete or edit, down to the full-screen photo. */
    private void seesReadOnly(CAlbumGroupActivity groups, String title, String sheet) throws Exception {
        assertNotNull(find(groups.getWindow().getDecorView(), title));
        assertNull(groups.findViewById(R.id.txt_create_album_group));
        ListView rows = ((PullToRefreshListView) groups.findViewById(R.id.album_grop)).getRefreshableView();
        // A non-null result means the first group row has loaded.
        waitFor(() -> tiles(rows) != null);
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals(View.GONE, row.findViewById(R.id.txt_modify).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.txt_delete).getVisibility());
        // One tile for the single album that albumOf makes; no extra tile shows for another role,
        // unlike the owner's grid.
        assertEquals(1, tiles(rows).getAdapter().getCount());
        tiles(rows).getAdapter().getView(0, null, tiles(rows)).findViewById(R.id.img).performClick();
        Activity grid = next();
        // The grid screen shows no "编辑" control.
        assertNull(find(grid.getWindow().getDecorView(), "编辑"));
        GridView cells = ((PullToRefreshGridView) grid.findViewById(R.id.gv_group)).getRefreshableView();
        waitFor(() -> cells.getAdapter().getCount() == 1);
        cells.performItemClick(null, 0, 0);
        tapMore(next());
        assertEquals(sheet, sheet());
    }

    /** The first group row's album tiles, once the list has one. */
    private static GridView tiles(ListView rows) {
        // Only data rows count; returning null lets waitFor keep polling until a row exists.
        if (rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() < 1) {
            return null;
        }
        return rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.gv_group);
    }

    /** A group holding one album of one photo, of the company or gov office. */
    private static void albumOf(JSONObject owner) {
        // One group "风采" holding one album "大厅" with a single photo.
        server.companies.newAlbum(server.companies.newAlbumClass(owner.getIntValue("uid"), "风采"), "大厅", jpeg());
    }

    /** From the app's start: the discover tab's contacts, then the search for an account by its name, to its card. */
    private Activity searched(String name) throws Exception {
        // The chat client is signed in and confirmed before the app launches.
        AccountManager.getInstance().loginHx(null);
        waitFor(() -> EMClient.getInstance().isLoggedInBefore());
        Activity main = launch();
        main.findViewById(R.id.tab_discover).performClick();
        main.findViewById(R.id.contactsTv).performClick();
        next().findViewById(R.id.addFriend).performClick();
        Activity search = next();
        ((EditText) search.findViewById(R.id.searchFriendET)).setText(name);
        search.findViewById(R.id.searchFriendBtn).performClick();
        return next();
    }

    /** Gives each role of the sign-in account the profile fields a new server account has, and keeps it in the app. */
    private static JSONObject withProfile(JSONObject login) {
        // Every role with the same accId, meaning every role of this login, gets the blank fields.
        for (JSONObject role : server.data.roles.values()) {
            if (role.getString("accId").equals(login.getString("accId"))) {
                for (String field : new String[]{"sex", "affective", "star", "signer", "categoryIds", "categoryNames",
                        "mainBusiness", "licenseNum", "address", "deputy", "regCapital", "tel", "email", "fax", "intro",
                        "workTime", "dept", "mainWork", "quanImgs", "albumImgs", "deptName", "job"}) {
                    role.put(field, "");
                }
            }
        }
        // Saves the account info so the app starts signed in as this account.
        AccountManager.getInstance().saveAccount(server.data.accountInfo(login).toJSONString());
        return login;
    }

    /** The rows of the action sheet now open, each followed by "|". */
    private static String sheet() {
        StringBuilder rows = new StringBuilder();
        collect(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), rows);
        return rows.toString();
    }

    private static void collect(View view, StringBuilder into) {
        if (view instanceof android.widget.TextView && view.getVisibility() == View.VISIBLE) {
            CharSequence text = ((android.widget.TextView) view).getText();
            // Empty texts and "取消" are skipped, so a sheet reads like "编辑|删除|保存到手机|".
            if (text.length() > 0 && !"取消".contentEquals(text)) {
                into.append(text).append('|');
            }
        }
        // The children are walked depth-first in layout order, so the rows appear top to bottom;
        // leaf views end the loop at once.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            collect(((android.view.ViewGroup) view).getChildAt(i), into);
        }
    }

    private static List<String> pics(JSONObject album) {
        List<String> pics = new ArrayList<String>();
        // Collects the pictures whose albumId matches, in the order the server's photo map yields
        // them; the order assertions rely on that.
        for (JSONObject photo : server.companies.photos.values()) {
            if (photo.getIntValue("albumId") == album.getIntValue("id")) {
                pics.add(photo.getString("pic"));
            }
        }
        return pics;
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compresses a 40×30 bitmap at quality 90, giving real JPEG bytes for the server to store.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
