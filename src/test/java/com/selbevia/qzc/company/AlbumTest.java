/*
 * Drives the company's album screens through Robolectric and checks each step both in the views
 * and in the fake server's maps. The first test creates, renames and deletes an album group. The
 * second builds an album from two device photos and then deletes them one by one from the preview.
 * Both tests reach CAlbumGroupActivity through openAlbums. Each screen started for a result is
 * followed until it finishes, and its result code is then handed back by hand with receiveResult;
 * the test waits for the group list to change only after that hand-back. The helpers at the end
 * filter the server's maps by the company's uid or the album's id.
 */
package com.selbevia.qzc.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.company.me.activity.CAlbumCreateActivity;
import com.selbevia.qzc.ui.company.me.activity.CAlbumGroupActivity;
import com.selbevia.qzc.ui.company.me.activity.CAlbumGroupCreateActivity;
import com.selbevia.qzc.ui.company.me.activity.CAlbumGroupModifyActivity;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshGridView;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A company's photo albums, from its profile's 更多 screen. */
public class AlbumTest extends CompanySteps {

    @Test
    public void companyCreatesRenamesAndDeletesAlbumGroups() throws Exception {
        // The returned role JSON supplies the uid that groupsOf and albumOf match against.
        JSONObject company = company("仟城影楼");
        CAlbumGroupActivity groups = openAlbums();
        // The pull-to-refresh widget wraps a plain ListView whose adapter count includes header
        // and footer views, so rows are always read through groupRows and groupRow.
        ListView rows = ((PullToRefreshListView) groups.findViewById(R.id.album_grop)).getRefreshableView();

        groups.findViewById(R.id.txt_create_album_group).performClick();
        // The intent is read before next() takes the started activity, so that the same intent can
        // be handed back with the result later.
        Intent request = peekNextIntent();
        CAlbumGroupCreateActivity create = (CAlbumGroupCreateActivity) next();
        // With the name still empty, the button only raises a toast and the screen stays open.
        create.findViewById(R.id.btn_create_albumgroup).performClick();
        assertEquals("请输入相册组名", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.ed_album_groupname)).setText("门店风采");
        create.findViewById(R.id.btn_create_albumgroup).performClick();
        // Creation waits on the server's reply, so the screen finishes asynchronously rather than
        // inside the click.
        waitFor(create::isFinishing);
        // Robolectric does not pass results between these activities by itself, so the create
        // screen's result code goes back to the group screen under its starting intent, with no
        // data.
        shadowOf(groups).receiveResult(request, shadowOf(create).getResultCode(), null);
        waitFor(() -> groupRows(rows) == 1);

        groupRow(rows).findViewById(R.id.txt_modify).performClick();
        request = peekNextIntent();
        CAlbumGroupModifyActivity modify = (CAlbumGroupModifyActivity) next();
        EditText name = modify.findViewById(R.id.ed_album_groupname);
        // The modify screen opens already filled with the group's current name.
        assertEquals("门店风采", name.getText().toString());
        name.setText("门店展示");
        modify.findViewById(R.id.btn_modify_albumgroup).performClick();
        waitFor(modify::isFinishing);
        // This checks the server before the result is handed back, so it shows the rename was sent
        // whether or not the list reloads.
        assertEquals("门店展示", groupsOf(company).get(0).getString("name"));
        shadowOf(groups).receiveResult(request, shadowOf(modify).getResultCode(), null);

