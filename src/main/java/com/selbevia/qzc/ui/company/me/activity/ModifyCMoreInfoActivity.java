/*
 * Shows the signed-in company account's extra profile fields and lets the user edit them. Most
 * rows open a separate editor activity when tapped. Company ownership and company type are instead
 * picked from two ActionSheets, and the choice is posted at once through
 * CInfoActivity.changeCompanyInfo. onResume reloads the account and the CInfoActivity reference,
 * then calls initView, so changes saved by the editor screens to AccountManager show up on return.
 * acc and cInfo are only set in onResume, so the sheet callbacks and initView rely on it having
 * run first.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.CAccount;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.DateUtil;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.ActionSheet;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Implements OnDismissListener so that one callback can close the shared backdrop for either
 * sheet.
 */
@SuppressLint("SimpleDateFormat")
public class ModifyCMoreInfoActivity extends BaseActivity implements PopupWindow.OnDismissListener {

    /**
     * initView fills the three album thumbnails from the first three comma-separated entries of
     * the account's album image list.
     */
    @ViewInject(id = R.id.showAlbum1)
    private ImageView showAlbum1;
    @ViewInject(id = R.id.showAlbum2)
    private ImageView showAlbum2;
    @ViewInject(id = R.id.showAlbum3)
    private ImageView showAlbum3;
    /**
     * In each ViewInject, id binds the field to a layout view and click names the method of this
     * activity that handles taps on it. Those methods must keep their names and their View
     * parameter.
     */
    @ViewInject(click = "modifyDeputyClick", id = R.id.modifyDeputy_C)
    private View modifyDeputy_C;
    @ViewInject(click = "modifyIntroClick", id = R.id.modifyIntro_C)
    private View modifyIntro_C;

    @ViewInject(click = "modifyRegCapitalClick", id = R.id.modifyRegCapital_C)
    private View modifyRegCapital_C;

    @ViewInject(click = "goAlbum", id = R.id.modifyAlbum_C)
    private View modifyAlbum_C;

    @ViewInject(click = "modifyTelClick", id = R.id.modifyTel_C)
    private View modifyTel_C;

    @ViewInject(click = "modifyEmailClick", id = R.id.modifyEmail_C)
    private View modifyEmail_C;


    @ViewInject(id = R.id.companyType)
    private TextView companyType;
    @ViewInject(id = R.id.companyOwner)
    private TextView companyOwner;
    @ViewInject(click = "selectCompanyOwner", id = R.id.selectCompanyOwner)
    private View selectCompanyOwner;
    @ViewInject(click = "selectCompanyType", id = R.id.selectCompanyType)
    private View selectCompanyType;

    /**
     * Shows the account's crtime formatted as a date; this screen does not edit it.
     */
    @ViewInject(id = R.id.birthday)
    private TextView c_birthday;

    @ViewInject(click = "modifyWorkTimeClick", id = R.id.modifyWorkTime_C)
    private View modifyWorkTime_C;

    @ViewInject(click = "modifyFaxClick", id = R.id.modifyFax_C)
    private View modifyFax_C;

    @ViewInject(id = R.id.deputy)
    private TextView deputy;
    @ViewInject(id = R.id.regCapital)
    private TextView regCapital;
    @ViewInject(id = R.id.tel)
    private TextView tel;
    @ViewInject(id = R.id.email)
    private TextView email;
    @ViewInject(id = R.id.fax)
    private TextView fax;
    @ViewInject(id = R.id.intro)
    private TextView intro;
    @ViewInject(id = R.id.workTime)
    private TextView workTime;
    private int bir_year;
    private int bir_month;
    private int bir_day;

