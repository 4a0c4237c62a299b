/*
 * Top level of a two-step picker. It lists the categories from the "selectAttrs" extra, and each
 * row shows whether any son under any of that category's attributes is checked. Tapping a category
 * passes its attribute list to SelectAttrActivity as "attrs", using the row position as the
 * request code. The list returned as "selectAttrs" replaces that category's attributes. Save
 * returns all categories under "attrs" with code 200 only when at least one category has a checked
 * son.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CAttr;
import com.selbevia.qzc.bean.CAttr.AttrBean;
import com.selbevia.qzc.bean.CAttr.AttrBean.SonBean;
import com.selbevia.qzc.service.company.CompanyService;
import com.selbevia.qzc.service.company.CompanyServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.me.adapter.SelectCateOrAttrAdapter;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class SelectCategoryActivity extends BaseActivity {
	/**
	 * The itemClick string must match the public method selectCaregory exactly as it is spelled.
	 */
	@ViewInject(id=R.id.lv,itemClick="selectCaregory")
	private ListView lv;
	private SelectCateOrAttrAdapter adapter;
	private ArrayList<CAttr> attrs;
	
	private CompanyService companyService = new CompanyServiceImpl();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_category);
		setFinishAnim(TRANSLATION_LEFT);
		initBar();
		get_Intent();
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
	 * The loop stops at the first category that has a checked son, so i equals the size only when
	 * none has one. For example, with three categories and nothing checked, i ends at 3 and the
	 * toast is shown; a null list also shows the toast.
	 */
	public void save(View v){
		int i = 0;
		for (i = 0; attrs != null && i < attrs.size(); i++) {
			CAttr attr = attrs.get(i);
			if(isCheck(attr.getAttr())){
				break;
			}
		}
		if(attrs == null || i == attrs.size()){
			ToastUtils.showShort("请至少选择一项");
		}else{
			Intent in = new Intent();
			in.putExtra("attrs", attrs);
			setResult(200,in);
			finish();
		}
	}


	@SuppressWarnings("unchecked")
	private void get_Intent() {
		// Without this extra, attrs stays null; initView and save both allow for that.
		if(getIntent().getExtras().containsKey("selectAttrs")){
			attrs = (ArrayList<CAttr>) getIntent().getExtras().get("selectAttrs");
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Data from the attribute screen replaces the list at the tapped position, whatever the
		// result code.
		if(data != null){
			attrs.get(requestCode).setAttr(
					(ArrayList<AttrBean>) data.getExtras().get("selectAttrs"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initView();
	}

	private void initView() {
		// The adapter is made only once, on the first resume, and reused after that.
		if(adapter == null){
			adapter = new SelectCateOrAttrAdapter(this, null);
			lv.setAdapter(adapter);
		}
		// A null or empty list leaves the adapter's rows unchanged.
		if(attrs != null && attrs.size() != 0){
			ArrayList<String[]> strs = new ArrayList<String[]>();
			for (CAttr attr : attrs) {
				strs.add(new String[]{
						attr.getName(),
						isCheck(attr.getAttr())+""
				});
			}
			adapter.notifyDataSetChanged(strs);
		}
	}

	/**
	 * Searches two levels, attributes and then their sons, and returns on the first checked son;
	 * showLog records each attribute it visits.
	 */
	private boolean isCheck(ArrayList<AttrBean> attr) {
		if(attr != null){
			for (AttrBean a : attr) {
				showLog("attr:" + a);
				ArrayList<SonBean> sons = a.getSon();
				if(sons != null){
					for (SonBean son : sons) {
						if(son.getChecked()){
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public void selectCaregory(AdapterView<?> parent, View view, int position, long id) {
		CAttr attr = attrs.get(position);
		Intent in = new Intent(this, SelectAttrActivity.class);
		in.putExtra("attrs", attr.getAttr());
		startActivityForResultRightTranslation(in, position);
	}

}
