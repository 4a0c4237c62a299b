/*
 * Shows the extra details of a GDetails record that arrives in the launching Intent under the key
 * "gDetails": director, service line, email, fax, intro, work time and up to three album
 * thumbnails. onCreate reads the record first, then builds the header and fills the views, so
 * initView can rely on gDetails being set. Taps on the intro row and the album row reach showIntro
 * and album through the ViewInject click names. Those methods forward the intro text to
 * ShowIntroActivity, or the record's uid with type "G" to CAlbumGroupActivity.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.GDetails;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.company.me.activity.CAlbumGroupActivity;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

public class ShowGMoreInfoActivity extends BaseActivity {
    @ViewInject(id = R.id.director)
    private TextView director;
    @ViewInject(id = R.id.serviceLine)
    private TextView serviceLine;
    @ViewInject(id = R.id.intro)
    private TextView intro;
    @ViewInject(id = R.id.workTime)
    private TextView workTime;
    @ViewInject(id = R.id.email)
    private TextView email;
    @ViewInject(id = R.id.fax)
    private TextView fax;
    @ViewInject(id = R.id.showAlbum1)
    private ImageView showAlbum1;
    @ViewInject(id = R.id.showAlbum2)
    private ImageView showAlbum2;
    @ViewInject(id = R.id.showAlbum3)
    private ImageView showAlbum3;

    @ViewInject(id = R.id.setServiceLine)
    private LinearLayout setServiceLine;
    /**
     * The click value must match the public method showIntro(View) below, so renaming either side
     * breaks the tap handler.
     */
    @ViewInject(id = R.id.setIntro, click="showIntro")
    private LinearLayout setIntro;
    @ViewInject(id = R.id.setWorkTime)
    private LinearLayout setWorkTime;
    @ViewInject(id = R.id.setDirector)
    private LinearLayout setDirector;
    @ViewInject(id = R.id.setEmail)
    private LinearLayout setEmail;
    @ViewInject(id = R.id.setFax)
    private LinearLayout setFax;
    /**
     * Bound by name to the public album(View) method below, the same way as setIntro.
     */
    @ViewInject(id = R.id.album, click="album")
    private LinearLayout album;

    /**
     * Assigned once in onCreate and read by initView, showIntro and album, so none of them may run
     * before onCreate has read the extra.
     */
    private GDetails gDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_gmoreinfo);
        // Must run before initView, which dereferences gDetails on its first line.
        gDetails = (GDetails) getIntent().getExtras().get("gDetails");
        initBar();
        initView();
    }

    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        bar.setTitle("更多");
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "个人资料");
        setHeaderBar(bar.getBar());

    }

    private void initView() {
        director.setText(gDetails.getDeputy());
        serviceLine.setText(gDetails.getTel());
        email.setText(gDetails.getEmail());
        fax.setText(gDetails.getFax());
        intro.setText(gDetails.getIntro());
        workTime.setText(gDetails.getWorkTime());
        // Album URLs come as one comma-separated string; a null value becomes an empty array so
        // the length checks below need no null test.
        String[] imgs = gDetails.getAlbumImgs() == null ? new String[0] : gDetails.getAlbumImgs().split(",");
        // All three slots get a white fill first, so a slot with no URL shows plain white.
        showAlbum1.setImageDrawable(new ColorDrawable(Color.WHITE));
        showAlbum2.setImageDrawable(new ColorDrawable(Color.WHITE));
        showAlbum3.setImageDrawable(new ColorDrawable(Color.WHITE));
        // The length() test catches an empty string, because "".split(",") gives one empty
        // element, so imgs.length alone would be 1 and an empty URL would be loaded.
        if (imgs.length != 0 && gDetails.getAlbumImgs().length() != 0) {
            ImageUtils.getInstance()
                    .displayImage(showAlbum1, imgs[0]);
            // Each nested check loads one more slot only when another URL exists: "a,b" fills
            // slots one and two and leaves the third white, and any URLs after the third are
            // ignored.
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

    /**
     * ShowIntroActivity reads the same "intro" and "title" keys, so the key names here and there
     * must stay in step.
     */
    public void showIntro(View v) {
        Intent in = new Intent(this, ShowIntroActivity.class);
        in.putExtra("intro", gDetails.getIntro());
        in.putExtra("title", "机关介绍");
        startActivityRightTranslation(in);
    }
    
    /**
     * Passes the owner's uid and the type "G" to the album screen.
     */
    public void album(View v) {
        Intent in = new Intent(this, CAlbumGroupActivity.class);
        in.putExtra("uid", gDetails.getUid());
        in.putExtra("type", "G");
        startActivityRightTranslation(in);
    }

}
