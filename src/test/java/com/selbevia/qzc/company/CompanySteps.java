package com.selbevia.qzc.company;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selbevia.qzc.AppTest;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.company.me.activity.ManagerKActivity;
import com.selbevia.qzc.util.AccountManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ServerData;

/** The company's side of the app, from its start: a signed-in company and the taps its screens take. */
public abstract class CompanySteps extends AppTest {

    /**
     * A company whose own service account sits in its default department, signed in as the
     * company, with the profile fields its profile screen shows.
     */
    protected JSONObject company(String name) {
        JSONObject login = signedIn(name, ServerData.COMPANY, ServerData.OFFICE);
        JSONObject company = role(login, ServerData.COMPANY);
        for (String field : new String[]{"categoryIds", "categoryNames", "mainBusiness", "licenseNum", "address", "deputy",
                "regCapital", "tel", "email", "fax", "intro", "workTime"}) {
            company.put(field, "");
        }
        server.companies.hire(role(login, ServerData.OFFICE), server.companies.newDept(company.getIntValue("uid"), "客服部", 1));
        AccountManager.getInstance().saveAccount(server.data.accountInfo(login).toJSONString());
        return company;
    }

    /** A person who works for the company, in its default department. */
    protected static JSONObject staff(JSONObject company, String name) {
        JSONObject kefu = server.data.newRole(server.data.newLogin(newMobile(), "secret1"), ServerData.OFFICE, name);
        for (JSONObject dept : deptsOf(company)) {
            if (dept.getIntValue("isDefault") == 1) {
                server.companies.hire(kefu, dept);
            }
        }
        return kefu;
    }

    /** A photo in the device's pictures folder, where the picker finds it. */
    protected static void photoOnDevice(String name) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Another account signs in on the device, as after signing out (the app keeps one account). */
    protected static void switchTo(JSONObject login) throws Exception {
        for (Field field : AccountManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == AccountManager.class) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        AccountManager.getInstance().saveAccount(server.data.accountInfo(login).toJSONString());
    }

    protected static JSONObject role(JSONObject login, int type) {
        for (JSONObject role : server.data.roles.values()) {
            if (role.getString("accId").equals(login.getString("accId")) && role.getIntValue("type") == type) {
                return role;
            }
        }
        return null;
    }

    protected static java.util.List<JSONObject> deptsOf(JSONObject company) {
        java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
        for (JSONObject dept : server.companies.depts.values()) {
            if (dept.getIntValue("uid") == company.getIntValue("uid")) {
                list.add(dept);
            }
        }
        return list;
    }

    /** From the start: the 我 tab, the company's profile. */
    protected Activity openCompanyInfo() throws Exception {
        Activity main = launch();
        main.findViewById(R.id.tab_me).performClick();
        main.findViewById(R.id.me_goCInfo).performClick();
        return next();
    }

    protected ManagerKActivity openDepartments() throws Exception {
        openCompanyInfo().findViewById(R.id.managerKefu_C).performClick();
        return (ManagerKActivity) next();
    }

    /** Taps the view showing exactly this text (header buttons, rows). */
    protected static void tap(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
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

    /** Taps the header's "more" icon. */
    protected static void tapMore(Activity screen) {
        View icon = findIcon(screen.getWindow().getDecorView(), R.mipmap.more);
        if (icon == null) {
            throw new AssertionError("no more icon");
        }
        icon.performClick();
    }

    private static View findIcon(View root, int resId) {
        if (root instanceof ImageView) {
            Drawable d = ((ImageView) root).getDrawable();
            if (d != null && shadowOf(d).getCreatedFromResId() == resId) {
                return root;
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findIcon(((ViewGroup) root).getChildAt(i), resId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a row of the action sheet now open. */
    protected static void tapSheet(String text) {
        View row = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
        row.performClick();
    }

    private static String texts(View root) {
        if (root instanceof TextView) {
            return ((TextView) root).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return all.toString();
    }

    /** Taps a button of the dialog now open, after checking its message. */
    protected static void answerDialog(String message, String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertTrue("dialog says " + texts(root), find(root, message) != null);
        find(root, button).performClick();
    }
}
