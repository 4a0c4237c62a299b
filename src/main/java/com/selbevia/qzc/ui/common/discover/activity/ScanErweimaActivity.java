/*
 * Handles the text decoded by the QR scanner in ScanContene and routes it by its form. Text with
 * the app's scheme prefix is split into a path and query pairs: a search_account path looks up the
 * uid and opens the matching profile screen, and a join_company path passes its pairs on to the
 * joining or company screen depending on the current accounts. Text starting with "http" is opened
 * with a view intent, and anything else is copied to the clipboard with a notice shown on the
 * activity beneath the scanner.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.PAccount;
import com.selbevia.qzc.bean.UserGroupInfo;
import com.selbevia.qzc.service.ServiceCallBack;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.dailog.niftyDialog.NiftyDialogBuilder;

import java.util.List;

import zxing.CaptureActivity;

public class ScanErweimaActivity extends CaptureActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBar();
        // Sets the animation used when this scanner finishes.
        setFinishAnim(TRANSLATION_LEFT);
    }


    @Override
    public void ScanContene(String string) {
        if (string.startsWith("1000zc")) {
            // Example: the prefix plus "search_account/?uid=42&x=1" is reduced to
            // "search_account/?uid=42&x=1" here, and then to the pairs "uid=42" and "x=1" below.
            string = string.replace("1000zc://", "");

            if (string.startsWith("search_account")) {
                String st = string.replace("search_account/?", "");
                String[] ss = st.split("&");
                for (int j = 0; j < ss.length; j++) {
                    // Each "uid" pair with a value starts its own lookup, and other keys are
                    // ignored.
                    final String[] uid = ss[j].split("=");
                    if (uid.length > 1 && uid[0].equals("uid")) {
                        new RoleServiceImpl().getUserGroupInfo(uid[1],null, null, new ServiceCallBack<List<UserGroupInfo>>() {
                            @Override
                            public void onSuccess(List<UserGroupInfo> obj) {
                                // Only results whose uid equals the scanned one open a screen, and
                                // the group type chooses it: 1, 2, 3 and 4 each map to their own
                                // info activity.
                                if (obj != null) {
                                    for (UserGroupInfo info : obj) {
                                        if (info.getUid().equals(uid[1])) {
                                            Intent intent = new Intent();
                                            intent.putExtra("uid", uid[1]);
                                            switch (info.getType()) {
                                                case 1:
                                                    intent.setClass(ScanErweimaActivity.this, PInfoActivity.class);
                                                    break;
                                                case 2:
                                                    intent.setClass(ScanErweimaActivity.this, CInfoActivity.class);
                                                    break;
                                                case 3:
                                                    intent.setClass(ScanErweimaActivity.this, GInfoActivity.class);
                                                    break;
                                                case 4:
                                                    intent.setClass(ScanErweimaActivity.this, KInfoActivity.class);
                                                    break;
                                            }
                                            startActivityRightTranslation(intent);
                                            // The scanner closes once the profile screen has been
                                            // started.
                                            finish();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(String message) {
                                ToastUtils.showShort("扫描失败");
                                // On a failed lookup the user is told and scanning restarts so
                                // another code can be read.
                                resetScan();
                            }
                        });
                    }
                }

            } else if (string.startsWith("join_company")) {
                String st = string.replace("join_company/?", "");
                String[] ss = st.split("&");
                Intent intent = new Intent(this, JoinCompanyActivity.class);
                for (int j = 0; j < ss.length; j++) {
                    // Each raw pair is logged before it is split.
                    showLog(ss[j]);
                    String[] as = ss[j].split("=");
                    // Every query pair with a value is passed on as a string extra under its own key,
                    // so the next screen reads the scanned parameters directly.
                    if (as.length > 1) {
                        intent.putExtra(as[0], as[1]);
                    }
                }
                // A personal account with no company account goes to JoinCompanyActivity; a
                // personal account that already has one, or any other account type, goes to
                // CInfoActivity with the same extras.
                if (AccountManager.getInstance().getCurrentAccount() instanceof PAccount) {
                    if (AccountManager.getInstance().getCAccount() == null) {
                        startActivityRightTranslation(intent);
                    } else {
                        intent.setClass(this, CInfoActivity.class);
                        startActivityRightTranslation(intent);
                    }
                } else {
                    intent.setClass(this, CInfoActivity.class);
                    startActivityRightTranslation(intent);
                }
                // The scanner closes on every join_company path.
                finish();

            }


        } else if (string.startsWith("http")) {
            // Any text starting with "http", which includes "https", is handed to whatever app can
            // view that URI.
            Uri uri = Uri.parse(string);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            finish();
        } else {
            //剪切板管理工具
            ClipboardManager cm = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板里。
            cm.setText(string);
            //剪切板状态提醒
            ActivityTaskManager.getInstance().removeActivity(ScanErweimaActivity.class);
            // The scanner is removed from the task manager first so that getTopActivity returns
            // the screen beneath it, which hosts the notice; with no such activity no dialog is
            // shown.
            Activity activity = ActivityTaskManager.getInstance().getTopActivity();
            if (activity != null) {
                final NiftyDialogBuilder mDialog = new NiftyDialogBuilder(activity, R.style.dialog_untran, false);
                mDialog.withMessage("已将扫描内容放入剪切板,使用粘贴便可得到内容.")
                        .withButton1Text("确认")
                        .setButton1Click(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The only button just dismisses the notice.
                                mDialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        // The header carries the title and a back button labelled 返回.
        bar.setTitle("扫一扫");
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
        setHeaderBar(bar.getBar());
    }

}
