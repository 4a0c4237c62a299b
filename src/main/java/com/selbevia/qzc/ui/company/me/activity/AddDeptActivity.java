/*
 * Lets the user enter one or more department names, each in its own text field added at runtime,
 * and submit them together as a single comma-joined name. The header bar's right button is bound
 * to addDept by name. The fields are kept in a list that addDept reads in insertion order. On a
 * response whose code is 200, a refresh message is posted on the shared event bus so other screens
 * can reload the department list, and the screen then closes.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.company.CompanyService;
import com.selbevia.qzc.service.company.CompanyServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.ContainsEmojiEditText;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDeptActivity extends BaseActivity{
    @ViewInject(id=R.id.content)
    private LinearLayout content;
    @ViewInject(click="addedittext",id=R.id.addedittext)
    private Button addedittext;
    private CompanyService deptService = new CompanyServiceImpl();
    /**
     * Holds every field created by addedittext, in creation order; addDept builds the request only
     * from this list, not from the layout's children.
     */
    private ArrayList<ContainsEmojiEditText> edittexts =new ArrayList<ContainsEmojiEditText>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dept_c);
        setFinishAnim(TRANSLATION_LEFT);
        initBar();
        // Called once with a null view so the screen opens with one empty name field; the method
        // never reads its argument.
        addedittext(null);
    }

    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        bar.setTitle("添加部门");
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back),"返回");
        ArrayList<Object[]> list = new ArrayList<Object[]>();
        list.add(new Object[]{"添加", "addDept"});
        bar.setRightButton(this, list);
        setHeaderBar(bar.getBar());
    }

    /**
     * Adds a one-pixel divider and then a new name field, both inserted at index childCount-1 so
     * they go before the last child of content and that child stays at the bottom.
     */
    public void addedittext(View view){
        View line = new View(this);
        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
        lineLayoutParams.setMargins((int) getResources().getDimension(R.dimen.currency_margin),0,0,0);
        line.setBackgroundColor(getResources().getColor(R.color.gray_dd));
        line.setLayoutParams(lineLayoutParams);
        content.addView(line, content.getChildCount()-1);
        ContainsEmojiEditText editText = new ContainsEmojiEditText(this);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(layoutparams);
        editText.setBackgroundColor(Color.WHITE);
        editText.setTextSize(16);
        editText.setHint("输入部门名称");
        // Inserted after the divider, so the field sits directly below its own separator line.
        content.addView(editText, content.getChildCount()-1);
        edittexts.add(editText);
    }
    /**
     * Joins the non-blank field values with commas, skipping blank ones, and sends them as one
     * "name" parameter; for fields "Sales", "  ", "HR" the value is "Sales,HR".
     */
    public void addDept(View v){
        StringBuffer deptName =new StringBuffer();
        for (int i=0;i<edittexts.size();i++){
            String str = edittexts.get(i).getText().toString();
            // Blank or whitespace-only entries are skipped, but kept entries are appended as
            // typed, so " HR " keeps its spaces.
            if (str.trim().length()!=0){
                // A comma is written only once something is already in the buffer, so there is
                // never a leading or doubled comma.
                if (deptName.length()!=0){
                    deptName.append(",");
                }
                deptName.append(str);
            }

        }
        // When every field is blank the buffer stays empty, so only the toast prompt is shown and
        // no request is sent.
        if (deptName.toString().trim().length()==0){
            ToastUtils.showShort("请填写部门名称");
        }else {
            RequestParams params = new RequestParams();
            params.put("name", deptName);
            deptService.addDept(params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Any other code, or a body without "code", leaves the screen open with no
                        // message shown.
                        if (response.getInt("code") == 200) {
                            Message msg = new Message();
                            msg.what=Envs.REFRESH_DEPT_LIST;
                            // Posting before finish lets listeners for REFRESH_DEPT_LIST reload
                            // the list this screen was opened from.
                            BusProvider.getEventBusInstance().post(msg);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }
}
