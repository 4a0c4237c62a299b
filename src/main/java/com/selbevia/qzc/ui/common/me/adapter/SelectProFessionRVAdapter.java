/*
 * Drives the right-hand list showing the children of one chosen category. A child without children
 * of its own is a checkable row, while one with children gets an arrow and a collapsible panel of
 * checkable grandchildren. Every change goes to OnSelectItem as a path: the chosen category holds
 * a one-element son list with the child and, for grandchildren, a further one-element list.
 * selectData is read in the same shape, its first son being the selected child. Panels are built
 * once per position and cached in map, and openItem remembers which rows are expanded.
 */
package com.selbevia.qzc.ui.common.me.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CCategory;
import com.selbevia.qzc.ui.common.me.activity.SelectProfessionActivity;
import com.selbevia.qzc.util.UIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 职业选择的右侧列表
 */
@SuppressLint({"InflateParams", "ResourceAsColor", "UseSparseArrays"})
public class SelectProFessionRVAdapter extends BaseAdapter {
    private ArrayList<CCategory> list;
    private Context context;
    private SelectProfessionActivity.OnSelectItem onSelectItem;
    // Cache of built grandchild panels keyed by row position as a string; each panel's tag is the
    // id-to-CheckBox map that getContent fills.
    private HashMap<String, View> map = new HashMap<String, View>();
    // hashCode strings of the expanded children; getView reads it to give a panel full or zero
    // height.
    private ArrayList<String> openItem = new ArrayList<String>();
    private CCategory category;
    private CCategory selectData;

    public SelectProFessionRVAdapter(CCategory category,
                                     Context context, CCategory selectData) {
        this.category = category;
        list = category.getSon();
        this.context = context;
        this.selectData = selectData;
    }

