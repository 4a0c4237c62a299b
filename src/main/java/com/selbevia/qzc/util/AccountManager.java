/*
 * Keeps the logged-in account, of four kinds lettered P, C, K and G, in SPUtils as one JSON object
 * whose keys person, company, office and gov each hold one account, plus a separate key naming the
 * current kind. Readers parse that JSON lazily, cache each kind in its own field and keep the
 * current one in currentAccount. Writers rewrite the JSON and, in some paths, the caches.
 * switchAccount and deleteKAccount change the current kind, and logoutServer clears both the
 * caches and storage. It also fronts the HuanXin chat login, whose user id is built from an
 * account uid.
 */
package com.selbevia.qzc.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.CAccount;
import com.selbevia.qzc.bean.GAccount;
import com.selbevia.qzc.bean.KAccount;
import com.selbevia.qzc.bean.PAccount;
import com.selbevia.qzc.service.huanxin.HuanXinService;
import com.selbevia.qzc.service.huanxin.HuanXinServiceImpl;
import com.selbevia.qzc.ui.common.info.activity.ConnectChatActivity;
import com.selbevia.qzc.ui.common.me.activity.LoginActivity;

import java.util.HashMap;

/**
 * 账号管理类，单例，各处获取的是同一对象
 *
 */
@SuppressLint("HandlerLeak")
public class AccountManager {
    /**
     * Created lazily in getInstance with no locking.
     */
    private static AccountManager manager;
    private final String ACCOUNT_TYPE_KEY = "currentAccountType";
    public static final String ACCOUNTINFO = "account";

    private Account currentAccount;
    private PAccount pAccount;
    private CAccount cAccount;
    private KAccount kAccount;
    private GAccount gAccount;
    private HuanXinService huanxinService;
    /**
     * Last kind letter read by getCurrentAccount or switchAccount; it starts as "P".
     */
    String type;

    private AccountManager() {
        huanxinService = new HuanXinServiceImpl();
        type = "P";
    }

    public void setCAccount(CAccount account) {
        updateAccount(account);
        // updateAccount writes only storage, so the cache is set afterwards to make getCAccount
        // return this object.
        this.cAccount = account;
    }

    /**
     * 单例
     *
     * @return
     */
    public static AccountManager getInstance() {
        if (manager == null) {
            manager = new AccountManager();
        }
        return manager;

    }

    /**
     * 仅仅从环信注销
     */
    public void logoutHx() {
        huanxinService.logout(true);
    }

    public void logoutHx(HuanXinService.CallBack callback) {
        huanxinService.logout(true, callback);
    }

    public void loginHx(HuanXinService.CallBack callBack) {
        currentAccount = getCurrentAccount();
        if (currentAccount != null) {
            // Chat ids are "qzc" plus the uid, e.g. uid 42 gives "qzc42". A company account logs
            // in with the uid of the stored K account instead, while the password still comes from
            // the company account.
            String account = "qzc" + currentAccount.getUid();
            if (currentAccount instanceof CAccount) {
                account = "qzc" + getKAccount().getUid();
            }
            huanxinService.login(account, currentAccount.getHxPass(), callBack);
        }
    }

    // ****************************Account***************************/
    /**
     * 更新保存账号信息
     * @param jsonStr
     */
    public void saveAccount(String jsonStr) {
        if (jsonStr != null) {
            // The raw string is stored as given and the kind is then taken from its keys. Cached
            // account objects are left untouched.
            SPUtils.putString(ACCOUNTINFO, jsonStr);
            saveType(jsonStr);
        }
    }

    private void saveType(String jsonStr) {
        if (jsonStr != null) {
            JSONObject json = JSON.parseObject(jsonStr);
            // Keys are checked in the order person, company, office, gov, so JSON holding both
            // company and office sets "C". JSON with none of these keys leaves the stored kind
            // unchanged.
            if (json.containsKey("person")) {
                SPUtils.putString(ACCOUNT_TYPE_KEY, "P");
            } else if (json.containsKey("company")) {
                SPUtils.putString(ACCOUNT_TYPE_KEY, "C");
            } else if (json.containsKey("office")) {
                SPUtils.putString(ACCOUNT_TYPE_KEY, "K");
            } else if (json.containsKey("gov")) {
                SPUtils.putString(ACCOUNT_TYPE_KEY, "G");
            }
        }
    }

    public String getType() {
        // Defaults to an empty string here, unlike getCurrentAccount and switchAccount, which
        // default to "P".
        return SPUtils.getString(ACCOUNT_TYPE_KEY, "");
    }

    /**
     * 获取当前的登录账号信息 <br>
     * 已有对象则直接返回，否则按本地保存的当前账号类型从缓存中读取
     *
     * @return
     */
    public Account getCurrentAccount() {
        // Once set, the cached object is returned even if the stored JSON changes later. It is
        // replaced only by switchAccount and reset to null by deleteKAccount and logoutServer.
        if (currentAccount == null) {
            //1、type 为当前账号类型，默认为个人
            type = SPUtils.getString(ACCOUNT_TYPE_KEY, "P");
            //2、获取当前type下的账号信息
            currentAccount = getAccount(type);
        }
        return currentAccount;
    }

