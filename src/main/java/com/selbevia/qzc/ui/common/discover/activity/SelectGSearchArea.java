/*
 * Lets the user pick one area from the list passed in the "areas" extra and returns it to the
 * caller. onCreate reads that list before initList shows the names in the same order, so a row
 * position indexes areas directly. areaClick returns the chosen Area under "selectArea" with
 * result code 200 and closes the screen.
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
import com.selbevia.qzc.ui.common.discover.adapter.TextAdapter;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class SelectGSearchArea extends BaseActivity {

	@ViewInject(id = R.id.lv,itemClick="areaClick")
	private ListView lv;
	private TextAdapter adapter;
	private ArrayList<Area> areas;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_gsearch_area);
		setFinishAnim(TRANSLATION_LEFT);
		initBar();
		// The list must be read before initList, which iterates over it; the extra must be
		// present.
		areas = (ArrayList<Area>) getIntent().getExtras().get("areas");
		initList();
	}
	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setBackButton(this, getResources()
				.getDrawable(R.drawable.back), "返回");
		bar.setTitle("行政机关");
		setHeaderBar(bar.getBar());
	}
	private void initList() {
		ArrayList<String> list = new ArrayList<String>();
		for(Area area:areas){
			list.add(area.getName());
		}
		adapter = new TextAdapter(this, list);
		lv.setAdapter(adapter);
	}
	public void areaClick(AdapterView<?> parent,View view,int position,long id) {
		Intent in = new Intent();
		in.putExtra("selectArea",areas.get(position));
		// The result code is 200 rather than RESULT_OK, so callers must compare against 200 to
		// accept the selection.
		setResult(200, in);
		finish();
	}

}
