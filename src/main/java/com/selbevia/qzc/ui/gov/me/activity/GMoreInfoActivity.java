/*
 * Shows the extra fields of the current government account (responsible person, service line,
 * email, fax, intro, working time) plus up to three album thumbnails, and sends each row to an
 * editing screen. onResume re-reads the account and redraws, so changes saved elsewhere show when
 * the user returns. Four fields share ChangeGInfoActivity, each with a keyStr naming the server
 * parameter; intro, working time and album open their own screens.
 */
package com.selbevia.qzc.ui.gov.me.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.GAccount;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.company.me.activity.CAlbumGroupActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 詳細信息
 */
public class GMoreInfoActivity extends BaseActivity {
    @ViewInject(id = R.id.director)
    private TextView director;
    @ViewInject(id = R.id.serviceLine)
    private TextView serviceLine;
    @ViewInject(id = R.id.email)
    private TextView email;
    @ViewInject(id = R.id.fax)
    private TextView fax;
    @ViewInject(id = R.id.workTime)
    private TextView workTime;
    @ViewInject(id = R.id.intro)
    private TextView intro;
    @ViewInject(id = R.id.showAlbum1)
    private ImageView showAlbum1;
    @ViewInject(id = R.id.showAlbum2)
    private ImageView showAlbum2;
    @ViewInject(id = R.id.showAlbum3)
    private ImageView showAlbum3;

    @ViewInject(click = "setDirector", id = R.id.setDirector)
    private LinearLayout setDirector;
    @ViewInject(click = "setServiceLine", id = R.id.setServiceLine)
    private LinearLayout setServiceLine;
    @ViewInject(click = "setEmail", id = R.id.setEmail)
    private LinearLayout setEmail;
    @ViewInject(click = "setFax", id = R.id.setFax)
    private LinearLayout setFax;
    @ViewInject(click = "setIntro", id = R.id.setIntro)
    private LinearLayout setIntro;
    @ViewInject(click = "setWorkTime", id = R.id.setWorkTime)
    private LinearLayout setWorkTime;
    @ViewInject(click = "album", id = R.id.album)
    private LinearLayout album;

    /**
     * Refreshed on every onResume; the row handlers read it to prefill the editors.
     */
    private GAccount acc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_info_g);
        initBar();
    }

    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        bar.setTitle("更多");
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back),
                "个人资料");
        setHeaderBar(bar.getBar());
    }

    @Override
    protected void onResume() {
        super.onResume();
        acc = (GAccount) AccountManager.getInstance().getCurrentAccount();
        initView();
    }

    private void initView() {
        director.setText(acc.getDeputy());
        serviceLine.setText(acc.getTel());
        email.setText(acc.getEmail());
        fax.setText(acc.getFax());
        intro.setText(acc.getIntro());
        workTime.setText(acc.getWorkTime());
        final RequestParams params = new RequestParams();
        params.put("toUid", acc.getUid());
        params.put("pageNum", 1);
        params.put("pageSize", 2);
        HttpUtil.setNextNoShowLoading(false);

        // All three slots are reset to plain white first, so thumbnails from an earlier resume
        // don't linger when the album now has fewer images.
        showAlbum1.setImageDrawable(new ColorDrawable(0xffffffff));
        showAlbum2.setImageDrawable(new ColorDrawable(0xffffffff));
        showAlbum3.setImageDrawable(new ColorDrawable(0xffffffff));
        if (acc.getAlbumImgs() != null && acc.getAlbumImgs().length() != 0) {
            // The album is a comma-separated list. For example, "a,b" gives two entries: slots 1
            // and 2 load and slot 3 stays white, while a fourth entry would be ignored.
            // String.split drops trailing empty pieces, so "," yields an empty array, which the
            // length check below catches.
            String[] imgs = acc.getAlbumImgs().split(",");

            // show up to three album images
            if ((imgs.length != 0)
                    && (acc.getAlbumImgs() != null)
                    && (acc.getAlbumImgs().length() != 0)) {
                ImageUtils.getInstance().displayImage(showAlbum1,
                        imgs[0]);
                // The nested length checks load each further slot only when the array is long
                // enough, so no index goes past the end.
                if (imgs.length != 1) {
                    ImageUtils.getInstance().displayImage(showAlbum2,
                            imgs[1]);
                    if (imgs.length != 2) {
                        ImageUtils.getInstance().displayImage(showAlbum3,
                                imgs[2]);
                    }
                }
            }
        }
    }

    public void setDirector(View v) {
        Intent in = new Intent(this, ChangeGInfoActivity.class);
        in.putExtra("titleStr", "政府负责人");
        in.putExtra("contentStr", acc.getDeputy());
        in.putExtra("keyStr", "deputy"); // 传给后台的参数
        startActivityRightTranslation(in);
    }

    public void setServiceLine(View v) {
        Intent in = new Intent(this, ChangeGInfoActivity.class);
        in.putExtra("titleStr", "机关专线");
        in.putExtra("contentStr", acc.getTel());
        in.putExtra("keyStr", "tel"); // 传给后台的参数
        startActivityRightTranslation(in);
    }

    public void setEmail(View v) {
        Intent in = new Intent(this, ChangeGInfoActivity.class);
        in.putExtra("titleStr", "机关邮箱");
        in.putExtra("contentStr", acc.getEmail());
        in.putExtra("keyStr", "email"); // 传给后台的参数
        startActivityRightTranslation(in);
    }

    public void setFax(View v) {
        Intent in = new Intent(this, ChangeGInfoActivity.class);
        in.putExtra("titleStr", "机关传真");
        in.putExtra("contentStr", acc.getFax());
        in.putExtra("keyStr", "fax"); // 传给后台的参数
        startActivityRightTranslation(in);
    }

    public void setIntro(View v) {
        // Intro and working time open dedicated screens, and no extras are passed to them.
        Intent in = new Intent(this, ChangeGIntroActivity.class);
        startActivityRightTranslation(in);
    }

    public void setWorkTime(View v) {
        Intent in = new Intent(this, ChangeGWorkTimeActivity.class);
        startActivityRightTranslation(in);
    }

    public void album(View v) {
        // Takes the uid from AccountManager directly rather than from acc. The shared album screen
        // from the company package gets "G" as its type.
        Account account = AccountManager.getInstance().getCurrentAccount();
        Intent in = new Intent(this, CAlbumGroupActivity.class);
        in.putExtra("uid", account.getUid());
        in.putExtra("type", "G");
        startActivityRightTranslation(in);
    }
}