    /**
     * 获取K账号信息
     *
     * @return
     */
    public KAccount getKAccount() {
        // Each typed getter returns its cached field when set and otherwise parses storage. A null
        // result is not cached, so storage is read again on the next call.
        if (kAccount == null) {
            Account account = getAccount("K");
            if (account != null) {
                kAccount = (KAccount) account;
            }
        }
        return kAccount;
    }

    public PAccount getPAccount() {
        if (pAccount == null) {
            Account account = getAccount("P");
            if (account != null) {
                pAccount = (PAccount) account;
            }
        }
        return pAccount;
    }

    public GAccount getGAccount() {
        if (gAccount == null) {
            Account account = getAccount("G");
            if (account != null) {
                gAccount = (GAccount) account;
            }
        }
        return gAccount;
    }

    public CAccount getCAccount() {
        if (cAccount == null) {
            Account account = getAccount("C");
            if (account != null) {
                cAccount = (CAccount) account;
            }
        }
        return cAccount;
    }

    /**
     * 根据类型获取账号信息
     *
     * @param type
     * @return
     */
    private Account getAccount(String type) {
        String accountInfo = SPUtils.getString(ACCOUNTINFO, "");
        // No stored JSON means no account of any kind.
        if (accountInfo == null || accountInfo.equals("")) {
            return null;
        }
        Account tempAccount;
        JSONObject accountObj = JSONObject.parseObject(accountInfo);
        // Besides returning the parsed object, each branch stores it in the matching typed field,
        // so a later typed getter reuses it. A requested kind whose key is absent, or an unknown
        // letter, yields null.
        if (type.equals("P") && accountObj.containsKey("person")) {
            tempAccount = JSON.parseObject(accountObj.getString("person"), PAccount.class);
            pAccount = (PAccount) tempAccount;
            return tempAccount;
        } else if (type.equals("C") && accountObj.containsKey("company")) {
            tempAccount = JSON.parseObject(accountObj.getString("company"), CAccount.class);
            cAccount = (CAccount) tempAccount;
            return tempAccount;
        } else if (type.equals("K") && accountObj.containsKey("office")) {
            tempAccount = JSON.parseObject(accountObj.getString("office"), KAccount.class);
            kAccount = (KAccount) tempAccount;
            return tempAccount;
        } else if (type.equals("G") && accountObj.containsKey("gov")) {
            tempAccount = JSON.parseObject(accountObj.getString("gov"), GAccount.class);
            gAccount = (GAccount) tempAccount;
            return tempAccount;
        } else {
            return null;
        }
    }

    /**
     * 切换账号
     * 1、个人登陆下切换至 企业（如果有），否则切换至 K（如果有）
     * 2、企业登陆下切换至 个人（如果有）
     * 3、K账号登陆下切换至 个人（如果有）
     *
     * @return
     */
    public synchronized Account switchAccount() {
        // Example: kind "P" with JSON holding only office switches to the K account and stores
        // "K". A G account, or a kind whose target key is missing, changes nothing and returns
        // whatever currentAccount already holds.
        type = SPUtils.getString(ACCOUNT_TYPE_KEY, "P");
        String accountInfo = SPUtils.getString(ACCOUNTINFO, "");
        JSONObject json = JSON.parseObject(accountInfo);
        //1、个人换企业或K
        if (type.equals("P")) {
            //1.1有企业信息则换企业
            if (json.containsKey("company")) {
                cAccount = getCAccount();
                SPUtils.putString(ACCOUNT_TYPE_KEY, "C");
                // The current object, the typed field and the stored kind letter are updated
                // together. The typed getter may return an object it cached earlier rather than
                // parsing storage again.
                currentAccount = cAccount;
                //1.2否则有K信息则换K
            } else if (json.containsKey("office")) {
                kAccount = getKAccount();
                SPUtils.putString(ACCOUNT_TYPE_KEY, "K");
                currentAccount = kAccount;
            }
            //2、企业换个人（如果有个人信息则切换）
        } else if (type.equals("C")) {
            if (json.containsKey("person")) {
                pAccount = getPAccount();
                SPUtils.putString(ACCOUNT_TYPE_KEY, "P");
                currentAccount = pAccount;
            }
            //3、K换个人（如果有个人信息则切换）
        } else if (type.equals("K")) {
            if (json.containsKey("person")) {
                pAccount = getPAccount();
                SPUtils.putString(ACCOUNT_TYPE_KEY, "P");
                currentAccount = pAccount;
            }
        }
        return currentAccount;
    }

