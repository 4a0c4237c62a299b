/*
 * Lists the provinces, the son list of the area AreaManager returns for id 100000, and opens
 * SelectCityActivity for the tapped one, passing that Area as a serializable extra under
 * area_province.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Area;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.me.adapter.SelectProvinceAdapter;
import com.selbevia.qzc.util.AreaManager;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class SelectProvinceActivity extends BaseActivity {

    @ViewInject(id = R.id.province_Lv,itemClick = "selectItem")
    private ListView province_Lv;

    private HeaderBar bar;
    private Area area;
    private SelectProvinceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_province);
        setFinishAnim(TRANSLATION_LEFT);

        initBar();


        adapter=new SelectProvinceAdapter(this,getArea());
        province_Lv.setAdapter(adapter);



    }


    private void initBar(){
        bar=new HeaderBar(this);
        bar.setTitle("地区");
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
        setHeaderBar(bar.getBar());
    }

    private ArrayList<Area> getArea(){
        // Besides returning the province list, this stores the parent area in the area field.
        area = AreaManager.getInstance().getAreaListById(100000).get(0);
        return area.getSon();
    }





    public void selectItem(AdapterView<?> parent, View view, int position, long id){
        Intent intent=new Intent(this,SelectCityActivity.class);
        Bundle bundle=new Bundle();
        // The province is read from a fresh getArea call, not from the adapter, so the position
        // matches only while AreaManager returns the list in the same order.
        bundle.putSerializable("area_province",this.getArea().get(position));
        intent.putExtras(bundle);
        startActivityRightTranslation(intent);
    }
}
