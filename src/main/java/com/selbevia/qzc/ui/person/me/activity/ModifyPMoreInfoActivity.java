/*
 * Lets the signed-in personal account view and change its birthday and relationship status, and
 * shows its creation date, age and star sign. Every change goes through changePersonInfo, which
 * adds uid and token and sends the request through RoleService. The shared PAccount is updated and
 * saved through AccountManager, and the labels refreshed, only when the JSON reply carries code
 * 200. The Calendar field c is shared by the date picker flow, upDateDate and initView, and each
 * of them sets it before reading from it.
 */
package com.selbevia.qzc.ui.person.me.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.PAccount;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.DateUtil;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.ActionSheet;
import com.selbevia.qzc.widget.DatePickerDialog;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat") public class ModifyPMoreInfoActivity extends BaseActivity implements PopupWindow.OnDismissListener {
	private HeaderBar bar;
	@ViewInject(click = "modifyBirthdayClick", id = R.id.modifyBirthday_P)
	private RelativeLayout modifyBirthday_P;
	@ViewInject(id = R.id.birthday_P)
	private TextView birthday_P;
	@ViewInject(id = R.id.crTime)
	private TextView crTime;
	@ViewInject(click = "modifyAffectiveClick", id = R.id.modifyAffective_P)
	private RelativeLayout modifyAffective_P;
	@ViewInject(id = R.id.affective)
	private TextView affective;

	/**
	 * Built once in initAffectiveList and reused each time modifyAffectiveClick shows it.
	 */
	private ActionSheet affectiveSheet;

	private RoleService roleService = new RoleServiceImpl();
	private PAccount acc;
	/**
	 * bir_month is kept 1-based (January is 1), unlike Calendar.MONTH, so it can go straight into
	 * getConstellation.
	 */
	private int bir_day, bir_month, bir_year;
	@ViewInject(id = R.id.constellation)
	private TextView constellation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_moreinfo_p);
		setFinishAnim(TRANSLATION_LEFT);
		acc = (PAccount) AccountManager.getInstance().getCurrentAccount();

		initBar();
		initView();
		initAffectiveList();

	}

	private void initBar() {
		bar = new HeaderBar(this);
		bar.setTitle("更多");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back),
				"返回");
		setHeaderBar(bar.getBar());

	}

	/**
	 * The second string of each pair matches one of the public methods married, hotLove and dog
	 * below. Registering this activity as dismiss listener lets onDismiss remove the backdrop that
	 * modifyAffectiveClick put up.
	 */
	private void initAffectiveList() {
		ArrayList<String[]> list = new ArrayList<String[]>();
		list.add(new String[] { "已婚", "married" });
		list.add(new String[] { "热恋", "hotLove" });
		list.add(new String[] { "单身", "dog" });
		affectiveSheet = ActionSheet.createListActionSheet(this, list);
		affectiveSheet.setOnDismissListener(this);
	}

	/**
	 * Sends affective 1 only when the stored value differs, so picking the current status makes no
	 * request; the account and label change only after a reply with code 200, and any other code
	 * or a missing code field leaves both as they were.
	 */
	public void married() {
		affectiveSheet.dismiss();
		if (!acc.getAffective().equals("1")) {
			RequestParams params = new RequestParams();
			params.put("affective", 1);
			changePersonInfo(params, new JsonHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (response.getInt("code") == 200) {
							acc.setAffective("1");
							affective.setText("已婚");

							AccountManager.getInstance().updateAccount(acc);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		}
	}

	/**
	 * Same flow as married, with code 2.
	 */
	public void hotLove() {
		affectiveSheet.dismiss();
		if (!acc.getAffective().equals("2")) {
			RequestParams params = new RequestParams();
			params.put("affective", 2);
			changePersonInfo(params, new JsonHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (response.getInt("code") == 200) {
							acc.setAffective("2");
							affective.setText("热恋");
							AccountManager.getInstance().updateAccount(acc);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Same flow as married, with code 3.
	 */
	public void dog() {
		affectiveSheet.dismiss();
		if (!acc.getAffective().equals("3")) {
			RequestParams params = new RequestParams();
			params.put("affective", 3);
			changePersonInfo(params, new JsonHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (response.getInt("code") == 200) {
							acc.setAffective("3");
							affective.setText("单身");
							AccountManager.getInstance().updateAccount(acc);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			affectiveSheet.dismiss();
		}
	}

	/**
	 * Adds uid and token to the caller's params before sending, so every request here is tied to
	 * the current account; acc must already be set by onCreate.
	 */
	public void changePersonInfo(RequestParams params,
			JsonHttpResponseHandler handler) {
		params.put("uid", acc.getUid());
		params.put("token", acc.getToken());
		roleService.changePersonInfo(params, handler);
	}

	public void modifyAffectiveClick(View v) {
		UIManager.getInstance().showBackdrop(this, true);
		affectiveSheet.show(v);
	}

	/**
	 * monthOfYear arrives zero-based, the same as Calendar.MONTH, so it is stored in c without
	 * adjustment before upDateDate reads c back.
	 */
	DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			upDateDate();
		}
	};
	// Calendar obtain
	Calendar c = Calendar.getInstance(Locale.CHINA);

	/**
	 * A stored birthday of 0 means none is set, so the picker opens on today's date instead.
	 */
	public void modifyBirthdayClick(View v) {
		Date date;
		if(acc.getBirthday()==0){
			date=new Date();
		}else{
			date = DateUtil.timeStampToDate(acc.getBirthday());
		}
		c.setTime(date);
		bir_year = c.get(Calendar.YEAR);
		bir_month = c.get(Calendar.MONTH) + 1;
		bir_day = c.get(Calendar.DAY_OF_MONTH);
		// bir_month was made 1-based above, so one is subtracted to give the picker the zero-based
		// month it gets from Calendar.
		DatePickerDialog dateDlg = new DatePickerDialog(this, d, bir_year,
				bir_month - 1, bir_day);
		dateDlg.show();
	}

	/**
	 * Reads the picked date from c, which onDateSet has just set, and sends both the timestamp and
	 * the derived star sign in one request so the two stay consistent.
	 */
	private void upDateDate() {
		bir_year = c.get(Calendar.YEAR);
		bir_month = c.get(Calendar.MONTH) + 1;
		bir_day = c.get(Calendar.DAY_OF_MONTH);
		final Long t = DateUtil.dataTotimeStamp(c.getTime());
		final String star = getConstellation(bir_month, bir_day);

		RequestParams params = new RequestParams();
		params.put("birthday", t);
		params.put("star", star);
		changePersonInfo(params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						acc.setBirthday(t);
						acc.setStar(star);
						AccountManager.getInstance().updateAccount(acc);
						// Re-running initView redraws the birthday, age and star sign from the
						// updated account.
						initView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onDismiss() {
		UIManager.getInstance().closeBackdrop();
	}

	// 根据生日计算年龄
	public int getAge(Date dateOfBirth) {
		// A null date yields age 0.
		int age = 0;
		Calendar born = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		if (dateOfBirth != null) {
			now.setTime(new Date());
			born.setTime(dateOfBirth);
			age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
			// Counts a year less when this year's birthday has not yet been reached by day of
			// year.
			if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
				age -= 1;
			}
		}
		return age;
	}

	/**
	 * Entry i is the first day of month i+1 that falls in the next sign; for example month 1, day
	 * 15 gives 15 < 20 and picks constellationArr[0], while day 25 picks constellationArr[1].
	 */
	private static final int[] dayArr = new int[] { 20, 19, 21, 20, 21, 22, 23,
			23, 23, 24, 23, 22 };

	/**
	 * Thirteen entries, with the first repeated at the end, so month 12 with a day at or past 22
	 * can use index 12.
	 */
	private static final String[] constellationArr = new String[] { "摩羯座",
			"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
			"天蝎座", "射手座", "摩羯座" };

	/**
	 * month must be 1 to 12; 0 or 13 would index outside dayArr.
	 */
	public static String getConstellation(int month, int day) {
		return day < dayArr[month - 1] ? constellationArr[month - 1]
				: constellationArr[month];
	}

	// init
	private void initView() {
		// crtime is held as a string and parsed as a long timestamp before formatting.
		crTime.setText(DateUtil.DateToString(
				DateUtil.timeStampToDate(Long.valueOf(acc.getCrtime())), "yyyy-MM-dd"));

		// 0 stands for no birthday, as in modifyBirthdayClick, so both birthday and star sign show
		// a placeholder.
		if (acc.getBirthday()==0) {
			birthday_P.setText("未知");
			constellation.setText("未知");
			constellation.invalidate();
		} else {
			Date date = DateUtil.timeStampToDate(acc.getBirthday());
			String t = DateUtil.DateToString(date, "yyyy-MM-dd");
			birthday_P.setText(t + " " + getAge(date) + "岁");

			// This overwrites the shared calendar c with the stored birthday.
			c.setTime(date);
			bir_month = c.get(Calendar.MONTH) + 1;
			bir_day = c.get(Calendar.DAY_OF_MONTH);
			constellation.setText(getConstellation(bir_month, bir_day));
		}

		// Codes 1, 2 and 3 match the values sent by married, hotLove and dog; any other value
		// shows the not-chosen label.
		if (acc.getAffective().equals("1")) {
			affective.setText("已婚");
		} else if (acc.getAffective().equals("2")) {
			affective.setText("热恋");
		} else if (acc.getAffective().equals("3")) {
			affective.setText("单身");
		} else {
			affective.setText("未选择");
		}
	}

}
