/*
 * Shared steps for the own-profile tests, built on AppTest's launch, navigation and server
 * helpers. account() prepares a signed-in login whose roles carry every text field a profile
 * screen reads, so screens open without null values. The tap, toast and shown helpers then drive
 * and read screens, and jpeg() supplies a small valid photo.
 */
package com.selbevia.qzc.profile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.selbevia.qzc.AppTest;
import com.selbevia.qzc.util.AccountManager;

import java.io.ByteArrayOutputStream;

import org.robolectric.shadows.ShadowToast;

import apiserver.ServerData;

/** Steps shared by the own-profile tests: accounts with a filled profile, taps, sheets, photos. */
public abstract class ProfileSteps extends AppTest {

    /** Text fields of a profile that the own-profile screens show without a null check. */
    private static final String[] TEXTS = {"sex", "affective", "star", "signer", "categoryIds", "categoryNames",
            "mainBusiness", "licenseNum", "address", "deputy", "regCapital", "tel", "email", "fax", "intro",
            "workTime", "dept", "mainWork", "quanImgs", "albumImgs", "deptName", "job"};

    /** Signs in an account with these roles, each with its profile fields as a new server account has them. */
    protected JSONObject account(String name, int... types) {
        // signedIn creates the login and its roles on the server; the loop below edits those role
        // objects in place.
        JSONObject login = signedIn(name, types);
        for (JSONObject role : server.data.roles.values()) {
            // Every role of this login is filled, so a login with several types gets them all.
            if (role.getString("accId").equals(login.getString("accId"))) {
                for (String field : TEXTS) {
                    // Empty strings rather than missing keys, since the screens use these values
                    // without null checks.
                    role.put(field, "");
                }
                // Creation time in seconds since the epoch.
                role.put("crtime", System.currentTimeMillis() / 1000);
                role.put("noDisturb", 2);
                role.put("nearVisible", "1");
            }
        }
        // Stores the refreshed account info locally so the app starts with the filled fields.
        AccountManager.getInstance().saveAccount(server.data.accountInfo(login).toJSONString());
        return login;
    }

    /** From the start: the 我 tab, then the row with this id. */
    protected Activity fromMeTab(int rowId) throws Exception {
        Activity main = launch();
        // The full R class name is written out because this file does not import R.
        main.findViewById(com.selbevia.qzc.R.id.tab_me).performClick();
        main.findViewById(rowId).performClick();
        return next();
    }

    protected static String shown(Activity screen, int id) {
        return text(screen, id);
    }

    /** Taps the view showing exactly this text (header buttons, rows): the nearest one that takes taps. */
    protected static void tap(Activity screen, String text) throws Exception {
        waitFor(() -> find(screen.getWindow().getDecorView(), text) != null);
        View view = find(screen.getWindow().getDecorView(), text);
        // Climbs from the labelled view to the first ancestor with a click listener; if a list is
        // met first, the tap becomes an item click at that row's position so the list's item
        // listener fires.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = parent;
        }
        view.performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 64x48 bitmap compressed at quality 90 gives a small but valid JPEG.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    protected static int uid(JSONObject role) {
        // fastjson's getIntValue gives 0 when uid is missing.
        return role.getIntValue("uid");
    }

    /**
     * Role type codes taken from the server data, passed to account() and role().
     */
    protected static final int PERSON = ServerData.PERSON, COMPANY = ServerData.COMPANY, GOV = ServerData.GOV,
            OFFICE = ServerData.OFFICE;
}
