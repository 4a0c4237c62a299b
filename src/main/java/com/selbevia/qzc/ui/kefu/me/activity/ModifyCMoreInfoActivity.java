/*
 * Shows a company's extra profile as read-only text, from a CAccount passed in the "acc" intent
 * extra. onCreate reads the extra before initView, which fills each label and puts the placeholder
 * 未填写 in place of empty values. Numeric codes become company type and ownership names, and the
 * founding timestamp is shown as a date. Up to three album thumbnails come from a comma-separated
 * image string. Taps open the company album by uid, or the full introduction with a title.
 */
package com.selbevia.qzc.ui.kefu.me.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CAccount;
import com.selbevia.qzc.service.album.AlbumService;
import com.selbevia.qzc.service.album.AlbumServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.activity.ShowIntroActivity;
import com.selbevia.qzc.ui.company.me.activity.CAlbumGroupActivity;
import com.selbevia.qzc.util.DateUtil;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.Calendar;
import java.util.Locale;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 修改企业更多资料
 *
 */
@SuppressLint("SimpleDateFormat")
public class ModifyCMoreInfoActivity extends BaseActivity {

	/**
	 * Set only from the "acc" intent extra; initView and both click handlers read it.
	 */
	private CAccount acc;

	@ViewInject(id = R.id.deputy)
	private TextView deputy;

	@ViewInject(id = R.id.birthday)
	private TextView c_birthday; // 成立时间

	private Calendar c = Calendar.getInstance(Locale.CHINA);// 获得系统的时间实例

	@ViewInject(id = R.id.modifyAlbum_C, click = "goAlbum")
	private View goAlbum;
	
	@ViewInject(id = R.id.modifyIntro_C, click = "introClick")
	private LinearLayout introLayout;

	@ViewInject(id = R.id.showAlbum1)
	private ImageView showAlbum1;

	@ViewInject(id = R.id.showAlbum2)
	private ImageView showAlbum2;

	@ViewInject(id = R.id.showAlbum3)
	private ImageView showAlbum3;

	@ViewInject(id = R.id.intro)
	private TextView intro; // 企业介绍

	@ViewInject(id = R.id.regCapital)
	private TextView regCapital; // 注册资金
	
	@ViewInject(id = R.id.companyType)
	private TextView companyType;
	
	@ViewInject(id = R.id.companyOwner)
	private TextView companyOwner;
	
	@ViewInject(id = R.id.tel)
	private TextView tel;
	
	@ViewInject(id = R.id.email)
	private TextView email;
	
	@ViewInject(id = R.id.fax)
	private TextView fax;
	
	@ViewInject(id = R.id.workTime)
	private TextView workTime;

	private AlbumService albumService = new AlbumServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_cmoreinfo_k);
		setFinishAnim(TRANSLATION_LEFT);
		initBar();
		// Must come after get_Intent, because initView reads acc at once.
		get_Intent();
		initView();
	}

	private void get_Intent() {
		Intent intent = getIntent();
		acc = (CAccount) intent.getExtras().get("acc");
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setTitle("更多");
		bar.setBackButton(this, this.getResources().getDrawable(
				R.drawable.back), "返回");
		setHeaderBar(bar.getBar());
	}

	/**
	 * 跳转到企业相册
	 * 
	 * @param v
	 */
	public void goAlbum(View v) {
		Intent in = new Intent(this, CAlbumGroupActivity.class);
		in.putExtra("uid", acc.getUid());
		startActivityRightTranslation(in);
	}

	/**
	 * 点击企业介绍
	 * 
	 * @param view
	 */
	public void introClick(View view) {
		Intent in = new Intent(this, ShowIntroActivity.class);
		in.putExtra("intro", acc.getIntro());
		in.putExtra("title", "企业介绍");
		startActivityRightTranslation(in);
	}

	private void initView() {
		// 设置所有资料
		if (acc.getDeputy().equals("")) {
			deputy.setText("未填写");
		} else {
			deputy.setText(acc.getDeputy());
		}

		if (acc.getRegCapital().equals("")) {
			regCapital.setText("未填写");
		} else {
			// The value is shown with the unit 万元 appended, e.g. "50" shows 50万元.
			regCapital.setText(acc.getRegCapital() + "万元");
		}
		
		// Only codes 1 to 3 are mapped; any other code leaves the label as the layout set it.
		if(acc.getCompanyType() == 1){
			companyType.setText("有限责任公司");
		}else if(acc.getCompanyType() == 2){
			companyType.setText("无限责任公司");
		}else if(acc.getCompanyType() == 3){
			companyType.setText("个体");
		}
		
		// Same rule as the company type: codes 1 to 3 only.
		if(acc.getCompanyOwner() == 1){
			companyOwner.setText("私营");
		}else if(acc.getCompanyOwner() == 2){
			companyOwner.setText("集体");
		}else if(acc.getCompanyOwner() == 3){
			companyOwner.setText("国营");
		}

		// A crtime of 0 means not filled in; any other value is turned into a date and formatted
		// as yyyy-MM-dd.
		if (acc.getCrtime() == 0) {
			c_birthday.setText("未填写");
		} else {
			c_birthday
					.setText(DateUtil.DateToString(DateUtil.timeStampToDate(acc
							.getCrtime()), "yyyy-MM-dd"));
		}
		
		if (acc.getTel().equals("")) {
			tel.setText("未填写");
		} else {
			tel.setText(acc.getTel());
		}
		
		if (acc.getEmail().equals("")) {
			email.setText("未填写");
		} else {
			email.setText(acc.getEmail());
		}
		
		if (acc.getFax().equals("")) {
			fax.setText("未填写");
		} else {
			fax.setText(acc.getFax());
		}

		if (acc.getIntro().equals("")) {
			intro.setText("未填写");
		} else {
			intro.setText(acc.getIntro());
		}
		
		if (acc.getWorkTime().equals("")) {
			workTime.setText("未填写");
		} else {
			workTime.setText(acc.getWorkTime());
		}

		// 相册图片
		RequestParams params = new RequestParams();
		params.put("toUid", acc.getUid());
		params.put("pageNum", 1);
		params.put("pageSize", 2);

		HttpUtil.setNextNoShowLoading(false);
		// All three slots are first reset to white, so a slot with no image keeps no earlier
		// picture.
		showAlbum1.setImageDrawable(new ColorDrawable(
				Color.WHITE));
		showAlbum2.setImageDrawable(new ColorDrawable(
				Color.WHITE));
		showAlbum3.setImageDrawable(new ColorDrawable(
				Color.WHITE));
		// split(",") on an empty string gives one empty element, hence the equals("") check; a
		// string of only commas gives no elements, hence the length check.
		String [] imgs=acc.getAlbumImgs()==null?new String[0]:acc.getAlbumImgs().split(",");
		if(acc.getAlbumImgs()!=null&&!acc.getAlbumImgs().equals("")&&imgs.length!=0){
			//企业相册
			String album1 =imgs[0];
			ImageUtils.getInstance().displayImage(showAlbum1,album1);
			// The nested checks fill at most three slots in order. For example, "a,b" fills slots
			// 1 and 2 and leaves slot 3 white; any entries past the third are ignored.
			if(imgs.length!=1){
				String album2 =imgs[1];
				ImageUtils.getInstance().displayImage(showAlbum2,album2);
				if(imgs.length!=2){
					String album3 =imgs[2];
					ImageUtils.getInstance().displayImage(showAlbum3,album3);
				}
			}
		}
	}
	
}
