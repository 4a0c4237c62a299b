/*
 * Shared steps for the company-side tests, built on AppTest. company() prepares a signed-in
 * company with the default department its screens expect, while staff() and switchTo() add
 * accounts and change the device's account. openCompanyInfo and openDepartments walk from the
 * app's launch to a screen. tap, tapMore and answerDialog find a view by its shown text or icon,
 * so a wrong label fails at the step where it is tapped.
 */
package com.selbevia.qzc.company;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selbevia.qzc.AppTest;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.company.me.activity.ManagerKActivity;
import com.selbevia.qzc.util.AccountManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.shadows.ShadowDialog;

import apiserver.ServerData;

/** The company's side of the app, from its start: a signed-in company and the taps its screens take. */
public abstract class CompanySteps extends AppTest {

    /**
     * A company whose own service account sits in its default department, signed in as the
     * company, with the profile fields its profile screen shows.
     */
    protected JSONObject company(String name) {
        // One login holds both a COMPANY and an OFFICE role, and role() picks each one out of it.
        JSONObject login = signedIn(name, ServerData.COMPANY, ServerData.OFFICE);
        JSONObject company = role(login, ServerData.COMPANY);
        // Every profile field is set to an empty string so that none of these keys is missing from
        // the company JSON.
        for (String field : new String[]{"categoryIds", "categoryNames", "mainBusiness", "licenseNum", "address", "deputy",
                "regCapital", "tel", "email", "fax", "intro", "workTime"}) {
            company.put(field, "");
        }
        // The company's own OFFICE role is hired into a new department created with 1, while
        // CompanyTest's extra department passes 0; staff() hires only into departments whose
        // isDefault is 1.
        server.companies.hire(role(login, ServerData.OFFICE), server.companies.newDept(company.getIntValue("uid"), "客服部", 1));
        // The saved account is the one the launched app uses as the signed-in user.
        AccountManager.getInstance().saveAccount(server.data.accountInfo(login).toJSONString());
        return company;
    }

    /** A person who works for the company, in its default department. */
    protected static JSONObject staff(JSONObject company, String name) {
        // A fresh mobile number gives each staff member a separate login.
        JSONObject kefu = server.data.newRole(server.data.newLogin(newMobile(), "secret1"), ServerData.OFFICE, name);
        for (JSONObject dept : deptsOf(company)) {
            // A person is hired into every department flagged isDefault 1, which company() makes
            // exactly one of.
            if (dept.getIntValue("isDefault") == 1) {
                server.companies.hire(kefu, dept);
            }
        }
        return kefu;
    }

    /** Another account signs in on the device, as after signing out (the app keeps one account). */
    protected static void switchTo(JSONObject login) throws Exception {
        for (Field field : AccountManager.class.getDeclaredFields()) {
            // Each static field of type AccountManager is cleared, so the next getInstance() is
            // not the instance that still holds the previous account.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == AccountManager.class) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        AccountManager.getInstance().saveAccount(server.data.accountInfo(login).toJSONString());
    }

    protected static java.util.List<JSONObject> deptsOf(JSONObject company) {
        java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
        for (JSONObject dept : server.companies.depts.values()) {
            // Departments belong to a company through their uid, which is compared as an int.
            if (dept.getIntValue("uid") == company.getIntValue("uid")) {
                list.add(dept);
            }
        }
        return list;
    }

    /** From the start: the 我 tab, the company's profile. */
    protected Activity openCompanyInfo() throws Exception {
        // Each call to launch starts the app afresh, so every flow begins from its main screen.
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
        // The whole window's decor view is searched, which includes header buttons outside the
        // content view.
        View view = find(screen.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
    }

    /** Taps the header's "more" icon. */
    protected static void tapMore(Activity screen) {
        // The icon is found by its drawable resource, not by text, since it shows no label.
        View icon = barImage(screen.getWindow().getDecorView(), R.mipmap.more);
        if (icon == null) {
            throw new AssertionError("no more icon");
        }
        icon.performClick();
    }

    /**
     * Collects the text of every TextView depth-first, each followed by "|", so two labels give
     * "A|B|"; a TextView ends the descent, and the result is used only in assertion messages.
     */
    private static String texts(View root) {
        if (root instanceof TextView) {
            return ((TextView) root).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        // The instanceof check in the loop condition makes a plain View yield an empty string.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return all.toString();
    }

    /** Taps a button of the dialog now open, after checking its message. */
    protected static void answerDialog(String message, String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must still be showing, so that an older, dismissed dialog is never answered.
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        // On failure, the message lists every text the dialog shows.
        assertTrue("dialog says " + texts(root), find(root, message) != null);
        find(root, button).performClick();
    }
}
