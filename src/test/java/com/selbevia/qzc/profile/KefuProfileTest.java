/*
 * Covers the kefu identity, a person account that also holds an office role in a company
 * department. kefu() builds that setup on the server, stores the person's account info locally,
 * switches the app to the office identity and keeps the hiring company in a field for comparison.
 * One test renames the kefu and then leaves the company, which returns the app to the person
 * identity; the other views the company's data read-only.
 */
package com.selbevia.qzc.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.MainActivity;
import com.selbevia.qzc.ui.kefu.me.activity.CInfoActivity;
import com.selbevia.qzc.ui.kefu.me.activity.ChangeNameActivity;
import com.selbevia.qzc.ui.kefu.me.activity.KInfoActivity;
import com.selbevia.qzc.ui.kefu.me.activity.ModifyCMoreInfoActivity;
import com.selbevia.qzc.util.AccountManager;

import org.junit.Test;

/** A person working as a company's kefu sees their own profile and their company's. */
public class KefuProfileTest extends ProfileSteps {

    /**
     * Set by each kefu() call to the company the kefu was hired into.
     */
    private JSONObject company;

    /** A person who works at the front desk of 仟城酒店, signed in and switched to the kefu identity. */
    private JSONObject kefu(String name) {
        JSONObject login = account(name, PERSON, OFFICE);
        // The company gets its own new login with a fresh mobile number, separate from the kefu's
        // account.
        company = server.data.newRole(server.data.newLogin(newMobile(), "secret1"), COMPANY, "仟城酒店");
        // Fields the company screens read are first set to empty strings, then tel gets a real
        // value for the read-only check.
        for (String field : new String[]{"categoryNames", "mainBusiness", "licenseNum", "address", "tel"}) {
            company.put(field, "");
        }
        company.put("tel", "0816-8888888");
        JSONObject kefu = role(login, OFFICE);
        // Hires the office role into a new department of the company; that department's name is
        // what the kefu's info screen shows.
        server.companies.hire(kefu, server.companies.newDept(uid(company), "前台", 1));
        // Account info is saved again after hiring so the local copy reflects the hire before
        // switchAccount moves the app onto it.
        AccountManager.getInstance().saveAccount(server.data.accountInfo(login).toJSONString());
        AccountManager.getInstance().switchAccount();
        return kefu;
    }

    @Test
    public void kefuRenamesThenLeavesTheCompany() throws Exception {
        JSONObject kefu = kefu("小李");
        KInfoActivity info = (KInfoActivity) fromMeTab(R.id.me_goKInfo);
        assertEquals("前台", shown(info, R.id.kefuDept_TV));

        tap(info, R.id.changeName);
        ChangeNameActivity name = (ChangeNameActivity) next();
        type(name, R.id.name, "");
        tap(name, R.id.save);
        assertEquals("名称不能为空", toast());
        assertFalse(name.isFinishing());
        type(name, R.id.name, "李明");
        tap(name, R.id.save);
        waitFor(name::isFinishing);
        assertEquals("李明", kefu.getString("name"));

        tap(info, R.id.logoutC);
        tapSheet("确定");
        // Leaving deletes the office role on the server; afterwards the app is back on the main
        // screen with no kefu account and type P.
        waitFor(() -> server.data.roles.get(uid(kefu)) == null);
        assertEquals(MainActivity.class, next().getClass());
        assertNull(AccountManager.getInstance().getKAccount());
        assertEquals("P", AccountManager.getInstance().getType());
    }

    @Test
    public void kefuViewsTheirCompanyReadOnly() throws Exception {
        kefu("小王");
        CInfoActivity info = (CInfoActivity) fromMeTab(R.id.goCData);
        waitFor(() -> "仟城酒店".equals(shown(info, R.id.qiyeName)));
        // The company number on the read-only screen is the company's uid.
        assertEquals(String.valueOf(uid(company)), shown(info, R.id.cInfo_qianchenNum));
        tap(info, R.id.modifyMoreInfo_C);
        ModifyCMoreInfoActivity more = (ModifyCMoreInfoActivity) next();
        assertEquals("0816-8888888", shown(more, R.id.tel));
    }
}
