/*
 * Lets the company pick its working hours with two 24-hour TimePickers and saves them as one
 * "HH:mm-HH:mm" string. onCreate loads the account and, when a value is already stored, splits it
 * to preset the pickers. The button's OnChangeListener formats the picked times and posts them
 * through CInfoActivity.changeCompanyInfo. On code 200 it stores the same string on the account
 * and closes the screen.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CAccount;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

public class ModifyCWorkTimeActivity extends BaseActivity {
    private CAccount acc;

    @ViewInject(id = R.id.startTimePic)
    private TimePicker startTimePic;
    @ViewInject(id = R.id.endTimePic)
    private TimePicker endTimePic;
    @ViewInject(id = R.id.getStartAndEnd)
    private Button getStartAndEnd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_worktime_c);
        setFinishAnim(TRANSLATION_LEFT);
        this.acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
        initBar();
        initView();
    }

    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        bar.setTitle("工作时间");
        bar.setBackButton(this, this.getResources().getDrawable(R.drawable.back), "返回");
        setHeaderBar(bar.getBar());
    }

    private void initView() {
        // Expects exactly the shape OnChangeListener writes. Example: "09:30-18:00" splits into
        // "09:30" and "18:00", giving hours 9 and 18 and minutes 30 and 0. A stored value without
        // the dash or a colon makes the index access throw.
        if (!acc.getWorkTime().equals("")) {//工作时间不为空
            String[] time = acc.getWorkTime().split("-");
            String startTime = time[0];
            String endTime = time[1];

            String[] s = startTime.split(":");
            String[] e = endTime.split(":");
            String sH = s[0];
            String sM = s[1];
            String eH = e[0];
            String eM = e[1];

            this.startTimePic.setCurrentHour(Integer.parseInt(sH));
            this.startTimePic.setCurrentMinute(Integer.parseInt(sM));
            this.endTimePic.setCurrentHour(Integer.parseInt(eH));
            this.endTimePic.setCurrentMinute(Integer.parseInt(eM));

        }
        getStartAndEnd.setOnClickListener(new OnChangeListener());

        //设置24小时
        startTimePic.setIs24HourView(true);
        endTimePic.setIs24HourView(true);
    }

    /**
     * Builds and sends the work-time string. The padded parts are kept in fields so the response
     * callback, which runs later, stores exactly the string that was sent.
     */
    class OnChangeListener implements android.view.View.OnClickListener{
        private String sH;
        private String sM;
        private String eH;
        private String eM;

        @Override
        public void onClick(View arg0) {
            // Hours run 0 to 23 and minutes 0 to 59, and each is padded to two digits below.
            // Example: 9:05 to 18:30 becomes "09:05-18:30".
            int startH = startTimePic.getCurrentHour();
            int startM = startTimePic.getCurrentMinute();
            int endH   = endTimePic.getCurrentHour();
            int endM   = endTimePic.getCurrentMinute();

            //判断时间位数
            if(startH<10){
                sH = "0"+startH;
            }else{
                sH = ""+startH;
            }
            if(startM<10){
                sM = "0"+startM;
            }else{
                sM = ""+startM;
            }
            if(endH<10){
                eH = "0"+endH;
            }else{
                eH = ""+endH;
            }
            if(endM<10){
                eM = "0"+endM;
            }else{
                eM = ""+endM;
            }



            // The request goes through CInfoActivity, so it must be registered with
            // ActivityTaskManager.
            CInfoActivity c = (CInfoActivity) ActivityTaskManager.getInstance().getActivity(CInfoActivity.class);
            RequestParams params = new RequestParams();
            params.put("workTime", sH + ":" + sM + "-" + eH + ":" + eM);
            c.changeCompanyInfo(params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Only code 200 saves locally and closes the screen; any other code keeps
                        // it open with acc unchanged.
                        if (response.getInt("code") == 200) {
                            acc.setWorkTime(sH + ":" + sM + "-" + eH + ":" + eM);
                            AccountManager.getInstance().updateAccount(acc);
                            ModifyCWorkTimeActivity.this.finish();
                        }
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                }
            });




        }

    }

}
