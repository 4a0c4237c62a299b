/*
 * Shows extra profile details for a PDetails object passed in the intent: age, relationship status
 * and star sign. A header bar with a title and back button is set up first, then each field is
 * turned into display text. Missing or unrecognised values are shown as "未知".
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.PDetails;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.DateUtil;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.Calendar;
import java.util.Date;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * p悦详情更多信息
 *
 */
public class PDetailsMoreActivity extends BaseActivity {


    @ViewInject(id = R.id.detailsMoreAge)
    private TextView detailsMoreAge;

    @ViewInject(id = R.id.detailsMoreAffective)
    private TextView detailsMoreAffective;


    @ViewInject(id = R.id.detailsMoreStar)
    private TextView detailsMoreStar;

    private PDetails pDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_p_more);
        setFinishAnim(TRANSLATION_LEFT);
        // The intent must carry a PDetails under "pDetails"; initView reads it without a null
        // check.
        pDetails = (PDetails) this.getIntent().getExtras().get("pDetails");
        initBar();
        initView();
    }


    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        bar.setTitle("更多内容");
        bar.setBackButton(this, this.getResources().getDrawable(R.drawable.back), "返回");
        setHeaderBar(bar.getBar());
    }


    private void initView() {
        // A null or zero birthday counts as unknown; any other value is converted to a Date by
        // DateUtil and passed to getAge.
        if (pDetails.getBirthday() == null || pDetails.getBirthday() == 0) {
            detailsMoreAge.setText("未知");
        } else {
            Date birth = new Date(pDetails.getBirthday());
            detailsMoreAge.setText(getAge(DateUtil.timeStampToDate(pDetails.getBirthday())) + "岁");
        }

        // Only the codes "1", "2" and "3" map to a label; any other code falls through to "未知".
        if (pDetails.getAffective().equals("1")) {
            detailsMoreAffective.setText("已婚");
        } else if (pDetails.getAffective().equals("2")) {
            detailsMoreAffective.setText("热恋");
        } else if (pDetails.getAffective().equals("3")) {
            detailsMoreAffective.setText("单身");
        } else {
            detailsMoreAffective.setText("未知");
        }

        // Concatenating with "" turns a null star into the text "null", so this single test
        // catches null as well as empty or blank values.
        if (("" + pDetails.getStar()).equals("null") || ("" + pDetails.getStar()).trim().length() == 0) {
            detailsMoreStar.setText("未知");
        } else {
            detailsMoreStar.setText(pDetails.getStar());
        }
    }


    /**
     * 从中提取出Date的年和一年中的第几天, 分别进行比较得到年龄。
     *
     * @param dateOfBirth
     * @return
     * @throws IllegalArgumentException if dateOfBirth is future.
     */
    public int getAge(Date dateOfBirth) {
        // A null date skips the calculation and returns 0.
        int age = 0;

        Calendar born = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        if (dateOfBirth != null) {
            now.setTime(new Date());
            born.setTime(dateOfBirth);
            if (born.after(now)) {
                throw new IllegalArgumentException("Can't be born in the future");
            }

            // Year difference, lowered by one when this year's birthday has not yet come; born on
            // day 200 of 1990 and checked on day 100 of 2020 gives 2020 − 1990 = 30, minus 1 = 29.
            age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
                age -= 1;
            }
        }
        return age;
    }

}
