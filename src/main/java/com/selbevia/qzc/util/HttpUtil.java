/*
 * Sends GET and POST requests to relative endpoint paths through one shared asynchronous client.
 * Each call first adds session, location and push identifiers to the params and checks
 * connectivity. It then dispatches with a wrapper handler that forwards every callback to the
 * caller's handler. The wrapper shows a loading indicator on the activity that was on top when the
 * request started and closes it on finish, steered by a static one-shot flag that
 * setNextNoShowLoading lowers and onFinish restores. JSON object bodies are checked for an
 * application-level code: non-200 codes are toasted and 69003 triggers a full logout back to
 * MainActivity. Failures reported by the client are appended to a persisted error log with the
 * token masked.
 */
package com.selbevia.qzc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.QzcApplication;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.ui.MainActivity;
import com.selbevia.qzc.ui.base.BaseActivity;

import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

    /**
     * Endpoint root, overridable with the qzc.baseUrl system property; getAbsoluteUrl prepends it
     * verbatim, so an action such as user/info becomes the root immediately followed by user/info.
     */
    private static final String BASE_URL = System.getProperty("qzc.baseUrl", "https://www.service-host.example/api/");
    /**
     * One client is shared by every request in the process, so the timeout set in the static block
     * below applies to all of them.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Shared by all in-flight requests: while false, newly started requests skip the loading
     * indicator, and the next onFinish that does not close an indicator sets it back to true.
     */
    private static boolean showloading = true;


    static {
        // 10000 ms, the client's timeout for every request.
        client.setTimeout(10000);
    }

    /**
     * Assigns the flag directly, so passing false hides the indicator for the next request and
     * onFinish restores true afterwards.
     */
    public static void setNextNoShowLoading(boolean showloading) {
        HttpUtil.showloading = showloading;
    }

    /**
     * params must be non-null because addParams writes into it; when offline no request is made
     * and the caller's handler gets onFailure with status 4616 and the same message that is
     * toasted.
     */
    public static void get(final String action, final RequestParams params, final JsonHttpResponseHandler responseHandler) {
        addParams(params);
        if (!isNetworkConnected()) {
            ToastUtils.showLong("请检查网络");
            if (responseHandler != null) {
                // Only this offline branch tolerates a null handler; the wrapper callbacks below
                // call responseHandler unconditionally, so callers must pass one whenever the
                // device is online.
                responseHandler.onFailure(4616, null, "请检查网络", null);
            }
        } else {
            // Captured once when the request is issued, so the indicator is shown and closed on
            // the same activity even if another comes to the front meanwhile; the top activity
            // must be a BaseActivity or null for this cast to succeed.
            final BaseActivity activity = (BaseActivity) ActivityTaskManager.getInstance().getTopActivity();
            client.get(getAbsoluteUrl(action), params, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    Log.d("HttpUtil", getAbsoluteUrl(action));
                    // Goes through paramsForLog so the token is masked in logcat.
                    Log.d("HttpUtil", paramsForLog(params));
                    // The indicator is skipped when the flag was lowered or the activity is
                    // already finishing.
                    if (activity != null && showloading && !activity.isFinishing())
                        activity.showLoading();
                    responseHandler.onStart();
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    Log.d("HttpUtil", response.toString());
                    responseHandler.onSuccess(statusCode, headers, response);
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The caller sees the body before the code check, so its own handling runs
                    // even when a toast or a logout follows.
                    responseHandler.onSuccess(statusCode, headers, response);
                    Log.d("HttpUtil", response.toString());
                    try {
                        // A body without an integer code throws JSONException, caught below, which
                        // skips both the toast and the logout branch; for
                        // {"code":500,"message":"x"} the caller is notified first and then x is
                        // toasted.
                        int code = response.getInt("code");
                        if (code != 200) {
                            String message = response.getString("message");
                            if (message != null) {
                                ToastUtils.showShort(message);
                            } else {
                                ToastUtils.showShort(code + "");
                            }
                        }
                        // Resets the session: logs out every account, opens MainActivity from the
                        // captured activity, calls logOut on an existing MainActivity instance,
                        // closes every other activity, then passes the captured activity to
                        // isAllLogin.
                        if (code == 69003) {
                            AccountManager.getInstance().logoutAll();
                            Intent in = new Intent(activity, MainActivity.class);
                            activity.startActivity(in);
                            Activity mainActivity = ActivityTaskManager.getInstance().getActivity(MainActivity.class);
                            if (mainActivity != null) {
                                ((MainActivity) mainActivity).logOut();
                            }
                            ActivityTaskManager.getInstance().closeOtherAllActivity(MainActivity.class);
                            AccountManager.getInstance().isAllLogin(activity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFinish() {
                    responseHandler.onFinish();
                    // Closing only under the same conditions as onStart keeps show and close
                    // paired; otherwise the flag is reset, which ends a one-shot suppression.
                    // Example: after setNextNoShowLoading(false), onStart skips the indicator and
                    // this else branch restores showloading to true.
                    if (activity != null && showloading && !activity.isFinishing()) {
                        activity.closeLading();
                    } else {
                        showloading = true;
                    }
                    super.onFinish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // An exception message containing timeout adds a toast; the failure is still
                    // logged and forwarded below.
                    if (throwable != null && !throwable.equals("") && throwable.getMessage() != null && throwable.getMessage().contains("timeout")) {
                        ToastUtils.showLong("网络不给力");
                    }
                    // One entry has the form get|url=...|params=...|statusCode:N, with the body
                    // and exception appended when present.
                    String log = "get|url=" + getAbsoluteUrl(action) + "|params=" + paramsForLog(params) + "|statusCode:" + statusCode;
                    if (responseString != null && !responseString.equals("")) {
                        log = log + "|responseString:" + responseString;
                    }
                    if (throwable != null) {
                        log = log + "|throwable:" + throwable.toString();
                    }
                    // Appends to the persisted log with ---- between entries: a stored value A and
                    // a new entry B leave the key holding A----B.
                    String localLog = PreferenceManager.getInstance().getPreferencesforString(Envs.uploadHttpErrorLog, "");
                    if (localLog != null) {
                        PreferenceManager.getInstance().setPreferencesforString(Envs.uploadHttpErrorLog, localLog + "----" + log);
                    } else {
                        PreferenceManager.getInstance().setPreferencesforString(Envs.uploadHttpErrorLog, log);
                    }
                    // The caller is notified only after the entry is stored.
                    responseHandler.onFailure(statusCode, headers, responseString, throwable);
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    if (throwable != null && !throwable.equals("") && throwable.getMessage() != null && throwable.getMessage().contains("timeout")) {
                        ToastUtils.showLong("网络不给力");
                    }
                    String log = "get|url=" + getAbsoluteUrl(action) + "|params=" + paramsForLog(params) + "|statusCode:" + statusCode;
                    if (throwable != null) {
                        log = log + "|throwable:" + throwable.toString();
                    }
                    if (errorResponse != null && !errorResponse.equals("")) {
                        log = log + "|errorResponse:" + errorResponse.toString();
                    }
                    String localLog = PreferenceManager.getInstance().getPreferencesforString(Envs.uploadHttpErrorLog, "");
                    if (localLog != null) {
                        PreferenceManager.getInstance().setPreferencesforString(Envs.uploadHttpErrorLog, localLog + "----" + log);
                    } else {
                        PreferenceManager.getInstance().setPreferencesforString(Envs.uploadHttpErrorLog, log);
                    }
                    // Delegates to the string overload above, which forwards to the caller's
                    // handler and appends a second entry built from the exception message;
                    // throwable must be non-null here because getMessage is called on it.
                    onFailure(statusCode, headers, throwable.getMessage(), throwable);
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (throwable != null && !throwable.equals("") && throwable.getMessage() != null && throwable.getMessage().contains("timeout")) {
                        ToastUtils.showLong("网络不给力");
                    }
                    String log = "get|url=" + getAbsoluteUrl(action) + "|params=" + paramsForLog(params) + "|statusCode:" + statusCode;
                    if (throwable != null) {
                        log = log + "|throwable:" + throwable.toString();
                    }
                    if (errorResponse != null && !errorResponse.equals("")) {
                        log = log + "|errorResponse:" + errorResponse.toString();
                    }
                    String localLog = PreferenceManager.getInstance().getPreferencesforString(Envs.uploadHttpErrorLog, "");
                    if (localLog != null) {
                        PreferenceManager.getInstance().setPreferencesforString(Envs.uploadHttpErrorLog, localLog + "----" + log);
                    } else {
                        PreferenceManager.getInstance().setPreferencesforString(Envs.uploadHttpErrorLog, log);
                    }
                    // As in the array variant, the caller is reached only through the string
                    // overload.
                    onFailure(statusCode, headers, throwable.getMessage(), throwable);
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }


    /**
     * Same flow as get, but params are sent as a POST and log entries start with post| instead of
     * get|.
     */
    public static void post(final String action, final RequestParams params, final JsonHttpResponseHandler responseHandler) {//请求的接口，以及参数，接口访问结果回调事件
        addParams(params);
        if (!isNetworkConnected()) {
            ToastUtils.showLong("请检查网络");
            if (responseHandler != null) {
                responseHandler.onFailure(4616, null, "请检查网络", null);
            }
        } else {
            // Captured at issue time so the indicator pairs with the same activity in onStart and
            // onFinish.
            final BaseActivity activity = (BaseActivity) ActivityTaskManager.getInstance().getTopActivity();
            client.post(getAbsoluteUrl(action), params, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    // Unlike get, the indicator is shown before the request is logged; the
                    // conditions are the same.
                    if (activity != null && showloading && !activity.isFinishing()) {
                        activity.showLoading();
                    }
                    responseHandler.onStart();
                    Log.d("HttpUtil", getAbsoluteUrl(action));
                    Log.d("HttpUtil", paramsForLog(params));
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {//数组-----------例如：["符号5",a,123]
                    Log.d("HttpUtil", response.toString());
                    responseHandler.onSuccess(statusCode, headers, response);
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {//一对键-值------------
                    Log.d("HttpUtil", response.toString());
                    // The caller's handler runs before the code check here too.
                    responseHandler.onSuccess(statusCode, headers, response);
                    try {
                        // A missing or non-integer code skips the toast and logout through the
                        // JSONException catch.
                        int code = response.getInt("code");
                        if (code != 200) {
                            String message = response.getString("message");
                            if (message != null) {
                                ToastUtils.showShort(message);
                            } else {
                                ToastUtils.showShort(code + "");
                            }
                        }
                        // Same session reset as in get, driven by the captured activity.
                        if (code == 69003) {
                            AccountManager.getInstance().logoutAll();
                            Intent in = new Intent(activity, MainActivity.class);
                            activity.startActivity(in);
                            Activity mainActivity = ActivityTaskManager.getInstance().getActivity(MainActivity.class);
                            if (mainActivity != null) {
                                ((MainActivity) mainActivity).logOut();
                            }
                            ActivityTaskManager.getInstance().closeOtherAllActivity(MainActivity.class);
                            AccountManager.getInstance().isAllLogin(activity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFinish() {
                    responseHandler.onFinish();
                    Log.d("HttpUtil  onFinish++", showloading + "关闭窗口");
                    // Pairs with the check in onStart; the else branch restores the one-shot flag.
                    if (activity != null && showloading && !activity.isFinishing()) {
                        activity.closeLading();
                    } else {
                        showloading = true;
                    }
                    super.onFinish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (throwable != null && !throwable.equals("") && throwable.getMessage() != null && throwable.getMessage().contains("timeout")) {
                        ToastUtils.showLong("网络不给力");
                    }
                    // Entries from POST failures are marked post| so they can be told apart from
                    // GET failures in the shared log.
                    String log = "post|url=" + getAbsoluteUrl(action) + "|params=" + paramsForLog(params) + "|statusCode:" + statusCode;
                    if (responseString != null && !responseString.equals("")) {
                        log = log + "|responseString:" + responseString;
                    }
                    if (throwable != null) {
                        log = log + "|throwable:" + throwable.toString();
                    }
                    // Shares the persisted key and separator with the GET handlers, so both
                    // methods write into one log.
                    String localLog = PreferenceManager.getInstance().getPreferencesforString(Envs.uploadHttpErrorLog, "");
                    if (localLog != null) {
                        PreferenceManager.getInstance().setPreferencesforString(Envs.uploadHttpErrorLog, localLog + "----" + log);
                    } else {
                        PreferenceManager.getInstance().setPreferencesforString(Envs.uploadHttpErrorLog, log);
                    }
                    responseHandler.onFailure(statusCode, headers, responseString, throwable);
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    if (throwable != null && !throwable.equals("") && throwable.getMessage() != null && throwable.getMessage().contains("timeout")) {
                        ToastUtils.showLong("网络不给力");
                    }
                    String log = "post|url=" + getAbsoluteUrl(action) + "|params=" + paramsForLog(params) + "|statusCode:" + statusCode;
                    if (throwable != null) {
                        log = log + "|throwable:" + throwable.toString();
                    }
                    if (errorResponse != null && !errorResponse.equals("")) {
                        log = log + "|errorResponse:" + errorResponse.toString();
                    }
                    String localLog = PreferenceManager.getInstance().getPreferencesforString(Envs.uploadHttpErrorLog, "");
                    if (localLog != null) {
                        PreferenceManager.getInstance().setPreferencesforString(Envs.uploadHttpErrorLog, localLog + "----" + log);
                    } else {
                        PreferenceManager.getInstance().setPreferencesforString(Envs.uploadHttpErrorLog, log);
                    }
                    // Forwarding goes through the string overload, which reaches the caller and
                    // appends another entry.
                    onFailure(statusCode, headers, throwable.getMessage(), throwable);
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (throwable != null && !throwable.equals("") && throwable.getMessage() != null && throwable.getMessage().contains("timeout")) {
                        ToastUtils.showLong("网络不给力");
                    }
                    String log = "post|url=" + getAbsoluteUrl(action) + "|params=" + paramsForLog(params) + "|statusCode:" + statusCode;
                    if (throwable != null) {
                        log = log + "|throwable:" + throwable.toString();
                    }
                    if (errorResponse != null && !errorResponse.equals("")) {
                        log = log + "|errorResponse:" + errorResponse.toString();
                    }
                    String localLog = PreferenceManager.getInstance().getPreferencesforString(Envs.uploadHttpErrorLog, "");
                    if (localLog != null) {
                        PreferenceManager.getInstance().setPreferencesforString(Envs.uploadHttpErrorLog, localLog + "----" + log);
                    } else {
                        PreferenceManager.getInstance().setPreferencesforString(Envs.uploadHttpErrorLog, log);
                    }
                    // throwable must be non-null for getMessage; the string overload then notifies
                    // the caller.
                    onFailure(statusCode, headers, throwable.getMessage(), throwable);
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }

    /**
     * Adds uid and token when an account is signed in, the last known coordinates when
     * LocationManager has a fix, and registrationId when Envs holds a non-empty one.
     */
    private static void addParams(RequestParams params) {
        Account acc = AccountManager.getInstance().getCurrentAccount();
        if (acc != null) {
            params.put("uid", acc.getUid());
            params.put("token", acc.getToken());
        }
        if (LocationManager.getInstance().location != null) {
            AMapLocation location = LocationManager.getInstance().location;
            params.put("currentLat", location.getLatitude()); // 纬度
            params.put("currentLng", location.getLongitude()); // 经度
        } else {
            // Without a fix only getCurrentArea is called; its return value is not used and no
            // coordinate keys are added.
            AreaManager.getInstance().getCurrentArea();
        }
        if (Envs.registrationID != null && !Envs.registrationID.equals("")) {
            params.put("registrationId", Envs.registrationID);
        }
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // Plain concatenation with no separator handling, so a leading slash in relativeUrl would
        // directly follow the root's trailing slash.
        return BASE_URL + relativeUrl;
    }

    // Masks the session token before request params are written to any log
    private static String paramsForLog(RequestParams params) {
        // Replaces the value after token= up to the next & or the end: uid=7&token=abc&x=1 becomes
        // uid=7&token=***&x=1, while a key such as mytoken is left untouched because the match
        // needs token= at the start or right after &.
        return params.toString().replaceAll("(^|&)token=[^&]*", "$1token=***");
    }


    /**
     * 判断网络是否已连接（WiFi和移动网络只要一个连接上，即返回true）
     */
    public static boolean isNetworkConnected() {
        // Uses the application context, so it works without any activity.
        ConnectivityManager cm =
                (ConnectivityManager) QzcApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself available; the transport type
        // is not checked.
        return ni != null && ni.isAvailable();

    }

    /**
     * 判断网络类型
     *
     * @return 0：无法获取当前网络模式;1：当前是wifi模式;2：当前为2G/3G(wap)模式<br>
     * ;3：当前为2G/3G(net)模式
     */
    public int getNetworkType() {
        // Stays 0 with no active network, with a type that is neither mobile nor WiFi, or on
        // mobile with empty extra info.
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) QzcApplication.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                // The extra info is lowercased before comparing, so CMNET yields 3, while any
                // other non-empty value yields 2.
                String extraInfo = networkInfo.getExtraInfo();
                if (!TextUtils.isEmpty(extraInfo)) {
                    if (extraInfo.toLowerCase(Locale.US).equals(
                            "cmnet")) {
                        netType = 3;
                    } else {
                        netType = 2;
                    }
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            }
        }
        return netType;
    }
}
