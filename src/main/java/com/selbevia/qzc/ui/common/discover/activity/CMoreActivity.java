/*
 * Shows the remaining company details that CInfoActivity passes in the "cDetails" extra. onCreate
 * builds the header, reads that object into acc, then initView fills each field. Empty strings
 * become 未填写, and numeric type and ownership codes become labels. Tapping the album or intro row
 * opens another screen with the uid or intro taken from the same object.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CDetails;
import com.selbevia.qzc.service.album.AlbumService;
import com.selbevia.qzc.service.album.AlbumServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.company.me.activity.CAlbumGroupActivity;
import com.selbevia.qzc.util.DateUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.Calendar;
import java.util.Locale;

import net.tsz.afinal.annotation.view.ViewInject;

public class CMoreActivity extends BaseActivity {
    @ViewInject(id = R.id.deputy)
    private TextView deputy;//负责人
    @ViewInject(id = R.id.regCapital)
    private TextView regCapital;//注册资本
    @ViewInject(id = R.id.companyType)
    private TextView companyType;//企业性质
    @ViewInject(id=R.id.email)
    private TextView email;
    @ViewInject(id=R.id.fax)
    private TextView fax;
    @ViewInject(id=R.id.birthday)
    private TextView c_birthday;
    @ViewInject(id=R.id.companyOwner)
    private TextView companyOwner;
    @ViewInject(id=R.id.tel)
    private TextView tel;
    @ViewInject(id=R.id.workTime)
    private TextView workTime;
    
    @ViewInject(id=R.id.intro)
    private TextView intro;
    @ViewInject(id=R.id.introLayout,click="introClick")
    private LinearLayout introLayout;
    @ViewInject(id=R.id.modifyAlbum_C,click="goAlbum")
    private View goAlbum;
    @ViewInject(id=R.id.showAlbum1)
    private ImageView showAlbum1;
    @ViewInject(id=R.id.showAlbum2)
    private ImageView showAlbum2;
    @ViewInject(id=R.id.showAlbum3)
    private ImageView showAlbum3;
    /**
     * Set once in get_Intent, which must run before initView and before any click handler reads
     * it.
     */
    private CDetails acc;
    private Calendar c = Calendar.getInstance(Locale.CHINA);
    private AlbumService albumService = new AlbumServiceImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmodify_moreinfo);
        setFinishAnim(TRANSLATION_LEFT);
        initBar();
        get_Intent();
        initView();
    }

    private void get_Intent() {
        Intent intent = getIntent();
        // The extra must hold a CDetails object, or the cast fails.
        acc = (CDetails) intent.getExtras().get("cDetails");
    }
    public void goAlbum(View v) {
    	Intent in = new Intent(this, CAlbumGroupActivity.class);
    	{
    		in.putExtra("uid", acc.getUid());
		}
		startActivityRightTranslation(in);
	}
    public void introClick(View view) {
        Intent in = new Intent(this, ShowIntroActivity.class);
        in.putExtra("intro", acc.getIntro());
        in.putExtra("title", "企业介绍");
        startActivityRightTranslation(in);
    }

    private void initView() {
    	 // Each string field is compared with equals(""), so these getters must return non-null
    	 // values. An empty value shows 未填写.
    	 if (acc.getDeputy().equals("")) {
             deputy.setText("未填写");
         }else {
         	deputy.setText(acc.getDeputy());
         }
        if (acc.getRegCapital().equals("")) {
            regCapital.setText("未填写");
        }else {
        	// The capital gets the unit 万元 appended, e.g. "500" shows "500万元".
        	regCapital.setText(acc.getRegCapital()+"万元");
        }
        // Only codes 1 to 3 are mapped here and below. Any other value leaves the layout's text
        // unchanged.
        if (acc.getCompanyType()==1) {
			companyType.setText("有限责任公司");
		}else if (acc.getCompanyType()==2) {
			companyType.setText("无限责任公司");
		}else if (acc.getCompanyType()==3){
			companyType.setText("个体");
		}
        if (acc.getCompanyOwner()==1) {
        	companyOwner.setText("私营");
		}else if (acc.getCompanyOwner()==2) {
			companyOwner.setText("集体");
		}else if (acc.getCompanyOwner()==3) {
			companyOwner.setText("国营");
		}
        // A crtime of 0 shows 未填写. Any other value is converted to a date and formatted as
        // yyyy-MM-dd HH:mm:ss.
        if (acc.getCrtime()==0) {
			c_birthday.setText("未填写");
		}else {
			c_birthday.setText(DateUtil.DateToString(DateUtil.timeStampToDate(acc.getCrtime()),"yyyy-MM-dd HH:mm:ss"));
		}
        if (acc.getTel().equals("")) {
			tel.setText("未填写");
		}else {
			tel.setText(acc.getTel());
		}
        if (acc.getEmail().equals("")) {
			email.setText("未填写");
		}else {
			email.setText(acc.getEmail());
		}
        if (acc.getFax().equals("")) {
			fax.setText("未填写");
		}else {
			fax.setText(acc.getFax());
		}
        if (acc.getIntro().equals("")) {
			intro.setText("未填写");
		}else {
			intro.setText(acc.getIntro());
		}
        if (acc.getWorkTime().equals("")) {
			workTime.setText("未填写");
		}else {
			workTime.setText(acc.getWorkTime());
		}
        if (acc.getAlbumImgs() != null && !acc.getAlbumImgs().equals("")) {
        	// Up to three comma-separated images are shown, each made visible only when its path
        	// exists. Any images after the third are ignored.
        	String[] albums = acc.getAlbumImgs().split(",");
			if (albums.length>0) {
				showAlbum1.setVisibility(View.VISIBLE);
				ImageUtils.getInstance().displayImage(showAlbum1, albums[0]);
			}
			if (albums.length>1) {
				showAlbum2.setVisibility(View.VISIBLE);
				ImageUtils.getInstance().displayImage(showAlbum2, albums[1]);
			}
			if (albums.length>2) {
				showAlbum3.setVisibility(View.VISIBLE);
				ImageUtils.getInstance().displayImage(showAlbum3, albums[2]); 
			}
		}
    }
    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        // The back label is the previous screen's title, so the user can see where back leads.
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "详细资料");
        bar.setTitle("更多内容");
        setHeaderBar(bar.getBar());
    }
}
