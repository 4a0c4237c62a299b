/*
 * Drives a person account through its own-profile editors for name, signer, sex, avatar, region,
 * birthday and relationship status. Each edit is checked against the shown text, the role object
 * on the server and, where it matters, the locally cached account. Sheet and dialog choices are
 * made by tapping labels, while results from the city picker and the camera are delivered to their
 * callers by hand through Robolectric shadows.
 */
package com.selbevia.qzc.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Area;
import com.selbevia.qzc.ui.common.me.activity.ModifySignerOrIntroActivity;
import com.selbevia.qzc.ui.common.me.activity.ModifySimpleInfoActivity;
import com.selbevia.qzc.ui.common.tehui.activity.SelectCurrentCityActivity;
import com.selbevia.qzc.ui.person.me.activity.ModifyPMoreInfoActivity;
import com.selbevia.qzc.ui.person.me.activity.PInfoActivity;
import com.selbevia.qzc.util.AccountManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A person edits their own profile from the 我 tab. */
public class PersonProfileTest extends ProfileSteps {

    @Test
    public void personRenamesSignsAndSetsSex() throws Exception {
        JSONObject me = role(account("小周", PERSON), PERSON);
        PInfoActivity info = (PInfoActivity) fromMeTab(R.id.me_goPInfo);
        assertEquals("小周", shown(info, R.id.grenName));

        tap(info, R.id.modifyName_P);
        ModifySimpleInfoActivity name = (ModifySimpleInfoActivity) next();
        // Whitespace alone must be refused like an empty value.
        type(name, R.id.modifyInfo_content, "  ");
        tap(name, R.id.modifyInfo_saveBtn);
        assertEquals("不能为空", toast());
        assertFalse(name.isFinishing());
        type(name, R.id.modifyInfo_content, "周明");
        tap(name, R.id.modifyInfo_saveBtn);
        waitFor(name::isFinishing);
        assertEquals("周明", me.getString("name"));
        assertEquals("周明", AccountManager.getInstance().getCurrentAccount().getName());

        tap(info, R.id.modifySigner);
        ModifySignerOrIntroActivity signer = (ModifySignerOrIntroActivity) next();
        type(signer, R.id.modifyS_I_content, "天天向上");
        tap(signer, R.id.modifyS_I_saveBtn);
        waitFor(signer::isFinishing);
        assertEquals("天天向上", me.getString("signer"));

        tap(info, R.id.modifySex_P);
        tapSheet("女");
        waitFor(() -> "女".equals(shown(info, R.id.pInfo_sex)));
        // The chosen sex is stored as the code 2, as a string.
        assertEquals("2", me.getString("sex"));
    }

    @Test
    public void personSetsAnAvatarThatTheServerServesBack() throws Exception {
        JSONObject me = role(account("小林", PERSON), PERSON);
        // Places a photo where the picker's grid lists it; its first cell is picked below.
        photoOnDevice("me.jpg");
        PInfoActivity info = (PInfoActivity) fromMeTab(R.id.me_goPInfo);
        tap(info, R.id.modifyAvatar_P);
        tapSheet("照片选取");
        ((GridView) next().findViewById(R.id.gf_photo_grid)).performItemClick(null, 0, 0);
        // The cached picture becomes an http link only after the upload returns the server's
        // address.
        waitFor(() -> AccountManager.getInstance().getCurrentAccount().getPic().startsWith("http"));
        assertEquals(me.getString("pic"), AccountManager.getInstance().getCurrentAccount().getPic());
        // The bytes the server kept must equal what its link serves, proving the stored link
        // resolves to the upload.
        byte[] kept = server.kept(me.getString("pic"));
        try (InputStream in = new URL(me.getString("pic")).openStream()) {
            assertArrayEquals(kept, in.readAllBytes());
        }

        // The camera writes its photo into the media store entry the picker hands it.
        String picked = me.getString("pic");
        tap(info, R.id.modifyAvatar_P);
        tapSheet("拍一张");
        Activity camera = next();
        // The capture intent is taken from the camera screen, and its EXTRA_OUTPUT Uri is where
        // the photo must be written.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Fakes the camera by registering a generated JPEG behind that Uri before reporting
        // RESULT_OK with no data, as a camera writing to EXTRA_OUTPUT does.
        shadowOf(camera.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(jpeg()));
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> !picked.equals(AccountManager.getInstance().getCurrentAccount().getPic()));
        assertEquals(me.getString("pic"), AccountManager.getInstance().getCurrentAccount().getPic());
    }

    @Test
    public void personPicksRegionBirthdayAndAffective() throws Exception {
        JSONObject me = role(account("小吴", PERSON), PERSON);
        PInfoActivity info = (PInfoActivity) fromMeTab(R.id.me_goPInfo);
        tap(info, R.id.modifyRegion_P);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        SelectCurrentCityActivity cities = (SelectCurrentCityActivity) next();
        ListView list = cities.findViewById(R.id.lv);
        // The second row's Area is read before the click so its name can be compared afterwards.
        Area city = (Area) list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 0);
        shadowOf(info).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        // The shown region is trimmed before comparing, since it may carry spacing around the city
        // name.
        waitFor(() -> city.getName().equals(shown(info, R.id.pInfo_region).trim()));
        assertEquals(city.getName(), me.getString("cityName"));
        // The province is filled from the picked city and must not stay empty.
        assertFalse(me.getString("provinceName").isEmpty());

        tap(info, R.id.modifyMoreInfo_P);
        ModifyPMoreInfoActivity more = (ModifyPMoreInfoActivity) next();
        assertEquals("未知", shown(more, R.id.birthday_P));
        tap(more, R.id.modifyBirthday_P);
        AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) find(date.getWindow().getDecorView(), DatePicker.class)).updateDate(1990, 2, 25);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "白羊座".equals(shown(more, R.id.constellation)));
        assertEquals("白羊座", me.getString("star"));
        assertTrue(shown(more, R.id.birthday_P).startsWith("1990-03-25"));

        tap(more, R.id.modifyAffective_P);
        tapSheet("单身");
        waitFor(() -> "单身".equals(shown(more, R.id.affective)));
        // The single status is stored as the code 3.
        assertEquals("3", me.getString("affective"));
    }
}