    // Marks the child at index as expanded; the refresh lets getView open its panel to full
    // height.
    public void setOpenItem(int index) {
        openItem.add(list.get(index).hashCode()+"");
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A category without a son list yields an empty list rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public synchronized View getView(int position, View convertView,
                                     ViewGroup parent) {
        Holder h = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_select_profession_r, null);
            h = new Holder();
            FinalActivity.initInjectedView(h, convertView);
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }
        final Holder holder = h;
        final CCategory item = list.get(position);
        h.name.setText(item.getName());
        // Clears whatever panel this recycled row view showed before; the cached panel for this
        // position is re-added below.
        h.content.removeAllViews();
        ((ViewGroup) convertView).getChildAt(0).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The header either expands or collapses the panel or, for a leaf, flips
                        // the checkbox, which then runs the listener below.
                        if (item.getSon() != null && item.getSon().size() > 0) {
                            openOrretract(item, holder);
                        } else {
                            holder.checkbox.setChecked(!holder.checkbox
                                    .isChecked());
                        }
                    }
                });
        h.checkbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        ArrayList<CCategory> item1 = new ArrayList<CCategory>();
                        item1.add(item);
                        CCategory cCategory = new CCategory();
                        cCategory.setCategoryId(category.getCategoryId());
                        cCategory.setName(category.getName());
                        cCategory.setSon(item1);

                        // The child counts as already selected when its JSON text appears inside
                        // the JSON of selectData; e.g. unchecking a contained item is a change,
                        // checking it again is not.
                        String s1 = JSON.toJSONString(selectData);
                        String s2 = JSON.toJSONString(item);
                        boolean isContain = s1.contains(s2);
                        // 只在状态与当前选中数据不一致时回调
                        boolean changed = isContain ? !isChecked : isChecked;
                        if (changed) {
                            onSelectItem.onSelectItem(isChecked, cCategory);
                            notifyDataSetChanged();
                        }
                    }
                });
        // Parent rows hide the checkbox and show the arrow and the panel container; the panel
        // height decides whether it looks open.
        if (item.getSon() != null && item.getSon().size() > 0) {
            // 有子层级的
            h.checkbox.setVisibility(View.GONE);
            h.open.setVisibility(View.VISIBLE);
            h.content.setVisibility(View.VISIBLE);
            View content = null;
            if (map.containsKey(position + "")) {
                content = map.get(position + "");
            } else {
                content = getContent(item);
                map.put(position + "", content);
            }
            // A View can have only one parent, so the cached panel is detached from the row that
            // last held it before being added here.
            if (content.getParent() != null) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            h.content.addView(content);
            if (openItem.indexOf(item.hashCode()+"") != -1) {
                holder.open.setImageResource(R.drawable.arrow_b_n);
                // Open height is the panel's own layout height, which getContent set to the sum of
                // its rows' measured heights.
                holder.content.getLayoutParams().height = holder.content
                        .getChildAt(0).getLayoutParams().height;
            } else {
                holder.open.setImageResource(R.drawable.arrow_r);
                holder.content.getLayoutParams().height = 0;
            }
            // Re-applying the params makes the new height take effect in layout.
            holder.content.setLayoutParams(holder.content.getLayoutParams());
        } else {
            // 没有子层级的
            h.checkbox.setVisibility(View.VISIBLE);
            h.open.setVisibility(View.GONE);
            h.content.setVisibility(View.GONE);
        }
        // Leaf rows are checked when the first son of selectData has their id; selectData must not
        // be null here, and its son list, when present, is read at index 0.
        if (item.getSon() == null || item.getSon().size() == 0) {
            // 勾选
            if (selectData.getSon() != null && selectData.getSon().get(0).getCategoryId() == item.getCategoryId()) {
                h.checkbox.setChecked(true);
            } else {
                h.checkbox.setChecked(false);
            }
        } else {
            // 处理下级选择
            ArrayList<CCategory> items = new ArrayList<>();
            // Gathers the grandchildren currently selected under the first son of selectData.
            if (selectData.getSon() != null && selectData.getSon().get(0).getSon() != null) {
                items.addAll(selectData.getSon().get(0).getSon());
            }
            // Always true for parent rows, since the panel was cached above.
            if (map.containsKey(position + "")) {
                //获取父节点下的选项
                HashMap<Integer, CheckBox> map1 = (HashMap<Integer, CheckBox>) map.get(position + "").getTag();
                Set<Integer> keys = map1.keySet();
                for (Integer key : keys) {
                    boolean isContains = false;
                    for (CCategory c : items) {
                        if (c.getCategoryId() == key) {
                            isContains = true;
                            break;
                        }
                    }
                    // Each grandchild box is checked exactly when its id is in the selected set; a
                    // box whose state flips runs its listener, which reports and refreshes again.
                    map1.get(key).setChecked(isContains);
                }
            }
        }
        return convertView;
    }

    class Holder {
        @ViewInject(id = R.id.name)
        TextView name;
        @ViewInject(id = R.id.open)
        ImageView open;
        @ViewInject(id = R.id.checkbox)
        CheckBox checkbox;
        @ViewInject(id = R.id.content)
        LinearLayout content;
        @ViewInject(id = R.id.line)
        TextView line;
    }

    /**
     * 获取childernView view里面的tag就是childern的checkbox集合
     */
    private View getContent(final CCategory profession) {
        // Called only for children whose son list is non-empty, so professions is not null here.
        final ArrayList<CCategory> professions = profession.getSon();
        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        int heithg = 0;
        final HashMap<Integer, CheckBox> map = new HashMap<>();
        for (int i = 0; i < professions.size(); i++) {
            final CCategory c = professions.get(i);
            final Holder h = new Holder();
            View convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_select_profession_r, null);
            FinalActivity.initInjectedView(h, convertView);
            h.name.setTextColor(context.getResources().getColor(
                    R.color.gray_99));
            h.checkbox.setVisibility(View.VISIBLE);
            h.checkbox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Builds the three-level path of chosen category, this child and
                            // grandchild c, with a single son at each level.
                            ArrayList<CCategory> item1 = new ArrayList<CCategory>();
                            item1.add(c);
                            CCategory cCategory = new CCategory();
                            cCategory.setCategoryId(profession.getCategoryId());
                            cCategory.setName(profession.getName());
                            cCategory.setSon(item1);

                            ArrayList<CCategory> item = new ArrayList<CCategory>();
                            item.add(cCategory);
                            CCategory cCategory1 = new CCategory();
                            cCategory1.setCategoryId(category.getCategoryId());
                            cCategory1.setName(category.getName());
                            cCategory1.setSon(item);
                            onSelectItem.onSelectItem(isChecked, cCategory1);
                            notifyDataSetChanged();
                        }
                    });
            map.put(c.getCategoryId(), h.checkbox);
            h.open.setVisibility(View.GONE);
            h.name.setText(c.getName());
            // Every grandchild row except the last shows a divider.
            if (i != professions.size() - 1) {
                h.line.setVisibility(View.VISIBLE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    h.checkbox.setChecked(!h.checkbox.isChecked());
                }
            });
            rootView.addView(convertView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
            // natural height; e.g. three 120 px rows make a 360 px panel.
            convertView.measure(0, 0);
            heithg += convertView.getMeasuredHeight();
        }
        rootView.setTag(map);
        // 高度为所有子项高度之和
        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, heithg);
        rootView.setLayoutParams(layout);
        return rootView;
    }

    // A panel with positive height is collapsed to 0; otherwise a panel with content is opened to
    // its built height, both calls taking the argument 80. The arrow and openItem change only when
    // the UIManager call returns true.
    private synchronized void openOrretract(CCategory item, Holder holder) {
        if (holder.content.getLayoutParams().height > 0) {
            if (UIManager.getInstance().retractLayout(holder.content, 0, 80)) {
                holder.open.setImageResource(R.drawable.arrow_r);
                openItem.remove(item.hashCode()+"");
            }
        } else if (holder.content.getChildCount() > 0) {
            if (UIManager.getInstance().openLayout(holder.content,
                    holder.content.getChildAt(0).getLayoutParams().height, 80)) {
                holder.open.setImageResource(R.drawable.arrow_b_n);
                openItem.add(item.hashCode()+"");
            }
        }
    }

    // Must be set before any checkbox can change, since every listener here calls it without a
    // null check.
    public void setOnSelectItem(SelectProfessionActivity.OnSelectItem onSelectItem) {
        this.onSelectItem = onSelectItem;
    }
}
