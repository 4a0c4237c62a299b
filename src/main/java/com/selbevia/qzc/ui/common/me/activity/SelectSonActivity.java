/*
 * Shows the attribute options passed in by the caller and returns that list on Save. The options
 * and the isMultiple flag, false when absent, come from the intent and go to SelectSonAddapter.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CAttr;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.me.adapter.SelectSonAddapter;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class SelectSonActivity extends BaseActivity {

    private ArrayList<CAttr.AttrBean.SonBean> sons;
    private boolean isMultiple;
    private SelectSonAddapter adapter;

    @ViewInject(id= R.id.lv)
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_son);
        setFinishAnim(TRANSLATION_LEFT);

        initBar();
        // get_Intent must run before initView, because the adapter is built from sons.
        get_Intent();
        initView();
    }

    private void initView() {
        adapter=new SelectSonAddapter(this,sons,isMultiple);
        lv.setAdapter(adapter);
    }



    private void get_Intent() {
        // The intent must carry extras, or getExtras() is null and this call throws.
        sons = (ArrayList<CAttr.AttrBean.SonBean>) getIntent().getExtras().get("sons");
        isMultiple = getIntent().getBooleanExtra("isMultiple", false);
    }

    /**
     * 创建 Bar
     */
    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        this.setHeaderBar(bar.getBar());
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
        bar.setTitle("其他设置");

        ArrayList<Object[]> list = new ArrayList<>();
        // The Save button is paired with the name of the public save method below.
        list.add(new Object[]{"保存", "save"});
        bar.setRightButton(this, list);
    }

    /**
     * Returns the same list object that was given to the adapter, under selectSons with result
     * code 200, so the caller gets whatever state its items hold now.
     */
    public void save(View v) {

        Intent in = new Intent();

        in.putExtra("selectSons", sons);

        this.setResult(200, in);

        SelectSonActivity.this.finish();
    }
}
