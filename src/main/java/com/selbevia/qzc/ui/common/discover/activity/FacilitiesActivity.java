/*
 * Shows a two-level category picker built from Constant.publicBuilds, which the app configuration
 * fills. If that list is not loaded yet, initList requests the configuration, stores its four
 * parts in Constant and calls itself again. Picking a left item shows its children on the right,
 * or opens a list screen at once if it has none; picking a right item opens that child's list
 * screen. Type 1 categories go to CompanyListActivity with the current area, all others to
 * FacilitiesListActivity with the category id.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.selbevia.qzc.Constant;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CCategory;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.ServiceCallBack;
import com.selbevia.qzc.service.conf.ConfServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.adapter.TextAdapter;
import com.selbevia.qzc.util.AreaManager;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.PreferenceManager;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class FacilitiesActivity extends BaseActivity {

	private TextAdapter leftadapter;
	private TextAdapter rightadapter;
	@ViewInject(id = R.id.left_lv)
	private ListView left_lv;
	@ViewInject(id = R.id.right_lv)
	private ListView right_lv;
	private ArrayList<CCategory> rightCCates;
	private CCategory currentCCate;
	/**
	 * Counts the configuration requests this screen has sent; initList stops asking after three.
	 */
	private int confPostCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facilities);
		initBar();
		initList();
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back),"返回");
		bar.setTitle("文化/公共设施");
		setHeaderBar(bar.getBar());
	}

	private void initList() {
		// Without publicBuilds nothing can be shown, so this branch always returns. A request is
		// sent only while Gov is also null and fewer than three have been sent. If Gov is set but
		// publicBuilds is not, the screen stays empty.
		if(Constant.publicBuilds==null){
			if(Constant.Gov==null&&confPostCount!=3){
				confPostCount++;
				HttpUtil.setNextNoShowLoading(false);
				new ConfServiceImpl().getConf(new ServiceCallBack<Object[]>() {
					@Override
					public void onSuccess(final Object[] obj) {
						// The response array holds Gov, publicBuilds, payFees and the warning text
						// at indexes 0 to 3. A null warning is stored as an empty string before it
						// is saved to preferences.
						Constant.Gov = (ArrayList)obj[0];
						Constant.publicBuilds = (ArrayList)obj[1];
						Constant.payFees = (ArrayList)obj[2];
						Constant.warning = (String)obj[3];
						if(Constant.warning==null){
							Constant.warning="";
						}
						PreferenceManager.getInstance().setPreferencesforString(Envs.warning, Constant.warning);
						// Calling initList again builds the lists now that publicBuilds is loaded.
						// onFailure does nothing, so a failed request leaves the screen empty.
						initList();
					}
					@Override
					public void onFailure(String message) {
					}
				});
			}
			return;
		}
		ArrayList<String> strs = new ArrayList<String>();
		for (CCategory cCate : Constant.publicBuilds) {
			strs.add(cCate.getName());
		}
		leftadapter = new TextAdapter(this, strs);
		leftadapter.setOnItemickListener(leftClickListener);
		leftadapter.setSelectColorRes(R.color.white,R.color.gray_ee);
		leftadapter.setSelectTextColorRes(R.color.blue_normal, R.color.gray_33);
		// No row is highlighted until the simulated click below selects row 0.
		leftadapter.setSelectIndex(-1);
		leftadapter.setNoPadding();
		left_lv.setAdapter(leftadapter);
		// Simulates a tap on the first category, so its children, or its list screen for a leaf,
		// appear right away.
		leftClickListener.onItemClick(0);
	}

	private TextAdapter.OnItemickListener leftClickListener = new TextAdapter.OnItemickListener() {
		@Override
		public void onItemClick(int postions) {
			leftadapter.setSelectIndex(postions);
			leftadapter.notifyDataSetChanged();
			CCategory cate = Constant.publicBuilds.get(postions);
			// A category with a null or empty son list is a leaf. It opens its list screen
			// directly, and the right list is emptied so no earlier children stay visible.
			if (cate.getSon() == null || cate.getSon().size() == 0) {
				if(cate.getType()==1){
					Intent in = new Intent(FacilitiesActivity.this, CompanyListActivity.class);
					// CompanyListActivity gets the category with categoryId set to its own id,
					// plus the current area. FacilitiesListActivity reads the id from the
					// categoryIds extra instead.
					cate.setCategoryId(cate.getId());
					in.putExtra("selArea", AreaManager.getInstance().getCurrentArea());
					in.putExtra("CCategory", cate);
					startActivityRightTranslation(in);
				}else{
					Intent in = new Intent(FacilitiesActivity.this, FacilitiesListActivity.class);
					in.putExtra("categoryIds", cate.getId());
					in.putExtra("CCategory", cate);
					startActivityRightTranslation(in);
				}
				if (rightadapter != null) {
					rightadapter.notifyDataSetChanged(new ArrayList<String>());
				}
			} else {
				setRightList(cate.getSon());
			}
		}
	};

	/**
	 * Highlights the child whose id matches currentCCate, or no row (-1) when currentCCate is null
	 * or not among them. For example, a match at the third child gives index 2.
	 */
	private void setRightList(ArrayList<CCategory> son) {
		int position = -1;
		ArrayList<String> strs = new ArrayList<String>();
		for (int i = 0; i < son.size(); i++) {
			CCategory cate = son.get(i);
			strs.add(cate.getName());
			if (currentCCate != null && cate.getId() == currentCCate.getId()) {
				position = i;
			}
		}
		// The right adapter is created once and gets new data on later calls, so one click
		// listener stays bound.
		if (rightadapter == null) {
			rightadapter = new TextAdapter(this, strs);
			rightadapter.setOnItemickListener(rightOnitemClick);
			right_lv.setAdapter(rightadapter);
		}
		rightadapter.setSelectIndex(position);
		rightadapter.notifyDataSetChanged(strs);
		// Kept so rightOnitemClick can map a row index back to the CCategory it shows.
		rightCCates = son;
	}

	private TextAdapter.OnItemickListener rightOnitemClick = new TextAdapter.OnItemickListener() {
		@Override
		public void onItemClick(int postions) {
			// Uses the children stored by the most recent setRightList call.
			CCategory cate = rightCCates.get(postions);
			if(cate.getType()==1){
				Intent in = new Intent(FacilitiesActivity.this, CompanyListActivity.class);
				cate.setCategoryId(cate.getId());
				in.putExtra("selArea", AreaManager.getInstance().getCurrentArea());
				in.putExtra("CCategory", cate);
				startActivityRightTranslation(in);
			}else{
				Intent in = new Intent(FacilitiesActivity.this, FacilitiesListActivity.class);
				in.putExtra("categoryIds", cate.getId());	
				in.putExtra("CCategory", cate);
				startActivityRightTranslation(in);
			}
		}
	};

}
