/*
 * Shows a two-column browser of categories: the left list is built from the shared Constant.Gov
 * categories, and the right list shows the children of the left entry that was picked. If
 * Constant.Gov has not been loaded, initList requests the configuration, stores every returned
 * part in Constant's shared fields and the warning preference, then calls itself again to build
 * the lists. Picking a left entry with no children, or any right entry, opens CompanyListActivity
 * when the category type is 1 and GListActivity otherwise. Once the left list is built, its first
 * entry is selected automatically, just as if it had been tapped.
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

public class GActivity extends BaseActivity {

    @ViewInject(id = R.id.left_lv)
    private ListView left_lv;
    @ViewInject(id = R.id.right_lv)
    private ListView right_lv;

    private TextAdapter leftadapter;
    private TextAdapter rightadapter;

    /**
     * Counts configuration requests made by this instance; initList stops requesting at 3, so a
     * success that still leaves Constant.Gov null can re-run the request at most three times in
     * all.
     */
    private int confPostCount = 0;
    private ArrayList<CCategory> rightCCates;
    private CCategory currentCCate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g);
        initBar();
        initList();
    }

    /**
     * Highlights the tapped left row first, then either opens a list screen for a leaf category or
     * hands the children to the right column.
     */
    private TextAdapter.OnItemickListener leftClickListener = new TextAdapter.OnItemickListener() {
        @Override
        public void onItemClick(int postions) {
            leftadapter.setSelectIndex(postions);
            leftadapter.notifyDataSetChanged();
            CCategory cate = Constant.Gov.get(postions);
            // A null or empty child list means the category is a leaf, so the tap navigates
            // instead of filling the right column.
            if (cate.getSon() == null || cate.getSon().size() == 0) {

                if (cate.getType() == 1) {
                    Intent in = new Intent(GActivity.this, CompanyListActivity.class);
                    // The category id is copied into categoryId before the category is passed on
                    // as an extra.
                    cate.setCategoryId(cate.getId());
                    in.putExtra("selArea", AreaManager.getInstance().getCurrentArea());
                    in.putExtra("CCategory", cate);
                    startActivityRightTranslation(in);
                } else {
                    Intent in = new Intent(GActivity.this, GListActivity.class);
                    in.putExtra("categoryIds", cate.getId());
                    in.putExtra("CCategory", cate);
                    startActivityRightTranslation(in);
                }
                // Clears the right column so it does not keep showing the children of the
                // previously selected left entry.
                if (rightadapter != null) {
                    rightadapter.notifyDataSetChanged(new ArrayList<String>());
                }
                return;
            }

            setRightList(cate.getSon());
        }
    };

    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
        bar.setTitle("行政事业单位");
        setHeaderBar(bar.getBar());
    }

    private void initList() {
        // 没有数据加载数据
        if (Constant.Gov == null) {
            // Caps the number of requests; once the count reaches 3 the list is simply left
            // unbuilt.
            if (confPostCount != 3) {
                confPostCount++;
                HttpUtil.setNextNoShowLoading(false);
                new ConfServiceImpl().getConf(new ServiceCallBack<Object[]>() {

                    @Override
                    public void onSuccess(Object[] obj) {
                        // The result array is read by position: 0 is the Gov categories, 1 the
                        // public builds, 2 the pay fees and 3 the warning text.
                        Constant.Gov = (ArrayList) obj[0];
                        Constant.publicBuilds = (ArrayList) obj[1];
                        Constant.payFees = (ArrayList) obj[2];
                        Constant.warning = (String) obj[3];
                        // A null warning is stored as an empty string, so readers of
                        // Constant.warning and the saved preference get text rather than null.
                        if (Constant.warning == null) {
                            Constant.warning = "";
                        }
                        PreferenceManager.getInstance().setPreferencesforString(
                                Envs.warning,
                                Constant.warning);
                        // Re-enters initList; with Constant.Gov now set it takes the branch that
                        // builds the lists.
                        initList();
                    }

                    // Failures are ignored, so no retry follows and the left list stays empty.
                    @Override
                    public void onFailure(String message) {

                    }
                });
            }
        } else {
            ArrayList<String> strs = new ArrayList<>();
            for (CCategory cate : Constant.Gov) {
                strs.add(cate.getName());
            }
            leftadapter = new TextAdapter(this, strs);
            leftadapter.setOnItemickListener(leftClickListener);
            leftadapter.setSelectColorRes(R.color.white, R.color.gray_ee);
            leftadapter.setSelectTextColorRes(R.color.blue_normal, R.color.gray_33);
            // Starts with no highlighted row; the automatic onItemClick(0) below sets the real
            // selection.
            leftadapter.setSelectIndex(-1);
            leftadapter.setNoPadding();
            left_lv.setAdapter(leftadapter);
            // Auto-selects the first entry; if that entry has no children this opens a list screen
            // straight away.
            if (!strs.isEmpty()) {
                leftClickListener.onItemClick(0);
            }

        }
    }

    /**
     * Positions index rightCCates, the list last passed to setRightList. Routing by type matches
     * the leaf case of the left listener.
     */
    private TextAdapter.OnItemickListener rightOnitemClick = new TextAdapter.OnItemickListener() {
        @Override
        public void onItemClick(int postions) {
            CCategory cate = rightCCates.get(postions);
            if (cate.getType() == 1) {
                Intent in = new Intent(GActivity.this, CompanyListActivity.class);
                cate.setCategoryId(cate.getId());
                in.putExtra("selArea", AreaManager.getInstance().getCurrentArea());
                in.putExtra("CCategory", cate);
                startActivityRightTranslation(in);
            } else {
                Intent in = new Intent(GActivity.this, GListActivity.class);
                in.putExtra("categoryIds", cate.getId());
                in.putExtra("CCategory", cate);
                startActivityRightTranslation(in);
            }
        }
    };

    private void setRightList(ArrayList<CCategory> son) {
        // Stays -1 (no highlight) unless an entry's id equals currentCCate's id.
        int position = -1;

        ArrayList<String> strs = new ArrayList<>();
        for (int i = 0; i < son.size(); i++) {
            CCategory cate = son.get(i);
            strs.add(cate.getName());
            if (currentCCate != null && cate.getId() == currentCCate.getId()) {
                position = i;
            }
        }

        showLog("son" + son.size());
        // The adapter is created once and then reused; later calls only swap its data through
        // notifyDataSetChanged(strs).
        if (rightadapter == null) {
            rightadapter = new TextAdapter(this, strs);
            rightadapter.setOnItemickListener(rightOnitemClick);
            right_lv.setAdapter(rightadapter);
        }
        rightadapter.setSelectIndex(position);
        rightadapter.notifyDataSetChanged(strs);
        // Kept in step with the shown names so a tap position maps to the same CCategory.
        rightCCates = son;
    }
}
