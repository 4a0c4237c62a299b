/*
 * Shows a safety warning dialog to a logged-in user, at most once for each of the two type
 * constants, and records which types have been shown both in preferences and on the server. The
 * warning text and the list of shown types are read through PreferenceManager under Envs.warning
 * and Envs.isView, and the list is comma separated. getInstance keeps one instance but replaces
 * its Context on every call, so the dialog opens in the latest caller's window. showSafeHint is
 * the entry point: it shows the dialog through showSafeDialog, stores the merged list, and then
 * sends it on through changeIsView.
 */
package com.selbevia.qzc.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.account.AccountService;
import com.selbevia.qzc.service.account.AccountServiceImpl;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二次购买、分类搜索 安全提示
 */
public class SafeHintUtil {

    public static final String QZC_TEHUI="qzc_tehui";
    public static final String QZC_FENLEISOUSUO="qzc_fenleisousuo";

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static SafeHintUtil safeHintUtil = null;
    private Context context = null;
    private AccountService accountService;

    private SafeHintUtil(Context context){
        this.context = context;
        accountService = new AccountServiceImpl();
    }
    /**
     * The Context from the most recent call is kept and used to show the dialog.
     */
    public static SafeHintUtil getInstance(Context context){

        if(safeHintUtil==null){
            safeHintUtil = new SafeHintUtil(context);
        }
        safeHintUtil.context = context;
        return safeHintUtil;
    }

    public void showSafeHint(String type){

        // When the user is not logged in, no dialog appears and nothing is recorded.
        boolean isLogin = AccountManager.getInstance().isServerLogin(); // 是否登录
        if(!isLogin){
            return;
        }
        //提示文字
        String warning = PreferenceManager.getInstance().getPreferencesforString(Envs.warning,"");
        // Without warning text it returns before marking the type as shown, so the hint can still
        // appear once text is stored.
        if(warning==null||warning.equals("")){
            return;
        }
        //判断当次是否显示（已显示过的类型，英文逗号分隔）
        String viewedTypes = PreferenceManager.getInstance().getPreferencesforString(Envs.isView,"");
        // Membership is a substring test with contains. For example, stored "qzc_tehui" and type
        // "qzc_fenleisousuo" shows the dialog.
        if(viewedTypes.equals("") || !viewedTypes.contains(type)){
            showSafeDialog();
            // The stored list is rebuilt from the two known types only, with tehui first: stored
            // "qzc_tehui" plus type fenleisousuo saves "qzc_tehui,qzc_fenleisousuo". Any other
            // type string replaces the list with just itself.
            String saveView = type;
            if(QZC_TEHUI.equals(type)){
                if(viewedTypes.contains(QZC_FENLEISOUSUO)){
                    saveView=saveView+","+QZC_FENLEISOUSUO;
                }
            }else if(QZC_FENLEISOUSUO.equals(type)){
                if(viewedTypes.contains(QZC_TEHUI)){
                    saveView=QZC_TEHUI+","+saveView;
                }
            }
            //本地保存避免一直显示
            PreferenceManager.getInstance().setPreferencesforString(Envs.isView,saveView);
            //服务器保存避免多次登录多次显示
            changeIsView(saveView);
        }

    }

    /**
     * 将已显示过提示的类型同步到服务器
     * @param isView
     */
    private void changeIsView(String isView) {

        // Sends the account id, the token and the full merged list, so the server holds the same
        // value as the local preference.
        Account account = AccountManager.getInstance().getCurrentAccount();
        String accId = account.getAccId();
        String accToken = account.getAccToken();
        RequestParams params = new RequestParams();
        params.put("accId",accId);
        params.put("accToken",accToken);
        params.put("isView",isView);
        accountService.changeIsView(params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 提示
     */
    private void showSafeDialog() {


        // Reads the text again rather than taking it from showSafeHint.
        String warning = PreferenceManager.getInstance().getPreferencesforString(Envs.warning,"");
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Touches outside the dialog do not close it; txt_ok or the back key does.
        alertDialog.setCanceledOnTouchOutside(false);
        // show() comes first, and the layout is then set on the window, replacing AlertDialog's
        // own content. The width is 80% of Envs.screenWidth, so 1080 gives 864 pixels.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width= (int) (Envs.screenWidth*0.8);
        window.setAttributes(lp);
        window.setContentView(R.layout.dialog_hint);
        TextView txt_content = (TextView) window.findViewById(R.id.txt_content);
        TextView txt_ok = (TextView) window.findViewById(R.id.txt_ok);

        // The four tab characters indent the first line of the warning.
        txt_content.setText("\t\t\t\t"+warning);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

}
