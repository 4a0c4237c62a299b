package com.selbevia.qzc.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selbevia.qzc.AppTest;
import com.selbevia.qzc.util.AccountManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.RuntimeEnvironment;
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
        JSONObject login = signedIn(name, types);
        for (JSONObject role : server.data.roles.values()) {
            if (role.getString("accId").equals(login.getString("accId"))) {
                for (String field : TEXTS) {
                    role.put(field, "");
                }
                role.put("crtime", System.currentTimeMillis() / 1000);
                role.put("noDisturb", 2);
                role.put("nearVisible", "1");
            }
        }
        AccountManager.getInstance().saveAccount(server.data.accountInfo(login).toJSONString());
        return login;
    }

    protected static JSONObject role(JSONObject login, int type) {
        for (JSONObject role : server.data.roles.values()) {
            if (role.getString("accId").equals(login.getString("accId")) && role.getIntValue("type") == type) {
                return role;
            }
        }
        return null;
    }

    /** From the start: the 我 tab, then the row with this id. */
    protected Activity fromMeTab(int rowId) throws Exception {
        Activity main = launch();
        main.findViewById(com.selbevia.qzc.R.id.tab_me).performClick();
        main.findViewById(rowId).performClick();
        return next();
    }

    protected static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the view showing exactly this text (header buttons, rows): the nearest one that takes taps. */
    protected static void tap(Activity screen, String text) throws Exception {
        waitFor(() -> find(screen.getWindow().getDecorView(), text) != null);
        View view = find(screen.getWindow().getDecorView(), text);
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

    /** Hands what the picker screen set as its result back to the screen that opened it. */
    protected static void returnResult(Activity caller, Activity picker) {
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    protected static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of this class under root. */
    protected static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a row of the action sheet now open. */
    protected static void tapSheet(String text) {
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text).performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A photo in the device's pictures folder, where the picker finds it. */
    protected static void photoOnDevice(String name) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(jpeg());
        }
    }

    protected static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    protected static int uid(JSONObject role) {
        return role.getIntValue("uid");
    }

    protected static final int PERSON = ServerData.PERSON, COMPANY = ServerData.COMPANY, GOV = ServerData.GOV,
            OFFICE = ServerData.OFFICE;
}