    /**
     * Both sheets are built once in onCreate, and this activity is the dismiss listener for each.
     */
    private ActionSheet companyTypeSheer;
    private ActionSheet companyOwnerSheer;
    /**
     * Current company account, reloaded in every onResume. The sheet callbacks change this copy
     * and pass it to AccountManager.updateAccount, so the stored account matches what the server
     * accepted.
     */
    private CAccount acc;
    /**
     * Every company-info change from this screen is sent through this instance's
     * changeCompanyInfo. That activity therefore has to be registered with ActivityTaskManager
     * while this screen is in use.
     */
    private CInfoActivity cInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_moreinfo_c);

        setFinishAnim(TRANSLATION_LEFT);

        // onCreate only builds the header and both sheets; binding data waits for onResume because
        // acc is not loaded yet.
        initBar();
        initCompanyTypeSheet();
        initCompanyOwnerSheet();
    }



    /**
     * Each entry pairs a label with the name of the public method below that handles it. The
     * labels are private, collective and state ownership, which map to codes 1, 2 and 3 in
     * updateCompanyOwner and initView. Keep these strings in step with the method names.
     */
    private void initCompanyOwnerSheet() {
        ArrayList<String[]> list = new ArrayList<String[]>();
        list.add(new String[]{"私营", "selectPrivate"});
        list.add(new String[]{"集体", "selectCollective"});
        list.add(new String[]{"国营", "selectState"});
        companyOwnerSheer = ActionSheet.createListActionSheet(this, list);
        companyOwnerSheer.setOnDismissListener(this);
    }

    public void selectPrivate() {
        updateCompanyOwner(1);
    }

    public void selectCollective() {
        updateCompanyOwner(2);
    }

    public void selectState() {
        updateCompanyOwner(3);
    }


    /**
     * Sends a single companyOwner change. The sheet is dismissed first, which fires onDismiss and
     * closes the backdrop even when the value is unchanged and no request goes out. Only a JSON
     * body with code 200 commits the new value: acc is updated, saved through AccountManager and
     * the labels are redrawn. Any other code shows a failure toast and leaves acc as it was.
     * Example: choosing collective while acc holds 1 posts companyOwner=2.
     */
    private void updateCompanyOwner(final int type) {
        companyOwnerSheer.dismiss();
        if (acc.getCompanyOwner() == type) return;//没有更改，不发送请求
        HttpUtil.setNextNoShowLoading(true);
        RequestParams params = new RequestParams();
        // The code is sent as a string form field, e.g. type 3 becomes "3".
        params.add("companyOwner", type + "");
        cInfo.changeCompanyInfo(params, new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // getInt throws JSONException when code is missing or not numeric. That case
                    // is only printed, so neither the toast nor the local update happens.
                    if (response.getInt("code") == 200) {
                        acc.setCompanyOwner(type);
                        AccountManager.getInstance().updateAccount(acc);
                        initView();
                    } else
                        ToastUtils.showShort("修改失败");
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

            ;

            public void onFailure(int statusCode, org.apache.http.Header[] headers, java.lang.String responseString, java.lang.Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Follows the same steps as updateCompanyOwner, but for the companyType field: dismiss, skip
     * if unchanged, post, then on code 200 update acc, save it and redraw.
     */
    private void updateCompanyType(final int type) {
        companyTypeSheer.dismiss();

        if (acc.getCompanyType() == type) return;//没有更改，不发送请求
        HttpUtil.setNextNoShowLoading(true);
        RequestParams params = new RequestParams();
        params.add("companyType", type + "");
        cInfo.changeCompanyInfo(params, new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getInt("code") == 200) {
                        acc.setCompanyType(type);
                        AccountManager.getInstance().updateAccount(acc);
                        initView();
                    } else
                        ToastUtils.showShort("修改失败");
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

            ;

            public void onFailure(int statusCode, org.apache.http.Header[] headers, java.lang.String responseString, java.lang.Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * The sheet order differs from the numeric codes: individual maps to 3, limited liability to 1
     * and unlimited liability to 2. The handlers below and initView both use this mapping.
     */
    private void initCompanyTypeSheet() {
        ArrayList<String[]> list = new ArrayList<String[]>();
        list.add(new String[]{"个体", "selectPerson"});
        list.add(new String[]{"有限责任公司", "selectFinite"});
        list.add(new String[]{"无限责任公司", "selectInfinite"});
        companyTypeSheer = ActionSheet.createListActionSheet(this, list);
        companyTypeSheer.setOnDismissListener(this);
    }

    public void selectPerson() {
        updateCompanyType(3);
    }

    public void selectFinite() {
        updateCompanyType(1);
    }

    public void selectInfinite() {
        updateCompanyType(2);
    }


    protected void onResume() {
        super.onResume();
        // Both are fetched again on every resume rather than cached in onCreate. That way the
        // latest registered CInfoActivity and the account saved by the editor screens are used.
        cInfo = (CInfoActivity) ActivityTaskManager.getInstance().getActivity(CInfoActivity.class);
        acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
        initView();
    }

    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        bar.setTitle("更多");
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
        setHeaderBar(bar.getBar());
    }

    @SuppressWarnings("unused")
    public void modifyDeputyClick(View v) {
        Intent intent = new Intent(this, ModifyDeputyActivity.class);
        startActivityRightTranslation(intent);
    }

    @SuppressWarnings("unused")
    public void modifyIntroClick(View v) {
        Intent intent = new Intent(this, ChangeIntroActivity.class);
        startActivityRightTranslation(intent);
    }

    @SuppressWarnings("unused")
    public void modifyRegCapitalClick(View v) {
        Intent intent = new Intent(this, ModifyRegCapitalActivity.class);
        startActivityRightTranslation(intent);
    }

    @SuppressWarnings("unused")
    public void goAlbum(View v) {
        // Opens the album screen for the current account and passes its uid as the "uid" extra.
        Account account = AccountManager.getInstance().getCurrentAccount();
        Intent in = new Intent(this, CAlbumGroupActivity.class);
        in.putExtra("uid", account.getUid());
        startActivityRightTranslation(in);
    }

    @SuppressWarnings("unused")
    public void modifyTelClick(View v) {
        Intent intent = new Intent(this, ModifyTelActivity.class);
        startActivityRightTranslation(intent);
    }

    public void modifyEmailClick(View v) {
        Intent intent = new Intent(this, ModifyEmailActivity.class);
        startActivityRightTranslation(intent);
    }

    @SuppressWarnings("deprecation")
    public void selectCompanyOwner(View v) {
        // The backdrop is shown before the sheet, and onDismiss closes it again when the sheet
        // goes away.
        UIManager.getInstance().showBackdrop(this, true);
        companyOwnerSheer.show(v);
    }
    @SuppressWarnings("deprecation")
    public void selectCompanyType(View v) {
        UIManager.getInstance().showBackdrop(this, true);
        companyTypeSheer.show(v);
    }

    public void modifyWorkTimeClick(View v) {
        Intent intent = new Intent(this, ModifyCWorkTimeActivity.class);
        startActivityRightTranslation(intent);
    }

    @SuppressWarnings("unused")
    public void modifyFaxClick(View v) {
        Intent intent = new Intent(this, ModifyFaxActivity.class);
        startActivityRightTranslation(intent);
    }

    /**
     * Redraws every field from acc. Empty strings, and a crtime of 0, show the not-filled-in
     * placeholder. Registered capital gets a ten-thousand-yuan unit suffix. The numeric type and
     * owner codes are turned back into the labels used in the sheets, and codes outside 1 to 3
     * leave those two TextViews as they were. equals is called on each string getter's result, so
     * a null would throw.
     */
    private void initView() {
        if (acc.getDeputy().equals(""))
            deputy.setText("未填写");
        else
            deputy.setText(acc.getDeputy());

        if (acc.getRegCapital().equals(""))
            regCapital.setText("未填写");
        else
            regCapital.setText(acc.getRegCapital() + "万元");
        Log.e("asd", acc.getCompanyType() + "||" + acc.getCompanyOwner());
        if (acc.getCompanyType() == 1) {
            companyType.setText("有限责任公司");
        } else if (acc.getCompanyType() == 2) {
            companyType.setText("无限责任公司");
        } else if (acc.getCompanyType() == 3) {
            companyType.setText("个体");
        }

        if (acc.getCompanyOwner() == 1) {
            companyOwner.setText("私营");
        } else if (acc.getCompanyOwner() == 2) {
            companyOwner.setText("集体");
        } else if (acc.getCompanyOwner() == 3) {
            companyOwner.setText("国营");
        }

        // crtime is converted by DateUtil.timeStampToDate and printed as yyyy-MM-dd.
        if (acc.getCrtime() == 0)
            c_birthday.setText("未填写");
        else
            c_birthday.setText(DateUtil.DateToString(DateUtil.timeStampToDate(acc.getCrtime()), "yyyy-MM-dd"));

        if (acc.getTel().equals(""))
            this.tel.setText("未填写");
        else
            this.tel.setText(acc.getTel());

        if (acc.getEmail().equals(""))
            this.email.setText("未填写");
        else
            this.email.setText(acc.getEmail());

        if (acc.getFax().equals(""))
            this.fax.setText("未填写");
        else
            this.fax.setText(acc.getFax());

        if (acc.getIntro().equals(""))
            this.intro.setText("未填写");
        else
            this.intro.setText(acc.getIntro());

        if (acc.getWorkTime().equals(""))
            this.workTime.setText("未填写");
        else
            this.workTime.setText(acc.getWorkTime());


        RequestParams params = new RequestParams();
        params.put("toUid", acc.getUid());
        params.put("pageNum", 1);	//第一页
        params.put("pageSize", 2);


        HttpUtil.setNextNoShowLoading(false);

        // All three thumbnails are reset to plain white first, so images from an earlier resume do
        // not linger when the list now has fewer entries.
        this.showAlbum1.setImageDrawable(new ColorDrawable(0xffffffff));
        this.showAlbum2.setImageDrawable(new ColorDrawable(0xffffffff));
        this.showAlbum3.setImageDrawable(new ColorDrawable(0xffffffff));


        // Example: "a.jpg,b.jpg" splits into two URLs, filling showAlbum1 and showAlbum2 while
        // showAlbum3 stays white. An empty string splits into one empty entry, which is why the
        // raw string's length is checked as well.
        String[] imgs = acc.getAlbumImgs() == null ? new String[0] : acc.getAlbumImgs().split(",");
        if (acc.getAlbumImgs() == null
                || acc.getAlbumImgs().length() == 0
                || imgs.length == 0) {
            return;
        }
        // Each early return stops once the split list runs out; entries past the third are
        // ignored.
        String imgUrl = imgs[0];
        ImageUtils.getInstance().displayImage(showAlbum1, imgUrl);
        if (imgs.length == 1)
            return;
        imgUrl = imgs[1];
        ImageUtils.getInstance().displayImage(showAlbum2, imgUrl);
        if (imgs.length == 2)
            return;
        imgUrl = imgs[2];
        ImageUtils.getInstance().displayImage(showAlbum3, imgUrl);
    }


    /**
     * 将 dec 插入到src里第index位置
     */
    public String insertStringInParticularPosition(String src, String dec, int index) {
        // Example: src "abcd", dec "X" and index 2 give "abXcd". An index below 0 or beyond src's
        // length makes insert throw StringIndexOutOfBoundsException.
        StringBuffer sb = new StringBuffer(src);
        return sb.insert(index, dec).toString();
    }

    /**
     * Runs when either sheet is dismissed, including the dismiss at the start of
     * updateCompanyOwner and updateCompanyType, so the backdrop goes away together with the sheet.
     */
    @Override
    public void onDismiss() {
        UIManager.getInstance().closeBackdrop();
    }


}
