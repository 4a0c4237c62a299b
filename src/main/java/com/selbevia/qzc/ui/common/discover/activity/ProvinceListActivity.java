/*
 * Lets the user pick an area from a province list topped by a country-level entry labelled 全国, and
 * returns the chosen Area to the caller under "selArea". The country entry, areas of level 3 or 4
 * and the four directly governed cities return at once; any other province opens CityListActivity,
 * whose "selArea" result is passed straight back to the caller.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Area;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.adapter.CityListAdapter;
import com.selbevia.qzc.util.AreaManager;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class ProvinceListActivity extends BaseActivity {

    private ArrayList<Area> proList = null;

    /**
     * Area level requested from AreaManager for the province list; level 1 is read separately for
     * the country entry.
     */
    private int level = 2;


    /**
     * Request code for the city picker, matched in onActivityResult.
     */
    public static int requestCityCode = 16;
    private CityListAdapter proListAdapter;

    @ViewInject(id = R.id.lv_list, itemClick = "itemClick")
    private ListView lv_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        initBar();
        // getList must run before initData because the adapter is built on proList.
        getList();
        initData();
    }

    private void initData() {
        proListAdapter = new CityListAdapter(this, proList);
        lv_list.setAdapter(proListAdapter);
    }

    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "");
        bar.setTitle("省份选择");
        setHeaderBar(bar.getBar());
    }


    private void getList() {
        ArrayList<Area> coList = (ArrayList<Area>) AreaManager.getInstance().getLevelList(1);//获取国家
        proList = (ArrayList<Area>) AreaManager.getInstance().getLevelList(level);//根据等级获取列表
        // A null list becomes empty so the country entry can still be inserted and the adapter
        // gets a list.
        if (proList == null) {
            proList = new ArrayList<Area>();
        }

        if (coList != null && coList.size() > 0) {
            // The first level-1 area is renamed to 全国 and inserted at index 0; its name is changed
            // on the object AreaManager returned.
            coList.get(0).setName("全国");
            coList.get(0).setShortname("全国");
            proList.add(0, coList.get(0));
        }
    }

    /***
     * item点击事件：全国、直辖市等直接返回，其余省份进入城市选择
     */
    public void itemClick(AdapterView<?> parent, View view, int position, long id) {

        if (proList != null && proList.size() != 0) {
            int level = proList.get(position).getLevel();
            String name = proList.get(position).getName();

            Intent intent = new Intent();
            // Example: the 全国 entry (level 1) or a name containing 上海 returns immediately; a level
            // 2 province with another name goes on to city selection.
            if (level == 1 || level == 3 || level == 4 || name.contains("北京") || name.contains("天津") || name.contains("上海") || name.contains("重庆")) {
                intent.putExtra("selArea", proList.get(position));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                intent.putExtra("proArea", proList.get(position));
                intent.setClass(this, CityListActivity.class);
                startActivityForResult(intent, requestCityCode);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries "selArea" is relayed and closes this screen; any other
        // return leaves the list open.
        if (requestCode == requestCityCode && resultCode == RESULT_OK) {
            if (data != null && data.getSerializableExtra("selArea") != null) {
                Intent intent = new Intent();
                Area area = (Area) data.getSerializableExtra("selArea");
                intent.putExtra("selArea", area);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

}
