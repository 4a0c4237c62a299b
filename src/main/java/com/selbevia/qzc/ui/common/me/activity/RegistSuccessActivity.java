/*
 * Shown after registration to invite the user to complete their profile. The integer extra "type"
 * picks the layout: 1 shows only the personal button, 2 hides it and shows the enterprise and
 * service buttons, 3 shows all three. Each action button checks that the current account is of the
 * matching kind, switching accounts once if it is not, then brings the main screen to its me view
 * and opens the matching profile editor. Every button ends in finish, whose override also calls
 * loginHx.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CAccount;
import com.selbevia.qzc.bean.PAccount;
import com.selbevia.qzc.ui.MainActivity;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.company.me.activity.CInfoActivity;
import com.selbevia.qzc.ui.company.me.activity.ManagerKActivity;
import com.selbevia.qzc.ui.person.me.activity.PInfoActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.InitUtils;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

public class RegistSuccessActivity extends BaseActivity {

    private HeaderBar bar;

    @ViewInject(id = R.id.promptPerfect)
    private TextView promptPerfect;

    @ViewInject(id = R.id.perfectBenefit)
    private TextView perfectBenefit;

    @ViewInject(id = R.id.personalData, click = "personalData")
    private Button personalData;

    @ViewInject(id = R.id.enterpriseData, click = "enterpriseData")
    private Button enterpriseData;

    @ViewInject(id = R.id.serviceNum, click = "serviceNum")
    private Button serviceNum;

    @ViewInject(id = R.id.laterPerfect, click = "laterPerfect")
    private TextView laterPerfect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_success);
        initBar();
        initLayout();
    }

    /**
     * resetTag runs first whatever the type; an unknown type leaves the layout's own texts and
     * every button visible.
     */
    private void initLayout() {
        InitUtils.resetTag();
        // Defaults to -1 when the extra is absent, which matches no branch.
        int type = getIntent().getIntExtra("type", -1);
        if (type == 1) {
            initPersonal();
        } else if (type == 2) {
            initEnterprise();
        } else if (type == 3) {
            initComposite();
        }
    }

    private void initPersonal() {
        promptPerfect.setText("资料未完善，是否立即完善个人资料");
        personalData.setText("立即完善");
        enterpriseData.setVisibility(View.GONE);
        serviceNum.setVisibility(View.GONE);
        perfectBenefit.setText("(资料越完善，越容易被别人找到)");
    }

    private void initEnterprise() {
        promptPerfect.setText("资料未完善，是否立即完善资料，或申请多个服务号");
        personalData.setVisibility(View.GONE);
        enterpriseData.setText("立即完善");
        serviceNum.setText("申请服务号");
        perfectBenefit.setText("(资料越完善，对企业越有利)");
    }

    private void initComposite() {
        promptPerfect.setText("资料未完善，是否立即完善资料，或申请多个服务号");
        personalData.setText("完善个人资料");
        enterpriseData.setText("完善企业资料");
        serviceNum.setText("申请服务号");
        perfectBenefit.setText("(资料越完善，对企业/个人越有好处)");
    }

    /**
     * Looks up the main screen through the task manager. If the current account is not a PAccount,
     * it switches accounts once and checks again; if it still does not match, nothing opens, but
     * the screen is closed anyway.
     */
    public void personalData(View v) {
        MainActivity mainActivity = (MainActivity) ActivityTaskManager
                .getInstance().getActivity(MainActivity.class);
        if (AccountManager.getInstance().getCurrentAccount() instanceof PAccount) {
            mainActivity.showMe(null);
            Intent intent = new Intent(this, PInfoActivity.class);
            startActivityRightTranslation(intent);
        } else {
            // switchAccount is called only once, and the result is checked right after it.
            AccountManager.getInstance().switchAccount();
            if (AccountManager.getInstance().getCurrentAccount() instanceof PAccount) {
                mainActivity.showMe(null);
                Intent intent = new Intent(this, PInfoActivity.class);
                startActivityRightTranslation(intent);
            }
        }
        finish();
    }


    public void enterpriseData(View v) {
        MainActivity mainActivity = (MainActivity) ActivityTaskManager
                .getInstance().getActivity(MainActivity.class);
        if (AccountManager.getInstance().getCurrentAccount() instanceof CAccount) {
            mainActivity.showMe(null);
            Intent intent = new Intent(this, CInfoActivity.class);
            startActivityRightTranslation(intent);
        } else {
            AccountManager.getInstance().switchAccount();
            if (AccountManager.getInstance().getCurrentAccount() instanceof CAccount) {
                mainActivity.showMe(null);
                Intent intent = new Intent(this, CInfoActivity.class);
                startActivityRightTranslation(intent);
            }
        }
        finish();
    }

    /**
     * Opens company info and then ManagerKActivity, so the service screen ends up on top and going
     * back from it leads to company info.
     */
    public void serviceNum(View v) {
        MainActivity mainActivity = (MainActivity) ActivityTaskManager
                .getInstance().getActivity(MainActivity.class);
        if (AccountManager.getInstance().getCurrentAccount() instanceof CAccount) {
            mainActivity.showMe(null);
            Intent intent = new Intent(this, CInfoActivity.class);
            startActivityRightTranslation(intent);
            Intent intent1 = new Intent(this, ManagerKActivity.class);
            startActivityRightTranslation(intent1);
        } else {
            AccountManager.getInstance().switchAccount();
            if (AccountManager.getInstance().getCurrentAccount() instanceof CAccount) {
                mainActivity.showMe(null);
                Intent intent = new Intent(this, CInfoActivity.class);
                startActivityRightTranslation(intent);
                Intent intent1 = new Intent(this, ManagerKActivity.class);
                startActivityRightTranslation(intent1);
            }
        }
        finish();
    }

    /**
     * Closing through the finish override means loginHx is still called.
     */
    public void laterPerfect(View v) {
        finish();
    }

    private void initBar() {
        bar = new HeaderBar(this);
        bar.setTitle("提示");
        setHeaderBar(bar.getBar());
    }

    /**
     * Every button path here ends in this override, so each one calls loginHx(null) after the
     * activity is marked finishing.
     */
    @Override
    public void finish() {
        super.finish();
        AccountManager.getInstance().loginHx(null);
    }
}
