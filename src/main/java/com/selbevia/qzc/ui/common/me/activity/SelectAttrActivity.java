/*
 * Lists the attributes passed in the "attrs" extra; each row shows the name, a required marker
 * when needed, and whether any of its sons is checked. Tapping a row that has sons opens
 * SelectSonActivity, using the row position as the request code. The "selectSons" list it returns
 * replaces that attribute's sons, and onResume rebuilds the rows. Save returns the whole list
 * under "selectAttrs" with result code 200, but only when every required attribute has at least
 * one checked son.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CAttr.AttrBean;
import com.selbevia.qzc.bean.CAttr.AttrBean.SonBean;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.me.adapter.SelectCateOrAttrAdapter;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class SelectAttrActivity extends BaseActivity {
	@ViewInject(id = R.id.lv, itemClick = "selectAttr")
	private ListView lv;

	private SelectCateOrAttrAdapter adapter;
	private ArrayList<AttrBean> attrs;
	private ArrayList<AttrBean> selectAttrs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_attr);
		setFinishAnim(TRANSLATION_LEFT);
		initBar();
		get_Intent();
		// Starts with no rows; initView supplies them on each resume.
		adapter = new SelectCateOrAttrAdapter(this, null);
		lv.setAdapter(adapter);
	}
	
	@SuppressWarnings("unchecked")
	private void get_Intent() {
		// Requires the starting intent to carry extras with an "attrs" list, which initView and
		// save iterate.
		attrs = (ArrayList<AttrBean>) getIntent().getExtras().get("attrs");		
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    // onActivityResult runs before onResume, so rebuilding here shows sons that were just
	    // returned.
	    initView();
	}

	private void initView() {
		ArrayList<String[]> list = new ArrayList<String[]>();
		for (AttrBean attr : attrs) {
			// Each row is a pair of strings: the label and "true" or "false" for the check mark.
			list.add(new String[]{
					attr.getName()+(attr.getIsMust()?"(必选)":""),
					isCheck(attr.getSon())+""
			});
		}
		adapter.notifyDataSetChanged(list);
	}

	/**
	 * True as soon as one son is checked; a null or empty list gives false.
	 */
	private boolean isCheck(ArrayList<SonBean> list) {
		if(list != null){
			for (SonBean son : list) {
				if(son.getChecked()){
					return true;
				}
			}
		}
		return false;
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		setHeaderBar(bar.getBar());
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
		bar.setTitle("其他设置");
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		list.add(new Object[]{"保存","save"});
		bar.setRightButton(this, list);
	}

	/**
	 * Optional attributes are skipped. For example, with two required attributes where the second
	 * has no checked son, this returns false.
	 */
	private boolean isSave() {
		for (AttrBean attr : attrs) {
			if(attr.getIsMust()){
				if(!isCheck(attr.getSon())){
					return false;
				}
			}
		}
		return true;
	}

	public void save(View v){
		if(isSave()){
			Intent in = new Intent();
			in.putExtra("selectAttrs", attrs);
			setResult(200,in);
			finish();
		}else{
			ToastUtils.showShort("有必选项未勾选");
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that has data replaces the sons whatever the result code; requestCode is the
		// row position passed in selectAttr.
		if(data != null){
			attrs.get(requestCode).setSon((ArrayList<SonBean>) data.getExtras().get("selectSons"));
		}
	}

	public void selectAttr(AdapterView<?> parent, View view, int position, long id) {
		AttrBean attr = attrs.get(position);
		// Rows whose attribute has no son list do nothing when tapped.
		if(attr.getSon()!= null){
			Intent in = new Intent(this, SelectSonActivity.class);
			in.putExtra("sons", attr.getSon());
			in.putExtra("isMultiple", attr.getIsMultiple());
			startActivityForResultRightTranslation(in, position);
		}
	}

}
