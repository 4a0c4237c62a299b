/*
 * Edits the working hours of a government account with two 24-hour time pickers. The stored
 * workTime string, in HH:mm-HH:mm form, is split to preset the pickers. On a button tap the
 * pickers are read and each part is zero-padded to two digits. The parts are joined into the same
 * form and sent through changeGovInfo. On code 200 the same string is written into the account,
 * the account is stored and the screen closes.
 */
package com.selbevia.qzc.ui.gov.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.GAccount;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机关用户 修改工作时段
 */
public class ChangeGWorkTimeActivity extends BaseActivity
{
	@ViewInject(id = R.id.startTimePic)
	private TimePicker				startTimePic;

	@ViewInject(id = R.id.endTimePic)
	private TimePicker				endTimePic;

	@ViewInject(id = R.id.getStartAndEnd)
	private Button					getStartAndEnd;

	private GAccount				acc;

	private RoleService				roleService	= new RoleServiceImpl();

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_worktime_g);
		setFinishAnim(TRANSLATION_LEFT);
		
		// The account must load before initView, which reads workTime.
		acc = (GAccount) AccountManager.getInstance().getCurrentAccount();

		initBar();

		initView();
	}

	private void initBar()
	{
		// 初始化ActionBar
		HeaderBar bar = new HeaderBar(this);
		bar.setTitle("工作时间");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
		setHeaderBar(bar.getBar());
	}

	private void initView()
	{
		// An empty workTime leaves both pickers at their default time.
		if(!acc.getWorkTime().equals(""))
		{
			// 工作时间格式为 HH:mm-HH:mm
			String[] time = acc.getWorkTime().split("-");
			// Example: "08:30-17:00" splits into "08:30" and "17:00", giving hours 8 and 17 and
			// minutes 30 and 0; parseInt accepts the leading zero.
			String startTime = time[0];
			String endTime = time[1];
			
			String[] s = startTime.split(":");
			String[] e = endTime.split(":");
			
			String sH = s[0];
			String sM = s[1];
			String eH = e[0];
			String eM = e[1];
			
			startTimePic.setCurrentHour(Integer.parseInt(sH));
			startTimePic.setCurrentMinute(Integer.parseInt(sM));
			endTimePic.setCurrentHour(Integer.parseInt(eH));
			endTimePic.setCurrentMinute(Integer.parseInt(eM));
		}

		getStartAndEnd.setOnClickListener(new OnChangeListener());

		// In the 24-hour view, the picker hours 0–23 map straight to the HH part.
		startTimePic.setIs24HourView(true);
		endTimePic.setIs24HourView(true);
	}

	class OnChangeListener implements View.OnClickListener
	{
		/**
		 * The padded parts of the last tap are kept in fields so that the response callback can
		 * rebuild the same string that was sent.
		 */
		private String	sH	= "";

		private String	sM	= "";

		private String	eH	= "";

		private String	eM	= "";

		@Override
		public void onClick(View v)
		{
			int startH = startTimePic.getCurrentHour();
			int startM = startTimePic.getCurrentMinute();
			int endH = endTimePic.getCurrentHour();
			int endM = endTimePic.getCurrentMinute();

			// Each part is padded to two digits, so 9 becomes "09" and 14 stays "14"; hours 0–23
			// and minutes 0–59 never need more than two.
			if (startH < 10)
			{
				sH = "0" + startH;
			}
			else
			{
				sH = "" + startH;
			}

			if (startM < 10)
			{
				sM = "0" + startM;
			}
			else
			{
				sM = "" + startM;
			}

			if (endH < 10)
			{
				eH = "0" + endH;
			}
			else
			{
				eH = "" + endH;
			}

			if (endM < 10)
			{
				eM = "0" + endM;
			}
			else
			{
				eM = "" + endM;
			}

			RequestParams params = new RequestParams();
			// Example: 9:05 to 18:30 is sent as "09:05-18:30".
			params.put("workTime", sH + ":" + sM + "-" + eH + ":" + eM);
			roleService.changeGovInfo(params, new JsonHttpResponseHandler()
			{

				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					super.onSuccess(statusCode, headers, response);

					try
					{
						// Codes other than 200 show no message, and the screen stays open.
						if (response.getInt("code") == 200)
						{
							acc.setWorkTime(sH + ":" + sM + "-" + eH + ":" + eM);
							AccountManager.getInstance().updateAccount(acc);
							finish();
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}
}