        groupRow(rows).findViewById(R.id.txt_delete).performClick();
        // Deletion asks for confirmation first, and only 确定 sends it.
        answerDialog("确认删除？", "确定");
        waitFor(() -> groupRows(rows) == 0);
        assertTrue(groupsOf(company).isEmpty());
    }

    @Test
    public void companyMakesAnAlbumOfPickedPhotosAndDeletesThemOneByOne() throws Exception {
        JSONObject company = company("仟城花店");
        // The group is made on the server directly, so the list's first load shows one row without
        // going through the create screen.
        server.companies.newAlbumClass(company.getIntValue("uid"), "花束");
        photoOnDevice("rose.jpg");
        photoOnDevice("lily.jpg");
        CAlbumGroupActivity groups = openAlbums();
        ListView rows = ((PullToRefreshListView) groups.findViewById(R.id.album_grop)).getRefreshableView();
        waitFor(() -> groupRows(rows) == 1);

        GridView tiles = groupRow(rows).findViewById(R.id.gv_group);
        // Tile 0 of the group's inner grid is the one tapped to open CAlbumCreateActivity.
        tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.img).performClick();
        Intent request = peekNextIntent();
        CAlbumCreateActivity create = (CAlbumCreateActivity) next();
        tap(create, "确定");
        // Submitting with no photos is refused before the name is checked; the name check comes
        // second, below.
        assertEquals("还没选择照片", ShadowToast.getTextOfLatestToast());
        GridView picked = create.findViewById(R.id.gv_album);
        // Tile 0 of the create grid carries img_local and opens the device photo picker.
        picked.getAdapter().getView(0, null, picked).findViewById(R.id.img_local).performClick();
        Activity picker = next();
        GridView device = picker.findViewById(R.id.gf_photo_grid);
        // The position and the id are both 0 and then both 1, which selects both device photos.
        device.performItemClick(null, 0, 0);
        device.performItemClick(null, 1, 1);
        picker.findViewById(R.id.gf_done).performClick();
        // Two photos were picked, yet the count is 4: the grid holds two entries besides the
        // photos, one of them the img_local tile tapped at position 0.
        assertEquals(4, picked.getAdapter().getCount());
        tap(create, "确定");
        assertEquals("请输入照片名", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.ed_album_name)).setText("开业花篮");
        tap(create, "确定");
        waitFor(create::isFinishing);
        // albumOf returns the first album with this company's uid; here the company has exactly
        // one.
        JSONObject album = albumOf(company);
        assertEquals(2, photosOf(album).size());
        // A non-empty result from server.kept for the pic URL shows that the photo's bytes were
        // uploaded.
        assertTrue(server.kept(photosOf(album).get(0).getString("pic")).length > 0);
        // The first photo's file is then gone from the server, so it never finishes loading.
        photosOf(album).get(0).put("pic", server.baseUrl() + "files/gone.jpg");

        shadowOf(groups).receiveResult(request, shadowOf(create).getResultCode(), null);
        // The condition fetches a new row each time, because groupRow builds a fresh view from the
        // adapter on every call.
        waitFor(() -> ((GridView) groupRow(rows).findViewById(R.id.gv_group)).getAdapter().getCount() == 2);
        // The grid is fetched again so that the reloaded row is used rather than the one built
        // before the result.
        tiles = groupRow(rows).findViewById(R.id.gv_group);
        tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.img).performClick();
        // Tapping the album tile opens a screen whose refreshable grid lists the group's albums;
        // there is one album.
        GridView grid = ((PullToRefreshGridView) next().findViewById(R.id.gv_group)).getRefreshableView();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        Activity preview = next();
        tapMore(preview);
        tapSheet("保存到手机");
        // The first photo's URL now points at a missing file, so it is still loading and saving is
        // refused with this toast.
        assertEquals("图片加载中,请稍后再试...", ShadowToast.getTextOfLatestToast());

        // The user waits for the photos to finish loading before deleting one.
        waitFor(() -> photosLoaded(preview));
        tapMore(preview);
        tapSheet("删除");
        answerDialog("您真的要删除吗？", "确定");
        // The toast appears only after the server has replied, so the wait covers both the
        // server's map and the toast.
        waitFor(() -> photosOf(album).size() == 1 && "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> photosLoaded(preview));
        tapMore(preview);
        tapSheet("删除");
        // Deleting the only remaining photo shows a different warning; confirming it removes the
        // whole album and closes the preview.
        answerDialog("删除最后一张图片,将会删除整个相册,您确定吗？", "确定");
        // The album's id must be gone from the server's albums map, not merely emptied of photos.
        waitFor(() -> !server.companies.albums.containsKey(album.getInteger("id")) && preview.isFinishing());
        assertTrue(photosOf(album).isEmpty());
    }

    /**
     * Starts from the company profile, opens its more-info screen and then its album entry; each
     * next() takes the activity started by the preceding click.
     */
    private CAlbumGroupActivity openAlbums() throws Exception {
        openCompanyInfo().findViewById(R.id.modifyMoreInfo_C).performClick();
        next().findViewById(R.id.modifyAlbum_C).performClick();
        return (CAlbumGroupActivity) next();
    }

    /** No page of the preview shows its loading spinner any more. */
    private static boolean photosLoaded(Activity preview) {
        ViewGroup pages = preview.findViewById(R.id.viewpager);
        // Only the pages the ViewPager has built so far are checked, and a page with no
        // progressbar view also counts as loaded.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View spinner = pages.getChildAt(i).findViewById(R.id.progressbar);
            if (spinner != null && spinner.getVisibility() == View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    private static Intent peekNextIntent() {
        // Peeking leaves the intent in the queue, so the next() that follows still receives the
        // activity it started.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    private static int groupRows(ListView rows) {
        // When there are no groups, the adapter count equals headers plus footers and the result
        // is 0.
        return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    private static View groupRow(ListView rows) {
        // Position getHeaderViewsCount() is the first data row; getView builds a new, unattached
        // view on every call.
        return rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
    }

    private static JSONObject albumOf(JSONObject company) {
        for (JSONObject album : server.companies.albums.values()) {
            // Both uids are compared as strings here, whereas photosOf compares ints.
            if (album.getString("uid").equals(company.getString("uid"))) {
                return album;
            }
        }
        return null;
    }

    private static java.util.List<JSONObject> groupsOf(JSONObject company) {
        java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
        // The order follows the map's iteration, so get(0) in the test is meaningful only while
        // the company has a single group.
        for (JSONObject group : server.companies.albumClasses.values()) {
            if (group.getString("uid").equals(company.getString("uid"))) {
                list.add(group);
            }
        }
        return list;
    }

    private static java.util.List<JSONObject> photosOf(JSONObject album) {
        java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
        for (JSONObject photo : server.companies.photos.values()) {
            if (photo.getIntValue("albumId") == album.getIntValue("id")) {
                list.add(photo);
            }
        }
        return list;
    }
}