    public void updateAccount(Account currentAccount) {
        if (currentAccount != null) {
            // 1.先获取 缓存中的 sp信息
            String localAccountInfo = SPUtils.getString(ACCOUNTINFO, "");

            // 2.1 从请求返回的账户构造缓存
            HashMap<String, Object> map = new HashMap<>();
            // The parameter shadows the field, so the currentAccount field is not changed here.
            // The new account goes into the map under the key for its class.
            if (currentAccount instanceof PAccount) {
                map.put("person", (PAccount) currentAccount);
            } else if (currentAccount instanceof CAccount) {
                map.put("company", (CAccount) currentAccount);
            } else if (currentAccount instanceof KAccount) {
                map.put("office", (KAccount) currentAccount);
            } else if (currentAccount instanceof GAccount) {
                map.put("gov", (GAccount) currentAccount);
            }

            // 2.2 将当前缓存账号补充完整
            // 2.2.1 已有个人账户则补充
            if ((getPAccount() != null) && !map.containsKey("person")) {
                map.put("person", getPAccount());
            }
            // 2.2.2 已有企业账户则补充
            if ((getCAccount() != null && !map.containsKey("company"))) {
                map.put("company", getCAccount());
            }
            // 2.2.3 已有K账户则补充
            if ((getKAccount() != null && !map.containsKey("office"))) {
                map.put("office", getKAccount());
            }
            // Only person, company and office are carried over from storage, so a stored gov entry
            // is kept only when the account passed in is a GAccount. Example: a new CAccount, with
            // person and office stored, gives {company: new, person: old, office: old}. The typed
            // caches are not set to the new object.
            String s = JSON.toJSONString(map);
            SPUtils.putString(ACCOUNTINFO, s);
        }
    }

    public void deleteKAccount() {
        String accountInfo = SPUtils.getString(ACCOUNTINFO, "");
        // Falls back to the personal kind and drops the office entry. Clearing currentAccount
        // makes the next getCurrentAccount parse the person entry.
        SPUtils.putString(ACCOUNT_TYPE_KEY, "P");
        currentAccount = null;
        kAccount = null;
        JSONObject jsonobject = JSON.parseObject(accountInfo);
        jsonobject.remove("office");
        accountInfo = jsonobject.toString();
        SPUtils.putString(ACCOUNTINFO, accountInfo);
    }

    // ***************************** log **************************/
    /**
     * 判断是否所有账号登陆状态都成功
     *
     * @param context
     * @return
     */
    public boolean isAllLogin(Context context) {
        // Short-circuits: when the server account is missing, only the login screen is started and
        // the chat state is not checked.
        return isServerLogin(context) && isHXLogin(context);
    }

    /**
     * 判断环信是否登录成功，未成功则跳转连接聊天页面
     *
     * @return
     */
    public boolean isHXLogin(Context context) {
        boolean isLoggedIn = huanxinService.isLoggedInBefore();
        // A false result also starts ConnectChatActivity from the given context; the overload
        // without arguments only checks.
        if (!isLoggedIn) {
            Intent in = new Intent(context, ConnectChatActivity.class);
            context.startActivity(in);
            return false;
        }
        return true;
    }

    public boolean isHXLogin() {
        return huanxinService.isLoggedInBefore();
    }

    /**
     * 判断服务器账号是否登录，未登录则跳转登陆
     *
     * @param context
     * @return
     */
    public boolean isServerLogin(Context context) {
        currentAccount = getCurrentAccount();
        // As with isHXLogin(Context), a false result also starts LoginActivity.
        if (currentAccount == null) {
            Intent in = new Intent(context, LoginActivity.class);
            context.startActivity(in);
            return false;
        }
        return true;
    }

    public boolean isServerLogin() {
        currentAccount = getCurrentAccount();
        return currentAccount != null;
    }

    /**
     * 退出登录，服务器账号与环信都退出
     */
    public void logoutAll() {
        logoutServer();
        logoutHx();
    }

    /**
     * 从服务器注销登陆 <br>
     * 1、置空账号对象 <br>
     * 2、置空账号类型与account缓存
     */
    private void logoutServer() {
        // Clears every cache and both stored keys, so the next getCurrentAccount finds no account.
        currentAccount = null;
        pAccount = null;
        cAccount = null;
        kAccount = null;
        gAccount = null;
        SPUtils.putString(ACCOUNT_TYPE_KEY, "");
        SPUtils.putString(ACCOUNTINFO, "");
        InitUtils.clearTag();
    }

    public void addAccountInfo(Account account) {
        if (account != null) {
            String type = SPUtils.getString(ACCOUNT_TYPE_KEY, "");
            // The numeric type sets the kind only when none is stored yet: 1 gives P, 2 C, 3 G and
            // 4 K, and any other value leaves it empty. The account is merged into storage either
            // way.
            if (type.length() == 0) {
                if (account.getType() == 1) {
                    SPUtils.putString(ACCOUNT_TYPE_KEY, "P");
                } else if (account.getType() == 2) {
                    SPUtils.putString(ACCOUNT_TYPE_KEY, "C");
                } else if (account.getType() == 3) {
                    SPUtils.putString(ACCOUNT_TYPE_KEY, "G");
                } else if (account.getType() == 4) {
                    SPUtils.putString(ACCOUNT_TYPE_KEY, "K");
                }
            }
            updateAccount(account);
        }
    }
}
